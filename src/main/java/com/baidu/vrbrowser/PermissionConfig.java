/*
 * Exposes one permission name string as a constant inside a nested holder class.
 */
package com.baidu.vrbrowser;

public final class PermissionConfig {
  /**
   * 写入PushInfoProvider所需要的权限
   */
  public static final class WriteProviderPermission {
    public static final String WRITE_PERMISSION = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.vrvision";
  }
}
