/*
 * Turns a list of audio files into raw 16-bit PCM buffers, mixes them through a subclass's
 * mixRawAudioBytes, and reports through OnAudioMixListener. WAV inputs come from a recode cache
 * file when one exists, otherwise from the WAV's own PCM data. MP3 inputs are decoded once by
 * TransPCMHandler into a background cache file, with a polling wait until decoding ends. Any other
 * extension is decoded directly. The listener must be set before mixAudios. A run ends with
 * onMixComplete after the mixed bytes are passed on, with onMixError for a missing MP3 or an
 * IOException, or with no callback if interrupted.
 */
package com.mivivel.voice.business.audio;

import com.mivivel.voice.R;
import com.mivivel.voice.utils.FileUtils;
import com.mivivel.voice.utils.PcmWavConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class AudioMixer 
{
    /**
     * This is an Android string resource id, not a code, so listeners resolve it to a message as
     * AudioMixTask does.
     */
    public static final int MIX_ERROR_FILE_NOT_EXISTENCE    = R.string.voice_effectd_mix_error_file_not_exist;
    
    private OnAudioMixListener mOnAudioMixListener;
    
    /**
     * The nested mixers have private constructors, so outside code can get a mixer only through
     * this method, and it always gets the AutoAlign variant.
     */
    public static AudioMixer createAudioMixer()
    {
        return new AutoAlignAudioMixer();
    }
    
    /**
     * Runs entirely on the calling thread and can block for seconds while an uncached MP3 is
     * decoded.
     */
    public void mixAudios(String[] audioPaths)
    {
        int audioCount = audioPaths.length;
        FileInputStream streams[] = new FileInputStream[audioCount];
        // Slot i holds the PCM for audioPaths[i] and stays null when a read returns null or empty
        // data.
        byte[] pcmData[] = new byte[audioCount][];
        
        try 
        {
            for (int i = 0; i < audioCount; i++) 
            {
                byte[] readBuffer;
                {
                	// The extension match is case-sensitive on whatever getFileExtension returns,
                	// so other spellings fall through to the generic decoder.
                	if(FileUtils.getFileExtension(audioPaths[i]).equals("wav"))
                	{
                		// The cache is keyed by the base file name only, so two WAVs with the same
                		// name in different folders share one cache entry.
                		String recode_converted_path = AudioFileManager.getRecodeFilePath(FileUtils.getFileNameWithoutExtension(audioPaths[i]));
                		if(FileUtils.fileExists(recode_converted_path)==false)
                		{
                			readBuffer = PcmWavConverter.readPcmData(audioPaths[i]);
                		}
                		else
                		{
                			readBuffer = FileUtils.readFileBytes(new File(recode_converted_path));
                		}
                	}
                	else
                	if(FileUtils.getFileExtension(audioPaths[i]).equals("mp3"))
                	{
                		// MP3 的情况需要转换为PCM格式的文件
                		
                		String path_dest = AudioFileManager.getBackgroundPcmCachePath(FileUtils.getFileNameWithoutExtension(audioPaths[i]));
                		
                		// Only the MP3 branch checks that the source exists, and a missing file
                		// stops the whole mix before any mixing.
                		if(FileUtils.fileExists(audioPaths[i])==false)
                		{
                			if(this.mOnAudioMixListener != null)
                			{
                                this.mOnAudioMixListener.onMixError(MIX_ERROR_FILE_NOT_EXISTENCE);
                			}
                			
                			return;
                		}
                		
                		// 如果转码缓存文件不存在,则需要把源文件,转码一下。
                		if(FileUtils.fileExists(path_dest)==false)
                		{
                			// A one-element array lets the anonymous listener change a value that
                			// the enclosing loop can read, since captured locals must be
                			// effectively final.
                			final boolean[] flag = new boolean[1]; 
                			
                			TransPCMHandler tHandler = new TransPCMHandler(audioPaths[i], path_dest);
                			tHandler.setListener(new TransPCMHandler.OnProgressListener() {

								@Override
								public void onStart() {
									
								}

								@Override
								public void onProgress(int cur, int total) {
									
								}

								@Override
								public void onSuccess() {
									flag[0] = true;
								}

								@Override
								public void onFail() {
									// A failed decode ends the wait too; its slot then stays null.
									flag[0] = true;
								}
                				
                			});
                			// The poll loop below is what waits for decoding. The listener has to
                			// set the flag, or the loop never exits.
                			tHandler.start();
                			
                			// 这里使用一个死循环，等待处理结束。
                			while(flag[0]==false)
                			{
                				// Polls once a second until onSuccess or onFail sets the flag. An interrupt
                				// ends the mix through the InterruptedException catch, with no
                				// listener call.
                				Thread.sleep(1*1000);
                			} 
                			
                			// 转换完成后，读取转换后的文件。
                			readBuffer = FileUtils.readFileBytes(new File(path_dest));
                		}
                		else
                		{
                			// 如果转码缓存文件已经存在，不需要重复转码，直接读取即可。
                			readBuffer = FileUtils.readFileBytes(new File(path_dest));
                		}
                	}
                	else
                	{
                		// 这部分是其他格式的音频,例如aac等等，这部分需要测试。
                		readBuffer = PcmWavConverter.decodeToPcm(audioPaths[i]);
                	}
                }
                // A zero-length buffer is treated like a failed read, and the slot is left null.
                if (readBuffer != null && readBuffer.length > 0) 
                {
                    pcmData[i] =  readBuffer;
                }
            }
            
            // 根据PCM的数据，来混音。
            byte[] mixedAudioBytes = mixRawAudioBytes(pcmData);
            
            // When the mix yields null or no bytes, onMixing is skipped, but onMixComplete is
            // still sent, so listeners must handle finishing with nothing written.
            if (mixedAudioBytes != null) 
            {
                if (this.mOnAudioMixListener != null && mixedAudioBytes.length != 0) 
                {
                    this.mOnAudioMixListener.onMixing(mixedAudioBytes);
                }
            }
            if (this.mOnAudioMixListener != null) 
            {
                this.mOnAudioMixListener.onMixComplete();
            }
        }
        catch (IOException ex) 
        { 
            ex.printStackTrace();
            if (this.mOnAudioMixListener != null)
            {
                this.mOnAudioMixListener.onMixError(1);
            }
        }
        catch (InterruptedException ex) 
        {
        	ex.printStackTrace();
        }
        finally 
        {
            for (int i = 0; i < audioCount; i++) 
            {
                try 
                {
                    if (streams[i] != null)
                        streams[i].close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Receives one little-endian 16-bit PCM buffer per input in path order, and returns the mixed
     * bytes or null.
     */
    public abstract byte[] mixRawAudioBytes(byte[][] pcmData);
    
    /**
     * The callbacks are made synchronously from mixAudios on the caller's thread.
     */
    public interface OnAudioMixListener
    {
        public void onMixing(byte[] pcmData) throws IOException;
        
        public void onMixError(int mixErrorRedId);
        
        public void onMixComplete();
    }
    
    public static class AudioMixException extends IOException
    {
        private static final long serialVersionUID = -1344782236320621800L;
        public AudioMixException(String description)
        {
            super(description);
        }
    }

    public void setOnAudioMixListener(OnAudioMixListener listener)
    {
        this.mOnAudioMixListener = listener;
    }
    
    /*
     * 根据第一个声音的长度，来对齐声音
     */
    public static class ChannelAlignAudioMixer extends AudioMixer
    {
        private ChannelAlignAudioMixer()
        {
        }
        
        /**
         * Interleaves the tracks sample by sample instead of summing them. Each track gets its own
         * channel in an output of LENGTH × channels bytes. With two tracks, bytes 0–1 come from
         * track 0 sample 0 and bytes 2–3 from track 1 sample 0. Bytes 4–5 then take track 0 sample
         * 1, and so on.
         */
        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes)
        {
            int channels = bMulRoadAudioes.length;
            // A single track is returned as the same array, not a copy.
            if (channels == 1)
            {
                return bMulRoadAudioes[0];
            }
            
            final int LENGTH = bMulRoadAudioes[0].length;
            
            byte[] realMixAudio = new byte[LENGTH * channels];
            
            // Steps two bytes at a time, so it assumes the first track holds whole 16-bit samples.
            for (int i = 0; i != LENGTH; i = i + 2)
            {
                for (int j = 0; j != channels; j++)
                {
                    if(j==1)
                    {
                    	// 如果是背景音乐,不对齐声音长度,采用循环播放
                        realMixAudio[i * channels + j * 2] = bMulRoadAudioes[j][i % bMulRoadAudioes[1].length];
                        realMixAudio[i * channels + j * 2 + 1] = bMulRoadAudioes[j][i % bMulRoadAudioes[1].length + 1];
                    }
                    else
                    {
    	                realMixAudio[i * channels + j * 2] = bMulRoadAudioes[j][i];
    	                realMixAudio[i * channels + j * 2 + 1] = bMulRoadAudioes[j][i + 1];
                    }
                }
            }
            return realMixAudio;
        }
        
    }
    
    public static class AutoAlignAudioMixer extends AudioMixer
    {
        private AutoAlignAudioMixer()
        {
        }

        /**
         * The output length always equals the first track's length. Other tracks are cut to that
         * length, or zero-padded by copyOfRange when shorter. For example, a 600-byte background
         * under a 1000-byte voice gains 400 bytes of silence.
         */
        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes)
        {
            if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0)
            {
                return null;
            }

            // The result is written back into the first track's array, so the caller's pcmData[0]
            // is overwritten with the mix.
            byte realMixAudio[] = bMulRoadAudioes[0];

            final int channels = bMulRoadAudioes.length;
            if (bMulRoadAudioes.length == 1)
            {
                return realMixAudio;
            }
            
            for (int i = 0; i < bMulRoadAudioes.length; i++)
            {
                if (bMulRoadAudioes[i].length != realMixAudio.length)
                {
                    bMulRoadAudioes[i] = Arrays.copyOfRange(bMulRoadAudioes[i], 0, realMixAudio.length);
                }
            }
            
            final int row = bMulRoadAudioes[0].length / 2;
            short[][] sMulRoadAudioes = new short[channels][row];
            for (int r = 0; r < channels; r++)
            {
                for (int c = 0; c < row; c++)
                {
                    // Decodes little-endian samples, low byte first. Bytes 0x34, 0x12 give 0x1234,
                    // which is 4660.
                    sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xff) | (bMulRoadAudioes[r][c * 2 + 1] & 0xff) << 8);
                }
            }

            short[] sMixAudio = new short[row];
            int j;
            int k;
            
            double f;
            double mainFactor;
            for (j = 0; j < row; j++)
            {
                f = 0;
                mainFactor = 0;
                
                for (k = 0; k < channels; k++)
                {
                    // Each sample is weighted by its own magnitude, giving sum(s·|s|) / sum(|s|),
                    // so louder tracks dominate. For 1000 and −200 this is (1,000,000 − 40,000) /
                    // 1200 = 800. Because this is a weighted average, the result stays between the
                    // input samples and fits in a short.
                    f = f + (Math.pow(sMulRoadAudioes[k][j], 2) * Math.signum(sMulRoadAudioes[k][j]));
                    mainFactor += Math.abs(sMulRoadAudioes[k][j]);
                }
                
                // When every sample is zero, this skips the division that would otherwise divide
                // by zero.
                if (mainFactor == 0)
                    f = 0;
                else
                    f = f / mainFactor;

                sMixAudio[j] = (short) (f);
            }

            byte highByte;
            byte lowByte;
            for (j = 0; j < row; j++)
            {
                k = j << 1;
                // Re-encodes each sample little-endian into the first track's buffer at byte
                // offset 2j.
                lowByte = (byte) (sMixAudio[j] & 0x00ff);
                highByte = (byte) ((sMixAudio[j] & 0xff00) >> 8);
                realMixAudio[k] = lowByte;
                realMixAudio[++k] = highByte;

            }

            return realMixAudio;
        }
    }
    
    public static class AverageAudioMixer extends AudioMixer
    {
        private AverageAudioMixer()
        {
        }

        /**
         * Mixes by the plain arithmetic mean of the tracks at each sample. The output is again
         * written into the first track's array.
         */
        @Override
        public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes)
        {
            if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0)
            {
                return null;
            }

            byte realMixAudio[] = bMulRoadAudioes[0];
            final int channels = bMulRoadAudioes.length;
            
            // A null first slot (a failed read) yields no mix instead of a crash here.
            if (realMixAudio == null)
            {
                return null;
            }

            if (bMulRoadAudioes.length == 1)
            {
                return realMixAudio;
            }

            // Only longer tracks are cut to the first track's length. A shorter track keeps its
            // length and relies on the looping below.
            for (int rw = 0; rw < bMulRoadAudioes.length; ++rw)
            {
                if (bMulRoadAudioes[rw].length > realMixAudio.length)
                {
                    bMulRoadAudioes[rw] = Arrays.copyOfRange(bMulRoadAudioes[rw], 0, realMixAudio.length);
                }
            }

            final int row = bMulRoadAudioes[0].length / 2;
            short[][] sMulRoadAudioes = new short[channels][row];
            for (int r = 0; r < channels; r++)
            {
                for (int c = 0; c < row; c++)
                {
                	// Track index 1 is treated as the background and wraps around. With a 4-byte
                	// background at c = 3, c·2 = 6 ≥ 4, so it reads bytes 6 % 4 = 2 and 3.
                	if(r==1)
                	{
                		// 如果是背景音乐,不对齐声音长度
                		
                		if(c*2>=bMulRoadAudioes[1].length)
                		{
                            sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][(c * 2) % bMulRoadAudioes[1].length] & 0xff) 
                                  | (bMulRoadAudioes[r][(c * 2) % bMulRoadAudioes[1].length + 1] & 0xff) << 8);
                    	}
                		else
                		{
                            sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xff) | (bMulRoadAudioes[r][c * 2 + 1] & 0xff) << 8);
                    		
                		}
                	}
                	else
                	{
                		// 如果是录制的声音,不循环,对齐声音长度
                        sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xff) | (bMulRoadAudioes[r][c * 2 + 1] & 0xff) << 8);
                		
                	}
                }
            }

            short[] sMixAudio = new short[row];
            int j;
            int k;
            
            double mainFactor;
            for (j = 0; j < row; j++)
            {
                mainFactor = 0;

                for (k = 0; k < channels; k++)
                {
                    // The sum runs in a double, so adding many 16-bit samples cannot overflow
                    // before the division.
                    mainFactor = mainFactor + sMulRoadAudioes[k][j];
                }
                if (mainFactor == 0)
                {
                    mainFactor = 0;
                }
                else
                {
                    mainFactor = mainFactor / channels;
                }
                // The cast truncates toward zero. For 1000 and −201 the mean is 399.5, which is
                // stored as 399.
                sMixAudio[j] = (short) (mainFactor);
            }

            int k2, high, low;
            for (j = 0; j < row; j++)
            {
                k2 = j << 1;
                low = sMixAudio[j] & 0x00ff;
                high = (sMixAudio[j] & 0xff00) >> 8;
                // Overwrites the first track's buffer with the little-endian mixed samples.
                realMixAudio[k2] = (byte) low;
                realMixAudio[++k2] = (byte) high;

            }

            return realMixAudio;
        }
        
    }
}
