package screen_recorder.capture_screen.video.recording.record;

import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the screen of a media projection, and the microphone when an audio config is given, into
 * one .mp4 file. The projection draws into an ImageReader; each frame is turned into NV12 for the
 * video encoder. Frames and microphone reads are encoded on the recorder's own thread.
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    /**
     * How often the microphone is polled and the audio encoder drained.
     */
    private static final long MIC_INTERVAL_MS = 20;

    private final VideoEncodeConfig mVideoConfig;
    private final VideoEncoder mVideoEncoder;
    private final MicRecorder mMic;
    private final int mDpi;
    private final MediaProjection mProjection;
    private final String mPath;
    /**
     * Every frame, microphone poll, drain and the final finish run on this thread.
     */
    private final HandlerThread mThread = new HandlerThread(TAG);
    /**
     * Shared by both drains, which only run on the recorder thread.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private Handler mHandler;
    private MediaMuxer mMuxer;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Stays -1 until the encoder reports its output format in drain.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Set in addTrack once every expected track is added; until then drain drops samples.
     */
    private boolean mMuxerStarted;
    private boolean mPaused;
    /**
     * All three are microseconds from System.nanoTime. They are read and written under this
     * object's lock, because pause and resume come from the caller's thread.
     */
    private long mStartUs;
    private long mPausedAtUs;
    private long mPausedUs;

    /**
     * @param audio null records no sound
     */
    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, int dpi, MediaProjection projection, String path) {
        this.mVideoConfig = video;
        this.mVideoEncoder = new VideoEncoder(video);
        // No MicRecorder means no audio track, and addTrack starts the muxer on video alone.
        this.mMic = audio == null ? null : new MicRecorder(audio);
        this.mDpi = dpi;
        this.mProjection = projection;
        this.mPath = path;
        // An encoder failure is only logged; nothing in the callback changes the recording state.
        Encoder.Callback callback = new Encoder.Callback() {
            @Override
            public void onError(Encoder encoder, Exception exception) {
                Log.e(TAG, "encoder failed: " + encoder, exception);
            }
        };
        mVideoEncoder.setCallback(callback);
        if (mMic != null) {
            mMic.getEncoder().setCallback(callback);
        }
    }

    public void start() {
        mThread.start();
        // The image listener and the mic task are bound to this thread's looper.
        mHandler = new Handler(mThread.getLooper());
        // Setup runs on the caller's thread; only the callbacks it registers run on the recorder
        // thread.
        record();
    }

    public synchronized void pause() {
        mPaused = true;
        mPausedAtUs = nowUs();
    }

    /**
     * The paused time is taken out of every later timestamp, so the file has no gap.
     */
    public synchronized void resume() {
        // Paused at 5,000,000 µs and resumed at 8,000,000 µs, mPausedUs grows by 3,000,000. A
        // frame taken 9,000,000 µs after start is then stamped 6,000,000.
        mPausedUs += nowUs() - mPausedAtUs;
        mPaused = false;
    }

    private synchronized boolean isPaused() {
        return mPaused;
    }

    private synchronized long presentationTimeUs() {
        // Counts from mStartUs, so the first frame is stamped near zero.
        return nowUs() - mStartUs - mPausedUs;
    }

    private static long nowUs() {
        return System.nanoTime() / 1000;
    }

    /**
     * Ends the recording and finishes the file; returns once the file is written.
     */
    public void quit() {
        // Posted to the recorder thread, so finish runs after the frames and mic polls already
        // queued, never at the same time as them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                } finally {
                    // quitSafely sits in finally so the thread ends, and join returns, even when
                    // finish throws.
                    mThread.quitSafely();
                }
            }
        });
        try {
            // Blocks the caller until finish has run and the thread has stopped.
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void record() {
        try {
            mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mVideoEncoder.prepare();
            if (mMic != null) {
                mMic.prepare();
            }
        } catch (IOException | RuntimeException e) {
            // A setup failure goes out through the video encoder's callback. No display is
            // created, so no frames come, and quit still works because mHandler is already set.
            mVideoEncoder.notifyError(e);
            return;
        }
        // Two images allow one to be encoded while the next arrives.
        mImageReader = ImageReader.newInstance(mVideoConfig.width, mVideoConfig.height, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                encodeFrame(reader);
            }
        }, mHandler);
        synchronized (this) {
            // Set just before the display exists, so timestamps count from when frames can start.
            mStartUs = nowUs();
        }
        mVirtualDisplay = mProjection.createVirtualDisplay(TAG + "-display", mVideoConfig.width, mVideoConfig.height,
                mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mImageReader.getSurface(), null, null);
        if (mMic != null) {
            // The task posts itself again each time, so this one post starts the polling loop.
            mHandler.post(mMicTask);
        }
    }

    private final Runnable mMicTask = new Runnable() {
        @Override
        public void run() {
            // While paused no samples are read, but already-encoded output is still drained.
            if (!isPaused()) {
                mMic.feed(presentationTimeUs());
            }
            drain(mMic.getEncoder().getEncoder(), false);
            // finish removes the pending repost, which ends the loop.
            mHandler.postDelayed(this, MIC_INTERVAL_MS);
        }
    };

    private void encodeFrame(ImageReader reader) {
        // The reader may have no image ready, and then null is returned.
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        MediaCodec codec = mVideoEncoder.getEncoder();
        try {
            // A frame that arrives while paused is closed without being encoded.
            if (!isPaused()) {
                // A zero timeout means the frame is dropped when the encoder has no free input
                // buffer.
                int index = codec.dequeueInputBuffer(0);
                if (index >= 0) {
                    int size = toNv12(image, codec.getInputBuffer(index));
                    codec.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
                }
            }
        } finally {
            // Closed in every case, since the reader holds at most two images and would otherwise
            // stop delivering frames.
            image.close();
        }
        // Draining after every frame keeps the encoder's output buffers free.
        drain(codec, true);
    }

    /**
     * Writes the frame's RGBA pixels as NV12: the Y plane, then interleaved U and V at half size.
     */
    private int toNv12(Image image, ByteBuffer out) {
        // For 720x1280, the Y plane is 921,600 bytes and the UV plane 460,800, giving 1,382,400
        // bytes in all.
        int width = mVideoConfig.width;
        int height = mVideoConfig.height;
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer rgba = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int uvStart = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row and pixel strides locate each pixel even when rows are padded.
                int i = y * rowStride + x * pixelStride;
                int r = rgba.get(i) & 0xff;
                int g = rgba.get(i + 1) & 0xff;
                int b = rgba.get(i + 2) & 0xff;
                // Integer BT.601 formula giving Y in the 16 to 235 range.
                out.put(y * width + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // One U and V pair is written per 2x2 block, taken from the block's top-left
                // pixel.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // Each chroma row holds width bytes: width / 2 interleaved U,V pairs. An even
                    // x therefore lands on the start of a pair.
                    int uv = uvStart + (y / 2) * width + x;
                    out.put(uv, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    out.put(uv + 1, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
        return uvStart * 3 / 2;
    }

    private void drain(MediaCodec codec, boolean video) {
        while (true) {
            // A zero timeout keeps the drain from blocking the recorder thread.
            int index = codec.dequeueOutputBuffer(mBufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The encoder reports its output format before its first data buffer, which gives
                // the track its index.
                addTrack(codec.getOutputFormat(), video);
            } else if (index >= 0) {
                // Samples that come before every track is known are dropped: a muxer takes no
                // track once started.
                if (mMuxerStarted && mBufferInfo.size > 0
                        && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, codec.getOutputBuffer(index), mBufferInfo);
                }
                // Every dequeued buffer is released, whether or not it was written.
                codec.releaseOutputBuffer(index, false);
            } else {
                // Any other negative code, such as no output being ready, ends this drain.
                return;
            }
        }
    }

    private void addTrack(MediaFormat format, boolean video) {
        if (video) {
            mVideoTrack = mMuxer.addTrack(format);
        } else {
            mAudioTrack = mMuxer.addTrack(format);
        }
        // The muxer starts once video is added and, when there is a microphone, audio too; it can
        // take no track after starting.
        if (mVideoTrack >= 0 && (mMic == null || mAudioTrack >= 0)) {
            mMuxer.start();
            mMuxerStarted = true;
        }
    }

    private void finish() {
        // The mic polling stops first, so nothing feeds encoders that are about to be released.
        mHandler.removeCallbacks(mMicTask);
        // The display is released before the reader closes, so it no longer draws into a closed
        // surface.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mImageReader != null) {
            mImageReader.close();
        }
        // Stopping a muxer that never started is skipped.
        if (mMuxerStarted) {
            mMuxer.stop();
        }
        mVideoEncoder.stop();
        mVideoEncoder.release();
        if (mMic != null) {
            mMic.release();
        }
        // mMuxer is null when its constructor failed in record.
        if (mMuxer != null) {
            mMuxer.release();
        }
        Log.i(TAG, "recorded " + mPath);
    }
}
