package vn.com.mimenix.projectbase;

import android.os.Bundle;

/**
 * A page that can tell whether new arguments would show the same data, so the host can reuse it.
 */
public interface RefreshableFragment {
    boolean isSameData(Bundle data);
}
