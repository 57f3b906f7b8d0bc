package net.surina.soundtouch;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the SoundTouch library's net.surina.soundtouch.SoundTouch (its native code can't
 * run here), under the library's names: setTempo(float) sets the tempo factor, setPitchSemiTones(float)
 * the pitch in semitones, processFile(in, out) processes a WAV file into a 16-bit WAV file and returns 0
 * (or -1 with getErrorString()). The work is done in Java: an overlap-add time stretch, then resampling.
 */
public class SoundTouch {

    private static String lastError = "";

    private float tempo = 1f;
    private float pitchSemiTones = 0f;

    public static String getErrorString() {
        return lastError;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    public int processFile(String inputFile, String outputFile) {
        try (AudioInputStream source = AudioSystem.getAudioInputStream(new File(inputFile))) {
            AudioFormat src = source.getFormat();
            int ch = src.getChannels();
            float rate = src.getSampleRate();
            AudioFormat pcm16 = new AudioFormat(rate, 16, ch, true, false);
            byte[] bytes = AudioSystem.getAudioInputStream(pcm16, source).readAllBytes();
            int frames = bytes.length / 2 / ch;
            double ratio = Math.pow(2, pitchSemiTones / 12.0);
            // stretched by ratio/tempo, then read ratio times faster: pitch * ratio, length / tempo
            double factor = ratio / Math.max(0.01f, tempo);
            int win = Math.max(64, (int) rate / 25), hop = win / 2;
            int stretched = (int) (frames * factor);
            float[] acc = new float[(stretched + win) * ch];
            float[] weight = new float[stretched + win];
            for (int k = 0; k * hop < stretched; k++) {
                int from = (int) (k * hop / factor);
                for (int j = 0; j < win && from + j < frames; j++) {
                    float w = (float) Math.sin(Math.PI * j / win);
                    w *= w;
                    for (int c = 0; c < ch; c++) {
                        int at = 2 * ((from + j) * ch + c);
                        acc[(k * hop + j) * ch + c] += (short) ((bytes[at] & 0xff) | (bytes[at + 1] << 8)) * w;
                    }
                    weight[k * hop + j] += w;
                }
            }
            int outFrames = (int) (stretched / ratio);
            byte[] out = new byte[outFrames * ch * 2];
            for (int i = 0; i < outFrames; i++) {
                int s = Math.min((int) (i * ratio), stretched - 1);
                for (int c = 0; c < ch; c++) {
                    float v = weight[s] > 1e-3f ? acc[s * ch + c] / weight[s] : 0f;
                    int x = Math.max(-32768, Math.min(32767, Math.round(v)));
                    out[2 * (i * ch + c)] = (byte) x;
                    out[2 * (i * ch + c) + 1] = (byte) (x >> 8);
                }
            }
            AudioInputStream result = new AudioInputStream(new ByteArrayInputStream(out), pcm16, outFrames);
            AudioSystem.write(result, AudioFileFormat.Type.WAVE, new File(outputFile));
            return 0;
        } catch (Exception e) {
            lastError = String.valueOf(e.getMessage());
            return -1;
        }
    }
}
