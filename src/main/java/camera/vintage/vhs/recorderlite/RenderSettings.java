/*
 * Lazily creates one process-wide holder for an enabled flag and an integer value, starting
 * enabled with value 43; the getters and setters read and write those fields without locking.
 */
package camera.vintage.vhs.recorderlite;

public class RenderSettings {
    private static RenderSettings instance = null;
    private boolean enabled;
    private int value;
    private RenderSettings() {
        this.enabled = true;
        this.value = 43;
    }

    public static RenderSettings getInstance() {
        if (instance == null) {
            instance = new RenderSettings();
        }
        return instance;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getValue() {
        return this.value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
