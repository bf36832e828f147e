/*
 * Pairs an AudioRecord on the microphone with an AudioEncoder. prepare must run first: it starts
 * the encoder, then the microphone. After that, each feed call moves the samples waiting at that
 * moment into one free encoder input buffer. Draining the encoder's output is left to the caller.
 * release stops the microphone, then the encoder.
 */
package screen_recorder.capture_screen.video.recording.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads the microphone into the AudioEncoder.
 */
class MicRecorder {
    private final AudioEncodeConfig mConfig;
    private final AudioEncoder mEncoder;
    private AudioRecord mAudioRecord;

    MicRecorder(AudioEncodeConfig config) {
        this.mConfig = config;
        this.mEncoder = new AudioEncoder(config);
    }

    AudioEncoder getEncoder() {
        return mEncoder;
    }

    void prepare() throws IOException {
        mEncoder.prepare();
        // A count of 2 records stereo; any other count records mono.
        int channelMask = mConfig.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int bufferSize = AudioRecord.getMinBufferSize(mConfig.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfig.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        mAudioRecord.startRecording();
    }

    /**
     * Moves what the microphone holds now into one free input buffer, if the encoder has one.
     */
    void feed(long presentationTimeUs) {
        MediaCodec codec = mEncoder.getEncoder();
        int index = codec.dequeueInputBuffer(0);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            // Non-blocking, so the read returns only what is buffered: possibly 0, or a negative
            // error code.
            int read = mAudioRecord.read(input, input.remaining(), AudioRecord.READ_NON_BLOCKING);
            // A failed read is queued as an empty buffer, so the dequeued index always goes back
            // to the codec.
            codec.queueInputBuffer(index, 0, Math.max(read, 0), presentationTimeUs, 0);
        }
    }

    void release() {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        mEncoder.stop();
        mEncoder.release();
    }
}
