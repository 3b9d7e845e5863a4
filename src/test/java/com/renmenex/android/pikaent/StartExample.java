package com.renmenex.android.pikaent;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.renmenex.android.pikaent.testing.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.OssStubServer;

/**
 * The program's start under Robolectric: MainApplication.onCreate has run when this runs, MainActivity is started and
 * resumed, then the JS bridge's part: the native modules and view managers of the packages that MainApplication's
 * ReactNativeHost returns are created, and their JS names printed. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

  /** Starts MainActivity and returns the JS names of the modules and views that the app registers. */
  public static List<String> start() throws Exception {
    OssStubServer.start(8970);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    System.out.println("MainActivity: " + activity.getLifecycle().getCurrentState());
    ReactApplicationContext context = Bridge.context();
    List<String> names = new ArrayList<>();
    for (ReactPackage reactPackage : Bridge.packages()) {
      for (NativeModule module : Bridge.modules(reactPackage, context)) {
        names.add(module.getName());
      }
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        names.add(manager.getName());
      }
    }
    System.out.println("JS names registered: " + names);
    return names;
  }

  @Test
  public void run() throws Exception {
    start();
  }
}
