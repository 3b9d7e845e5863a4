package com.renmenex.android.pikaent;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HoldServiceActivityTest {
    @Test
    public void creationIsHandedToThePushSdk() {
        // The push SDK's stand-in closes the activity once it has been handed its creation.
        assertTrue(Robolectric.buildActivity(HoldServiceActivity.class).create().get().isFinishing());
    }
}
