package camera.vintage.vhs.recorderlite;

import android.media.SoundPool;

/**
 * Sets the owner's loaded flag on every completion, whatever the sampleId or status.
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener
{
    final SoundPlayer owner;

    SoundLoadListener(SoundPlayer owner)
    {
        this.owner = owner;
    }

    /**
     * Sound pool load listener
     *
     * @param soundPool [sound pool object]
     * @param sampleId  [sound id]
     * @param status    [load status]
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        owner.loaded = true;
    }
}
