/*
 * Popup menu row that sets its icon from the item's drawable id, starts the icon if it is a frame
 * animation, shows the title, and forwards taps to the item's own onClick.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class PopupMenuViewHolder extends BaseViewHolder<PopupMenuItem> {
    private ImageView checkView;
    private ImageView thumbView;
    private TextView titleView;

    public PopupMenuViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.item_popup_title);
        thumbView = (ImageView) view.findViewById(R.id.item_popup_thumb);
        checkView = (ImageView) view.findViewById(R.id.item_ok);
        view.setClickable(true);
        // Clears the top and bottom margins and keeps the left and right ones; the inflated view
        // must already hold RecyclerView layout params.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
    }

    @Override
    public void bind(final PopupMenuItem item) {
        thumbView.setImageResource(item.drawbleId);
        // A drawable that is not an AnimationDrawable fails the cast; the exception is caught and
        // printed, and the static icon stays shown.
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) thumbView.getDrawable();
            animationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView.setText(item.title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.onClick();
            }
        });
    }
}
