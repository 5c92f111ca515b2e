/*
 * Extends the song row with a thumbnail image. For a logged-in user and a song that is not on the
 * device, the image comes from a PNG in app storage. In every other case it is loaded from the
 * artist image URL.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongThumbViewHolder extends SongViewHolder {
    private AutoResizeImageView thumbView;

    public SongThumbViewHolder(View itemView) {
        super(itemView);
        thumbView = (AutoResizeImageView) itemView.findViewById(R.id.item_char_thumb);
    }

    @Override
    public void bind(Song song) {
        super.bind(song);
        // A non-empty last login id counts as logged in.
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            // For a song that is on the device, the else branch loads the artist URL instead.
            if (!song.isInDevice) {
                String userId = LoginStorage.getLastLoginId((MainActivity) getContext());
                // The stored id is parsed as an int, so "0042" becomes directory 42.
                int myProfileId = Integer.valueOf(userId);
                // Path is filesDir/<userId>/Song/<songId>.png; user 42 and song 7 give
                // filesDir/42/Song/7.png.
                File file = new File(getContext().getFilesDir() + "/" + myProfileId + "/Song/" + song.id + ".png");
                if (file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    thumbView.setImageBitmap(myBitmap);
                } else {
                    // No stored file shows song_default rather than a network image.
                    thumbView.setImageResource(R.drawable.song_default);
                }
            } else {
                ImageLoader.load(getContext(), song.getArtistImageUrl(), R.drawable.song_default, thumbView);
            }
        } else {
            // Without a login id the artist URL is used, with song_default as the placeholder.
            ImageLoader.load(getContext(), song.getArtistImageUrl(), R.drawable.song_default, thumbView);
        }
    }
}
