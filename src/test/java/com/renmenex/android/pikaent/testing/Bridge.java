package com.renmenex.android.pikaent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Stands for React Native's native bridge, which can't load on a JVM: a ReactApplicationContext whose
 * CatalystInstance records what the app emits to JS, the app's own packages, and recording callbacks and promises.
 * Its queues all run on the main looper.
 */
public final class Bridge {
  /** What was emitted to JS, in order: {eventName, data} to RCTDeviceEventEmitter, {eventName, data, viewTag} to RCTEventEmitter. */
  public static final List<Object[]> events = new CopyOnWriteArrayList<>();

  private Bridge() {}

  /** A new context on the app, with {@link #events} emptied. */
  public static ReactApplicationContext context() {
    events.clear();
    MessageQueueThread main = proxy(MessageQueueThread.class, (p, m, a) -> {
      switch (m.getName()) {
        case "runOnQueue": return new Handler(Looper.getMainLooper()).post((Runnable) a[0]);
        case "callOnQueue":
          FutureTask<Object> task = new FutureTask<>((java.util.concurrent.Callable<Object>) a[0]);
          new Handler(Looper.getMainLooper()).post(task);
          return task;
        case "isOnThread": return Looper.myLooper() == Looper.getMainLooper();
        case "isIdle": return true;
        default: return null;
      }
    });
    ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (p, m, a) -> m.getName().endsWith("QueueThread") ? main : null);
    Object deviceEvents = proxy(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (p, m, a) -> {
      if (m.getName().equals("emit")) events.add(new Object[] {a[0], a[1]});
      return null;
    });
    Object viewEvents = proxy(RCTEventEmitter.class, (p, m, a) -> {
      if (m.getName().equals("receiveEvent")) events.add(new Object[] {a[a.length - 2], a[a.length - 1], a[0]});
      return null;
    });
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    context.initializeWithInstance(proxy(CatalystInstance.class, (p, m, a) -> {
      switch (m.getName()) {
        case "getReactQueueConfiguration": return queues;
        case "getJSModule": return a[0] == RCTEventEmitter.class ? viewEvents : deviceEvents;
        default: return m.getReturnType() == boolean.class ? false : null;
      }
    }));
    return context;
  }

  /** The packages that MainApplication's ReactNativeHost hands to React Native. */
  public static List<ReactPackage> packages() {
    try {
      ReactNativeHost host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
      Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
      getPackages.setAccessible(true);
      return (List<ReactPackage>) getPackages.invoke(host);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The native modules that a package creates; React Native's own packages create theirs one by one, by name. */
  public static List<NativeModule> modules(ReactPackage reactPackage, ReactApplicationContext context) {
    if (!(reactPackage instanceof BaseReactPackage)) return reactPackage.createNativeModules(context);
    List<NativeModule> modules = new ArrayList<>();
    for (String name : ((BaseReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
      NativeModule module = reactPackage.getModule(name, context);
      if (module != null) modules.add(module);
    }
    return modules;
  }

  /** The native module that the app's packages register under this JS name (React Native's own are left out). */
  public static <T extends NativeModule> T module(ReactApplicationContext context, String jsName) {
    for (ReactPackage reactPackage : packages()) {
      if (reactPackage instanceof BaseReactPackage) continue;
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        if (module.getName().equals(jsName)) return (T) module;
      }
    }
    throw new AssertionError("no native module " + jsName);
  }

  /** The view manager that the app's packages register under this JS name. */
  public static <T extends ViewManager> T viewManager(ReactApplicationContext context, String jsName) {
    for (ReactPackage reactPackage : packages()) {
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        if (manager.getName().equals(jsName)) return (T) manager;
      }
    }
    throw new AssertionError("no view manager " + jsName);
  }

  /** Resumes a started activity on the context, as React Native does when its activity comes to the front. */
  public static Activity resume(ReactApplicationContext context) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    context.onHostResume(activity);
    return activity;
  }

  /** The data of the last event emitted to JS under this name, or null. */
  public static Object lastEvent(String name) {
    for (int i = events.size() - 1; i >= 0; i--) {
      if (events.get(i)[0].equals(name)) return events.get(i)[1];
    }
    return null;
  }

  /** Runs the main looper until the condition holds; fails after ten seconds. */
  public static void await(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** A Callback that records each call's arguments. */
  public static final class Calls implements Callback {
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object... args) {
      calls.add(args);
    }

    /** The arguments of the first call, once there is one. */
    public Object[] await() {
      Bridge.await(() -> !calls.isEmpty());
      return calls.get(0);
    }
  }

  /** A Promise's outcome: the resolved value, or the reject code and message. */
  public static final class Result {
    public volatile boolean settled, rejected;
    public volatile Object value;
    public volatile String code, message;
    public final Promise promise = proxy(Promise.class, (p, m, a) -> {
      if (m.getName().equals("resolve")) {
        value = a[0];
      } else if (m.getName().equals("reject")) {
        rejected = true;
        for (Object arg : a) {
          if (arg instanceof String) {
            if (code == null && a.length > 1) code = (String) arg; else if (message == null) message = (String) arg;
          } else if (arg instanceof Throwable && message == null) {
            message = ((Throwable) arg).getMessage();
          }
        }
      }
      settled = true;
      return null;
    });

    public Result await() {
      Bridge.await(() -> settled);
      return this;
    }
  }

  private static <T> T proxy(Class<T> type, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(Bridge.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      if (m.getDeclaringClass() == Object.class) {
        return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getName();
      }
      return handler.invoke(p, m, a == null ? new Object[0] : a);
    }));
  }
}
