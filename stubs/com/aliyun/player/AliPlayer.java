// Stand-in for the Aliyun player SDK's AliPlayer: draws no video. It reads the source's duration
// with MediaMetadataRetriever, runs a play clock over it and calls its listeners on the main looper.
package com.aliyun.player;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

import java.util.HashMap;

public class AliPlayer implements IPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private OnCompletionListener completion;
    private OnErrorListener error;
    private OnPreparedListener prepared;
    private OnRenderingStartListener rendering;
    private OnInfoListener info;
    private OnSeekCompleteListener seek;
    private UrlSource source;
    private boolean autoPlay, loop, isPrepared, playing, rendered, released;
    private long duration, basePos, baseTime;
    private float speed = 1;

    public void setDataSource(UrlSource source) { this.source = source; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void setLoop(boolean loop) { this.loop = loop; }
    public void setMute(boolean mute) { } // plays no sound
    public void setCacheConfig(CacheConfig config) { } // downloads nothing to cache
    public void setDisplay(SurfaceHolder holder) { } // draws no video
    /**
     * Empty here, while the SDK's redraw repaints the current frame on the display.
     */
    public void redraw() { }
    public long getDuration() { return duration; }

    public void prepare() {
        stop();
        if (released) return;
        final String uri = source == null ? null : source.getUri();
        handler.post(() -> {
            long d = readDuration(uri);
            if (d < 0) {
                // The error carries only a message, while the SDK's ErrorInfo also carries an
                // error code.
                error.onError(new ErrorInfo("Cannot open the source: " + uri));
                return;
            }
            duration = d;
            isPrepared = true;
            rendered = false;
            prepared.onPrepared();
            if (autoPlay) start();
        });
    }

    public void start() {
        if (!isPrepared || playing) return;
        playing = true;
        baseTime = SystemClock.uptimeMillis();
        if (!rendered) {
            rendered = true;
            handler.post(() -> rendering.onRenderingStart());
        }
        schedule();
    }

    public void pause() {
        basePos = position();
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void seekTo(long ms) {
        if (!isPrepared) return;
        final long pos = Math.max(0, Math.min(ms, duration));
        basePos = pos;
        baseTime = SystemClock.uptimeMillis();
        handler.post(() -> {
            seek.onSeekComplete();
            info.onInfo(new InfoBean(InfoCode.CurrentPosition, pos));
        });
        schedule();
    }

    public void setSpeed(float speed) {
        basePos = position();
        baseTime = SystemClock.uptimeMillis();
        this.speed = speed;
        schedule();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        isPrepared = playing = false;
        basePos = 0;
    }

    public void reset() {
        stop();
        source = null;
    }

    public void release() {
        stop();
        released = true;
    }

    private long position() {
        if (!playing) return basePos;
        return Math.min(duration, basePos + (long) ((SystemClock.uptimeMillis() - baseTime) * speed));
    }

    // Reports the position while playing, and at the end completion, or a looping start when looping.
    private void tick() {
        long pos = position();
        if (pos < duration) {
            info.onInfo(new InfoBean(InfoCode.CurrentPosition, pos));
        } else if (loop) {
            basePos = 0;
            baseTime = SystemClock.uptimeMillis();
            info.onInfo(new InfoBean(InfoCode.LoopingStart, 0));
        } else {
            basePos = duration;
            playing = false;
            completion.onCompletion();
        }
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (playing) {
            handler.postDelayed(tick, Math.max(1, Math.min(500, (long) ((duration - position()) / speed))));
        }
    }

    // The duration in ms, or -1 when the source can't be read.
    private static long readDuration(String uri) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("file://")) uri = Uri.parse(uri).getPath();
            if (uri.contains("://")) r.setDataSource(uri, new HashMap<String, String>());
            else r.setDataSource(uri);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? -1 : Long.parseLong(d);
        } catch (Exception e) {
            return -1;
        } finally {
            try { r.release(); } catch (Exception ignored) { }
        }
    }

    public void setOnCompletionListener(OnCompletionListener l) { completion = l; }
    public void setOnErrorListener(OnErrorListener l) { error = l; }
    public void setOnPreparedListener(OnPreparedListener l) { prepared = l; }
    public void setOnRenderingStartListener(OnRenderingStartListener l) { rendering = l; }
    public void setOnInfoListener(OnInfoListener l) { info = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seek = l; }
    // No video size, loading stall, track or state change ever happens here: these are not called.
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { }
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { }
    public void setOnTrackChangedListener(OnTrackChangedListener l) { }
    public void setOnStateChangedListener(OnStateChangedListener l) { }
}
