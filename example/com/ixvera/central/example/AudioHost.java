package com.ixvera.central.example;

import android.media.AudioRecord;

import com.clam314.lame.LameMp3Manager;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The audio recorder's host: the microphone, which hears a tone or silence in real time
 * (`mic <Hz>`, `mic 0` or `mic off`), and MediaPlayer's durations, read from the MP3 itself.
 */
public class AudioHost {
    /** The tone the microphone hears, in Hz; 0: silence. */
    static volatile int tone;
    private static final Map<AudioRecord, Microphone> MICS = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        Engine.COMMANDS.put("mic", (engine, args) -> {
            tone = args[0].equals("off") ? 0 : Integer.parseInt(args[0]);
            engine.say("mic " + (tone == 0 ? "silent" : tone + " Hz"));
        });
        Engine.STARTS.add(engine -> {
            tone = 0;
            LameMp3Manager.instance.setMediaRecorderListener(null); // the page before's module is gone
            ShadowAudioRecord.setSourceProvider(record -> MICS.computeIfAbsent(record, Microphone::new));
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                try {
                    Field path = DataSource.class.getDeclaredField("dataSource");
                    path.setAccessible(true);
                    return new ShadowMediaPlayer.MediaInfo(mp3Millis(new File((String) path.get(source))), 0);
                } catch (Exception e) {
                    return null; // no such MP3: MediaPlayer fails as on a device
                }
            });
        });
    }

    /** 16-bit PCM as a microphone gives it: a sine of the tone, paced to the sample rate. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final int rate;
        final int channels;
        final long start = System.nanoTime();
        long frames;

        Microphone(AudioRecord record) {
            rate = record.getSampleRate();
            channels = record.getChannelCount();
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int count = size / 2 / channels;
            long wait = start + (frames + count) * 1_000_000_000L / rate - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000);
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            for (int i = 0; i < count; i++, frames++) {
                short s = (short) (tone == 0 ? 0 : 1000 * Math.sin(2 * Math.PI * tone * frames / rate));
                for (int c = 0; c < channels; c++) {
                    data[offset++] = (byte) s;
                    data[offset++] = (byte) (s >> 8);
                }
            }
            return count * 2 * channels;
        }
    }

    /** The length of an MPEG audio layer III file: its frames' samples over the sample rate. */
    static int mp3Millis(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        double ms = 0;
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') { // ID3v2 tag
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | b[9] & 0x7f);
        }
        while (i + 4 <= b.length) {
            int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | b[i + 3] & 0xff;
            int version = h >>> 19 & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
            int bitrate = h >>> 12 & 15;
            int rate = h >>> 10 & 3;
            if (h >>> 21 != 0x7ff || version == 1 || (h >>> 17 & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                i++; // no layer III frame here
                continue;
            }
            rate = new int[]{44100, 48000, 32000}[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int kbps = version == 3 ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}[bitrate]
                    : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}[bitrate];
            int samples = version == 3 ? 1152 : 576;
            ms += samples * 1000.0 / rate;
            i += samples / 8 * kbps * 1000 / rate + (h >>> 9 & 1);
        }
        if (ms == 0) throw new java.io.IOException("no MP3 frames in " + file);
        return (int) Math.round(ms);
    }
}
