/*
 * Binds an offline Album or playlist to a full-width list row with a thumbnail, title, artist,
 * song count, save mark, divider and an add-to-playlist icon. It reads the neighbouring item from
 * the LoadMoreAdapter to decide the divider, takes thumbnails from a per-account saved PNG, and
 * counts songs from the album's listSongOffline. Tapping the row marks the album as opened from
 * the offline screen before showing its detail.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class OfflineAlbumViewHolder extends BaseViewHolder<Album> {
    protected ImageView thumbView;
    protected TextView titleView;
    private ImageView offlineIcon;
    protected TextView subtitleView;
    private View divider;
    private View saveMark;
    protected TextView songCountView;

    public OfflineAlbumViewHolder(View view) {
        super(view);
        // The view with id listened_popup serves here as the add-to-playlist icon.
        offlineIcon = (ImageView) view.findViewById(R.id.listened_popup);
        thumbView = (AutoResizeImageView) view.findViewById(R.id.item_char_thumb);
        titleView = (TextView) view.findViewById(R.id.item_title);
        subtitleView = (TextView) view.findViewById(R.id.item_sub_title);
        divider = view.findViewById(R.id.line_divider);
        saveMark = view.findViewById(R.id.mark_album_save);
        songCountView = (TextView) view.findViewById(R.id.tv_song_count);
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams lp = null;
        if (vlp instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) vlp;
        }
        if (lp != null)
            lp.setFullSpan(true);
    }

    @Override
    public void bind(final Album album) {

        final LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();

        try {
            final int index = getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                // Same divider rule as in AlbumViewHolder2: hidden for the no-divider view types,
                // on the last row when no more pages remain, and before a non-Album item.
                if (album.getViewType() == R.string.item_album_normal_horizon_no_divider
                        || album.getViewType() == R.string.item_playlist_horizon_no_divider
                        || (adapter.getItem(index + 1) == null && !adapter.isHasMore())) {
                    divider.setVisibility(View.INVISIBLE);
                } else if (adapter.getItem(index + 1) != null) {
                    if (!(adapter.getItem(index + 1) instanceof Album)) {
                        divider.setVisibility(View.INVISIBLE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon is visible only for an offline album of the item_album_offline view type,
        // although its click listener is set below for every row.
        if (album.isOffline && album.getViewType() == R.string.item_album_offline) {
            offlineIcon.setVisibility(View.VISIBLE);
              offlineIcon.setImageResource(R.drawable.img_icon_player_add_active);
        } else {
            offlineIcon.setVisibility(View.INVISIBLE);
        }
        if (album.getViewType() == R.string.item_playlist_horizon_save || album.getViewType() == R.string.item_album_normal_horizon_save) {
            saveMark.setVisibility(View.VISIBLE);
        } else {
            saveMark.setVisibility(View.GONE);
        }

        // Resetting to the default first keeps a recycled row from showing the previous album's
        // picture when this album has no saved file or there is no login.
        thumbView.setImageResource(R.drawable.iv_album_default);
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            // Albums not on the device load <filesDir>/<account>/Album/<id>.png, and the login id
            // must be numeric or Integer.valueOf throws NumberFormatException. Unlike in
            // BaseAlbumViewHolder, the file is decoded at full size with no sampling or memory
            // check.
            if (!album.isInDevice) {
                final int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                final File f = new File(getContext().getFilesDir() + "/" + idAccount + "/Album/" + album.id + ".png");
                if (f.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    thumbView.setImageBitmap(bitmap);
                }
            } else {
                thumbView.setImageResource(R.drawable.iv_album_default);
            }
        }
        // The count comes from the in-memory listSongOffline rather than from Realm, so
        // listSongOffline must be non-null for offline albums that are not on the device.
        if (album.isOffline && !album.isInDevice) {
            int count = album.listSongOffline.size();
            songCountView.setVisibility(View.VISIBLE);
            songCountView.setText(String.format(getContext().getString(R.string.playlist_song_count), count));
        } else {
            songCountView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(album.artistName)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(album.artistName);
        }
        titleView.setText(album.title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOfflineFragment is set before showDetailNew runs and stays true on this album
                // object afterwards.
                album.isOfflineFragment = true;
                album.showDetailNew((NhacActivityBase) getContext());
            }
        });
        offlineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                album.showPopupAddToPlaylistOffline((MainActivity) getContext());
            }
        });
    }


}
