/*
 * Declares a custom permission name as a string constant that code can reference.
 */
package com.renmenex.android.pikaent;

public final class Manifest {
  public static final class permission {
    public static final String pikaent = "getui.permission.GetuiService.com.pika.android.pikaent";
  }
}
