/*
 * Chat tests against the in-process chat server, driving RNNeteaseIm as several accounts in turn.
 * Each test sends as one account, logs out, logs in as the peer and checks what arrives through
 * promise results and the module's events: observeReceiveMessage for the open session,
 * observeRecentContact for the contact list. file writes small dummy media files into the cache;
 * recent and types read event payloads.
 */
package com.netease.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.netease.im.polylogin.PolyLoginService;
import com.renmenex.android.pikaent.testing.Bridge;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImChatTest extends ImBase {
  /**
   * Sender profile passed as the user map with each send.
   */
  final ReadableMap me = JavaOnlyMap.of("userId", "u-alice", "userName", "Alice");

  String file(String name) throws IOException {
    File f = new File(ctx.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      // Three bytes of content; the tests check paths and durations, never the media itself.
      out.write(new byte[] {1, 2, 3});
    }
    return f.getPath();
  }

  /** The contact entry for this peer in the last observeRecentContact, or null. */
  static ReadableMap recent(String contactId) {
    ReadableMap data = (ReadableMap) Bridge.lastEvent("observeRecentContact");
    // With no observeRecentContact event yet, an empty array stands in, so the loop never runs and
    // null is returned.
    ReadableArray recents = data == null ? new JavaOnlyArray() : data.getArray("recents");
    for (int i = 0; i < recents.size(); i++) {
      if (contactId.equals(recents.getMap(i).getString("contactId"))) return recents.getMap(i);
    }
    return null;
  }

  static String types(ReadableArray messages) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < messages.size(); i++) sb.append(messages.getMap(i).getString("msgType")).append(' ');
    // Joins each msgType with single spaces, e.g. "text image voice"; trim drops the trailing
    // space, and an empty list gives "".
    return sb.toString().trim();
  }

  @Test
  public void aliceAndBobChat() throws IOException {
    assertEquals("200", call(im::init).value);
    login("alice");
    im.startSession("bob", "Chat", null);
    String image = file("a.jpg");
    im.sendTextMessage("hello bob", new JavaOnlyArray(), me, "Chat", null);
    im.sendImageMessage(image, "a.jpg", me, "Chat", null);
    im.sendAudioMessage(file("a.amr"), "3000", me, "Chat", null);
    im.sendVideoMessage(file("a.mp4"), "5", 320, 240, "", null);
    im.sendLocationMessage("Home", "116.3", "39.9", null);
    // Advances the main looper 600 ms so the queued send results reach the session event before it
    // is read.
    idle(600);
    ReadableArray sent = session();
    assertEquals("text image voice video location", types(sent));
    assertEquals("hello bob", sent.getMap(0).getString("text"));
    assertEquals(image, sent.getMap(1).getMap("extend").getString("path"));
    // Audio duration is passed in milliseconds ("3000") and reported in seconds ("3"); the video's
    // "5" passes through unchanged.
    assertEquals("3", sent.getMap(2).getMap("extend").getString("duration"));
    assertEquals("5", sent.getMap(3).getMap("extend").getString("duration"));
    ReadableMap place = sent.getMap(4).getMap("extend");
    // sendLocationMessage takes title, longitude, latitude in that order; the event reports them
    // back as latitude 39.9, longitude 116.3.
    assertEquals("39.9/116.3/Home", place.getString("latitude") + "/" + place.getString("longitude") + "/" + place.getString("title"));
    assertEquals("send_succed", sent.getMap(4).getString("status"));

    // Adding massId makes this a mass-message sender; the list query and the delete use the same
    // "fans" id.
    ReadableMap massUser = JavaOnlyMap.of("userId", "u-alice", "userName", "Alice", "massId", "fans");
    ReadableMap ok = (ReadableMap) call(p -> im.sendMassTextMessage("to all", massUser, p)).value;
    assertTrue(ok.getBoolean("isSuccess"));
    ReadableArray mass = (ReadableArray) call(p -> im.queryMassMessageList("fans", "", 20, p)).value;
    assertEquals("to all", last(mass).getString("text"));
    assertTrue(((ReadableMap) call(p -> im.deleteMassMessage(last(mass).getString("msgId"), "fans", p)).value).getBoolean("isSuccess"));
    im.stopSession(null);
    im.logout(null);

    login("bob");
    // Bob's recent contacts arrive asynchronously after login, so the test waits for Alice's
    // entry; its unread count equals the five chat messages she sent.
    Bridge.await(() -> recent("alice") != null);
    assertEquals("5", recent("alice").getString("unreadCount"));
    assertEquals("LOCATION", recent("alice").getString("msgType"));
    im.startSession("alice", "Chat", null);
    // The first page (empty anchor) holds the three newest messages, oldest first; using its first
    // msgId as the anchor returns the two before it.
    ReadableArray page = (ReadableArray) call(p -> im.queryMessageListEx("", 2, p)).value;
    assertEquals("voice video location", types(page));
    // isOutgoing is a string, "0" for a message received by the logged-in account; sessionId is
    // the peer's account.
    assertEquals("0", page.getMap(0).getString("isOutgoing"));
    assertEquals("alice", page.getMap(0).getString("sessionId"));
    String oldest = page.getMap(0).getString("msgId");
    assertEquals("text image", types((ReadableArray) call(p -> im.queryMessageListEx(oldest, 2, p)).value));
    im.logout(null);

    login("alice");
    im.startSession("bob", "Chat", null);
    // The host is paused before the reply arrives, so the notification check below covers a
    // message received with the app in the background.
    im.onHostPause();
    // The reply goes in straight through the chat SDK with its sender set to bob, so Alice
    // receives it without another login.
    EMMessage reply = EMMessage.createTxtSendMessage("hi alice", "alice");
    reply.setFrom("bob");
    EMClient.getInstance().chatManager().sendMessage(reply);
    // idle(0) runs already-queued main-looper work without advancing time.
    idle(0);
    assertEquals("hi alice", last(session()).getString("text"));
    assertEquals("0", last(session()).getString("isOutgoing"));
    assertEquals("hi alice", recent("bob").getString("content"));
    List<Notification> shown = shadowOf(PolyLoginService.getInstance().getNotificationManager()).getAllNotifications();
    assertEquals("hi alice", shown.get(shown.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // Block-list calls resolve with the account they acted on.
    assertEquals("bob", call(p -> im.addToBlackList("bob", p)).value);
    assertEquals("bob", call(p -> im.removeFromBlackList("bob", p)).value);
  }

  @Test
  public void messageOperations() throws IOException {
    login("carol");
    im.startSession("dave", "Chat", null);
    for (String text : new String[] {"one", "two", "three"}) im.sendTextMessage(text, null, me, "Chat", null);
    im.sendAudioMessage(file("b.amr"), "1000", me, "Chat", null);
    idle(600);
    ReadableArray before = session();
    // Revoking the first text and deleting the second both drop them from the session, leaving
    // "text voice".
    assertEquals("200", call(p -> im.revokeMessage(before.getMap(0).getString("msgId"), p)).value);
    assertEquals("200", call(p -> im.deleteMessage(before.getMap(1).getString("msgId"), p)).value);
    assertEquals("text voice", types(session()));
    assertEquals("send_succed", last(session()).getString("status"));
    assertEquals("1", last(session()).getString("isOutgoing"));
    im.logout(null);

    login("dave");
    im.getRecentContactList(null);
    // Entry and count are awaited together, since recent reads whichever event came last.
    Bridge.await(() -> recent("carol") != null && recent("carol").getString("unreadCount").equals("3"));
    String msgId = recent("carol").getString("messageId");
    assertEquals("200", call(p -> im.setMessageRead("carol", msgId, p)).value);
    // Three ways of marking messages read each resolve "200"; after a fresh getRecentContactList
    // the count is "0".
    assertEquals("200", call(p -> im.setConversationAllMessageRead("carol", "Chat", p)).value);
    assertEquals("200", call(im::setAllConversationRead).value);
    im.getRecentContactList(null);
    assertEquals("0", recent("carol").getString("unreadCount"));
    im.startSession("carol", "Chat", null);
    ReadableMap voice = last((ReadableArray) call(p -> im.queryMessageListEx("", 1, p)).value);
    // The voice message is still receive_unread after the conversation was marked read; only
    // updateAudioMessagePlayStatus moves it to receive_read.
    assertEquals("receive_unread", voice.getString("status"));
    im.updateAudioMessagePlayStatus(voice.getString("msgId"), null);
    assertEquals("receive_read", last(session()).getString("status"));
    assertEquals("200", call(p -> im.clearMessage("carol", "Chat", p)).value);
    assertEquals("200", call(p -> im.deleteRecentContact("carol", p)).value);
    im.getRecentContactList(null);
    // After clearMessage and deleteRecentContact, carol no longer appears in the contact list.
    assertEquals(null, recent("carol"));
  }

  @Test
  public void wrongPasswordRejects() {
    login("erin");
    im.logout(null);
    Bridge.Result r = call(p -> im.login("erin", "wrong", p));
    assertTrue(r.rejected);
    // The rejection text is the login_erro string, then ",code:", the rejection code and
    // ",error:"; the SDK's message after that isn't checked.
    assertTrue(r.message, r.message.startsWith(ctx.getString(R.string.login_erro) + ",code:" + r.code + ",error:"));
  }
}
