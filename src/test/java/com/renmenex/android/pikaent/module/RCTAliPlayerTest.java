/*
 * Creates RCTAliPlayer views through the ReactAliPlayerManager registered under that name and
 * checks the events each view sends through the bridge. A view is created with tag 7, a url and
 * autoplay on. viewEvents keeps, in order, only the Bridge events addressed to tag 7, and command
 * sends a manager command by name with its arguments. Playback timing follows the main looper,
 * which the tests advance with idleFor, and Bridge.await polls until the expected events arrive.
 */
package com.renmenex.android.pikaent.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.renmenex.android.pikaent.testing.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RCTAliPlayerTest {
  private ReactAliPlayerManager manager;

  private RCTAliPlayer view(String url) {
    ReactApplicationContext ctx = Bridge.context();
    manager = Bridge.viewManager(ctx, "RCTAliPlayer");
    // The manager field is set here, so command and onDropViewInstance in a test refer to the same
    // manager that made the view.
    return manager.createView(7, new ThemedReactContext(ctx, ctx),
        new ReactStylesDiffMap(JavaOnlyMap.of("url", url, "setAutoPlay", true)), null, null);
  }

  private static List<String> viewEvents() {
    List<String> names = new ArrayList<>();
    // Keeps only entries with three elements whose third element is 7, taking the first element as
    // the event name.
    for (Object[] e : Bridge.events) if (e.length == 3 && e[2].equals(7)) names.add((String) e[0]);
    return names;
  }

  private void command(RCTAliPlayer view, String name, Object... args) {
    manager.receiveCommand(view, manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
  }

  @Test
  public void playsSeeksCompletesAndIsReleasedWhenDropped() throws Exception {
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
    // The shadowed retriever stands for the decoder reading the file's duration.
    ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
    RCTAliPlayer view = view(video.getPath());
    // Autoplay means onPrepared is followed by onRenderingStart without any start command.
    Bridge.await(() -> viewEvents().size() == 2);
    assertEquals(Arrays.asList("onPrepared", "onRenderingStart"), viewEvents());
    assertEquals("15000", ((ReadableMap) Bridge.lastEvent("onPrepared")).getString("duration"));

    // Seeking to 14000 ms, one second before the end, yields onSeekComplete then onCurrentTime at
    // 14000, and after two more seconds onCompletion.
    command(view, "seekTo", 14000.0);
    Bridge.await(() -> viewEvents().size() == 4);
    assertEquals(Arrays.asList("onSeekComplete", "onCurrentTime"), viewEvents().subList(2, 4));
    assertEquals("14000", ((ReadableMap) Bridge.lastEvent("onCurrentTime")).getString("currentTime"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("onCompletion", viewEvents().get(viewEvents().size() - 1));

    // Dropped: stopped (start no longer plays) and released (a new url is not prepared).
    manager.onDropViewInstance(view);
    // Events are counted after the drop; neither start nor a new url may add any, even after 20
    // seconds.
    int count = viewEvents().size();
    command(view, "start");
    manager.setUrl(view, video.getPath());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    assertEquals(count, viewEvents().size());
  }

  @Test
  public void aUrlToNoFileSendsError() {
    view("/no/such/clip.mp4");
    Bridge.await(() -> Bridge.lastEvent("onError") != null);
    assertEquals(Arrays.asList("onError"), viewEvents());
    // A url naming no file gives only onError, whose errorInfo text contains the url.
    assertEquals("Cannot open the source: /no/such/clip.mp4",
        ((ReadableMap) Bridge.lastEvent("onError")).getString("errorInfo"));
  }

  @Test
  public void isCreatedWithExternalStorageUnavailable() {
    // With external storage in an unknown state, the view is still created and reports the missing
    // file through onError.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
    view("/no/such/clip.mp4");
    Bridge.await(() -> Bridge.lastEvent("onError") != null);
  }
}
