/*
 * A list item that opens its link through an ACTION_VIEW intent when its detail is shown.
 */
package vn.com.mimenix.nhac.vn.model;

import android.content.Intent;
import android.net.Uri;

import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class CustomObject extends RecyclerItem {
    public String link;

    @Override
    public void showDetail(HomeActivityBase activity) {
        // Any exception, for example when no app can handle the intent, is caught and printed, so
        // the tap does nothing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
