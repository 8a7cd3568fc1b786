/*
 * Holds one permission name constant inside a nested class.
 */
package com.zalvilor.android.hicamera;

public final class PermissionConfig {
  public static final class MessagePermission {
    public static final String C2D_MESSAGE = "com.example.selfie.camera.permission.C2D_MESSAGE";
  }

}
