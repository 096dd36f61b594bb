package camera.vintage.vhs.recorderlite.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone through AudioRecord into an AAC encoder whose output goes into the
 * recorder's muxer beside the video.
 */
public class AudioRecorder extends EncoderEvent {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;

    public AudioRecorder(VideoRecorder recorder, RecordCallback callback) {
        super(recorder, callback);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SAMPLES_PER_FRAME * 2);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        callback.onEncoderAttached(this);
    }

    @Override
    void encodeLoop() throws IOException {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLES_PER_FRAME * 2 * 4);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("microphone unavailable");
        }
        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
            audioRecord.startRecording();
            while (capturing) {
                buffer.clear();
                int length = audioRecord.read(buffer, SAMPLES_PER_FRAME * 2);
                if (length > 0) {
                    buffer.position(0).limit(length);
                    encode(buffer, length, System.nanoTime() / 1000, false);
                    drain(false);
                }
            }
            audioRecord.stop();
        } finally {
            audioRecord.release();
        }
        encode(null, 0, System.nanoTime() / 1000, true);
        drain(true);
    }
}
