/*
 * Wraps an Aliyun AliPlayer in a SurfaceView so React Native can show video and drive playback.
 * The constructor creates one player per view, gives it a disk cache, and registers listeners that
 * turn player callbacks into events for JavaScript. Events go through RCTEventEmitter, addressed
 * by this view's id and named by ReactAliPlayerManager.Events. The public control methods pass
 * straight through to the player, and each one does nothing when the player is null. The
 * SurfaceHolder callbacks attach the player's output to the surface while it exists and detach it
 * when the surface is destroyed.
 */
package com.renmenex.android.pikaent.module;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.io.File;

@SuppressWarnings("all")
public class RCTAliPlayer extends SurfaceView implements SurfaceHolder.Callback{

    /**
     * Holder of this SurfaceView, kept after the constructor registers this object as its
     * callback.
     */
    private SurfaceHolder holder;
    private ThemedReactContext mContext;
    /**
     * Created once in the constructor and never replaced, so every control method and listener
     * works on the same player.
     */
    private AliPlayer aliyunVodPlayer;
    /**
     * Every listener uses this emitter to send events to the JavaScript view that has this view's
     * id.
     */
    private RCTEventEmitter mEventEmitter;
    /**
     * Created by the first setUrl and reused by later calls, which only change its URI.
     */
    private UrlSource urlSource;

    /**
     * Payload keys for events; every payload value is sent as a string.
     */
    public final String PROP_CURRENT_TIME = "currentTime";
    public final String PROP_BUFFERED_POSITION = "bufferedPosition";
    public final String PROP_ERROR_INFO = "errorInfo";
    public final String PROP_DURATION = "duration";

