/*
 * Shows the device id and the stored push registration id in two text views. A long press on
 * either one opens a small popup near that view, and its copy action puts the text on the
 * clipboard. One popupWindow field is shared by both views, so a long press while a popup is
 * showing only closes it. getViewRect turns a view's on-screen location and size into a Rect, and
 * that Rect positions the popup.
 */
package vn.com.mimenix.nhac.vn.deviceinfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;

public class DeviceInfoFragment extends NetworkFragment {

    private TextView deviceIdView;
    private TextView pushIdView;
    /**
     * Holds the most recently created popup; each new open replaces it, and the copy action
     * dismisses this same instance.
     */
    private PopupWindow popupWindow;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_device_info;
    }

    @Override
    protected void initViews() {
        // Both ids must exist in fragment_device_info; findViewById returns null otherwise and the
        // setText calls below throw.
        deviceIdView = (TextView) rootView.findViewById(R.id.tv_device_id);
        pushIdView = (TextView) rootView.findViewById(R.id.tv_push_id);

        deviceIdView.setText(AppUtils.getDeviceId(getActivity()));
        pushIdView.setText(GcmPreferences.getRegistrationId(getActivity()));

        // The text is read at long-press time and captured by the popup; returning true consumes
        // the long press.
        deviceIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyPopup(deviceIdView, deviceIdView.getText().toString());
                return true;
            }
        });

        pushIdView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyPopup(pushIdView, pushIdView.getText().toString());
                return true;
            }
        });
    }

    /**
     * Returns null when the view is null or getLocationOnScreen throws a NullPointerException.
     * Otherwise the Rect holds screen coordinates, for example a 200x50 view at (40, 300) gives
     * left 40, top 300, right 240, bottom 350.
     */
    public static Rect getViewRect(View view) {
        // nullable
        Rect rv = null;
        int[] p = new int[2];
        if (view != null) {
            try {
                view.getLocationOnScreen(p);
            } catch (NullPointerException e) {
                return rv;
            }
            rv = new Rect();
            rv.left = p[0];
            rv.top = p[1];
            rv.right = rv.left + view.getWidth();
            rv.bottom = rv.top + view.getHeight();
        }
        return rv;
    }

    private void showCopyPopup(View anchor, final String text) {
        // Toggle behaviour: a long press while a popup is visible only dismisses it, and the next
        // long press opens a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_copy_text, null);
            // The content view is clickable, so taps inside it are not passed to views under the
            // popup.
            contentView.setClickable(true);

            // Setup layout
            bindCopyAction(contentView, text);

            // Config Popup
            popupWindow = new PopupWindow(contentView);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(null);
            // With outside touches, focus and a background drawable set, a tap elsewhere closes
            // the popup.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_popup_copied));

            // Placed relative to the window of rootView, 100 px right of and 150 px above the
            // anchor's top-left corner; an anchor at (40, 300) puts the popup at (140, 150). The
            // anchor must be non-null because getViewRect returns null for null.
            popupWindow.showAtLocation(rootView, Gravity.START | Gravity.TOP,
                    getViewRect(anchor).left + 100, getViewRect(anchor).top - 150);
        }
    }

    private void bindCopyAction(View contentView, final String text) {
        TextView tvClick = (TextView) contentView.findViewById(R.id.tv_copy);
        tvClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Copies the captured text under the clip label "Copied Text", then closes the
                // shared popup.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                clipboard.setPrimaryClip(clip);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.setting_menu_device);
    }
}
