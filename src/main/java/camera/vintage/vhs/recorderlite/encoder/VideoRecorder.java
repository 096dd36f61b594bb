package camera.vintage.vhs.recorderlite.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one MP4 file through MediaMuxer from the encoders that registered with it. The muxer
 * starts once every encoder has added its track and stops after the last one has ended.
 */
public class VideoRecorder {
    private final String outputPath;
    private final MediaMuxer muxer;
    private final List<EncoderEvent> encoders = new ArrayList<>();
    private int tracksAdded;
    private int encodersFinished;
    private boolean started;
    private boolean stopping;

    public VideoRecorder(String path) throws IOException {
        outputPath = path;
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    synchronized void addEncoder(EncoderEvent encoder) {
        encoders.add(encoder);
    }

    /**
     * Prepares every encoder; one that cannot be prepared releases them all and the muxer.
     */
    public void prepare() throws IOException {
        try {
            for (EncoderEvent encoder : encoders) {
                encoder.prepare();
            }
        } catch (IOException | RuntimeException e) {
            for (EncoderEvent encoder : encoders) {
                encoder.release();
            }
            muxer.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public void start() {
        for (EncoderEvent encoder : encoders) {
            encoder.startRecording();
        }
    }

    /**
     * Stops the encoders and returns once the file is finished.
     */
    public void stop() {
        synchronized (this) {
            stopping = true;
            notifyAll();
        }
        for (EncoderEvent encoder : encoders) {
            encoder.stopRecording();
        }
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracksAdded == encoders.size()) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return track;
    }

    /**
     * Waits until every track is added, or the recording is stopped first.
     */
    synchronized void awaitStart() {
        while (!started && !stopping) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(track, data, info);
    }

    synchronized void encoderFinished() {
        if (++encodersFinished == encoders.size()) {
            if (started) {
                muxer.stop();
                started = false;
            }
            muxer.release();
        }
    }
}
