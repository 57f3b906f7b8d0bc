/*
 * Joins several audio files into one AAC track in an MPEG-4 container. mergeToM4a decodes each
 * file in turn with decodeToPcm, which appends raw PCM to one shared in-memory buffer and records
 * the output format from the first file in a two-element array. Zero bytes are written for each
 * pause, and encodeToM4a then feeds the whole buffer through an AAC encoder into a MediaMuxer. Any
 * failure, from a missing audio track to a codec exception, makes mergeToM4a return false.
 */
package com.mivivel.voice.business.simcall.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 音频拼接：decodes each segment to 16-bit PCM, puts pauses[i] seconds of silence after segment i
 * (a pause of zero or less adds none), and encodes the whole as AAC in an .m4a file. Segments are
 * taken at the first segment's sample rate and channel count.
 */
public class AudioMergerUtil {

    /**
     * Wait in microseconds for each dequeue call; a timeout just returns a negative index and the
     * loop tries again.
     */
    private static final long TIMEOUT_US = 10000;

    public static boolean mergeToM4a(List<File> files, List<Integer> pauses, String outPath) {
        // With nothing to join, no muxer is created and no output is written.
        if (files == null || files.isEmpty()) {
            return false;
        }
        try {
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            // Stays {0, 0} until the first file's audio track fills it, and every later file is
            // converted to that channel count.
            int[] format = new int[2]; // sample rate, channels
            for (int i = 0; i < files.size(); i++) {
                if (!decodeToPcm(files.get(i), pcm, format)) {
                    return false;
                }
                // A missing, short or null pauses list simply means no silence after that segment.
                int pause = pauses != null && i < pauses.size() && pauses.get(i) != null ? pauses.get(i) : 0;
                if (pause > 0) {
                    // Zero bytes are silence in 16-bit PCM; the size is seconds × rate × channels
                    // × 2 bytes, so 2 s at 16000 Hz mono adds 64000 bytes.
                    pcm.write(new byte[pause * format[0] * format[1] * 2]);
                }
            }
            // The whole merged audio is held in memory before encoding begins.
            return encodeToM4a(pcm.toByteArray(), format[0], format[1], outPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false if the file has no audio track and true once the decoder signals end of
     * stream; codec and extractor are released on every path.
     */
    private static boolean decodeToPcm(File file, ByteArrayOutputStream out, int[] format) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getAbsolutePath());
            int track = -1;
            MediaFormat trackFormat = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                // The first track whose MIME type starts with "audio/" is used; any others are
                // ignored.
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    trackFormat = f;
                    break;
                }
            }
            if (track < 0) {
                return false;
            }
            int rate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Only the first decoded file sets the shared format; later files are reshaped to its
            // channel count by toChannels.
            if (format[0] == 0) {
                format[0] = rate;
                format[1] = channels;
            }
            extractor.selectTrack(track);
            codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
            codec.configure(trackFormat, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // Feeding and draining in the same loop keeps the decoder from stalling with full
            // output buffers; the loop ends only on the end-of-stream output flag or an exception.
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // An empty buffer with the end-of-stream flag tells the decoder no
                            // more input follows, so it flushes its last frames.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative indexes, such as timeout or format-changed notices, are skipped; only
                // filled buffers are copied.
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    // Converted before writing so the shared buffer holds a single channel layout
                    // throughout.
                    out.write(toChannels(chunk, channels, format[1]));
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return true;
                    }
                }
            }
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /** Mono to stereo duplicates each sample; stereo to mono keeps the left channel. */
    private static byte[] toChannels(byte[] pcm, int from, int to) {
        // Samples are 2 bytes each: 4 bytes of mono (two samples) become 8 bytes of stereo, and 8
        // bytes of stereo become 4 bytes of mono.
        if (from == to) {
            return pcm;
        }
        if (from == 1 && to == 2) {
            byte[] out = new byte[pcm.length * 2];
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                out[i * 2] = pcm[i];
                out[i * 2 + 1] = pcm[i + 1];
                out[i * 2 + 2] = pcm[i];
                out[i * 2 + 3] = pcm[i + 1];
            }
            return out;
        }
        // The stereo frame starting at byte i lands at i / 2, so the frame at byte 8 fills output
        // bytes 4 and 5.
        byte[] out = new byte[pcm.length / 2];
        for (int i = 0; i + 3 < pcm.length; i += 4) {
            out[i / 2] = pcm[i];
            out[i / 2 + 1] = pcm[i + 1];
        }
        return out;
    }

    /**
     * Returns true only if the encoder reported its output format before end of stream, which is
     * when the muxer gets started.
     */
    private static boolean encodeToM4a(byte[] pcm, int sampleRate, int channels, String outPath) throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = -1;
        boolean muxerStarted = false;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int offset = 0;
            boolean inputDone = false;
            // 16-bit samples, so one second is rate × channels × 2 bytes.
            int bytesPerSecond = sampleRate * channels * 2;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = Math.min(buffer.remaining(), pcm.length - offset);
                        // Presentation time comes from the byte offset: at 44100 Hz stereo (176400
                        // bytes/s), offset 88200 gives 500000 µs.
                        long timeUs = offset * 1000000L / bytesPerSecond;
                        // Once all PCM is queued, the next free input buffer carries only the
                        // end-of-stream flag, stamped with the final time.
                        if (size <= 0) {
                            codec.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buffer.put(pcm, offset, size);
                            codec.queueInputBuffer(in, 0, size, timeUs, 0);
                            offset += size;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The muxer needs the encoder's output format, including codec setup data, before
                // a track can be added, so it starts only on this notice.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    // Codec-config buffers are skipped because that data already travels in the
                    // track format; samples arriving before the muxer starts are dropped.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        muxer.writeSampleData(track, buffer, info);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return muxerStarted;
                    }
                }
            }
        } finally {
            codec.release();
            // MediaMuxer.stop throws if start was never called, so it is stopped only when
            // started; release runs either way.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
