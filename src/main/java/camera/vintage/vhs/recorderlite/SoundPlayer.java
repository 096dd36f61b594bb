package camera.vintage.vhs.recorderlite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays three short samples through one SoundPool on the music stream, using the same volume on
 * both channels.
 */
public class SoundPlayer
{
    private Context context;

    // Sound pool & volume
    private SoundPool soundPool;
    float volume;

    // key tone id
    private int keySoundId;

    // first and second sound ids
    private int firstSoundId;
    private int secondSoundId;

    // sound pool loaded flag
    boolean loaded;

    public SoundPlayer(Context context) {
        this.context = context;

        initSoundPool();
    }

    /**
     * init sound pool
     */
    private void initSoundPool()
    {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream's maximum volume index is used as a float, unchanged, for every play call.
        volume = maxVolume;

        // Create a new SoundPool
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }

    /**
     * Load key voice
     *
     * @param keyResId [key voice resource id]
     */
    public void loadKeySound(int keyResId)
    {
        // Loading is asynchronous. The returned sample id plays only after its load completes.
        keySoundId = soundPool.load(context, keyResId, 1);
    }

    /**
     * Load first and second sounds
     *
     * @param firstSoundId  [first sound res id]
     * @param secondSoundId [second sound res id]
     */
    public void loadSounds(int firstSoundId, int secondSoundId)
    {
        // The parameters are resource ids; the fields hold the sample ids the pool returns.
        this.firstSoundId = soundPool.load(context, firstSoundId, 1);
        this.secondSoundId = soundPool.load(context, secondSoundId, 1);
    }

    /**
     * Play key voice
     *
     */
    public void playKeySound()
    {
        // loaded becomes true after any one sample finishes loading, not after each one.
        if (loaded)
        {
            // Priority 1, loop 0 plays once, and rate 1f is normal speed.
            soundPool.play(keySoundId, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Play first sound
     *
     */
    public void playFirstSound()
    {
        if (loaded)
        {
            soundPool.play(firstSoundId, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Play second sound
     *
     */
    public void playSecondSound()
    {
        if (loaded)
        {
            soundPool.play(secondSoundId, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Frees the pool's native audio resources; the player cannot play afterwards.
     */
    public void release()
    {
        soundPool.release();
    }
}
