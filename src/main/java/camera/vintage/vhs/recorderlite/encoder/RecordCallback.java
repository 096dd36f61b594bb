package camera.vintage.vhs.recorderlite.encoder;

/**
 * Told when an encoder is ready (prepared) and released, and when recording cannot go on.
 */
public interface RecordCallback {
    void onEncoderAttached(EncoderEvent encoderEvent);

    void onEncoderDetached(EncoderEvent encoderEvent);

    void onStateReset();
}
