/*
 * Group management through RNNeteaseIm, acted out by two accounts in one test. gina creates two
 * groups, hank joins both and tries an owner-only call, then gina handles join requests, inspects
 * and trims membership, and destroys the first group. A failing SDK call reaches JS as a rejection
 * with code "-1" and the SDK's description, which assertRejects checks.
 */
package com.netease.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.renmenex.android.pikaent.testing.Bridge;

import org.junit.Test;

public class ImGroupTest extends ImBase {
  /** Rejected "-1" with the SDK's description, which names the group or user. */
  static void assertRejects(String named, Bridge.Result r) {
    assertTrue(r.rejected);
    assertEquals("-1", r.code);
    assertTrue(r.message, r.message.contains(named));
  }

  @Test
  public void groupCalls() {
    login("gina");
    // g1 is created with false and g2 with true; the detail below reports g2's permissionType as
    // 2.
    ReadableMap open = (ReadableMap) call(p -> im.createGroupChat(false, "Open", "anyone", p)).value;
    String g1 = open.getString("groupId");
    assertEquals("Open/anyone", open.getString("subject") + "/" + open.getString("description"));
    String g2 = ((ReadableMap) call(p -> im.createGroupChat(true, "Closed", "asked", p)).value).getString("groupId");
    assertEquals(2, ((ReadableArray) call(im::getJoinedGroups).value).size());
    assertEquals(g1, ((ReadableMap) call(p -> im.changeGroupSubject(g1, "Open!", p)).value).getString("groupId"));
    // Blocking and unblocking each resolve with the group map, checked by its groupId.
    assertEquals(g1, ((ReadableMap) call(p -> im.blockoGroupMessage(g1, p)).value).getString("groupId"));
    assertEquals(g1, ((ReadableMap) call(p -> im.unblockGroupMessage(g1, p)).value).getString("groupId"));
    im.logout(null);

    login("hank");
    assertEquals(g1, ((ReadableMap) call(p -> im.applyJoinPublicGroup(g1, "", false, "", p)).value).getString("groupId"));
    assertEquals(g2, ((ReadableMap) call(p -> im.applyJoinPublicGroup(g2, "let me in", true, "", p)).value).getString("groupId"));
    // hank is only a member of g1, so destroying it is rejected with the group id in the message,
    // while leaving resolves with the id.
    assertRejects(g1, call(p -> im.destroyGroup(g1, p)));
    assertEquals(g1, call(p -> im.leaveGroup(g1, p)).value);
    im.logout(null);

    login("gina");
    // getApplyJoinMember resolves with an empty string here.
    assertEquals("", call(p -> im.getApplyJoinMember(g2, p)).value);
    // Declining an account that never applied ("ivy") rejects, naming it; accepting hank resolves
    // with the passed id "m1".
    assertRejects("ivy", call(p -> im.declineJoinApplication(g2, "m0", "ivy", "no", p)));
    assertEquals("m1", call(p -> im.acceptJoinApplication(g2, "m1", "hank", p)).value);
    ReadableMap detail = (ReadableMap) call(p -> im.getGroupDetail(g2, p)).value;
    assertEquals("Closed/gina/2", detail.getString("subject") + "/" + detail.getString("owner") + "/" + detail.getInt("permissionType"));
    assertEquals("hank", detail.getArray("memberList").getString(0));
    assertEquals("hank", ((ReadableArray) call(p -> im.getGroupMemberList(g2, p)).value).getString(0));
    // Once hank is removed the member list is empty, so gina, the owner, isn't counted in it.
    assertEquals("移除成功", call(p -> im.removeMembers(g2, "hank", p)).value);
    assertEquals(0, ((ReadableArray) call(p -> im.getGroupMemberList(g2, p)).value).size());
    assertEquals(g1, call(p -> im.destroyGroup(g1, p)).value);
    // Once destroyed, g1's detail lookup rejects with its id in the message.
    assertRejects(g1, call(p -> im.getGroupDetail(g1, p)));
  }
}
