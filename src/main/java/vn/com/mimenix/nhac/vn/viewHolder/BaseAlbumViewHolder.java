/*
 * Binds an Album to a row or card with a thumbnail, title and artist, and serves as the base that
 * AlbumViewHolder2 extends. bind stores the album for the play button. bindAlbum picks the
 * thumbnail source: a saved PNG for a logged-in user's offline playlist that is not on the device,
 * otherwise the cover URL. The play button fetches the album's song list and starts playback from
 * the first song, and tapping the row opens the album's detail screen.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class BaseAlbumViewHolder extends BaseViewHolder<Album> {
    protected ImageView thumbView;
    protected TextView titleView;
    protected TextView artistView;
    private ImageView playButton;
    private Album album;
    /**
     * These are the target bounds for decoding saved thumbnails; an image larger in either
     * dimension is subsampled.
     */
    private int maxWidth = 350;
    private int maxHeight = 350;

    public BaseAlbumViewHolder(View view) {
        super(view);
        thumbView = (AutoResizeImageView) view.findViewById(R.id.item_album_thumb);
        titleView = (TextView) view.findViewById(R.id.item_album_song);
        artistView = (TextView) view.findViewById(R.id.item_album_artist);
        playButton = (ImageView) view.findViewById(R.id.img_play_album);
    }

    @Override
    public void bind(final Album album) {
        this.album = album;
        // Without a thumbnail view nothing is bound at all; AlbumViewHolder2 assigns thumbView
        // itself before bind runs.
        if (thumbView != null) {
            bindAlbum(album);
            if (TextUtils.isEmpty(album.artistName)) {
                artistView.setVisibility(View.GONE);
            } else {
                artistView.setText(album.artistName);
                artistView.setVisibility(View.VISIBLE);
            }
            if (playButton != null) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSongList();
                    }
                });
            }
        }
    }

    private void openSongList() {
        // Offline albums are ignored; online ones request "album/songList" with the album id.
        if (!album.isOffline) {
            ApiRequest request = new ApiRequest<Song>("album/songList", Song.class, getContext(), (MainActivity) getContext());
            request.listCallback = new ListCallback<Song>() {
                @Override
                public void onListResponse(boolean success, String errorMessage, ArrayList<Song> list, ApiError error) {
                    ((MainActivity) getContext()).hideLoading();
                    // An empty or failed list shows the error message instead of opening the
                    // player.
                    if (success && list != null && list.size() > 0) {
                        SongPlayerManager.play(list, 0, (MainActivity) getContext());
                        ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                    } else {
                        ((MainActivity) getContext()).showToast(errorMessage);
                    }
                }
            };
            request.setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(album.id))));
            request.executeList();
        }
    }

    /**
     * When the saved-file branch runs, the stored login id must be numeric; a non-numeric id
     * throws NumberFormatException out of bind.
     */
    protected void bindAlbum(final Album album) {
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            if (album.isOffline && !album.isInDevice) {
                final int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                // Saved thumbnails live under the app's files directory, one folder per account:
                // account 42 and album 7 give <filesDir>/42/Album/7.png.
                final File f = new File(getContext().getFilesDir() + "/" + idAccount + "/Album/" + album.id + ".png");
                if (f.exists()) {
                    Bitmap bitmap = decodeSampledBitmap(f.getAbsolutePath());
                    thumbView.setImageBitmap(bitmap);
                } else {
                    thumbView.setImageResource(R.drawable.ic_playlist_default);
                }
            } else {
                ImageLoader.load(getContext(), album.coverUrl, R.drawable.ic_playlist_default, thumbView);
            }

        } else {
            ImageLoader.load(getContext(), album.coverUrl, R.drawable.ic_playlist_default, thumbView);
        }
        titleView.setText(album.title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album.showDetailNew((MainActivity) getContext());
            }
        });
    }

    /**
     * Reads only the image bounds first, then decodes with a sample size that keeps the image near
     * 350x350. It returns null when the decoded pixels would not fit in the JVM's free memory,
     * which leaves the thumbnail empty.
     */
    private Bitmap decodeSampledBitmap(String filePath) {
        // Decode dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int currentHeight = options.outHeight;
        int currentWidth = options.outWidth;

        // Calculate inSampleSize
        float widthRatio = (float) currentWidth / maxWidth;
        float heightRatio = (float) currentHeight / maxHeight;

        int sampleSize = 1;
        if (currentWidth > maxWidth || currentHeight > maxHeight) {
            // Takes the smaller of the two rounded ratios. A 1400x700 image rounds to 4 and 2, so
            // the sample size is 2; a 1400x100 image rounds its height ratio to 0.
            sampleSize = Math.round(heightRatio);
            final int widthSampleSize = Math.round(widthRatio);
            if (sampleSize >= widthSampleSize) {
                sampleSize = widthSampleSize;
            }
            // a short side can round down to 0, which is no valid sample size
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }

        // Set inSampleSize to decode smaller Bitmap
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        // Estimates four bytes per pixel at the reduced size: 1400x700 with sample size 2 gives
        // 700*350*4 = 980,000 bytes. Runtime.freeMemory reports only the free part of the current
        // heap.
        if (Runtime.getRuntime().freeMemory() > (currentWidth / sampleSize) * (currentHeight / sampleSize) * 4) {
            return BitmapFactory.decodeFile(filePath, options);
        } else {
            return null;
        }
    }
}
