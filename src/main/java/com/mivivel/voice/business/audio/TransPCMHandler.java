/*
 * Decodes the first audio track of a media file into raw PCM bytes written to an output file, on a
 * background thread. The outer class holds the source and output paths, an optional millisecond
 * range and a listener. start() copies these into a DecodeTask and runs it on a new thread. The
 * task's run() calls prepare, which chooses the track, reads its duration, starts a MediaCodec
 * decoder and truncates the output. It then calls decode, which feeds extractor samples in, writes
 * each decoded chunk out and reports progress, and finally release. A separate frame queue filled
 * by pushAvFrame is read through getPcmData.
 */
package com.mivivel.voice.business.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TransPCMHandler {
    private static final String TAG = "TransPCMHandler";
    private DecodeTask task;
    private String srcFile;
    private String outFile;
    private OnProgressListener listener;
    /**
     * Range bounds in milliseconds. The constructors without them store -1, and DecodeTask applies
     * a bound only when it is above zero, so -1 or 0 means unbounded.
     */
    private long rangeStart;
    private long rangeEnd;

    public TransPCMHandler(String srcFile, String outFile) {
        this(srcFile, outFile, null);
    }

    public TransPCMHandler(String srcFile, String outFile, OnProgressListener listener) {
        this(srcFile, outFile, -1, -1, listener);
    }

    public TransPCMHandler(String srcFile, String outFile, long rangeStart, long rangeEnd, OnProgressListener listener) {
        this.srcFile = srcFile;
        this.outFile = outFile;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.listener = listener;
    }

    /**
     * Public entry to createFile. DecodeTask.prepare calls it with clear set to true so each
     * decode starts from an empty output file.
     */
    public static boolean ensureFile(String filePath, boolean clear) {
        return createFile(filePath, clear);
    }

    /**
     * Returns false for a null or empty path or when any step throws. Otherwise it returns true,
     * since the results of delete, mkdirs and createNewFile are not checked. With clear false, an
     * existing file is left as it is.
     */
    private static boolean createFile(String filePath1, boolean clear) {
        if (TextUtils.isEmpty(filePath1)) {
            return false;
        }

        try {
            File file = new File(filePath1);
            if (file.exists()) {
                if (clear) {
                    // Deleting and recreating leaves an existing file empty, so bytes from an
                    // earlier run do not remain.
                    file.delete();
                    file.createNewFile();
                }
            } else {
                File parent = file.getParentFile();

                // Missing parent directories are made first because createNewFile does not create
                // them.
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                file.createNewFile();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * task is set only by start(), so this must be called after start(). It returns the oldest
     * frame in that task's queue, or null when the queue is empty.
     */
    public byte[] getPcmData() {
        return task.getRawFrame();
    }

    public void setListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void setRangeTime(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    /**
     * Each call builds a new DecodeTask from the current fields and runs it on its own new thread.
     * setListener and setRangeTime therefore take effect only for later starts, and getPcmData
     * switches to the newest task.
     */
    public void start() {
        task = new DecodeTask(srcFile, outFile, listener);
        task.setRangeTime(rangeStart, rangeEnd);
        new Thread(task).start();
    }

    /**
     * Called on the decoding thread, not the caller's. Through run, onStart comes first, then
     * onProgress once per output chunk, then at most one of onSuccess or onFail. Both onProgress
     * arguments are in milliseconds.
     */
    public interface OnProgressListener {
        void onStart();

        void onProgress(int duration, int current);

        void onSuccess();

        void onFail();
    }

    public static class DecodeTask implements Runnable {
        /**
         * Passed as the dequeue timeout, which MediaCodec takes in microseconds, so each wait
         * lasts at most 5 ms.
         */
        private static final long TIME_OUT = 5000;
        private MediaExtractor extractor;
        private MediaCodec codec;
        private String srcFile;
        private String outFile;
        private OnProgressListener listener;
        /**
         * Track length in milliseconds, filled by prepare; it stays 0 until then.
         */
        private int duration = 0;
        private OutputStream mOutput;
        /**
         * FIFO of PCM frames between pushAvFrame and getRawFrame, which may run on different
         * threads; LinkedBlockingQueue allows concurrent offer and poll.
         */
        private Queue<byte[]> mRawQueue;

        private long rangeStart;
        private long rangeEnd;
        /**
         * Wall-clock time in ms of the previous output chunk, used only to log the gap between
         * chunks; it is 0 until the first chunk.
         */
        long last;

        public DecodeTask(String srcFile, String outFile, OnProgressListener listener) {
            this.srcFile = srcFile;
            this.outFile = outFile;
            this.listener = listener;
            mRawQueue = new LinkedBlockingQueue<>();
        }

        /**
         * Selects the first track whose MIME type starts with "audio", reads its duration, starts
         * a decoder for that type, then truncates and opens the output file. Any IOException,
         * including the one for a file with no audio track, reaches run, which then sends onFail.
         */
        private void prepare() throws IOException {
            extractor = new MediaExtractor();
            extractor.setDataSource(srcFile);
            int count = extractor.getTrackCount();
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                    extractor.selectTrack(i);
                    try {
                        // KEY_DURATION is in microseconds, so 183500000 becomes 183500 ms. If the
                        // format lacks the key, getLong throws and the MediaPlayer fallback
                        // supplies milliseconds directly.
                        duration = (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MediaPlayer mp = new MediaPlayer();
                        try {
                            mp.setDataSource(srcFile);
                            mp.prepare();
                            duration = mp.getDuration();
                        } finally {
                            // The player is released even if setDataSource or prepare throws. Such
                            // an IOException then leaves prepare and the task fails.
                            mp.release();
                        }
                    }

                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    codec.start();
                    // The break stops the scan at the first audio track, so only one track feeds
                    // the decoder.
                    break;
                }
            }

            if (codec == null) {
                throw new IOException("No audio track in " + srcFile);
            }

            // The boolean result is ignored. If the file still cannot be opened, FileOutputStream
            // throws and prepare fails.
            TransPCMHandler.ensureFile(outFile, true);
            mOutput = new DataOutputStream(new FileOutputStream(outFile));
        }

        /**
         * Stops and frees the extractor and codec, nulling each so a second call does nothing. The
         * output stream is not touched here, because decode closes it.
         */
        private void release() {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }

            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }

        }

        /**
         * onFail is sent after release when prepare throws an IOException, and from decode when
         * writing the output fails.
         */
        @Override
        public void run() {
            if (listener != null) {
                listener.onStart();
            }

            boolean canDecode = true;
            try {
                prepare();
            } catch (IOException e) {
                canDecode = false;
                e.printStackTrace();
            }

            if (canDecode) {
                decode();
            }

            // Runs after a finished decode, after a write failure inside decode, and after a
            // failed prepare, where extractor may be set while codec is still null.
            release();

            if (!canDecode && listener != null) {
                listener.onFail();
            }
        }

        public void setRangeTime(long rangeStart, long rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        /**
         * Each pass feeds at most one compressed sample into the codec and drains at most one
         * decoded buffer. The loop runs until an output buffer carries the end-of-stream flag.
         * Decoded bytes are written raw, with no header.
         */
        private void decode() {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean end = false;

            Log.d(TAG, "loopDecode   start");
            if (rangeStart > 0) {
                // seekTo takes microseconds, so rangeStart 2000 ms becomes 2000000.
                // SEEK_TO_CLOSEST_SYNC can land on a sync sample before that point.
                extractor.seekTo(rangeStart * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            do {
                // Timestamp (ms) of the sample queued in this pass, 0 if none was queued
                long timestamp = 0;
                // Once end-of-stream has been queued, no more input is sent; the loop keeps going
                // only to drain the remaining output.
                if (!end) {
                    int index = codec.dequeueInputBuffer(TIME_OUT);
                    if (index >= 0) {
                        ByteBuffer buffer = inputBuffers[index];
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long pts = extractor.getSampleTime();
                        // At the end of the data, readSampleData and getSampleTime both return -1,
                        // so sampleSize is -1 and timestamp is 0 by integer division.
                        timestamp = pts / 1000;
                        Log.d(TAG, "loopDecode  readSampleData end sampleSize  " + sampleSize + "    buffer.capacity()=" + buffer.capacity());
                        Log.d(TAG, "loopDecode  readSampleData end timestamp" + timestamp);
                        // Samples past the range end are turned into end-of-stream. With rangeEnd
                        // 5000, a sample at 5020000 us gives timestamp 5020 and stops input.
                        if (rangeEnd > 0 && timestamp > rangeEnd) {
                            sampleSize = -1;
                        }
                        if (sampleSize <= 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            end = true;
                        } else {
                            codec.queueInputBuffer(index, 0, sampleSize, pts, 0);
                            // The extractor advances only after a sample is queued, so the next
                            // pass reads the following sample.
                            extractor.advance();
                        }
                    }
                }

                int index = codec.dequeueOutputBuffer(info, TIME_OUT);
                switch (index) {
                    // The buffer array is fetched again because indexes returned after this refer
                    // to the new set.
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outputBuffers = codec.getOutputBuffers();
                        Log.d(TAG, "dequeueOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED!");
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // The new output format is read but not kept, so sample rate and channel
                        // count are not recorded with the PCM bytes.
                        codec.getOutputFormat();
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        Log.d(TAG, "dequeueOutputBuffer timed out!");
                        break;
                    default:
                        // The first chunk sets last to now, so its logged gap is 0.
                        if (last == 0) {
                            last = System.currentTimeMillis();
                        }
                        long current = System.currentTimeMillis();
                        long costTime = current - last;
                        Log.d(TAG, "解码时间：" + costTime + " info.size  " + info.size);
                        last = current;
                        ByteBuffer outputBuffer = outputBuffers[index];
                        // The bytes are copied out before releaseOutputBuffer hands the buffer
                        // back to the codec, which may then overwrite it.
                        final byte[] chunk = new byte[info.size];
                        outputBuffer.get(chunk, 0, info.size);

                        //清空缓存
                        codec.releaseOutputBuffer(index, true);

                        try {
                            mOutput.write(chunk);
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                // On a write error, the stream is closed, onFail is sent and
                                // decode returns without onSuccess. run still releases the codec
                                // and extractor afterward.
                                mOutput.close();
                            } catch (IOException ignored) {
                            }
                            if (listener != null) {
                                listener.onFail();
                            }
                            return;
                        }

                        if (listener != null) {
                            // The total is rangeEnd when a range end is set, else the track
                            // duration. The current value is the output time in ms minus
                            // rangeStart: with rangeStart 2000, a buffer at 3500000 us reports
                            // 1500. A sync seek that lands before rangeStart can give a negative
                            // value.
                            int durationN = rangeEnd > 0 ? (int) rangeEnd : duration;
                            listener.onProgress(durationN, (int) (rangeStart > 0 ? (info.presentationTimeUs / 1000 - rangeStart) : info.presentationTimeUs / 1000));
                        }

                        break;
                }

                // Only the end-of-stream flag on a dequeued output buffer ends the loop; timeouts
                // and format or buffer changes keep it going.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }

            } while (true);

            // The stream is always closed; onSuccess is sent only when a listener is set.
            try {
                mOutput.close();
                // onSuccess follows close, so a close that throws skips it, and no onFail is sent
                // in that case.
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs the same feed-and-drain loop as decode, with these differences. Each output chunk
         * is copied into a new 1024-byte array. Progress uses the input timestamp of the current
         * pass, which is 0 when no input was queued. onSuccess is sent after every chunk. Write
         * errors are only printed, and the stream is not closed here.
         */
        private void output() {
            //获取解码器输入输出数据的数组
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            //bufferInfo是编解码的数据的一个缓存信息类
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            boolean sawInputEOS = false;

            if (rangeStart > 0) {
                extractor.seekTo(rangeStart * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }


            while (true) {
                // Timestamp (ms) of the sample queued in this pass, 0 if none was queued
                long timestamp = 0;
                if (!sawInputEOS) {
                    int inputBufIndex = codec.dequeueInputBuffer(TIME_OUT);
                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = inputBuffers[inputBufIndex];
                        int sampleSize = extractor.readSampleData(dstBuf, 0);
                        long presentationTimeUs = extractor.getSampleTime();
                        timestamp = presentationTimeUs / 1000;

                        if (rangeEnd > 0 && timestamp > rangeEnd) {
                            sampleSize = -1;
                        }

                        if (sampleSize <= 0) {
                            sawInputEOS = true;
                            codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            codec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance();
                        }

                    }
                }

                byte[] chunk;
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, TIME_OUT);
                switch (outputBufferIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outputBuffers = codec.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        chunk = new byte[1024];
                        outputBuffer.get(chunk, 0, bufferInfo.size);

                        //清空缓存
                        codec.releaseOutputBuffer(outputBufferIndex, true);

                        try {
                            mOutput.write(chunk);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (listener != null) {
                            int durationN = rangeEnd > 0 ? (int) rangeEnd : duration;
                            listener.onProgress(durationN, (int) (rangeStart > 0 ? (timestamp - rangeStart) : timestamp));
                            listener.onSuccess();
                        }
                        break;
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }
            }
        }

        /**
         * Null frames are ignored. While more than 10 frames are queued, it sleeps 10 ms and
         * checks again, so the producer waits for a consumer. An interrupt is printed and the wait
         * goes on.
         */
        private void pushAvFrame(byte[] audio) {
            if (audio != null) {
                int size = mRawQueue.size();

                while (size > 10) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    size = mRawQueue.size();
                }
                synchronized (mRawQueue) {

                    mRawQueue.offer(audio);
                }
            }

        }

        /**
         * Returns the oldest queued frame, or null when the queue is empty, without waiting.
         */
        public byte[] getRawFrame() {
            byte[] raw = null;
            int size = mRawQueue.size();
            if (size > 0) {
                synchronized (mRawQueue) {
                    raw = mRawQueue.poll();
                }
            }
            return raw;
        }

    }
}
