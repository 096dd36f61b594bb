package camera.vintage.vhs.recorderlite.encoder;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One encoder of a recording: a MediaCodec whose output a thread of its own drains into the
 * recorder's muxer, from start until its end of stream. It registers with the recorder when it is
 * made.
 */
public abstract class EncoderEvent implements Runnable {
    private static final long TIMEOUT_US = 10000;

    protected final VideoRecorder recorder;
    protected final RecordCallback callback;
    protected final Object lock = new Object();
    protected MediaCodec codec;
    protected volatile boolean capturing;
    private int pendingDrains;
    private int trackIndex = -1;
    private long lastPresentationTimeUs;
    private Thread thread;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    EncoderEvent(VideoRecorder recorder, RecordCallback callback) {
        this.recorder = recorder;
        this.callback = callback;
        recorder.addEncoder(this);
    }

    /**
     * Creates, configures and starts the codec; an encoder the device lacks gives IOException.
     */
    abstract void prepare() throws IOException;

    /**
     * Runs on the encoder's thread while capturing, and once more with endOfStream after it.
     */
    abstract void encodeLoop() throws IOException;

    void startRecording() {
        capturing = true;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    /**
     * Ends capture and waits until the encoder has drained its end of stream and released.
     */
    void stopRecording() {
        synchronized (lock) {
            capturing = false;
            lock.notifyAll();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
    }

    /**
     * Asks the encoder's thread to drain the output of a frame that is coming.
     */
    final void frameAvailableSoon() {
        synchronized (lock) {
            pendingDrains++;
            lock.notifyAll();
        }
    }

    /**
     * Blocks until a drain is asked for or capture ends; returns false once it has ended.
     */
    final boolean awaitDrain() {
        synchronized (lock) {
            while (capturing && pendingDrains == 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            pendingDrains = 0;
            return capturing;
        }
    }

    @Override
    public void run() {
        try {
            encodeLoop();
        } catch (IOException | RuntimeException e) {
            Log.e("EncoderEvent", "recording failed", e);
            new Handler(Looper.getMainLooper()).post(callback::onStateReset);
        } finally {
            release();
        }
    }

    /**
     * Queues PCM input; an empty buffer with endOfStream marks the end of the input.
     */
    final void encode(ByteBuffer data, int length, long presentationTimeUs, boolean endOfStream) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            if (data != null) {
                input.put(data);
            }
            codec.queueInputBuffer(index, 0, length, presentationTimeUs,
                    endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
    }

    /**
     * Writes what the codec has encoded to the muxer. At the end of stream it goes on until the
     * codec marks its last buffer, or has given nothing for half a second.
     */
    final void drain(boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idle > 50) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = recorder.addTrack(codec.getOutputFormat());
                recorder.awaitStart();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the codec config travels in the track's format
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && trackIndex >= 0 && recorder.isStarted()) {
                    bufferInfo.presentationTimeUs = Math.max(bufferInfo.presentationTimeUs, lastPresentationTimeUs);
                    lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                    recorder.writeSampleData(trackIndex, data, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Releases the codec, tells the callback and the recorder; safe to call more than once.
     */
    void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
            callback.onEncoderDetached(this);
            recorder.encoderFinished();
        }
    }
}
