/*
 * Shows an options popup for one playlist passed in the arguments under "album_data": a header
 * with cover, title and song count, and two menu entries, edit and delete. createAdapter and
 * initHeader each read the album from the arguments themselves, so neither relies on the other
 * having run first. Deleting goes through a confirm dialog that removes the playlist from the
 * offline database and broadcasts "action_playlist_offline_change" locally so listeners can
 * refresh. Song counts come from a Realm query on playlist songs, filtered by the current login
 * id.
 */
package vn.com.mimenix.nhac.vn.playlistdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.EditPlaylistFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AlbumOptionsDialog extends BaseBlurPopup {
    public TextView title;
    public TextView subTitle;
    public AutoResizeImageView thumb;
    public ImageView closeButton;
    /**
     * Set from the arguments in both createAdapter and initHeader; the menu handlers and the
     * confirm dialog read it later, on click.
     */
    private Album album;

    @Override
    protected LoadMoreAdapter createAdapter() {
        album = (Album) getArguments().getSerializable("album_data");
        ArrayList<RecyclerItem> recyclerItems = new ArrayList<>();
        PopupMenuItem editPlaylist = new PopupMenuItem(null, getString(R.string.edit_playlist), R.drawable.ic_edit_playlist) {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("album_data", album);
                ((MainActivity) getContext()).showFragment(new EditPlaylistFragment(), bundle);
                dismissPopup();
            }
        };
        recyclerItems.add(editPlaylist);

        PopupMenuItem deletePLaylist = new PopupMenuItem(null, getString(R.string.delete_playlist), R.drawable.ic_delete) {
            @Override
            public void onClick() {
                // Favourite playlists cannot be deleted: the user gets a toast and the popup stays
                // open. Any other playlist goes to the confirm dialog.
                if (album.isPlaylistFavourite) {
                    ((MainActivity) getContext()).showToast(R.string.check_delete_playlist);
                } else {
                    showDeleteConfirmDialog();
                }


            }
        };
        recyclerItems.add(deletePLaylist);

        LoadMoreAdapter adapterNow = new LoadMoreAdapter(getContext(), recyclerItems);
        adapterNow.setShowLoading(false);
        return adapterNow;
    }

    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View layout = layoutInflater.inflate(R.layout.dialog_confirm_delete, null);
        builder.setView(layout);
        // Back presses and outside taps are ignored, so the dialog closes only through OK or
        // cancel. Each of those buttons also closes the options popup.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView okButton = layout.findViewById(R.id.txt_ok);
        TextView cancelButton = layout.findViewById(R.id.cancel);
        TextView titleSong = layout.findViewById(R.id.title_playlist);
        TextView totalSong = layout.findViewById(R.id.txt_total_song);

        titleSong.setText(album.title);
        // The count is passed as a String into the song_count format, so 12 matching rows puts
        // "12" into the template. It is "0" when no login id is stored.
        totalSong.setText(String.format(getContext().getResources().getString(R.string.song_count), countSongsInPlaylist(album.id)));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes first and then broadcasts, so receivers that reload playlists no longer
                // see the removed one. CreatePlaylistDialog sends the same action after creating a
                // playlist.
                NhacApplication.getOfflineDatabase().deletePlaylist(album.id);
                Intent intent = new Intent("action_playlist_offline_change");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dialog.dismiss();
                dismissPopup();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dismissPopup();
            }
        });
    }


    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_popup_song_header;
    }

    @Override
    protected void initHeader() {
        album = (Album) getArguments().getSerializable("album_data");
        subTitle = rootView.findViewById(R.id.tv_sub_title);
        title = rootView.findViewById(R.id.tv_title);
        thumb = rootView.findViewById(R.id.iv_thumb);
        closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        // With no stored login id the thumbnail is left as the layout provides it, while the title
        // and count are still set below.
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            // Playlists not in the device use a cover saved under the account folder; account 42
            // and playlist 7 map to <filesDir>/42/Album/7.png, with the default playlist icon when
            // that file is absent. In-device playlists load coverUrl through ImageLoader, with
            // avatar_default as placeholder.
            if (!album.isInDevice) {
                int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                File fileDownloaded = new File(getContext().getFilesDir() + "/" + idAccount + "/Album/" + album.id + ".png");
                if (fileDownloaded.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Subsampling keeps the thumbnail bitmap small. BitmapFactory rounds this down
                    // to a power of two, so a file 1200 px wide decodes about 300 px wide.
                    options.inSampleSize = 6;
                    Bitmap bitmap = BitmapFactory.decodeFile(fileDownloaded.getAbsolutePath(), options);
                    thumb.setImageBitmap(bitmap);
                } else {
                    thumb.setImageResource(R.drawable.ic_playlist_default);
                }
            } else {
                ImageLoader.load(this, album.coverUrl, R.drawable.avatar_default, thumb);
            }
        }
        title.setText(album.title);
        subTitle.setText(countSongsInPlaylist(album.id) + " " + "bài");
    }

    /**
     * Counts RealmPlaylistSong rows that match both the playlist id and the current account id,
     * and returns the total as a String. It returns "0" without querying when the fragment has no
     * activity or no login id is stored. A login id that is not a number is treated as account 0
     * and is still queried.
     */
    private String countSongsInPlaylist(int idPlaylist) {
        String countSong = "0";
        if (getActivity() != null) {
            // Resets the default Realm configuration on each call, so getDefaultInstance opens the
            // database that RealmConfigProvider builds for this activity.
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();
            int idAccount;
            if (!TextUtils.isEmpty(LoginStorage.getLastLoginId(getContext()))) {
                try {
                    idAccount = Integer.valueOf(LoginStorage.getLastLoginId(getContext()));
                } catch (NumberFormatException e) {
                    idAccount = 0;
                }
                countSong = String.valueOf(realm.where(RealmPlaylistSong.class)
                        .equalTo("idPlaylist", idPlaylist)
                        .equalTo("idAccount", idAccount)
                        .findAll()
                        .size());

            }
            realm.close();
        }

        return countSong;
    }
}
