/*
 * Start screen offering create, gallery and more-apps choices, with a banner ad only when the
 * network is up and neither purchase flag is set. Tapping create or gallery records the target in
 * openGallery, checks runtime permissions, and reaches openNextScreen directly or through
 * onRequestPermissionsResult. onCreate throttles a remote config request to once per three hours
 * using a timestamp in the package-named preferences; ConfigTask posts the package name, sets the
 * static active flag and compares the server version with currentVersion, then may show an update
 * dialog. The local broadcast receiver is registered in onResume and unregistered in onPause, so
 * it only reacts while the screen is in the foreground.
 */
package camera.vintage.vhs.recorder.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import camera.vintage.vhs.recorder.R;
import camera.vintage.vhs.recorder.ads.AdCache;
import camera.vintage.vhs.recorder.ads.AdPreloader;
import camera.vintage.vhs.recorder.ads.AdsInitializer;
import camera.vintage.vhs.recorder.dialog.ShowUpdateDialogRunnable;
import camera.vintage.vhs.recorder.dialog.UpdateDialog;
import camera.vintage.vhs.recorder.store.MoreAppsFragment;
import camera.vintage.vhs.recorder.store.PurchasePrefs;
import camera.vintage.vhs.recorder.tools.AppResumeHelper;
import camera.vintage.vhs.recorder.utils.NetworkUtils;
import camera.vintage.vhs.recorder.view.BannerLoader;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it holds across instances; ConfigTask overwrites it from the server's Active
     * field, where 1 means true and any other number false.
     */
    public static boolean active = true;

    /**
     * Must be set before requestPermissions is called, because openNextScreen reads it later,
     * possibly only after the system permission dialog returns.
     */
    public boolean openGallery;
    public FrameLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        findViewById(R.id.layoutCreate).setOnClickListener(this);
        findViewById(R.id.layoutGallery).setOnClickListener(this);
        findViewById(R.id.layoutMoreApps).setOnClickListener(this);

        this.adLayout = findViewById(R.id.layoutAds);

        // A purchase key that was never stored counts as not purchased, since both reads default
        // to false.
        if (NetworkUtils.isNetworkAvailable(this) && !PurchasePrefs.getInstance(this).prefs.getBoolean("sku_remove", false) && !PurchasePrefs.getInstance(this).prefs.getBoolean("sku_premium", false)) {
            this.adLayout.setVisibility(View.VISIBLE);

            AdsInitializer.getInstance().initialize(getApplicationContext());
            AdPreloader.getInstance().preload(this);

            // load the banner into the ad container
            if (adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);
                // post queues the BannerLoader on the view's message queue, so the load runs after
                // onCreate returns rather than inline.
                adLayout.post(new BannerLoader(adLayout));
            }

            AdCache.getInstance().prepare(this);

        } else {
            // INVISIBLE keeps the container's space in the layout, unlike GONE.
            this.adLayout.setVisibility(View.INVISIBLE);
        }


        // Created here but registered only in onResume, once for each of the two actions it
        // handles.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction() != null) {
                    // getAction is checked for null first because equals is called on it.
                    if (intent.getAction().equals("registrationComplete")) {
                        // now subscribe to `global` topic to receive app wide notifications
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                        displayFirebaseRegId(StartActivity.this);

                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push notification is received

                        String message = intent.getStringExtra("message");
                        String page = intent.getStringExtra("page");

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    }
                }
            }
        };

        // unlocked takes the rt_unlock remote config value each time onCreate runs.
        unlocked = FirebaseRemoteConfig.getInstance().getBoolean("rt_unlock");
        // version code compared against the server's CurrentCodeVersion
        currentVersion = 20;

        long timestamp = System.currentTimeMillis();
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Holds the time of the last config request in milliseconds; the default 0 makes the first
        // launch always pass the check. With the last request at T, a launch at T+2 h (7,200,000
        // ms) is skipped, while one at T+3 h (10,800,000 ms) goes ahead.
        long time = prefs.getLong("vintage_videos", 0);

        // ask the server for the config at most once every 3 hours
        if (timestamp - time >= 10800000L && NetworkUtils.isNetworkAvailable(this)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis();

                    SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The time is saved before the request is made, so a failed request still
                    // counts and the next attempt waits another three hours.
                    editor.putLong("vintage_videos", timestamp);
                    editor.apply();


                    // ConfigTask is an inner class, so it keeps a reference to this activity and
                    // uses it in onPostExecute.
                    new ConfigTask().execute();
                }
            });

        }

    }


    public BroadcastReceiver receiver;

    @Override
    public void onPause() {
        super.onPause();
        // Balances both registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Reads the registration id from the "tg_firebase" preferences file in private mode (0),
     * getting null when none was stored; called from the receiver on "registrationComplete".
     */
    public static void displayFirebaseRegId(StartActivity act) {
        Context context = act.getApplicationContext();

        SharedPreferences prefs = context.getSharedPreferences("tg_firebase",
                0);

        String regId = prefs.getString("regId", null);

    }

    /**
     * Reached either straight from requestPermissions when nothing is missing, or from
     * onRequestPermissionsResult once every requested permission is granted; both targets open
     * with the same fade.
     */
    public final void openNextScreen() {
        if (openGallery) {
            Intent intent = new Intent(StartActivity.this, GalleryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutGallery:
                openGallery = true;
                // The gallery needs only storage write, while create also needs camera and audio.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
            case R.id.layoutCreate:
                openGallery = false;
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO});
                break;
            case R.id.layoutMoreApps:
                openMoreAppsFragment();
                break;
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 1111;


    /**
     * Only missing permissions are requested. With CAMERA already granted, only
     * WRITE_EXTERNAL_STORAGE and RECORD_AUDIO go to the system dialog. Below API 23 there are no
     * runtime permissions, so it goes straight on.
     */
    public final void requestPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (!(ContextCompat.checkSelfPermission(StartActivity.this,
                        permission) == PackageManager.PERMISSION_GRANTED)) {
                    needPermissions.add(permission);
                }
            }

            if (needPermissions.isEmpty()) {
                openNextScreen();
            } else {
                ActivityCompat.requestPermissions(StartActivity.this, needPermissions.toArray(new String[0]),
                        PERMISSION_REQUEST_CODE);
            }

        } else {
            openNextScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean granted = true;
                    for (int i : grantResults) {
                        granted = granted && i == PackageManager.PERMISSION_GRANTED;
                    }

                    if (granted) {
                        openNextScreen();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    private void openMoreAppsFragment() {
        // The tag check stops repeated taps from stacking a second fragment; the back stack entry
        // lets Back remove it, and the four animations cover enter, exit, pop enter and pop exit.
        if (getSupportFragmentManager().findFragmentByTag("more_app") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("more_app");
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.add(R.id.layoutRoot, new MoreAppsFragment(), "more_app");
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This only hides the ad container and never shows it again, so a purchase or network loss
        // hides it and only a new onCreate can show it.
        if (!NetworkUtils.isNetworkAvailable(this) || PurchasePrefs.getInstance(this).prefs.getBoolean("sku_remove", false) || PurchasePrefs.getInstance(this).prefs.getBoolean("sku_premium", false)) {
            adLayout.setVisibility(View.INVISIBLE);
        }

        // The same receiver is registered twice, once per action, matching the two unregistered
        // together in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("registrationComplete"));

        // registering the receiver for new notification
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));

        AppResumeHelper.onAppResume(getApplicationContext());

    }



    /**
     * Starts at 1, is set to 20 in onCreate, and is what ConfigTask compares the server's
     * CurrentCodeVersion against.
     */
    public static int currentVersion = 1;
    public static boolean unlocked = false;

    public class ConfigTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute after the background work ends; it
         * stays false on any network or parse error, so no dialog appears.
         */
        public boolean updateAvailable = false;

        @Override
        public Void doInBackground(Void... avoid) {
            HttpURLConnection urlConnection = null;

            // outgoing data
            JSONObject object = new JSONObject();
            try {
                // The request body is a single field, {"PackageID": <package name>}.
                object.put("PackageID", getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                URL url = new URL("https://ads.example/api/app/v1/AppGetConfig");

                urlConnection = (HttpURLConnection) url.openConnection();
                // Read timeout 10 s, connect timeout 15 s.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(object.toString());
                writer.flush();
                // The body is written and the stream closed before connect; getOutputStream has
                // already opened the connection, so the later connect call has no further effect.
                writer.close();
                outputStream.close();

                urlConnection.connect();

                String s;
                // getInputStream throws IOException for failures such as timeouts, which skips all
                // parsing below.
                s = NetworkUtils.readStream(urlConnection.getInputStream());
                try {
                    JSONObject json = new JSONObject(s);

                    // Fields are read in order and a missing one throws JSONException: without
                    // Active, neither flag changes. Example: CurrentCodeVersion 21 against
                    // currentVersion 20 sets updateAvailable; 20 leaves it false.
                    active = json.getInt("Active") == 1;
                    int v;
                    v = json.getInt("CurrentCodeVersion");
                    if (v > currentVersion) {
                        updateAvailable = true;
                    }

                    // A missing NewPackageID throws here, but active and updateAvailable set above
                    // keep their new values.
                    json.getString("NewPackageID");


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException p) {
                    p.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the connection is released either way.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (updateAvailable) {
                UpdateDialog dialog = new UpdateDialog(StartActivity.this);
                Context context = dialog.context;
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The counter defaults to 1 and is incremented on every available update before
                // the check. The first time it reads 1, stores 2, and posts the dialog.
                int count = sharedPreferences.getInt("count_update_dialog", 1);
                editor.putInt("count_update_dialog", count + 1);
                editor.apply();
                if (count >= 1) {
                    // Shown 100 ms later through the dialog's own handler.
                    dialog.handler.postDelayed(new ShowUpdateDialogRunnable(dialog), 100L);
                }
            }
        }
    }

}
