/*
 * Robolectric shadows Arguments so that its factory methods return JavaOnlyMap and JavaOnlyArray
 * instead of the native-backed types, and fromList builds a Java-only array from a plain list.
 */
package com.renmenex.android.pikaent.testing;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The bridge's native maps and arrays can't load on a JVM: Arguments gives the Java-only ones instead. */
@Implements(Arguments.class)
public class ShadowArguments {
  @Implementation
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  @Implementation
  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }

  @Implementation
  public static WritableArray fromList(List list) {
    List<Object> items = new ArrayList<>();
    for (Object item : list) {
      // Nested lists are converted recursively and maps are wrapped with JavaOnlyMap.from. Other
      // items, null included, are added as they are. For example, [1, [2], {a: 3}] becomes an
      // array holding 1, an array holding 2, and a map.
      items.add(item instanceof List ? fromList((List) item)
          : item instanceof Map ? JavaOnlyMap.from((Map<String, Object>) item) : item);
    }
    return JavaOnlyArray.from(items);
  }
}
