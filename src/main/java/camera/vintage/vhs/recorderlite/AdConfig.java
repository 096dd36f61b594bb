package camera.vintage.vhs.recorderlite;

/**
 * The ads config that AdsConfigLoader fetches: whether ads show, and how many interstitials each
 * network shows before the other takes over. Ads stay off until a config turns them on.
 */
public class AdConfig {
    private static AdConfig instance;
    public int showAds;
    public int facebookLimit;
    public int admobLimit;
    public int unity;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }
}
