/*
 * Holds a process-wide list of method-name fragments, loaded from a string-array resource, and
 * answers whether a given method name matches none of them. loadNotListenMethods must run first;
 * until then, shouldListen answers true for every name.
 */
package vn.com.mimenix.projectbase.network;

import android.content.Context;
import android.text.TextUtils;

import vn.com.mimenix.projectbase.R;

@Deprecated
public class TimeoutFilter {
  public static String[] notListenMethods;

  public static void loadNotListenMethods(Context context) {
    notListenMethods = context.getResources().getStringArray(R.array.method_not_listen_time_out);
  }

  /**
   * Returns false when the method name contains one of the configured not-listen entries.
   */
  public static boolean shouldListen(String methodName) {
    // An empty method name is also treated as listened to.
    if (notListenMethods == null || TextUtils.isEmpty(methodName)) {
      return true;
    }

    int length = notListenMethods.length;

    // Matching is by substring, so an entry "login" excludes "user/login", and an empty entry
    // excludes every name.
    for (int i = 0; i < length; i++) {
      if (methodName.contains(notListenMethods[i])) {
        return false;
      }
    }

    return true;
  }
}
