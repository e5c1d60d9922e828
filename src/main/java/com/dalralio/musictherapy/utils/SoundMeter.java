/*
 * Wraps one MediaRecorder for a microphone recording. start stops any recording still running and
 * begins a new AAC file in MPEG-4, and stop ends the recording and frees the recorder. The field
 * is null whenever nothing is recording.
 */
package com.dalralio.musictherapy.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Records the microphone into <external storage>/MusicTherapy_Record/<name>, the folder the
 * recording screen lists.
 */
public class SoundMeter {

    private MediaRecorder mRecorder = null;

    public SoundMeter() {
    }

    public void start(String name) {
        // Without mounted external storage nothing is recorded and the call returns quietly.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (mRecorder != null) {
            stop();
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + "MusicTherapy_Record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder and output file before
            // prepare, and prepare before start. Calls out of order throw.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // No microphone or no permission: nothing is recorded.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() has no data to write.
                e.printStackTrace();
            }
            // The recorder is released and the field cleared even when stop failed.
            mRecorder.release();
            mRecorder = null;
        }
    }
}
