package camera.vintage.vhs.recorderlite.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.view.Surface;

import camera.vintage.vhs.recorderlite.RenderThread;
import camera.vintage.vhs.recorderlite.VideoConfig;

import java.io.IOException;

/**
 * H.264 encoder fed through its input Surface: a RenderThread that shares the preview's GL context
 * draws the camera texture through the vintage filter into that Surface, one draw per preview
 * frame.
 */
public class VideoEncoder extends EncoderEvent {
    private final int width;
    private final int height;
    private Surface inputSurface;
    private RenderThread renderThread;
    private int textureId;

    public VideoEncoder(VideoRecorder recorder, RecordCallback callback, int width, int height) {
        super(recorder, callback);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        VideoConfig config = VideoConfig.getInstance();
        MediaFormat format = MediaFormat.createVideoFormat(config.getMimeType(), width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFps());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.frameIntervalSeconds);
        codec = MediaCodec.createEncoderByType(config.getMimeType());
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        callback.onEncoderAttached(this);
    }

    /**
     * Called on the preview's GL thread with its context and camera texture.
     */
    public void setEglContext(EGLContext sharedContext, int textureId) {
        this.textureId = textureId;
        renderThread = RenderThread.start("VideoEncoderRender");
        renderThread.setSurface(sharedContext, textureId, inputSurface, true);
    }

    /**
     * Called after each preview frame: queues one draw into the encoder's Surface and lets the
     * encoder's output be drained.
     */
    public void encodeFrame(float[] transformMatrix) {
        if (capturing && renderThread != null) {
            renderThread.setFrame(textureId, transformMatrix);
            frameAvailableSoon();
        }
    }

    @Override
    void encodeLoop() {
        while (awaitDrain()) {
            drain(false);
        }
        if (renderThread != null) {
            renderThread.stop();
            renderThread = null;
        }
        codec.signalEndOfInputStream();
        drain(true);
    }

    @Override
    void release() {
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
