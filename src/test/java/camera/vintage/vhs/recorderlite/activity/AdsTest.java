/*
 * Robolectric tests for the ad settings. Each test can start a local config server whose
 * properties are read into the AdConfig singleton by the camera screen's loader thread. The tests
 * then check the loaded values and how they, together with MainActivity's photo count, decide when
 * interstitials appear. fresh() clears the singleton and remembers the config URL property, and
 * serve() points that property at a new server. stop() restores the property and closes the
 * server, so no test leaks settings into the next one.
 */
package camera.vintage.vhs.recorderlite.activity;

import static org.junit.Assert.*;

import adsconfig.AdsConfigServer;

import android.app.Application;
import android.content.Context;

import camera.vintage.vhs.recorderlite.AdConfig;
import camera.vintage.vhs.recorderlite.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GlStrings.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    private static final String APP = "camera.vintage.vhs.recorderlite.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AdsConfigServer server;
    private String defaultUrl;

    @Before
    public void fresh() {
        // The singleton is nulled through reflection so that every test builds a new AdConfig
        // instead of reusing values fetched by an earlier test.
        ReflectionHelpers.setStaticField(AdConfig.class, "instance", null);
        defaultUrl = System.getProperty("ads.config.url");
        Host.fresh();
    }

    @After
    public void stop() {
        System.setProperty("ads.config.url", defaultUrl);
        if (server != null) {
            server.close();
        }
    }

    /**
     * Takes alternating tag and value arguments, prefixes each tag with APP and serves them. An
     * odd count throws on the missing value.
     */
    private void serve(String... settings) throws Exception {
        Properties properties = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(APP + settings[i], settings[i + 1]);
        }
        server = new AdsConfigServer(properties);
        System.setProperty("ads.config.url", server.url());
    }

    /** A camera screen start; its loader thread fetches the config for the next start. */
    private static MainActivity startAndFetch(int activeBefore) throws Exception {
        MainActivity activity = CameraScreenTest.openCamera(1).get();
        // Polls at most 100 times with 20 ms sleeps, about two seconds, until showAds leaves its
        // old value. On timeout it returns anyway, and the caller's assertions then fail.
        for (int i = 0; i < 100 && AdConfig.getInstance().showAds == activeBefore; i++) {
            Thread.sleep(20);
        }
        return activity;
    }

    private static void photo(MainActivity activity) {
        activity.findViewById(camera.vintage.vhs.recorder.R.id.imgvShoot).performClick();
        activity.cameraPreview.onDrawFrame(null);
    }

    @Test
    public void loaderFillsTheConfigAndAMissingTagKeepsTheValuesSet() throws Exception {
        serve("Active", "1", "Facebook", "2", "Google", "3", "Unity", "4");
        startAndFetch(0);
        AdConfig config = AdConfig.getInstance();
        assertEquals(1, config.showAds);
        assertEquals(2, config.facebookLimit);
        assertEquals(3, config.admobLimit);
        assertEquals(4, config.unity);
        // The first server is closed here before the field is replaced, because stop() only closes
        // the last one.
        server.close();

        serve("Active", "0", "Facebook", "5");
        startAndFetch(1);
        // config was fetched before this second load, so these checks require the loader to update
        // the same instance in place. The tags the second server leaves out keep their earlier
        // values of 3 and 4.
        assertEquals(0, config.showAds);
        assertEquals(5, config.facebookLimit);
        assertEquals(3, config.admobLimit);
        assertEquals(4, config.unity);
    }

    @Test
    public void interstitialsShowOnTheThirdPhotoAndAlternateBetweenTheNetworks() throws Exception {
        serve("Active", "1", "Facebook", "2", "Google", "1", "Unity", "0");
        startAndFetch(0);
        // This second start comes after the fetch and reads the config already loaded, so ads are
        // enabled on it.
        MainActivity activity = CameraScreenTest.openCamera(1).get();
        Host.gl(activity.cameraPreview, 320, 240);
        assertTrue(activity.adsEnabled);

        photo(activity);
        photo(activity);
        // Two photos leave the count at 2. The third resets it to 0 and shows a Facebook
        // interstitial, raising fbAdCount to 1.
        assertEquals(2, activity.interstitialCount);
        photo(activity);
        assertEquals(0, activity.interstitialCount);
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "fbAdCount"));

        // Each further call moves adState to the asserted value, and after the third call
        // fbAdCount is still 1.
        activity.showInterstitial();
        assertEquals(8, (int) ReflectionHelpers.getField(activity, "adState"));
        activity.showInterstitial();
        assertEquals(6, (int) ReflectionHelpers.getField(activity, "adState"));
        activity.showInterstitial();
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "fbAdCount"));
    }

    @Test
    public void withAdsOffNoInterstitialShows() throws Exception {
        // No server is started here, so the config keeps its defaults and adsEnabled is false.
        MainActivity activity = CameraScreenTest.openCamera(1).get();
        Host.gl(activity.cameraPreview, 320, 240);
        assertFalse(activity.adsEnabled);
        for (int i = 0; i < 3; i++) {
            photo(activity);
        }
        assertEquals(0, activity.interstitialCount);
        assertEquals(0, (int) ReflectionHelpers.getField(activity, "fbAdCount"));
    }
}
