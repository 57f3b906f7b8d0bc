/*
 * Stand-in for the Microsoft Speech SDK (com.microsoft.cognitiveservices.speech, client-sdk), which needs
 * Android native code and the Azure Speech service. The stand-in's own audio work, in place of the
 * service: synthesis turns each character into a 100 ms tone whose pitch comes from the character
 * (a blank is a pause), so the audio's length follows the text; recognition reads the pitch of each
 * stretch of voiced audio back into a character, a short pause into a blank and a long pause into
 * the end of an utterance. Silence gives no text.
 */
package com.microsoft.cognitiveservices.speech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class ToneCodec {
    static final int SAMPLE_RATE = 16000;

    interface Listener {
        void onPartial(String text);

        void onUtterance(String text);
    }

    private ToneCodec() {
    }

    static short[] encode(String text) {
        int tone = SAMPLE_RATE / 10;
        int gap = SAMPLE_RATE / 50;
        short[] samples = new short[text.length() * (tone + gap)];
        int pos = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                double freq = 200 + (((c - 32) % 95 + 95) % 95) * 40;
                for (int n = 0; n < tone; n++) {
                    double fade = Math.min(1, Math.min(n, tone - n) / 80.0);
                    samples[pos + n] = (short) (12000 * fade * Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE));
                }
            }
            pos += tone + gap;
        }
        return samples;
    }

    /** 16-bit mono PCM in a RIFF/WAVE container. */
    static byte[] toWav(short[] samples, int sampleRate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples.length * 2);
        int dataLen = samples.length * 2;
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + dataLen, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, sampleRate, 4);
        le(out, sampleRate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, dataLen, 4);
        for (short s : samples) {
            le(out, s, 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    /** Reads a PCM WAV file (8 or 16 bit, first channel); rateOut[0] gets its sample rate. */
    static short[] readWav(String path, int[] rateOut) throws IOException {
        byte[] b = Files.readAllBytes(new File(path).toPath());
        if (b.length < 12 || b[0] != 'R' || b[1] != 'I' || b[2] != 'F' || b[3] != 'F') {
            throw new IOException("not a WAV file: " + path);
        }
        int channels = 1, rate = SAMPLE_RATE, bits = 16;
        int pos = 12;
        while (pos + 8 <= b.length) {
            String id = new String(b, pos, 4, "US-ASCII");
            int len = u32(b, pos + 4);
            int body = pos + 8;
            if (id.equals("fmt ")) {
                channels = u16(b, body + 2);
                rate = u32(b, body + 4);
                bits = u16(b, body + 14);
            } else if (id.equals("data")) {
                len = Math.min(len, b.length - body);
                int frame = channels * bits / 8;
                short[] s = new short[len / frame];
                for (int i = 0; i < s.length; i++) {
                    int at = body + i * frame;
                    s[i] = bits == 8 ? (short) (((b[at] & 0xff) - 128) << 8) : (short) u16(b, at);
                }
                rateOut[0] = rate;
                return s;
            }
            pos = body + len + (len & 1);
        }
        throw new IOException("no audio data in " + path);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int u32(byte[] b, int at) {
        return u16(b, at) | u16(b, at + 2) << 16;
    }

    /** Turns a stream of samples into text, frame by frame (10 ms). */
    static final class Decoder {
        private static final int VOICED_RMS = 600;
        private static final int HYSTERESIS = 200;
        private final int rate;
        private final int frameLen;
        private final Listener listener;
        private final short[] frame;
        private int frameFill;
        private long position;
        private int sign;
        private int runFrames;
        private int crossings;
        private long firstCrossing = -1;
        private long lastCrossing;
        private int silentFrames;
        private final StringBuilder utterance = new StringBuilder();

        Decoder(int rate, Listener listener) {
            this.rate = rate;
            this.frameLen = Math.max(1, rate / 100);
            this.frame = new short[frameLen];
            this.listener = listener;
        }

        void feed(short[] buf, int n) {
            for (int i = 0; i < n; i++) {
                frame[frameFill++] = buf[i];
                if (frameFill == frameLen) {
                    frame();
                    frameFill = 0;
                }
            }
        }

        /** Ends the input: whatever was heard becomes the last utterance. */
        void finish() {
            endRun();
            endUtterance();
        }

        boolean hasSpeech() {
            return utterance.length() > 0 || runFrames > 0;
        }

        private void frame() {
            double sum = 0;
            for (short s : frame) {
                sum += (double) s * s;
            }
            boolean voiced = Math.sqrt(sum / frameLen) > VOICED_RMS;
            if (voiced) {
                if (silentFrames >= 8 && utterance.length() > 0) {
                    utterance.append(' ');
                }
                silentFrames = 0;
                for (int i = 0; i < frameLen; i++) {
                    int s = frame[i] > HYSTERESIS ? 1 : frame[i] < -HYSTERESIS ? -1 : 0;
                    if (s != 0 && sign != 0 && s != sign) {
                        if (firstCrossing < 0) {
                            firstCrossing = position + i;
                        }
                        lastCrossing = position + i;
                        crossings++;
                    }
                    if (s != 0) {
                        sign = s;
                    }
                }
                if (++runFrames == 12) {
                    endRun();
                }
            } else {
                endRun();
                sign = 0;
                if (++silentFrames == 50) {
                    endUtterance();
                }
            }
            position += frameLen;
        }

        private void endRun() {
            if (runFrames >= 3 && crossings > 2 && lastCrossing > firstCrossing) {
                double freq = (crossings - 1) * rate / (2.0 * (lastCrossing - firstCrossing));
                int index = (int) Math.round((freq - 200) / 40);
                utterance.append((char) (32 + Math.max(1, Math.min(94, index))));
                listener.onPartial(utterance.toString());
            }
            runFrames = 0;
            crossings = 0;
            firstCrossing = -1;
        }

        private void endUtterance() {
            String text = utterance.toString().trim();
            utterance.setLength(0);
            if (!text.isEmpty()) {
                listener.onUtterance(text);
            }
        }
    }
}