    public RCTAliPlayer(ThemedReactContext context){
        super(context);
        this.mContext = context;
        // The player must exist before initCacheConfig and initListener run, because both use it
        // and skip their work if it is null.
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(mContext);
        mEventEmitter = context.getJSModule(RCTEventEmitter.class);
        initCacheConfig();
        initListener();
        holder = getHolder();
        holder.addCallback(this);

    }
    /**
     * 初始化本地缓存配置
     */
    private void initCacheConfig() {
        CacheConfig cacheConfig = new CacheConfig();
        // 开启缓存功能
        cacheConfig.mEnable = true;
        // 能够缓存的单个文件最大时长。超过此长度则不缓存
        cacheConfig.mMaxDurationS = 100;
        // 缓存目录的位置
        File sdDir = mContext.getExternalFilesDir(null);
        // Without external storage there is no cache directory, and the player plays uncached.
        if (null == sdDir) {
            return;
        }
        // mkdirs creates the app-specific directory if the platform has not made it yet.
        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }
        // Cache files go straight into the app's external files directory, not into a subfolder.
        cacheConfig.mDir = sdDir.getAbsolutePath();
        // 缓存大小，单位是MB
        cacheConfig.mMaxSizeMB = 200;
        // The config reaches the player only here, so the early return above leaves the player
        // without this cache config.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setCacheConfig(cacheConfig);
        }

    }
    //开始
    public void start() {
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.start();
        }
    }
    //seekTo
    public void seekTo(long value){
        // Like the other control methods, this forwards the value unchanged to the player.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.seekTo(value);
        }
    }
    //暂停
    public void pause(){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.pause();
        }
    }

    //停止
    public void stop(){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
        }
    }

    //重置
    public void reset(){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.reset();
        }
    }


    //setSpeed
    public void setSpeed(float speed){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setSpeed(speed);
        }
    }

    /**
     * Frees the player's resources; the field still points at the player afterwards.
     */
    public void release(){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.release();
        }
    }
    public void setMute(boolean isMute){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setMute(isMute);
        }
    }
    //setPlayUrl
    public void setUrl(String sourceUrl){
        // Points the shared UrlSource at the new address and prepares the player. The prepared
        // event then reports the duration, and playback begins only if autoplay is on or start is
        // called.
        if (aliyunVodPlayer != null) {
            if(urlSource==null){
                urlSource = new UrlSource();
            }
            urlSource.setUri(sourceUrl);
            aliyunVodPlayer.setDataSource(urlSource);
            aliyunVodPlayer.prepare();
        }
    }

    public void setAutoPlay(boolean autoPlay){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setAutoPlay(autoPlay);
        }
    }
    public void setLoop(boolean loop){
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.setLoop(loop);
        }
    }
    //设置监听
    private void initListener(){
        if (aliyunVodPlayer != null) {
            //播放完成
            aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    // Completion and the other state-only events carry a null payload.
                    mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_COMPLETION.toString(), null);
                }
            });
            //播放错误
            aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    WritableMap event = Arguments.createMap();
                    // The whole ErrorInfo is flattened with toString into the errorInfo key.
                    event.putString(PROP_ERROR_INFO, errorInfo.toString());
                    mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_ERROR.toString(), event);
                }
            });

            //准备成功
            aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    /*
                     * 准备成功不等同于可以开始播放了。
                     * 这个回调只是告诉用户资源源已经准备成功了，可以调用start()开始播放。
                     * 并且可以在这里获取视频宽高等信息
                     */
                    if (aliyunVodPlayer != null) {
                        WritableMap event = Arguments.createMap();
                        // Duration is read after prepare and sent as text, so a result of 15000
                        // reaches JavaScript as "15000".
                        event.putString(PROP_DURATION, aliyunVodPlayer.getDuration()+"");
                        mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_PREPARED.toString(), event);
                    }
                }
            });
            //视频大小变化
            aliyunVodPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(int width, int height) {

                }
            });
            //视频开始渲染
            aliyunVodPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
                @Override
                public void onRenderingStart() {
                    if (aliyunVodPlayer != null) {
                        WritableMap event = Arguments.createMap();
                        // Rendering start resends the same duration payload as the prepared event,
                        // under its own event name.
                        event.putString(PROP_DURATION, aliyunVodPlayer.getDuration()+"");
                        mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_RENDERING_START.toString(), event);
                    }
                }
            });
            //信息监听返回
            aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
                @Override
                public void onInfo(InfoBean infoBean) {
                    // Routes by the info code's name. CurrentPosition goes out as currentTime and
                    // BufferedPosition as bufferedPosition, each with the extra value as text, so
                    // an extra value of 3200 becomes "3200". LoopingStart sends an event with no
                    // payload. NetworkRetrySuccess, AutoPlayStart and any other code are dropped.
                    if("CurrentPosition".equals(infoBean.getCode().toString())){
                        WritableMap event = Arguments.createMap();
                        event.putString(PROP_CURRENT_TIME, infoBean.getExtraValue() + "");
                        mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_CURRENT_TIME.toString(), event);
                    }
                    else if("NetworkRetrySuccess".equals(infoBean.getCode().toString())
                            || "AutoPlayStart".equals(infoBean.getCode().toString())){
                        //不处理
                    }
                    else if("BufferedPosition".equals(infoBean.getCode().toString())){
                        WritableMap event = Arguments.createMap();
                        event.putString(PROP_BUFFERED_POSITION, infoBean.getExtraValue() + "");
                        mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_BUFFERED_POSITION.toString(), event);
                    }
                    else if("LoopingStart".equals(infoBean.getCode().toString())){
                        mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_LOOPING_START.toString(), null);
                    }

                }
            });
            //缓冲监听
            aliyunVodPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
                // Loading begin and end are sent as a pair of payload-free events around each
                // buffering stall; progress updates are not forwarded.
                @Override
                public void onLoadingBegin() {
                    //BUFFERING
                    mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_LOADING_BEGIN.toString(), null);
                }
                @Override
                public void onLoadingProgress(int percent, float kbps) {
                }
                @Override
                public void onLoadingEnd() {
                    mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_LOADING_END.toString(), null);
                }
            });
            //跳转完成监听
            aliyunVodPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete() {
                    // Sent with no payload each time the player reports that a seek has finished.
                    mEventEmitter.receiveEvent(getId(), ReactAliPlayerManager.Events.EVENT_SEEK_COMPLETE.toString(), null);
                }
            });
            //切换清晰度监听
            aliyunVodPlayer.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
                // Quality-switch results are accepted and ignored, so JavaScript gets no event for
                // them.
                @Override
                public void onChangedSuccess(TrackInfo trackInfo) {
                    //不处理
                }
                @Override
                public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {

                }
            });
            //播放器状态改变监听
            aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
                @Override
                public void onStateChanged(int i) {
                    //不处理
                }
            });
        }

    }

    /**
     * holder： surfaceView的控制器
     * 此时把player和surfaceView绑定
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player's output to the new surface; until this runs, a prepared video has
        // no surface to draw on.
        aliyunVodPlayer.setDisplay(holder);
    }

    /**
     * redraw re-renders the current frame so the picture follows the surface's new size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //surfaceView的大小被改变时触发
        aliyunVodPlayer.redraw();
    }

    /**
     * holder： surfaceView的控制器。
     * 此时解除player和surfaceView的绑定
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //surfaceview销毁时触发
        aliyunVodPlayer.setDisplay(null);
    }
}
