/*
 * Shows a list of Album objects as rows of the item_album_horizon layout in a RecyclerView. Each
 * bind sets subtitle and divider visibility, fills the song count from one of three sources, and
 * loads the cover either from a PNG saved under the app's files directory for the logged-in user
 * or through ImageLoader. Taps on the row and on its option button pass the album to its own
 * methods with the context cast to MainActivity, so the adapter must be created with that
 * activity. The list given to the constructor is used directly as the data set.
 */
package vn.com.mimenix.nhac.vn.account.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AlbumHorizontalAdapter extends RecyclerView.Adapter<AlbumHorizontalAdapter.AlbumViewHolder> {

    public static final String TAG =AlbumHorizontalAdapter.class.getName();

    private ArrayList<Album> albums;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Bounds in pixels that decodeSampledBitmap shrinks saved offline covers toward.
     */
    private int maxWidth = 350;
    private int maxHeight = 350;
    public AlbumHorizontalAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.item_album_horizon, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
            bindAlbum(albums.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Each visibility is set in both branches because holders are reused, and a view hidden for
     * one album would otherwise stay hidden for the next.
     */
    private void bindAlbum(final Album album, AlbumViewHolder holder, int position) {

        // Playlist view types hide the subtitle; any other view type shows it.
        if (album.getViewType() == R.string.item_playlist_horizon_no_divider_artist ||
                album.getViewType() == R.string.item_playlist_horizon ) {
            holder.subtitleView.setVisibility(View.GONE);
        } else holder.subtitleView.setVisibility(View.VISIBLE);

        // The last row gets INVISIBLE rather than GONE, so it keeps the divider's space while
        // drawing no line.
        if (position == albums.size() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
                holder.dividerView.setVisibility(View.VISIBLE);
        }
        //displaySongCount
        try {
            // Offline playlists not stored on the device count their songs in Realm for the
            // current account. Offline albums that are on the device hide the count but keep its
            // space. Everything else shows the server-side songCount.
            if (album.isOffline && !album.isInDevice) {
                holder.songCountView.setText(String.format(context.getString(R.string.playlist_song_count), countSongsInPlaylist(album.id)));
                holder.songCountView.setVisibility(View.VISIBLE);
            } else if (album.isOffline && album.isInDevice){
                holder.songCountView.setVisibility(View.INVISIBLE);
            } else {
                holder.songCountView.setText(String.format(context.getString(R.string.song_count), String.valueOf(album.songCount)));
                holder.songCountView.setVisibility(View.VISIBLE);
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        // hide mark saved view
        holder.titleView.setText(album.title);
        holder.markSavedView.setVisibility(View.GONE);
        // showing popup option of album
        holder.popupButton.setVisibility(View.VISIBLE);
        holder.popupButton.setImageResource(R.drawable.ic_show_option);
        holder.popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions(album);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album.showUserPlayListDetail((MainActivity)context);
            }
        });

        // Without a stored login id the per-user cover file cannot be located, so the cover comes
        // from coverUrl.
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId(context))) {
            if (album.isOffline && !album.isInDevice) {
                int idUser = Integer.valueOf(LoginStorage.getLastLoginId(context));
                // Saved covers live at <filesDir>/<user id>/Album/<album id>.png; for example,
                // user 42 and album 7 give <filesDir>/42/Album/7.png.
                File albumOffline = new File(context.getFilesDir()+"/"+idUser+"/"+"Album"+"/"+album.id+".png");
                if (albumOffline.exists()) {
                    holder.thumb.setImageBitmap(decodeSampledBitmap(albumOffline.getAbsolutePath()));
                }else {
                    holder.thumb.setImageResource(R.drawable.ic_playlist_default);
                }
            } else  {
                ImageLoader.load(context, album.coverUrl, R.drawable.ic_playlist_default, holder.thumb);
            }
        }
        else {
            ImageLoader.load(context, album.coverUrl, R.drawable.ic_playlist_default, holder.thumb);
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        private TextView titleView;
        private TextView subtitleView;
        private View dividerView;
        private View markSavedView;
        private ImageView popupButton;
        private TextView songCountView;

        /**
         * Looks up the row's child views once, when the holder is created, so each bind only sets
         * their content; the thumbnail is an AutoResizeImageView.
         */
        public AlbumViewHolder(View view) {
            super(view);
            popupButton = (ImageView) view.findViewById(R.id.listened_popup);
            thumb = (AutoResizeImageView) view.findViewById(R.id.item_char_thumb);
            titleView = (TextView) view.findViewById(R.id.item_title);
            subtitleView = (TextView) view.findViewById(R.id.item_sub_title);
            dividerView = view.findViewById(R.id.line_divider);
            markSavedView = view.findViewById(R.id.mark_album_save);
            songCountView = (TextView) view.findViewById(R.id.tv_song_count);

        }
    }

    /**
     * Decodes the file in two passes. The first, with inJustDecodeBounds, reads only the width and
     * height. The second decodes pixels with a sample size taken from the smaller of the height
     * and width ratios to the 350-pixel bounds. For example, a 1400x700 image gives a height ratio
     * of 2 and a width ratio of 4, so sampleSize is 2 and the bitmap is about 700x350. It returns
     * null instead of decoding when the free heap memory is not larger than the size estimate.
     */
    private Bitmap decodeSampledBitmap(String uri) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int sampleSize = 1;
        if (imageWidth > maxWidth || imageHeight > maxHeight) {
            sampleSize = Math.round((float) imageHeight / (float) maxHeight);
            int sampleSize2 = Math.round((float) imageWidth / (float) maxWidth);

            // take the smaller of the two ratios
            if (sampleSize >= sampleSize2) {
                sampleSize = sampleSize2;
            }
            // a side well below its limit rounds down to zero
            if (sampleSize < 1) {
                sampleSize = 1;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        // estimated bytes of the decoded ARGB bitmap
        final int actualSize = (imageWidth / sampleSize) * (imageHeight / sampleSize) * 4;
        // For example, 1400x700 at sampleSize 2 is estimated at 700*350*4 = 980,000 bytes.
        // freeMemory counts only the unused space in the heap already allocated, not room the heap
        // could still grow into.
        final long freeMemory = Runtime.getRuntime().freeMemory();
        Bitmap bitmap = null;
        if (freeMemory > actualSize) {
            bitmap = BitmapFactory.decodeFile(uri, options);
        }
        return bitmap;
    }

    private void showOptions(Album album) {
        album.showPopupOptionPlaylist((MainActivity) context,true);
    }

    /**
     * Counts RealmPlaylistSong rows that match both this playlist and the logged-in account. It
     * returns 0 when there is no context or no stored login id, and a login id that is not a
     * number is matched as account 0. The Realm default configuration is reset on every call, and
     * the instance opened here is closed before returning.
     */
    private int countSongsInPlaylist(int idPlaylist) {
        int count = 0;
        if (context != null) {
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));
            Realm realm = Realm.getDefaultInstance();
            int idUser;
            if (!TextUtils.isEmpty(LoginStorage.getLastLoginId(context))) {
                try {
                    idUser = Integer.valueOf(LoginStorage.getLastLoginId(context));
                } catch (NumberFormatException e) {
                    idUser = 0;
                }
                count = realm.where(RealmPlaylistSong.class)
                        .equalTo("idPlaylist", idPlaylist)
                        .equalTo("idAccount", idUser)
                        .findAll().size();
            }
            realm.close();
        }
        return count;
    }
}
