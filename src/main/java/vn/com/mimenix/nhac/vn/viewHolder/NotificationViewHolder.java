/*
 * Shows a notification row and handles its tap. bind loads the thumbnail, fills the text views,
 * bolds the title while the item is unread and installs the listener. A tap picks a target string
 * from the notification type, asks MainActivity to open it and mark the item read, logs an
 * analytics event and broadcasts "action_notifi_change". On the first open it also sets isRead
 * locally and redraws the row, so the title drops to normal weight.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Notification;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class NotificationViewHolder extends BaseViewHolder<Notification> {
    protected TextView titleView;

    public static final String TAG = NotificationViewHolder.class.getName();

    /**
     * The thumbnail view.
     */
    private AutoResizeImageView thumbView;

    /**
     * The description and date views.
     */
    private TextView descriptionView, dateView;

    /**
     * Instantiates a new notification view holder.
     *
     * @param itemView the item view
     */
    public NotificationViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.txt_title);
        descriptionView = (TextView) itemView.findViewById(R.id.txt_description);
        dateView = (TextView) itemView.findViewById(R.id.txt_date);
        thumbView = (AutoResizeImageView) itemView.findViewById(R.id.thumb_notifi);
    }

    @Override
    public void bind(final Notification object) {
        ImageLoader.load(getContext(), object.avatar, R.drawable.ic_playlist_default, thumbView);
        titleView.setText(object.title);

        descriptionView.setText(object.description);

        dateView.setText(object.dateTime);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getContext() == null) {
                    return;
                }

                String target;
                // Chart types open by nation, "LINK" opens the url, and any other type, null
                // included, falls back to dataId as text, for example 15 becomes "15".
                if ("ALBUMCHART".equals(object.type)
                        || "SONGCHART".equals(object.type)
                        || "VIDEOCHART".equals(object.type)) {
                    target = object.nation;
                } else if ("LINK".equals(object.type)) {
                    target = object.url;
                } else {
                    target = String.valueOf(object.dataId);
                }
                ((MainActivity) getContext()).openLinkTarget(object.type, target);
                ((MainActivity) getContext()).markNotificationRead(object);

                // The fields are joined with " - ". For example, type LINK, dataId 15 and os
                // "android" give "40 - NotifiApp - LINK - 15 - android - Open Success".
                String label = "40" + " - " + "NotifiApp" + " - " + object.type + " - " + object.dataId + " - " + object.os + " - " + "Open Success";
                AnalyticsTracker.getInstance(getContext())
                        .logEvent(getContext().getString(R.string.notification_category),
                                getContext().getString(R.string.notification_action_in_list_notification), label);
                Log.d(TAG, "labe=>" + label);
                // The broadcast goes out on every tap, read or not, because it is sent before the
                // read check.
                Intent intent = new Intent("action_notifi_change");
                getContext().sendBroadcast(intent);
                // An already-read item returns here, so no redraw happens.
                if (object.isRead) {
                    return;
                } else {
                    object.isRead = true;
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        getAdapter().notifyItemChanged(position);
                    }
                }
            }
        });
        // Both typefaces are set because rows are reused; the redraw after a first open lands in
        // the NORMAL branch.
        if (object.isRead) {
            titleView.setTypeface(null, Typeface.NORMAL);
        } else {
            titleView.setTypeface(null, Typeface.BOLD);
        }
    }
}
