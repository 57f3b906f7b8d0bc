/*
 * Turns raw PCM into WAV files and decodes compressed audio tracks into PCM bytes. writeWav
 * prefixes a raw file with a 44-byte header that WavHeader.toBytes lays out little-endian, and
 * convertPcmToWav calls it with fixed mono 16 kHz settings. decodeToPcm drives MediaExtractor and
 * a MediaCodec decoder in one loop, gathering output into a growing buffer until end of stream or
 * the expected sample count.
 */
package com.mivivel.voice.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class PcmWavConverter {

    public static boolean writeWav(String wavPath, String saveWavPath, int channelCount, int sampleRate, boolean isDelete) {
        File pcmFile = new File(wavPath);
        if (!pcmFile.exists()) {
            return false;
        }
        int totalAudioLen = (int) pcmFile.length();

        WavHeader header = new WavHeader();
        // The RIFF chunk size counts everything after its own 8-byte id and size fields: 44 header
        // bytes plus data, less 8, so 32000 data bytes give 32036.
        header.chunkSize = totalAudioLen + 44 - 8;
        header.fmtSize = 16;
        header.bitsPerSample = (short) 16;
        header.channels = (short) channelCount;
        header.audioFormat = (short) 1;
        header.sampleRate = sampleRate;
        // For mono 16-bit, blockAlign is 1 * 2 = 2 and byteRate at 16000 Hz is 32000, so 32000
        // data bytes last one second.
        header.blockAlign = (short) (header.channels * (header.bitsPerSample / 8));
        header.byteRate = header.sampleRate * header.blockAlign;
        header.dataSize = totalAudioLen;

        byte[] h = null;
        try {
            h = header.toBytes();
        } catch (IOException e) {
            Log.d("PcmToWav", e.getMessage());
            return false;
        }

        // The header must come out at exactly 44 bytes or nothing is written.
        if (h.length != 44) {
            return false;
        }
        File wavFile = new File(saveWavPath);
        if (wavFile.exists()) {
            wavFile.delete();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(saveWavPath));
             InputStream in = new BufferedInputStream(new FileInputStream(pcmFile))) {
            byte[] buffer = new byte[1024 * 4];
            int len;
            out.write(h, 0, h.length);
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.d("PcmToWav", e.getMessage());
            return false;
        }
        // The source is deleted only after a complete copy, since every failure returns earlier.
        if (isDelete) {
            pcmFile.delete();
        }
        String date = new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date());
        Log.i("PcmToWav", "makePCMFileToWAVFile  success!" + date);
        return true;
    }


    /**
     * Mirrors the 44-byte WAV header: fields are declared in the order toBytes writes them, with
     * 4-byte ids, 4-byte ints and 2-byte shorts.
     */
    public static class WavHeader {
        public final char[] riffId = new char[]{'R', 'I', 'F', 'F'};
        public int chunkSize;
        public char[] waveId = new char[]{'W', 'A', 'V', 'E'};
        public char[] fmtId = new char[]{'f', 'm', 't', ' '};
        public int fmtSize;
        public short audioFormat;
        public short channels;
        public int sampleRate;
        public int byteRate; // = SampleRate * NumChannels * BitsPerSample / 8
        public short blockAlign; // = NumChannels * BitsPerSample / 8
        public short bitsPerSample;
        public char[] dataId = new char[]{'d', 'a', 't', 'a'};
        public int dataSize;


        /**
         * Only the low byte of each char is written, which is enough for the ASCII ids.
         */
        public final void writeChars(ByteArrayOutputStream output, char[] data) {
            for (char c : data)
                output.write(c);
        }

        /**
         * Writes little-endian, with b[0] the lowest byte: 16000 (0x3E80) becomes 0x80, 0x3E,
         * 0x00, 0x00. Each shift pair isolates one byte and the cast keeps its low 8 bits.
         */
        public final void writeInt(ByteArrayOutputStream output, int data) throws IOException {
            byte[] b = new byte[4];
            b[3] = (byte) (data >> 24);
            b[2] = (byte) (data << 8 >> 24);
            b[1] = (byte) (data << 16 >> 24);
            b[0] = (byte) (data << 24 >> 24);
            output.write(b);
        }

        /**
         * Same scheme for the low two bytes, e.g. 1 becomes 0x01, 0x00.
         */
        public final void writeShort(ByteArrayOutputStream output, int data) throws IOException {
            byte[] b = new byte[2];
            b[1] = (byte) (data << 16 >> 24);
            b[0] = (byte) (data << 24 >> 24);
            output.write(b);
        }

        /**
         * The call order here is the byte layout of the file, so reordering calls changes the
         * header.
         */
        public byte[] toBytes() throws IOException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            writeChars(output, riffId);
            writeInt(output, chunkSize);
            writeChars(output, waveId);
            writeChars(output, fmtId);
            writeInt(output, fmtSize);
            writeShort(output, audioFormat);
            writeShort(output, channels);
            writeInt(output, sampleRate);
            writeInt(output, byteRate);
            writeShort(output, blockAlign);
            writeShort(output, bitsPerSample);
            writeChars(output, dataId);
            writeInt(output, dataSize);
            output.flush();
            byte[] result = output.toByteArray();
            output.close();
            return result;
        }
    }


    /**
     * 将pcm转成wav
     *
     * @param oriPcmPath
     * @param wavPath
     */
    public static boolean convertPcmToWav(String oriPcmPath, String wavPath, boolean deleteOriPcm) {
        Log.e("AudioPCMConvertUtils", "converPcmToWav: " + oriPcmPath + "/" + wavPath);
        // Fixed parameters: 1 channel and 16000 Hz, with the 16-bit samples writeWav always
        // declares.
        return writeWav(oriPcmPath, wavPath, 1, 16000,deleteOriPcm);
    }


    /**
     * 读取文件数据，跳过开头的4096个字节
     *
     * @param musicPath
     */
    public static byte[] readPcmData(String musicPath) {
        File file = new File(musicPath);
        if (!file.exists()) {
            return null;
        }
        // A file shorter than 4096 bytes makes copyOfRange throw IllegalArgumentException, and a
        // directory path makes readFileBytes return null, which copyOfRange cannot take.
        byte[] bytes = FileUtils.readFileBytes(file);
        bytes = Arrays.copyOfRange(bytes, 4096, bytes.length);
        return bytes;
    }

    /**
     * 将音频文件中的音轨解码为pcm数据
     */
    public static byte[] decodeToPcm(String path) throws IOException {
        if (path == null) {
            return null;
        }
        boolean isFirstSample = true;
        MediaExtractor mediaExtractor = new MediaExtractor();
        File in = new File(path);
        byte[] decodeDatas = null;
        int sampleSize = 0;
        int inputFileSize = (int) in.length();
        int totalReadSize = 0;
        mediaExtractor.setDataSource(path);
        int trackCount = mediaExtractor.getTrackCount();
        MediaFormat mediaFormat = null;
        // The first track whose MIME type starts with "audio/" is selected; its format drives the
        // decoder and the size estimates.
        for (int i = 0; i < trackCount; i++) {
            mediaFormat = mediaExtractor.getTrackFormat(i);
            if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                mediaExtractor.selectTrack(i);
                break;
            }
        }
        int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Holds 2 bytes times the channel count, e.g. 4 for stereo; dividing the output byte count
        // by it gives frames.
        int secondsPerSample = 2 * channelCount;//bit * channel
        float totalSecond = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000000F;
        // Expected frames are the duration in seconds times the sample rate, rounded: 2.5 s at
        // 44100 Hz gives 110250.
        int expectSampleCount = (int) (totalSecond * sampleRate + .5F);
        MediaCodec mediaCodec = null;
        try {
        mediaCodec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        mediaCodec.configure(mediaFormat, null, null, 0);
        mediaCodec.start();
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();

        // Output starts in a 1 MiB buffer, replaced by a larger one when a decoded chunk does not
        // fit.
        ByteBuffer finalBuffer = ByteBuffer.allocate(1 << 20);
        Boolean sawInputEOS = false;
        while (true) {
            // Both dequeue calls wait at most 100 microseconds, so the loop alternates feeding
            // input and draining output without blocking.
            int inputIndex = mediaCodec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputIndex >= 0) {
                int sampleSize2 = mediaExtractor.readSampleData(inputBuffers[inputIndex], 0);
                // On the first read only, a 2-byte AAC sample is skipped: the extractor advances
                // but the codec never receives it, though it still counts toward totalReadSize.
                if (isFirstSample
                        && mediaFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)
                        && sampleSize2 == 2) {
                    mediaExtractor.advance();
                    totalReadSize += sampleSize2;
                } else if (sampleSize2 < 0) {
                    // A negative size means the extractor has no more samples; an empty buffer
                    // flagged END_OF_STREAM tells the decoder to flush, and no further input is
                    // queued.
                    mediaCodec.queueInputBuffer(inputIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    sawInputEOS = true;
                } else {
                    mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize2, mediaExtractor.getSampleTime(), 0);
                    mediaExtractor.advance();
                    totalReadSize += sampleSize2;
                }
                isFirstSample = false;
            }
            int outputIndex = mediaCodec.dequeueOutputBuffer(outInfo, 100);
            if (outputIndex >= 0 && outInfo.size > 0) {
                // decodeDatas is reused across chunks and reallocated only when a chunk is larger
                // than any seen before.
                if (decodeDatas == null || sampleSize < outInfo.size) {
                    decodeDatas = new byte[outInfo.size];
                    sampleSize = outInfo.size;
                }
                outputBuffers[outputIndex].get(decodeDatas, 0, outInfo.size);
                outputBuffers[outputIndex].clear();
                if (finalBuffer.remaining() < outInfo.size) {//expand buffer
                    int position = finalBuffer.position();
                    // Estimates the final size by scaling the bytes decoded so far by the
                    // file-size to bytes-read ratio, plus 20%: position 1048576 with a
                    // 4000000-byte file and 100000 bytes read gives 1048576 * 40 * 1.2 = 50331648.
                    // The next check keeps at least 5 MiB beyond the current chunk.
                    int finalSize = (int) (position * (1.0 * inputFileSize / totalReadSize) * 1.2);
                    if (finalSize - position < outInfo.size + (5 << 20)) {//ensure have enough space
                        finalSize = position + outInfo.size + (5 << 20);
                    }
                    ByteBuffer tmp = null;
                    int defaultTimes = 10;
                    // Allocation is retried up to 10 times at the same size on OutOfMemoryError.
                    // If every try fails, decoding fails with an IOException.
                    while (tmp == null && defaultTimes > 0) {
                        try {
                            tmp = ByteBuffer.allocate(finalSize);
                        } catch (OutOfMemoryError e) {
                            defaultTimes--;
                        }
                    }
                    if (tmp == null) {//stop decoding if allocation keeps failing
                        throw new IOException("Unable to allocate pcm buffer");
                    }
                    // rewind moves to 0 without touching the limit, so put copies the whole old
                    // buffer; the saved position then resumes writing after the decoded bytes.
                    finalBuffer.rewind();
                    tmp.put(finalBuffer);//copy old data
                    finalBuffer = tmp;
                    finalBuffer.position(position);
                }
                finalBuffer.put(decodeDatas, 0, outInfo.size);
                // Each output buffer goes back to the codec after copying, or the decoder runs out
                // of buffers.
                mediaCodec.releaseOutputBuffer(outputIndex, false);
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The codec can swap its output buffer array, so it is fetched again before the
                // next read.
                outputBuffers = mediaCodec.getOutputBuffers();
            }

            // Decoding stops at the end-of-stream flag or once the collected frames reach the
            // expected count, whichever comes first.
            if ((outInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || finalBuffer.position() / secondsPerSample >= expectSampleCount) {
                //finish read
                break;
            }
        }
        // flip sets the limit to the written length, so the returned array holds exactly the
        // decoded bytes.
        finalBuffer.flip();
        int len = finalBuffer.limit() - finalBuffer.position();
        byte[] temp = new byte[len];
        finalBuffer.get(temp);
        return temp;
        } finally {
            // The codec, when created, and the extractor are released whether decoding returns or
            // throws.
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            mediaExtractor.release();
        }
    }
}
