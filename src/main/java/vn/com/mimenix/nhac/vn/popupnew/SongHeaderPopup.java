/*
 * Shows a Song passed under "song_data" as a header with title, artist, thumbnail and an OK
 * button, with no list. An offline song whose stored login id is non-empty uses a PNG at
 * filesDir/<loginId>/Song/<songId>.png when that file exists. Every other case loads the artist
 * image URL through ImageLoader.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongHeaderPopup extends BaseBlurPopup {
    public ImageView closeView;
    public TextView titleView;
    public TextView subTitleView;
    public AutoResizeImageView thumbView;
    private TextView okView;
    private Song song;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_popup_song_header_no_video;
    }

    @Override
    protected void initHeader() {
        // song is read from the arguments only here, and initHeader depends on it being present.
        song = (Song) getArguments().getSerializable("song_data");
        subTitleView = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        thumbView = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeView = (ImageView) rootView.findViewById(R.id.iv_close);

        okView = (TextView) rootView.findViewById(R.id.tv_ok);

        // OK and the close icon both just dismiss the popup.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // Offline songs use the thumbnail stored under the logged-in user's folder when it exists
        if (song.isOffline) {
            // An empty stored login id skips the file check and loads the remote image.
            if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
                // The stored id is parsed as an integer, so a non-numeric value throws
                // NumberFormatException.
                int userLoginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                // For example, login id 42 and song id 7 give filesDir + "/42/Song/7.png".
                File photo = new File(getContext().getFilesDir() + "/" + userLoginId + "/Song/" + song.id + ".png");
                if (photo.exists()) {
                    // BitmapFactory.decodeFile returns null for a file it cannot decode, which
                    // leaves the view with no bitmap.
                    Bitmap myBitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
                    thumbView.setImageBitmap(myBitmap);

                } else {
                    ImageLoader.load(this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbView);
                }

            }

            else {
                ImageLoader.load(this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbView);
            }
        }
        else {
            ImageLoader.load(this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbView);

        }

        titleView.setText(song.title);
        subTitleView.setText(song.artistName);
        // Colours are read through getFragmentContext's resources after the texts are set.
        titleView.setTextColor(getFragmentContext().getResources().getColor(R.color.text_title_item));
        subTitleView.setTextColor(getFragmentContext().getResources().getColor(R.color.sub_title_item));
    }
}
