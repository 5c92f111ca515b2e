/*
 * Base binding for a video row. bindVideo fills thumbnail, duration, title and artist, and makes a
 * row tap open the video detail through MainActivity. Offline videos read a PNG stored under the
 * app files directory for the last logged-in user id. If that file is absent, they fall back to a
 * micro thumbnail taken from the cached file. Online videos load their thumbnail through
 * ImageLoader with a default drawable. Subclasses call bindVideo and then set their own views.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vega.custom.videoview.TimeFormatter;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class VideoHotViewHolder extends BaseViewHolder<Video> {
    protected ImageView thumbnail;
    protected TextView title;
    protected TextView subtitle;

    protected TextView duration;

    public VideoHotViewHolder(View itemView) {
        super(itemView);
        // If the view is not an AutoResizeImageView, the cast throws and the view is read again as
        // a plain ImageView.
        try {
            thumbnail = (AutoResizeImageView) itemView.findViewById(R.id.iv_video_hot);
        } catch (Exception e) {
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_video_hot);
        }

        title = (TextView) itemView.findViewById(R.id.title_video_hot);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle_video_hot);
        duration = (TextView) itemView.findViewById(R.id.tv_video_duration);
        itemView.setClickable(true);
    }

    @Override
    public void bind(Video video) {
        bindVideo(video);
    }

    public void bindVideo(final Video video) {
        if (video.isOffline) {
            // With no stored login id, an offline row leaves the thumbnail untouched, so a
            // recycled view keeps its old image. Integer.valueOf throws on a non-numeric id.
            if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
                int lastLoginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                // For example, user 42 and video 7 give <filesDir>/42/Video/7.png.
                File thumb = new File(getContext().getFilesDir() +
                        "/" + lastLoginId + "/Video/" + video.id + ".png");
                if (thumb.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(thumb.getAbsolutePath());
                    thumbnail.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.cached_file_path,
                            MediaStore.Video.Thumbnails.MICRO_KIND);
                    thumbnail.setImageBitmap(bitmap);
                }
            }
        } else {
            ImageLoader.load(getContext(), video.getThumb(), R.drawable.video_default, thumbnail);
        }

        try {
            // Duration is in seconds and formatTime takes milliseconds, e.g. 215 becomes 215000. A
            // NullPointerException here is logged so that title and artist are still set.
            duration.setText(TimeFormatter.formatTime(video.duration * 1000L));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        title.setText(video.title);
        subtitle.setText(video.artistName);


        // Set per bind so the tap acts on the video currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video.showDetailNew((MainActivity) getContext());
            }
        });
    }

}
