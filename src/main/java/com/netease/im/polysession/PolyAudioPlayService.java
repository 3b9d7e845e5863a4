package com.netease.im.polysession;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.netease.im.PolyReactCache;

import java.io.IOException;

/**
 * Plays one sound at a time. The player is used only on the handler's thread (the main thread);
 * its start and its end go to JS under observeAudioRecord as PolyReactCache.createAudioPlay with
 * status "start" or "end" and the sound's duration.
 */
public class PolyAudioPlayService {
    static final String TAG = "PolyAudioPlayService";
    private MediaPlayer player;
    private int duration;

    private PolyAudioPlayService() {
    }

    public static PolyAudioPlayService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Plays a file path or URL as music.
     */
    public void play(Handler handler, ReactContext context, String filePath) {
        start(handler, context, AudioManager.STREAM_MUSIC, false, filePath);
    }

    /**
     * Plays a path given without its leading '/' on the audio stream streamType: from the app's
     * assets when the scheme is "asset", else from the file system.
     */
    public void playAudio(Handler handler, ReactContext context, int streamType, String scheme, String path) {
        boolean asset = scheme != null && scheme.startsWith("asset");
        start(handler, context, streamType, asset, asset ? path : "/" + path);
    }

    public void stopPlay(Handler handler, ReactContext context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                end();
            }
        });
    }

    private void start(Handler handler, final ReactContext context, final int streamType, final boolean asset, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                end();
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setAudioStreamType(streamType);
                    if (asset) {
                        AssetFileDescriptor fd = context.getAssets().openFd(path);
                        mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        fd.close();
                    } else {
                        mp.setDataSource(path);
                    }
                    mp.prepare();
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "play " + path, e);
                    mp.release();
                    return;
                }
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer p) {
                        end();
                    }
                });
                player = mp;
                duration = mp.getDuration();
                mp.start();
                PolyReactCache.emit(PolyReactCache.observeAudioRecord, PolyReactCache.createAudioPlay("start", duration));
            }
        });
    }

    private void end() {
        if (player != null) {
            player.release();
            player = null;
            PolyReactCache.emit(PolyReactCache.observeAudioRecord, PolyReactCache.createAudioPlay("end", duration));
        }
    }

    static class InstanceHolder {
        static final PolyAudioPlayService instance = new PolyAudioPlayService();
    }
}
