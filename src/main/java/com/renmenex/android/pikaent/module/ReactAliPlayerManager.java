/*
 * Exposes the RCTAliPlayer view to React Native under the name in REACT_CLASS. The url,
 * setAutoPlay, setLoop and setMute props are forwarded to the matching view setters. Imperative
 * calls from JS arrive as string names, which getCommandsMap turns into integer ids;
 * receiveCommand then switches on those ids and calls the view. Each name in the Events enum is
 * registered as a direct event, so a JS handler prop with the same name receives it. When React
 * drops a view, the manager stops it and then releases it.
 */
package com.renmenex.android.pikaent.module;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactAliPlayerManager extends SimpleViewManager<RCTAliPlayer> {
    /**
     * getName returns this name, and JS must use the same string to look up the native view.
     */
    public final String REACT_CLASS = "RCTAliPlayer";
    public final String PROP_URL = "url";
    public final String SET_AUTO_PLAY = "setAutoPlay";
    public final String SET_LOOP = "setLoop";
    public final String START = "start";
    public final String PAUSE = "pause";
    public final String STOP = "stop";
    public final String SEEK_TO = "seekTo";
    public final String RESET = "reset";
    public final String SET_SPEED = "setSpeed";
    public final String SET_MUTE = "setMute";

    /**
     * receiveCommand switches on these ids, so each must stay distinct and a compile-time
     * constant.
     */
    final public int COMMAND_START = 1;
    final public int COMMAND_PAUSE = 2;
    final public int COMMAND_SEEK_TO = 3;
    final public int COMMAND_STOP = 4;
    final public int COMMAND_RESET = 5;
    final public int COMMAND_SET_SPEED = 6;
    final public int COMMAND_SET_MUTE = 7;

    /**
     * Each createViewInstance overwrites this field, so with several players on screen it refers
     * only to the last one created.
     */
    private RCTAliPlayer rctAliPlayer;

    @NonNull
    @Override
    protected RCTAliPlayer createViewInstance(@NonNull ThemedReactContext reactContext) {
        rctAliPlayer = new RCTAliPlayer(reactContext);
        return rctAliPlayer;
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event maps to itself as registrationName; for example "onPrepared" becomes
        // {"registrationName": "onPrepared"}, which is the JS prop that receives it.
        MapBuilder.Builder builder = MapBuilder.builder();
        for (Events event : Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @Override
    public void onDropViewInstance(@NonNull RCTAliPlayer view) {
        // Stop comes before release so playback has ended before the view's resources are freed.
        super.onDropViewInstance(view);
        if (view != null) {
            view.stop();
            view.release();
        }
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS sends a name such as "seekTo", and React Native passes the mapped id (3 here) to
        // receiveCommand.
        Map<String, Integer> map = new HashMap<>();
        map.put(START, COMMAND_START);
        map.put(PAUSE, COMMAND_PAUSE);
        map.put(STOP, COMMAND_STOP);
        map.put(SEEK_TO, COMMAND_SEEK_TO);
        map.put(SET_SPEED, COMMAND_SET_SPEED);
        map.put(SET_MUTE, COMMAND_SET_MUTE);
        map.put(RESET, COMMAND_RESET);
        return map;
    }

    @Override
    public void receiveCommand(@NonNull RCTAliPlayer view, int commandId, @Nullable ReadableArray args) {
        // Any other id falls through with no effect. SEEK_TO, SET_SPEED and SET_MUTE read args[0],
        // so these commands need at least one argument; the rest ignore args.
        switch (commandId) {
            case COMMAND_START:
                if (view != null) {
                    view.start();
                }
                break;
            case COMMAND_PAUSE:
                if (view != null) {
                    view.pause();
                }
                break;
            case COMMAND_STOP:
                if (view != null) {
                    view.stop();
                }
                break;
            case COMMAND_SEEK_TO:
                if (view != null) {
                    // JS numbers arrive as doubles, and the cast truncates toward zero; for
                    // example, 1500.9 seeks to 1500.
                    view.seekTo((long) args.getDouble(0));
                }
                break;
            case COMMAND_RESET:
                if (view != null) {
                    view.reset();
                }
                break;
            case COMMAND_SET_SPEED:
                if (view != null) {
                    // The double is narrowed to float, so 1.5 becomes 1.5f.
                    view.setSpeed((float) args.getDouble(0));
                }
                break;
            case COMMAND_SET_MUTE:
                if (view != null) {
                    view.setMute(args.getBoolean(0));
                }
                break;
        }
    }

    /**
     * React Native passes null here when the url prop is removed.
     */
    @ReactProp(name = PROP_URL)
    public void setUrl(RCTAliPlayer view, @Nullable String url) {
        if (view != null) {
            view.setUrl(url);
        }
    }

    @ReactProp(name = SET_AUTO_PLAY)
    public void setAutoPlay(RCTAliPlayer view, @Nullable boolean autoPlay) {
        if (view != null) {
            view.setAutoPlay(autoPlay);
        }
    }

    @ReactProp(name = SET_LOOP)
    public void setLoop(RCTAliPlayer view, @Nullable boolean loop) {
        if (view != null) {
            view.setLoop(loop);
        }
    }

    @ReactProp(name = SET_MUTE)
    public void setMute(RCTAliPlayer view, @Nullable boolean mute) {
        if (view != null) {
            view.setMute(mute);
        }
    }

    /**
     * toString returns the JS-facing event name, and getExportedCustomDirectEventTypeConstants
     * uses it both as the key and as the registrationName.
     */
    public enum Events {
        EVENT_COMPLETION("onCompletion"),
        EVENT_PREPARED("onPrepared"),
        EVENT_VIDEO_SIZE_CHANGED("onVideoSizeChanged"),
        EVENT_RENDERING_START("onRenderingStart"),
        EVENT_INFO("onInfo"),
        EVENT_LOADING_BEGIN("onLoadingBegin"),
        EVENT_LOADING_PROGRESS("onLoadingProgress"),
        EVENT_LOADING_END("onLoadingEnd"),
        EVENT_SEEK_COMPLETE("onSeekComplete"),
        EVENT_CHANGED_SUCCESS("onChangedSuccess"),
        EVENT_STATE_CHANGED("onStateChanged"),
        EVENT_CURRENT_TIME("onCurrentTime"),
        EVENT_BUFFERED_POSITION("onBufferedPosition"),
        EVENT_LOOPING_START("onLoopingStart"),
        EVENT_ERROR("onError");

        private final String mName;

        Events(final String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
