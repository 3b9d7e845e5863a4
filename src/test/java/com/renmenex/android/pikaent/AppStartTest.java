/*
 * Checks that starting the app with StartExample.start yields JS names that include every listed
 * module and the RCTAliPlayer view; since containsAll is used, extra names do not fail the test.
 */
package com.renmenex.android.pikaent;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void appStartsAndRegistersItsModulesAndView() throws Exception {
    List<String> names = StartExample.start();
    assertTrue(names.toString(), names.containsAll(Arrays.asList("CommonUtility", "AlipayModule", "WechatPayModule",
        "WeChatModule", "TikTokModule", "RNNeteaseIm", "GetuiModule", "RCTAliPlayer")));
  }
}
