/*
 * Converts between raw 16-bit PCM and WAV files, and decodes compressed audio into PCM bytes. Both
 * WAV writers fill an AudioWaveHeader and turn it into the 44-byte little-endian RIFF header with
 * getHeader. They write that header to the target and then stream the PCM bytes after it
 * unchanged. readAsBytes drives MediaExtractor and MediaCodec in one loop, feeding compressed
 * samples in and collecting decoded output in a growing ByteBuffer until end of stream or the
 * expected sample count. readWavAsPcmBytes goes the other way by dropping the first HEADER_T bytes
 * of a file.
 */
package com.mivivel.voice.utils;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AudioPCMConvertUtils {

    private static final String TAG = "AudioPCMConvertUtils";
    //采样率
    public static final int DEF_SAMPLE = 16000;

    /**
     * Writes a mono header at DEF_SAMPLE Hz. The PCM bytes are copied as they are, so they must
     * already be 16-bit mono at that rate for the result to play correctly.
     */
    public static boolean converPcmToWav(String sourcePath, String targetPath, boolean needDeleteSrc) {
        Log.e(TAG, "converPcmToWav: " + sourcePath + "/" + targetPath);
        return converPcmToWav(sourcePath, targetPath, 1, DEF_SAMPLE, needDeleteSrc);
    }

    /**
     * Returns false when the source is missing, when the header is not 44 bytes, or when any read
     * or write fails. voiceClass is the channel count written to the header and sample is the
     * rate; the PCM itself is never resampled, only prefixed.
     */
    public static boolean converPcmToWav(String sourcePath, String targetPath, int voiceClass, int sample, boolean needDeleteSrc) {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return false;
        }

        int dataLength = (int) sourceFile.length();
        // The RIFF size counts everything after its own 8 bytes, which is 36 header bytes plus the
        // data. For example, one second of mono 16 kHz 16-bit PCM is 32000 bytes, giving 32036.
        int fileLength = dataLength + 36;              //文件长度，不包括前8个字节，即ChunkID和Chunksize的长

        AudioWaveHeader audioWaveHeader = new AudioWaveHeader();
        audioWaveHeader.fileLength = fileLength;
        audioWaveHeader.FmtHdrLeth = 16;                //不包含Format之前的16个字节（FmtHdrID和FmtHdrLeth）的长度
        audioWaveHeader.BitsPerSample = 16;            //量化比特数
        audioWaveHeader.Channels = (short) voiceClass; //声道数单声道为1，双声道为2
        audioWaveHeader.FormatTag = 0x0001;            //编码方式为PCM
        audioWaveHeader.SamplesPerSec = sample;        //采样率(每秒样本数)
        // For mono 16-bit this gives 1 * 16 / 8 = 2 bytes per frame, and the next line gives 2 *
        // 16000 = 32000 bytes per second. BlockAlign must be set first because AvgBytesPerSec
        // reads it.
        audioWaveHeader.BlockAlign =  (short)(audioWaveHeader.Channels * audioWaveHeader.BitsPerSample / 8);//每个采样所需的字节数:声道数*（每次采样得到的样本位数/8）
        audioWaveHeader.AvgBytesPerSec = audioWaveHeader.BlockAlign * audioWaveHeader.SamplesPerSec;//数据传输速率:声道数*（每次采样得到的样本位数/8）*采样率
        audioWaveHeader.DataHdrLeth = dataLength;      //简化后的wav头文件中data数据的长度，真实的wav头文件不止8个字节

        byte[] header;
        try {
            header = audioWaveHeader.getHeader();
            // getHeader writes four 4-char tags, five ints and four shorts: 16 + 20 + 8 = 44
            // bytes. This check therefore only fails if the field layout of AudioWaveHeader
            // changes.
            if (header.length != 44) //WAV标准，头部应该是44字节
                return false;
            }catch (IOException e) {
                Log.d("PcmToWav", e.getMessage());
                return false;
            }

            File fileTarget = new File(targetPath);
            // Any existing target is removed before writing, so a failed copy leaves only the
            // partial new output, never an older WAV under this name.
            if (fileTarget.exists()) {
                fileTarget.delete();
            }

            // Open a file for writing.
            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(targetPath));
                 InputStream input = new BufferedInputStream(new FileInputStream(sourceFile))) {
                //先将wav音频头文件写入，再将BufferedInputStream的流写进去。
                byte[] buffer = new byte[4096];
                // The header goes first, then the PCM is copied through a 4096-byte buffer until
                // read returns -1, so the source is never loaded into memory whole.
                output.write(header, 0, header.length);
                int size = input.read(buffer);

                while (size != -1) {
                    output.write(buffer, 0, size);
                    size = input.read(buffer);
                }

                input.close();
                output.close();
            } catch (IOException e) {
                Log.d("PcmToWav", e.getMessage());
                // Returning here also skips the source deletion below, so the PCM file is removed
                // only after a complete copy.
                return false;
            }

            // 转换完成后删除原pcm文件
            if (needDeleteSrc)
                sourceFile.delete();
            // The timestamp uses the 12-hour "hh" pattern with no AM/PM marker and is used only in
            // the log line below.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
            String time = dateFormat.format(new Date());
            Log.i("PcmToWav", "makePCMFileToWAVFile  success!" + time);

        return true;

    }

    /**
     * * 多个pcm文件合成一个wav文件
     *
     * @param files
     */
    public static boolean mergePCMFilesToWAVFile(List<String> files, String dstFile) {

        // The header is fixed at 2 channels, 8000 Hz and 16-bit, whatever the inputs hold. The
        // files are concatenated in list order with nothing between them.
        int count = files.size();
        File[] pcmFiles = new File[count];
        int totalSize = 0;
        for (int i = 0; i < count; i++) {
            pcmFiles[i] = new File(files.get(i));
            // File.length() is 0 for a missing file, so it adds nothing to the size; opening it
            // later throws FileNotFoundException and the method returns false. An empty list
            // yields a header-only WAV whose data length is 0.
            totalSize += pcmFiles[i].length();
        }

        //解码后的pcm数据大小
        int dataLength = totalSize;
        // 总大小
        int totalLength = totalSize + 36;//pcm size + 44(wav header size) - 8(riff chunk)

        AudioWaveHeader audioWaveHeader = new AudioWaveHeader();
        audioWaveHeader.fileLength = totalLength;
        audioWaveHeader.FmtHdrLeth = 16;                //不包含Format之前的16个字节（FmtHdrID和FmtHdrLeth）的长度
        audioWaveHeader.BitsPerSample = 16;            //量化比特数
        audioWaveHeader.Channels = (short) 2; //声道数单声道为1，双声道为2
        audioWaveHeader.FormatTag = 0x0001;            //编码方式为PCM
        audioWaveHeader.SamplesPerSec = 8000;    //采样率(每秒样本数)
        audioWaveHeader.BlockAlign = (short) (audioWaveHeader.Channels * audioWaveHeader.BitsPerSample / 8);//每个采样所需的字节数:声道数*（每次采样得到的样本位数/8）
        // Stereo 16-bit gives 2 * 16 / 8 = 4 bytes per frame and 4 * 8000 = 32000 bytes per
        // second.
        audioWaveHeader.AvgBytesPerSec = audioWaveHeader.BlockAlign * audioWaveHeader.SamplesPerSec;//数据传输速率:声道数*（每次采样得到的样本位数/8）*采样率
        audioWaveHeader.DataHdrLeth = dataLength;      //简化后的wav头文件中data数据的长度，真实的wav头文件不止8个字节

        byte[] header;
        try {
            header = audioWaveHeader.getHeader();
            if (header.length != 44) //WAV标准，头部应该是44字节
                return false;
        } catch (IOException e) {
            Log.d("PcmToWav", e.getMessage());
            return false;
        }
        File fileTarget = new File(dstFile);
        if (fileTarget.exists()) {
            fileTarget.delete();
        }
        // Open a file for writing.
        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(dstFile))) {
            //先将wav音频头文件写入，再将BufferedInputStream的流写进去。
            byte[] buffer = new byte[4096];//每次读取一个buffer，以避免一次性读取整体文件的时候内存溢出
            output.write(header, 0, header.length);
            // Each input is opened and closed in turn while the single output stays open. If one
            // fails, dstFile keeps the header and the files copied so far, and false is returned.
            for (int i = 0; i < count; i++) {
                try (InputStream input = new BufferedInputStream(new FileInputStream(pcmFiles[i]))) {
                    int size = input.read(buffer);

                    while (size != -1) {
                        output.write(buffer, 0, size);
                        size = input.read(buffer);
                    }
                    input.close();
                }
            }
            output.close();
        } catch (FileNotFoundException e) {
            Log.d("PcmToWav", e.getMessage());
            return false;
        } catch (IOException e) {
            Log.d("PcmToWav", e.getMessage());
            return false;
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String time = dateFormat.format(new Date());
        Log.i("PcmToWav", "mergePCMFilesToWAVFile  success!" + time);

        return true;
    }

    /**
     * Field holder for a canonical PCM WAV header. getHeader writes the fields in declaration
     * order, tags as ASCII and numbers little-endian. Callers must set every numeric field first,
     * since unset ones are written as 0.
     */
    public static class AudioWaveHeader {
        final char fileID[] = {'R', 'I', 'F', 'F'};
        /**
         * RIFF chunk size: the total file length minus the 8 bytes taken by fileID and this field.
         */
        int fileLength;
        char wavTag[] = {'W', 'A', 'V', 'E'};
        char FmtHdrID[] = {'f', 'm', 't', ' '};
        /**
         * Size of the fmt chunk body that follows; 16 covers FormatTag through BitsPerSample.
         */
        int FmtHdrLeth;

        short FormatTag;
        short Channels;
        //声道数 单声道为1，双声道为2
        int SamplesPerSec;
        //采样率(每秒样本数)，表示每个通道的播放速度
        int AvgBytesPerSec;
        //数据传输速率 采样率*声道数*采样精度/8 每秒钟音频播放所需要的字节数
        short BlockAlign;
        //每个采样所需的字节数 声道数*采样精度/8
        short BitsPerSample;
        //采样精度，也称为采样位宽，量化精度 可设为4、8、16、32等，一般为8位或16位，即"位/次"，即1字节、2字节（1个字为两个字节）或4字节（双字）
        char DataHdrID[] = {'d', 'a', 't', 'a'};
        /**
         * Byte count of the sample data that follows the header, which tells readers where the
         * audio ends.
         */
        int DataHdrLeth;

        /**
         * Writes only the low 8 bits of each char, which is enough for the ASCII tags used here.
         */
        private void WriteChar(ByteArrayOutputStream bos, char[] id) {
            for (char c : id) {
                bos.write(c);
            }
        }

        /**
         * Little-endian, so byte 0 holds the lowest 8 bits. Each shift pair isolates one byte; for
         * example, n << 8 >> 24 brings bits 16-23 to the bottom. The value 32036 (0x7D24) is
         * written as 24 7D 00 00.
         */
        private void WriteInt(ByteArrayOutputStream bos, int n) throws IOException {
            byte[] buffer = new byte[4];
            buffer[3] = (byte) (n >> 24);
            buffer[2] = (byte) (n << 8 >> 24);
            buffer[1] = (byte) (n << 16 >> 24);
            buffer[0] = (byte) (n << 24 >> 24);
            bos.write(buffer);

        }

        /**
         * Same scheme for the low 16 bits only; for example, a BlockAlign of 4 is written as 04
         * 00. The short fields reach the int parameter by widening.
         */
        private void WriteShort(ByteArrayOutputStream bos, int s) throws IOException {
            byte[] buffer = new byte[2];
            buffer[1] = (byte) (s << 16 >> 24);
            buffer[0] = (byte) (s << 24 >> 24);
            bos.write(buffer);
        }

        /**
         * 变换顺序
         *
         * @return 字节数组
         * @throws IOException 异常
         */
        public byte[] getHeader() throws IOException {
            // The call order here is the on-disk order of the RIFF, fmt and data chunks. Moving a
            // call corrupts the header without changing its 44-byte length, so the length check
            // would not catch it.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            WriteChar(bos, fileID);     //由于java使用大端模式，需要小端模式的数据时需要将高、低位交换，下同
            WriteInt(bos, fileLength);
            WriteChar(bos, wavTag);
            WriteChar(bos, FmtHdrID);
            WriteInt(bos, FmtHdrLeth);
            WriteShort(bos, FormatTag);
            WriteShort(bos, Channels);
            WriteInt(bos, SamplesPerSec);
            WriteInt(bos, AvgBytesPerSec);
            WriteShort(bos, BlockAlign);
            WriteShort(bos, BitsPerSample);
            WriteChar(bos, DataHdrID);
            WriteInt(bos, DataHdrLeth);
            bos.flush();
            byte[] r = bos.toByteArray();
            bos.close();
            return r;
        }
    }

    /**
     * 解码音频文件，返回解码出的pcm数据
     * @param filePath 音频文件路径
     * @return pcm数据
     * @throws IOException 异常
     */
    public static byte[] readAsBytes(String filePath) throws IOException {
        // Returns the decoded PCM of the first audio track as the codec emits it, or null only for
        // a null path. The stop check below counts 2 bytes per sample per channel.
        if (filePath == null) {
            return null;
        }
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
        // Initial 1 MB output store. It is replaced by a larger copy whenever a decoded chunk does
        // not fit, and the final array is trimmed to the bytes actually written.
        ByteBuffer buffer = ByteBuffer.allocate(1024*1024);
        File file = new File(filePath);
        // Source file size, used with totalBytesProcessed to project how much PCM the whole file
        // will produce when the buffer has to grow.
        int totalSourceBytes = (int) (file.length());
        audioExtractor.setDataSource(filePath);
        int trackIndex = 0;
        MediaFormat format = null;
        // Selects the first track whose MIME type starts with "audio/"; later tracks are ignored.
        for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
            format = audioExtractor.getTrackFormat(i);
            if( format.getString(MediaFormat.KEY_MIME).startsWith("audio/")){
                trackIndex = i;
                audioExtractor.selectTrack(trackIndex);
                break;
            }
        }
        //get channel info
        int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        long durationUs = format.getLong(MediaFormat.KEY_DURATION);
        // Expected output frames are the duration in seconds times the sample rate, rounded by
        // adding 0.5; for example, 2.5 s at 44100 Hz gives 110250. Decoding also stops once that
        // many frames are collected.
        int totalOutputSamplesCount = (int) ( ( (float) durationUs / 1000000f) * sampleRate + 0.5f);


        // The decoder is chosen from the track's MIME type and configured with its format. There
        // is no output surface, because raw bytes are read back.
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // start decode loop
        byte[] bytes = null;
        int allocatedOutByteBufferSize = 0;
        ByteBuffer scaledByteBuffer;
        // Stays true only until the first input buffer is handled, so the 2-byte AAC skip below
        // applies to the first sample at most.
        boolean tryEncodeOnce = true;
        boolean isEndOfStream = false;

        int totalBytesProcessed = 0;

        while (true) {
            //get input buffer index
            final int inputBufferIndex = codec.dequeueInputBuffer(100);
            final int BUFFER_FLAG_END_OF_STREAM = 4;
            if (isEndOfStream == false && inputBufferIndex >=0) {
                int sampleSize = audioExtractor.readSampleData(codecInputBuffers[inputBufferIndex],0);
                if (tryEncodeOnce && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && sampleSize == 2 ) {
                    //sampleSize == 2 and isAAC and tryEncodeOnce means there are corrupted packet in the first encoded packet of aac file.
                    audioExtractor.advance();
                    // Skipped bytes still count as processed, so the growth ratio stays based on
                    // the source bytes consumed.
                    totalBytesProcessed += sampleSize;
                } else {
                    if (sampleSize < 0) {
                        // A zero-length buffer carrying the end-of-stream flag tells the codec to
                        // flush. isEndOfStream then stops further input, so only output is drained
                        // afterwards.
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, -1, BUFFER_FLAG_END_OF_STREAM);
                        isEndOfStream = true;
                    } else {
                        // The presentation time is read from the extractor before advance() moves
                        // to the next sample.
                        codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, audioExtractor.getSampleTime(), 0);
                        audioExtractor.advance();
                        totalBytesProcessed += sampleSize;
                    }
                }
                tryEncodeOnce = false;
            }

            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100);
            scaledByteBuffer = buffer;
            if (outputBufferIndex >= 0 && bufferInfo.size > 0) {

                // The chunk array is reallocated only when a larger output arrives and is
                // otherwise reused, so only its first bufferInfo.size bytes are valid.
                if (allocatedOutByteBufferSize < bufferInfo.size) {
                    bytes = new byte[bufferInfo.size];
                    allocatedOutByteBufferSize = bytes.length;
                }
                codecOutputBuffers[outputBufferIndex].get(bytes, 0, bufferInfo.size);
                codecOutputBuffers[outputBufferIndex].clear();
                if (scaledByteBuffer.remaining() < bufferInfo.size) {
                    // 按已处理的源数据比例估算所需容量，至少多留 5MB
                    int oldCapacity = scaledByteBuffer.position();
                    // oldCapacity is the number of PCM bytes written so far (the position), and
                    // scaling it by source size over processed bytes projects the whole output.
                    // For example, 1 MB of PCM from 2 of 10 MB processed projects 5 MB, times 1.2
                    // = 6 MB. That adds only 5 MB, which is less than size + 5 MB, so the next
                    // line uses 1 MB + size + 5 MB instead.
                    double percent = oldCapacity * ( (double) totalSourceBytes * 1d / (double) totalBytesProcessed);
                    int upperBoundCaptity = (int)(percent * 1.2d);
                    boolean debugDontKnowWhy = upperBoundCaptity - oldCapacity < bufferInfo.size + 1024 * 1024 * 5;
                    upperBoundCaptity = debugDontKnowWhy ? oldCapacity + bufferInfo.size + 1024 * 1024 * 5 /*5 mb*/ : upperBoundCaptity;
                    // Retries the same allocation up to 10 times on OutOfMemoryError. After the
                    // tenth failure the decode aborts with an IOException.
                    int tryTime = 10;
                    ByteBuffer newbb = null;
                    while (tryTime > 0) {
                        try {
                            newbb = ByteBuffer.allocate(upperBoundCaptity);
                            break;
                        } catch (OutOfMemoryError error) {
                            tryTime--;
                        }
                    }
                    if (tryTime == 0) {
                        throw new IOException("Unable to allocate pcm buffer");
                    }
                    // rewind resets the position to 0 but keeps the limit at the old capacity, so
                    // the whole old buffer is copied. It fits because remaining < size means old
                    // capacity < position + size, which is below the new capacity. The position is
                    // then set back so new data appends right after the written PCM.
                    scaledByteBuffer.rewind();
                    newbb.put(scaledByteBuffer);
                    newbb.position(oldCapacity);
                    scaledByteBuffer = newbb;
                }

                scaledByteBuffer.put(bytes, 0, bufferInfo.size);

                // Returns the buffer to the codec; without this, the decoder runs out of output
                // buffers and stops producing data.
                codec.releaseOutputBuffer(outputBufferIndex, false);

            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The cached array is stale after this signal, so it is fetched again before the
                // next index is used.
                codecOutputBuffers = codec.getOutputBuffers();
            }

            // Carries a grown buffer into the next iteration and into the final copy.
            buffer = scaledByteBuffer;
            // 流结束或已解码出预期的全部样本时停止
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || scaledByteBuffer.position() / (2 * channel) >= totalOutputSamplesCount) {
                // Frames are bytes / (2 * channels), so stereo uses 4 bytes per frame; for
                // example, 441000 bytes at 2 channels count as 110250 frames.
                break;
            }
        }
        // flip sets the limit to the bytes written, so rawpcm holds only decoded data and none of
        // the unused capacity.
        buffer.flip();
        byte[] rawpcm = new byte[buffer.limit()];
        buffer.get(rawpcm);
        return rawpcm;
        } finally {
            // Both native resources are released on every exit, including the exceptions thrown
            // above.
            if (codec != null) {
                codec.release();
            }
            audioExtractor.release();
        }

    }


    /**
     * Size of the canonical WAV header, matching the 44 bytes getHeader produces.
     */
    private static final int HEADER_T = 44;


    /**
     * 读取wav文件，跳过前 HEADER_T 个字节后返回其余数据
     * @param filePath 文件路径
     * @return 数据，文件不存在时为null
     */
    public static byte[] readWavAsPcmBytes(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }
        byte[] bytes = FileUtils.readFileBytes(f);

        // Assumes the canonical 44-byte header, so anything after those bytes is returned as if it
        // were PCM. If the array read is shorter than 44 bytes, Arrays.copyOfRange throws
        // IllegalArgumentException.
        return Arrays.copyOfRange(bytes, HEADER_T, bytes.length);
    }

}
