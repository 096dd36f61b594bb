/*
 * Firebase Cloud Messaging service with two jobs. When a new token arrives, it stores it locally,
 * posts it with the device ID and package name as JSON to a server, then broadcasts
 * "registrationComplete" inside the app. When a message arrives, it turns either the notification
 * payload or the data payload into a system notification that opens StartActivity with optional
 * message, page and msid extras, plus an optional image.
 */
package camera.vintage.vhs.recorder.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.core.util.notification.NotificationHelper;

import camera.vintage.vhs.recorder.VintageApplication;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced with a new NotificationHelper each time a notification is shown. No state carries
     * over between messages.
     */
    public NotificationHelper notificationHelper;

    @Override
    public void onNewToken(String refreshToken) {
        // Stored under "regId" in the "tg_firebase" preferences file. Mode 0 is
        // Context.MODE_PRIVATE. apply() writes asynchronously.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("tg_firebase", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("regId", refreshToken);
        editor.apply(); // commit changes

        // Send data
        JSONObject item = new JSONObject();
        String body = "";
        // A JSONException here is swallowed, so the request may go out with only the fields added
        // before the failure.
        try {
            item.put("deviceID", VintageApplication.deviceId);
            item.put("AOS", "1");
            item.put("AActive", "1");
            item.put("NotificationID", refreshToken);
            item.put("PackageID", getApplication().getPackageName());
            item.put("language", "EN");
        } catch (JSONException ex) {
        }
        try {
            String url = "";
            try {
                // The endpoint URL is decoded from a Base64 constant. If decoding fails, url stays
                // empty, new URL("") throws MalformedURLException (an IOException), and the outer
                // catch skips the whole network step.
                byte[] data = Base64.decode("aHR0cDovL2Fkcy5saWZvcnRlLmNvbS9wdWJsaWMvYXBpL25vdGlmaWNhdGlvbg==", Base64.DEFAULT);
                url = new String(data, "UTF-8");
            } catch(Exception ex) {
            }
            // Create connection
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new URL(url).openConnection();
            // Without setDoOutput(true) the request body could not be written through
            // getOutputStream.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");

            OutputStream out = connection.getOutputStream();
            OutputStreamWriter wr = new OutputStreamWriter(out);
            wr.write(item.toString());
            wr.flush();

            // getInputStream completes the request. On an HTTP error status it throws IOException,
            // which lands in the outer catch with the response unread.
            InputStream in = connection.getInputStream();

            //getting the response
            StringBuilder sb=new StringBuilder();
            BufferedReader bReader = null;
            try {
                bReader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                String line = null;
                // Lines are appended without separators, which is enough for a single JSON body.
                while ((line = bReader.readLine()) != null) {
                    sb.append(line);
                }
                bReader.close();
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            body = sb.toString();
            // Parse the response as JSON
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    if (jsonObj.has("success")) {
                        String success = String.valueOf(jsonObj.get("success"));
                    }
                } catch (final JSONException e) {
                }
            }
        }catch (IOException ex) {}


        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A notification payload takes priority. The data-only path is used only when
        // getNotification() is null.
        if(remoteMessage == null)
            return;
// Check if message contains a notification payload.

        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();
            String image = "";
            Map<String, String> params = remoteMessage.getData();

            // In this branch a notification is shown only while the app is in the background. In
            // the foreground the message is dropped.
            if (!NotificationHelper.isAppInForeground(getApplicationContext())) {
                Intent pushNotification = new Intent(getApplicationContext(), camera.vintage.vhs.recorder.activity.StartActivity.class);
                if (!TextUtils.isEmpty(message)) {
                    pushNotification.putExtra("message", message);
                }
                // Data keys are read only when the map is non-empty. Otherwise image stays "" and
                // no page or msid extras are added.
                if (params.size() > 0) {
                    // Get image from push
                    image = params.get("image");
                    String page = params.get("page");
                    String id = params.get("msid");
                    if (!TextUtils.isEmpty(page)) {
                        pushNotification.putExtra("page", page);
                    }

                    if (!TextUtils.isEmpty(id)) {
                        pushNotification.putExtra("msid", id);
                    }
                }

                // Both branches build the same intent and flags. They differ only in passing null
                // versus the image value.
                if (TextUtils.isEmpty(image)) {
                    notificationHelper = new NotificationHelper(getApplicationContext());
                    // CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, which is
                    // not set here.
                    pushNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationHelper.showNotification(title, message, pushNotification, null);
                } else {
                    notificationHelper = new NotificationHelper(getApplicationContext());
                    pushNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationHelper.showNotification(title, message, pushNotification, image);
                }
            }
        } else {
            // Data-only messages are handled regardless of foreground state. Any exception from
            // building or showing the notification is swallowed.
            if (remoteMessage.getData().size() > 0){
                try {
                    showNotificationFromData(remoteMessage.getData());
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }

    }

    /**
     * Reads title, body, image, page and msid from the data map, and any of them may be missing.
     * Empty message, page or msid values are left out of the intent extras. An empty or missing
     * image sends null to NotificationHelper.
     */
    public final void showNotificationFromData(Map<String, String> params) {

        try {
            String title = params.get("title");
            String message = params.get("body");
            String image = params.get("image");
            String page = params.get("page");
            String id = params.get("msid");
            Intent pushNotification = new Intent(getApplicationContext(), camera.vintage.vhs.recorder.activity.StartActivity.class);
            if (!TextUtils.isEmpty(message)) {
                pushNotification.putExtra("message", message);
            }

            if (!TextUtils.isEmpty(page)) {
                pushNotification.putExtra("page", page);
            }

            if (!TextUtils.isEmpty(id)) {
                pushNotification.putExtra("msid", id);
            }

            if (TextUtils.isEmpty(image)) {
                notificationHelper = new NotificationHelper(getApplicationContext());
                pushNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationHelper.showNotification(title, message, pushNotification, null);
            } else {
                notificationHelper = new NotificationHelper(getApplicationContext());
                pushNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationHelper.showNotification(title, message, pushNotification, image);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }
}
