/*
 * Stand-in for the LAME MP3 recorder library (com.clam314.lame, not served): records the microphone
 * through AudioRecord and encodes MP3 with jump3r, the pure-Java port of LAME.
 */
package com.clam314.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LameMp3Manager {
    public static final LameMp3Manager instance = new LameMp3Manager();

    private static final int RECORDING = 0, PAUSED = 1, STOPPED = 2, CANCELLED = 3;

    private volatile MediaRecorderListener listener;
    private int sampleRate = 44100;
    private int channel = 1;
    private Recording recording;

    public void setMediaRecorderListener(MediaRecorderListener listener) {
        this.listener = listener;
    }

    /** channel: the number of channels, 1 or 2. */
    public void setConfig(int sampleRate, int channel) {
        this.sampleRate = sampleRate;
        this.channel = channel;
    }

    public synchronized void startRecorder(String path) {
        Recording r = new Recording(path);
        try {
            r.open();
            recording = r;
            new Thread(r, "mp3-recorder").start();
        } catch (Exception e) {
            r.close();
            error(1, e);
        }
    }

    public synchronized void pauseRecord() {
        if (recording != null) recording.state = PAUSED;
    }

    public synchronized void resumeRecord() {
        if (recording != null) recording.state = RECORDING;
    }

    /** Finishes the file, then onRecorderFinish. */
    public void stopRecorder() {
        end(null, STOPPED);
    }

    /** Stops with no finish event and drops the file. */
    public void cancelRecorder() {
        end(null, CANCELLED);
    }

    private synchronized void end(Recording r, int state) {
        if (recording != null && (r == null || r == recording)) {
            recording.state = state;
            recording = null;
        }
    }

    public synchronized boolean isRecording() {
        return recording != null;
    }

    public synchronized boolean isPauseing() {
        return recording != null && recording.state == PAUSED;
    }

    private void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) event.run();
        });
    }

    private void error(int state, Exception e) {
        post(() -> listener.onRecorderError(state, e.toString()));
    }

    private class Recording implements Runnable {
        final String path;
        volatile int state = RECORDING;
        AudioRecord record;
        LameEncoder encoder;
        OutputStream out;
        byte[] pcm;
        byte[] mp3;

        Recording(String path) {
            this.path = path;
        }

        void open() throws IOException {
            int config = channel == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            int channels = channel == 1 ? 1 : 2;
            pcm = new byte[sampleRate / 10 * channels * 2]; // 100 ms a buffer
            mp3 = new byte[pcm.length * 5 / 8 + 7200];
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(pcm.length * 2, AudioRecord.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT)));
            encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, channels, true, false),
                    128, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
            out = new FileOutputStream(path);
            record.startRecording();
        }

        @Override
        public void run() {
            try {
                while (state <= PAUSED) {
                    int n = record.read(pcm, 0, pcm.length);
                    if (n < 0) throw new IOException("AudioRecord.read: " + n);
                    if (state != RECORDING || n == 0) continue; // paused: the input is dropped
                    double sum = 0;
                    for (int i = 0; i + 1 < n; i += 2) {
                        int s = (short) (pcm[i] & 0xff | pcm[i + 1] << 8);
                        sum += s * s;
                    }
                    int db = (int) (1000 * Math.log10(Math.max(1, sum * 2 / n)));
                    post(() -> listener.onRecorderDecibels(db));
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                }
                if (state == STOPPED) out.write(mp3, 0, encoder.encodeFinish(mp3));
                close();
                if (state == STOPPED) {
                    post(() -> listener.onRecorderFinish(0, path));
                } else {
                    new File(path).delete();
                }
            } catch (Exception e) {
                close();
                end(this, CANCELLED);
                error(2, e);
            }
        }

        void close() {
            if (record != null) record.release();
            if (encoder != null) encoder.close();
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}
