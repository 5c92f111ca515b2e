/*
 * A list item whose detail opens a WebViewFragment. The html string is put in the fragment's
 * arguments under "url_extra", together with a "url_content" flag set to true.
 */
package vn.com.mimenix.nhac.vn.model;

import android.os.Bundle;

import vn.com.mimenix.nhac.vn.base.WebViewFragment;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class NewsObject extends RecyclerItem {
    public String html;
    public int id;

    @Override
    public void showDetail(HomeActivityBase activity) {
        Bundle data = new Bundle();
        data.putString("url_extra", html);
        // This flag is stored next to html in the same bundle.
        data.putBoolean("url_content", true);
        activity.openFragment(new WebViewFragment(), data, true);
    }


}
