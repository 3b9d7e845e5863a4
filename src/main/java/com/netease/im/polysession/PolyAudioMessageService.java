package com.netease.im.polysession;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.netease.im.PolyReactCache;

import java.io.File;
import java.io.IOException;

/**
 * Voice recording for voice messages: one recording at a time, from the microphone into a new AMR
 * file in the app's cache.
 */
public class PolyAudioMessageService {
    static final String TAG = "PolyAudioMessageService";
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    private PolyAudioMessageService() {
    }

    public static PolyAudioMessageService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Starts a new recording; a recording still running is dropped first.
     */
    public synchronized void startAudioRecord(ReactContext context) {
        cancelAudioRecord();
        try {
            file = File.createTempFile("audio", ".amr", context.getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "startAudioRecord", e);
            cancelAudioRecord();
        }
    }

    /**
     * Ends the recording and hands its file to JS under observeAudioRecord:
     * {type:"record", status:"end", path, duration (milliseconds)}.
     */
    public synchronized void endAudioRecord() {
        if (recorder == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (!stopRecorder()) {
            // Nothing was recorded (the recorder refuses to stop right after it started).
            cancelAudioRecord();
            return;
        }
        WritableMap map = Arguments.createMap();
        map.putString("type", "record");
        map.putString("status", "end");
        map.putString("path", file.getAbsolutePath());
        map.putString("duration", Long.toString(duration));
        file = null;
        PolyReactCache.emit(PolyReactCache.observeAudioRecord, map);
    }

    /**
     * Stops the recording, if any, and deletes its file.
     */
    public synchronized void cancelAudioRecord() {
        if (recorder != null) {
            stopRecorder();
        }
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    private boolean stopRecorder() {
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped;
    }

    static class InstanceHolder {
        static final PolyAudioMessageService instance = new PolyAudioMessageService();
    }
}
