/*
 * Popup option row that colors its title by state. The row whose title equals the downloaded
 * string uses the app's main color. Rows tied to a song use the normal title color only when the
 * song is online and has no active message. All other rows use the normal title color. Taps are
 * forwarded to the item's onClick.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class SelectablePopupViewHolder extends BaseViewHolder<PopupMenuItem> {
    private ImageView checkView;
    private ImageView thumbView;
    private TextView titleView;

    public SelectablePopupViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.item_popup_title);
        thumbView = (ImageView) view.findViewById(R.id.item_popup_thumb);
        checkView = (ImageView) view.findViewById(R.id.item_ok);
        view.setClickable(true);
        // Keeps the left and right margins and sets the top and bottom to zero, assuming the view
        // already has RecyclerView layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
    }

    @Override
    public void bind(final PopupMenuItem item) {
        thumbView.setImageResource(item.drawbleId);
        // Static drawables fail this cast; the exception is printed and the icon is left as it is.
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) thumbView.getDrawable();
            animationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView.setText(item.title);
        if (TextUtils.equals(item.title, getContext().getString(R.string.downloaded))) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.main_color_app));
        } else if (item.song != null) {
            // An offline song, or an online song with a non-empty activeMessage, falls through to
            // the sub_title_item color.
            if (!item.song.isOffline &&
                    TextUtils.isEmpty(item.song.activeMessage)) {
                titleView.setTextColor(getContext().getResources().getColor(R.color.text_title_item));
            } else {
                titleView.setTextColor(getContext().getResources().getColor(R.color.sub_title_item));
            }
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.text_title_item));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.onClick();
            }
        });
    }
}
