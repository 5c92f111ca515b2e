/*
 * Binds a Video to a list row with thumbnail, duration, title, artist, and a delete or setting
 * button chosen by the video's view type. The thumbnail comes from a PNG under the last logged-in
 * user's folder when one exists, and from the network otherwise. For logged-in users, delete opens
 * a confirm dialog. Confirming deletes the thumbnail and the MP4. Only when the MP4 is deleted
 * does it remove the video from the offline database and broadcast "media_deleted". The context
 * must be a MainActivity.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vega.custom.videoview.TimeFormatter;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class VideoItemViewHolder extends BaseViewHolder<Video> {
    protected TextView title;
    protected TextView subtitle;

    protected TextView duration;
    protected View divider;
    private AutoResizeImageView videoThumbnail;
    private ImageButton deleteButton;
    private ImageButton settingButton;

    public VideoItemViewHolder(View itemView) {
        super(itemView);
        videoThumbnail = (AutoResizeImageView) itemView.findViewById(R.id.iv_video);
        title = (TextView) itemView.findViewById(R.id.title_video);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle_video);
        duration = (TextView) itemView.findViewById(R.id.tv_video_duration);
        deleteButton = (ImageButton) itemView.findViewById(R.id.bt_delete);
        settingButton = (ImageButton) itemView.findViewById(R.id.bt_setting);
        divider = itemView.findViewById(R.id.line_divider);
        itemView.setClickable(true);
    }

    @Override
    public void bind(Video video) {
        bindVideo(video);
    }

    public void bindVideo(final Video video) {

        // Both the no-login-id case and the missing-file case fall back to the network thumbnail
        // with the default drawable.
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            int lastLoginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            File thumb = new File(getContext().getFilesDir() +
                    "/" + lastLoginId + "/Video/" + video.id + ".png");
            if (thumb.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(thumb.getAbsolutePath());
                videoThumbnail.setImageBitmap(bitmap);
            } else {
                ImageLoader.load(getContext(), video.getThumb(), R.drawable.video_default, videoThumbnail);
            }
        } else {
            ImageLoader.load(getContext(), video.getThumb(), R.drawable.video_default, videoThumbnail);
        }


        try {
            // Duration seconds are converted to milliseconds for formatTime; a
            // NullPointerException is logged and binding goes on.
            duration.setText(TimeFormatter.formatTime(video.duration * 1000L));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        title.setText(video.title);
        subtitle.setText(video.artistName);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video.showDetailNew((MainActivity) getContext());
            }
        });

        // The two checks run in sequence. For type_video_offline, the result is delete visible and
        // setting invisible. For type_video_offline_in_device, it is setting visible and delete
        // gone. Any other type leaves both buttons invisible.
        if (video.getViewType() == R.string.type_video_offline) {
            deleteButton.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        if (video.getViewType() == R.string.type_video_offline_in_device) {
            settingButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            settingButton.setVisibility(View.INVISIBLE);
        }

        // Guests get a toast and the login flow instead of the dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NhacApplication.isLoggedIn()) {
                    showDeleteDialog(video);
                } else {
                    ((MainActivity) getContext()).showToast(getContext().getString(R.string.msg_need_login));
                    ((MainActivity) getContext()).login(null);
                }
            }
        });

        // The option popup is shown by the Video itself, with MainActivity as host.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video.showPopupVideoOption((MainActivity) getContext());
            }
        });
    }

    /**
     * The dialog is shown before its views are filled. Because it is not cancelable, only OK and
     * Cancel close it.
     */
    private void showDeleteDialog(final Video video) {

        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity) getContext());

        LayoutInflater inflater = (LayoutInflater) ((MainActivity) getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_confirm_delete, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final TextView btnOk = (TextView) dialogLayout.findViewById(R.id.txt_ok);
        final TextView btnCancel = (TextView) dialogLayout.findViewById(R.id.cancel);
        final TextView title = (TextView) dialogLayout.findViewById(R.id.title_playlist);
        final TextView subTitle = (TextView) dialogLayout.findViewById(R.id.txt_total_song);
        final TextView question = (TextView) dialogLayout.findViewById(R.id.txt_question);

        question.setText(getContext().getResources().getString(R.string.confirm_delete_video));
        title.setText(video.title);
        subTitle.setText(video.artistName);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Files are addressed by user id and video id, as the thumbnails are read, e.g.
                // files/42/Video/7.mp4 and files/42/Video/7.png.
                String mediaVideoPath = NhacApplication.getAccount().id + "/Video/" + video.id + ".mp4";
                // These paths use the current account id, while bindVideo reads thumbnails using
                // the last login id.
                String thumbVideoPath = ((MainActivity) getContext()).getFilesDir() + "/" + mediaVideoPath;
                String thumbImagePath = NhacApplication.getAccount().id + "/Video/" + video.id + ".png";
                String thumbCompletePath = ((MainActivity) getContext()).getFilesDir() + "/" + thumbImagePath;
                final File files = new File(thumbVideoPath);
                final File thumb = new File(thumbCompletePath);
                // The thumbnail delete result is ignored; success depends only on the MP4 file.
                thumb.delete();
                Boolean deleted = files.delete();
                if (deleted) {
                    // Database removal, the toast and the broadcast happen only after a successful
                    // file delete.
                    NhacApplication.getOfflineDatabase().removeVideo(video);
                    ((MainActivity) getContext()).showToast(String.format(getContext().getResources().getString(R.string.deleted_video), video.title));
                    ((MainActivity) getContext()).sendBroadcast(new Intent("media_deleted"));

                } else {
                    ((MainActivity) getContext()).showToast(String.format(getContext().getResources().getString(R.string.error_delete_video), video.title));
                }
                // Dismissed whether or not the delete succeeded.
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
