/*
 * Thin static wrappers that pass permission checks and requests straight to i.a.a.b_2.a.
 * requestPermission casts its context to Activity, so passing any other Context throws
 * ClassCastException before any request is made.
 */
package app.annotations.permission;

import android.app.Activity;
import android.content.Context;

/**
 * 运行时权限的检查与申请。申请需要 Activity 的 context，结果回到该 Activity 的
 * onRequestPermissionsResult。
 */
public class PermissionHelper {

    public static boolean hasPermission(Context context, String permission) {
        return i.a.a.b_2.a(context, permission);
    }

    /**
     * 申请权限；系统认为需要说明时先弹出 rationale 说明框。
     */
    public static void requestPermission(Context context, String rationale, int requestCode, String[] permissions) {
        i.a.a.b_2.a((Activity) context, rationale, requestCode, permissions);
    }
}
