/*
 * Sets up app-wide services at startup: it initializes Mobile Ads, stores an encoded, uppercased
 * device ID in a static field, and prepares the object returned by g_2.a(). It parses key/value
 * pairs from res/xml/remote_config_defaults into a map, wraps them in a JSONObject and passes them
 * to that object. It then starts a chained task, and when the task's d() check passes, the static
 * cacheExpiry is replaced by the value read under "l_r_t". Crashlytics is started last through
 * Fabric.
 */
package camera.vintage.vhs.recorder;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.provider.Settings;

import camera.vintage.common.util.AppUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import io.fabric.sdk.android.Fabric;
import com.google.android.gms.ads.MobileAds;

import d.d.b.b.c.n.p;
import d.d.b.b.j.e0;
import d.d.b.b.j.h_2;
import d.d.b.b.j.j;
import d.d.c.p.c_2;
import d.d.c.p.e_2;
import d.d.c.p.f_2;
import d.d.c.p.g_2;
import d.d.c.p.l;
import d.d.c.p.q.k;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VintageApplication extends Application {
    /**
     * Static so other classes can read it without a context; it stays null until onCreate has run.
     */
    public static String deviceId;
    /**
     * Readers get this default of 15 until the handler at the end of onCreate stores the value
     * read under "l_r_t".
     */
    public static long cacheExpiry = 15;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        deviceId = AppUtils.encode(Settings.Secure.getString(getContentResolver(), "android_id"))
                .toUpperCase();

        final g_2 remoteConfig = g_2.a();
        l.b_2 settingsBuilder = new l.b_2();
        settingsBuilder.c = 3600L;
        l settings = new l(settingsBuilder, null);
        p.a(remoteConfig.c, new f_2(remoteConfig, settings));

        // Read the in-app defaults from res/xml/remote_config_defaults
        Context configContext = remoteConfig.a;
        // Keyed by the text of each key element; a repeated key keeps the last value, because
        // HashMap.put overwrites.
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources != null) {
                XmlResourceParser parser = resources.getXml(R.xml.remote_config_defaults);
                String tag = null;
                String key = null;
                String value = null;
                // START_TAG records the current element name, TEXT under key or value keeps that
                // text, and the END_TAG of entry commits the pair. For example,
                // <entry><key>a</key><value>1</value></entry> yields a=1, while an entry lacking
                // either child adds nothing.
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                        eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (parser.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            }
                            // Reset so that a half-filled entry cannot pass its key or value on to
                            // the next entry.
                            key = null;
                            value = null;
                        }
                        // Clearing the tag at every end tag stops whitespace between elements from
                        // being read as a key or value.
                        tag = null;
                    } else if (eventType == XmlPullParser.TEXT && tag != null) {
                        switch (tag) {
                            case "key":
                                key = parser.getText();
                                break;
                            case "value":
                                value = parser.getText();
                                break;
                            default:
                                break;
                        }
                    }
                }
                parser.close();
            }
        } catch (XmlPullParserException | IOException e) {
            // Entries read before a parse error are kept
        }
        try {
            d.d.c.p.q.f_2.b_2 containerBuilder = d.d.c.p.q.f_2.a();
            containerBuilder.a = new JSONObject(defaults);
            d.d.c.p.q.f_2 defaultsContainer = containerBuilder.a();
            h_2<d.d.c.p.q.f_2> putTask = remoteConfig.f.a(defaultsContainer);
            putTask.a(j.a, d.d.c.p.a_2.a);
        } catch (JSONException e) {
            p.b((Object) null);
        }

        final k fetcher = remoteConfig.g;
        // Zero when the stored developer-mode flag is true; otherwise the stored minimum interval
        // in seconds, or k.j when none is stored.
        final long fetchInterval = fetcher.h.a.getBoolean("is_developer_mode_enabled", false) ? 0L :
                fetcher.h.a.getLong("minimum_fetch_interval_in_seconds",
                        k.j);
        h_2 activateTask = fetcher.f.b()
                .b(fetcher.c, task -> k.a(fetcher, fetchInterval, task))
                .a(j.a, e_2.a)
                .a(remoteConfig.c, new c_2(remoteConfig));

        // Runs when the chained task completes; cacheExpiry changes only when task.d() is true and
        // otherwise keeps its previous value.
        d.d.b.b.j.c_2<Boolean> activateHandler = new d.d.b.b.j.c_2<Boolean>() {
            @Override
            public void a(h_2<Boolean> task) {
                if (task.d()) {
                    cacheExpiry = remoteConfig.a("l_r_t");
                }
            }
        };
        ((e0) activateTask).a(j.a, activateHandler);

        // Crashlytics core is built with disabled(false), so crash reporting starts with the app.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    }
}
