/*
 * Keeps one lazily created, shared set of effect choices as public ints that callers read and
 * change directly.
 */
package camera.vintage.vhs.recorderlite;

public class EffectSettings {
private static  EffectSettings instance;
    public int filter = 1;
    public int overlay = 1;
    public int leak = 1;
    public int grain = 0;


    public static EffectSettings getInstance()
    {
        if(instance==null)
            instance = new EffectSettings();
        return instance;
    }
}
