/*
 * Shared base for the IM tests. Before each test it gets a React context and the "RNNeteaseIm"
 * module from Bridge, and after each it logs out so the next test starts signed out. Helpers turn
 * promise-style module calls into awaited results, log in, advance the main looper and read the
 * last observeReceiveMessage event.
 */
package com.netease.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.renmenex.android.pikaent.testing.Bridge;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.Consumer;

/** The RNNeteaseIm module as the JS sees it; accounts stay on the in-process chat server between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class ImBase {
  ReactApplicationContext ctx;
  RNPolysoftImModule im;

  @Before
  public void setUp() {
    ctx = Bridge.context();
    im = Bridge.module(ctx, "RNNeteaseIm");
  }

  @After
  public void tearDown() {
    im.logout(new Bridge.Result().promise);
  }

  /**
   * A fresh promise goes to the method, then await blocks until it settles, so a test reads value,
   * rejected, code or message.
   */
  static Bridge.Result call(Consumer<Promise> method) {
    Bridge.Result r = new Bridge.Result();
    method.accept(r.promise);
    return r.await();
  }

  void login(String account) {
    // Each account's password is "pw-" plus its name, so "alice" uses "pw-alice"; login resolves
    // with the account name.
    assertEquals(account, call(p -> im.login(account, "pw-" + account, p)).value);
  }

  static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The messages of the last observeReceiveMessage (the open session's list). */
  static ReadableArray session() {
    return (ReadableArray) Bridge.lastEvent("observeReceiveMessage");
  }

  static ReadableMap last(ReadableArray a) {
    // Expects a non-empty array.
    return a.getMap(a.size() - 1);
  }
}
