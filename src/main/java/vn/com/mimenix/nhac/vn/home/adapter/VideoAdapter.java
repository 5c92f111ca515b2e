/*
 * Shows videos as rows with a thumbnail, title, artist and duration, and opens a video's detail on
 * tap. Online videos load their thumbnail through ImageLoader. Offline videos use a per-account
 * PNG from app storage when one is there, and otherwise a micro thumbnail taken from the cached
 * video file. Every bind reads the last login id from LoginStorage. The adapter's context must be
 * a MainActivity, because clicks cast it to one.
 */
package vn.com.mimenix.nhac.vn.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vega.custom.videoview.TimeFormatter;

import java.io.File;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class VideoAdapter extends RecyclerView.Adapter{
    private ArrayList<Video> videos;
    private Context context;
    private LayoutInflater inflater;

    public VideoAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View constructorView = inflater.inflate(R.layout.video_item,
                parent, false);
        return new VideoViewHolder(constructorView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        videoHolder.video = videos.get(position);
        videoHolder.bindData();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private Video video;
        private ImageView thumbView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView durationView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // The thumbnail view is first cast to AutoResizeImageView. If the layout holds a plain
            // ImageView, that cast throws, and the fallback keeps it as an ImageView.
            try {
                thumbView = (AutoResizeImageView) itemView.findViewById(R.id.iv_video_hot);
            } catch (Exception e) {
                thumbView = (ImageView) itemView.findViewById(R.id.iv_video_hot);
            }
            titleView = (TextView) itemView.findViewById(R.id.title_video_hot);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle_video_hot);
            durationView = (TextView) itemView.findViewById(R.id.tv_video_duration);
            itemView.setClickable( true );
        }

        public void bindData() {
            // Picks where the thumbnail comes from. Offline items read local files, and all others
            // are loaded by URL with video_default as the placeholder.
            if (video.isOffline) {
                // The saved thumbnail path is per account, so the image is cleared when no login id
                // is stored.
                if (!TextUtils.isEmpty(LoginStorage.getLastLoginId(context))) {
                    int acounntId = Integer.valueOf(LoginStorage.getLastLoginId(context));
                    // Builds the path from the account id and the video id. For example, login id
                    // "12" and video id 34 give <filesDir>/12/Video/34.png.
                    File file = new File(context.getFilesDir() + "/" + acounntId + "/Video/" +
                            video.id + ".png");
                    Bitmap bitmap;
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        thumbView.setImageBitmap(bitmap);
                    } else {
                        // No saved PNG exists, so a small thumbnail is taken from the downloaded
                        // file at cached_file_path.
                        bitmap = ThumbnailUtils.createVideoThumbnail(video.cached_file_path,
                                MediaStore.Video.Thumbnails.MICRO_KIND);
                        thumbView.setImageBitmap(bitmap);
                    }
                } else {
                    thumbView.setImageDrawable(null);
                }
            } else {
                ImageLoader.load(context, video.getThumb(),
                        R.drawable.video_default, thumbView);
            }

            try {
                // The stored duration is multiplied by 1000, which means it is in seconds. For
                // example, 215 becomes 215000 before it is formatted.
                long duration = video.duration * 1000L;
                durationView.setText(TimeFormatter.formatTime(duration));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            titleView.setText(video.title);
            subtitleView.setText(video.artistName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the adapter's context, so it must be a MainActivity or the tap throws
                    // ClassCastException.
                    video.showDetailNew((MainActivity) context);
                }
            });

        }
    }
}
