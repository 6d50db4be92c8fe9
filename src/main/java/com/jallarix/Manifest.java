/*
 * Defines a custom permission name as a string constant, reachable as
 * Manifest.permission.JPUSH_MESSAGE.
 */
package com.jallarix;

/**
* @类功能说明  极光推送
 */
public final class Manifest {
    public static final class permission {
    public static final String JPUSH_MESSAGE = "com.jallarix.permission.JPUSH_MESSAGE";
  }
}
