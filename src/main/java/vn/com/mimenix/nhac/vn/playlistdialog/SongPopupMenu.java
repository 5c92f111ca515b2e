/*
 * Builds the popup menu for one Song taken from the arguments under "song_data". createAdapter
 * chooses entries from the song's isOffline and isInDevice flags and its view type. The entries
 * can add the song to an offline playlist, remove it from the player queue, remove it from an
 * offline playlist, or delete a downloaded file after a confirm dialog. A song that is not offline
 * gets no entries. Queue removal edits SongPlayerManager's playlist and
 * PlayerService.currentIndex, then broadcasts "media_remove". Deletion removes the files and the
 * database row, then broadcasts "media_deleted" and "action_playlist_offline_change". initHeader
 * fills the title, artist and thumbnail.
 */
package vn.com.mimenix.nhac.vn.playlistdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongPopupMenu extends BaseBlurPopup {
    /**
     * Header views, assigned in initHeader.
     */
    public ImageView closeButton;
    public TextView subtitleView;
    public TextView titleView;
    public AutoResizeImageView thumbView;

    /**
     * Read from the arguments in both createAdapter and initHeader, so each works whichever runs
     * first.
     */
    private Song song;
    private LoadMoreAdapter adapter;

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        song = (Song) getArguments().getSerializable("song_data");
        ArrayList<RecyclerItem> items = new ArrayList<>();
        // The final local copy lets the anonymous menu items capture the song; it shadows the
        // field inside this method.
        final Song song = this.song;

        // Only offline songs not stored on the device get the add-to-playlist entry; they can also
        // get the entry chosen below.
        if (song.isOffline && !song.isInDevice) {
            items.add(new PopupMenuItem(song, getString(R.string.add_playlist), R.drawable.ic_popup_add) {

                @Override
                public void onClick() {
                    song.showPopupAddToPlaylistOffline((MainActivity) getActivity());
                    dismissPopup();
                }
            });
        }
        if (song.isOffline) {

            // The player-list view type gets a remove-from-queue entry. The current song must be
            // non-null here, because its id is read without a check.
            if (song.getViewType() == R.string.type_song_player) {
                items.add(new PopupMenuItem(song, getString(R.string.remo_song_in_list), R.drawable.ic_remove_song) {
                    @Override
                    public void onClick() {
                        // The playing song cannot be removed; the toast shows and the popup stays
                        // open.
                        if (SongPlayerManager.getCurrentSong().id == song.id) {
                            if (((MainActivity) getContext()) != null) {
                                ((MainActivity) getContext()).showToast(R.string.error_song_playing);
                            }

                        } else {
                            if (((MainActivity) getContext()) != null) {
                                // size() is read again on each pass because the list shrinks.
                                // After a removal, i-- re-checks the slot that the next song moved
                                // into, so every copy with this id is removed. currentIndex drops
                                // when the removed slot lies before it, so it still points at the
                                // same song. For example, removing A from [A, B, C] with index 2
                                // (C) leaves [B, C] with index 1, still C.
                                for (int i = 0; i < SongPlayerManager.getPlaylist().size(); i++) {
                                    if (song.id == ((Song) SongPlayerManager.getPlaylist().get(i)).id) {
                                        SongPlayerManager.getPlaylist().remove(i);
                                        if (PlayerService.currentIndex > i)
                                            PlayerService.currentIndex--;
                                        i--;
                                    }
                                }
                                // The song id is sent as a string through the context's
                                // sendBroadcast, not the local broadcast manager.
                                Intent i = new Intent("media_remove");
                                i.putExtra("song_player", String.valueOf(song.id));
                                ((MainActivity) getContext()).sendBroadcast(i);
                            }
                            dismissPopup();
                        }


                    }
                });
            } else if (song.getViewType() == R.string.type_song_playlist) {
                // Offline playlist view type: removes only the playlist entry from the offline
                // database; no file is touched. It sends the global "media_remove" and the local
                // "action_playlist_offline_change".
                items.add(new PopupMenuItem(song, getString(R.string.delete_song), R.drawable.ic_delete) {
                    @Override
                    public void onClick() {
                        NhacApplication.getOfflineDatabase().removeFromPlaylist(song);
                        Intent i = new Intent("media_remove");
                        i.putExtra("song_player", String.valueOf(song.id));
                        ((MainActivity) getContext()).sendBroadcast(i);

                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_playlist_offline_change"));
                        dismissPopup();
                    }
                });
            } else {
                // Any other offline view type gets a delete entry only when the song is not on the
                // device, so device songs get nothing here.
                if (!song.isInDevice) {
                    items.add(new PopupMenuItem(song, getString(R.string.delete_song), R.drawable.ic_delete) {
                        @Override
                        public void onClick() {
                            // Deleting the playing song is refused; otherwise a logged-in user
                            // gets the confirm dialog. The login check is the same whether or not
                            // a current song exists.
                            if (song != null) {
                                if (SongPlayerManager.getCurrentSong() != null) {
                                    if (song.id == SongPlayerManager.getCurrentSong().id) {
                                        ((MainActivity) getContext()).showToast(R.string.error_song_playing);
                                    } else {
                                        if (NhacApplication.isLoggedIn()) {
                                            showDeleteDialog(song);
                                        } else {
                                            ((MainActivity) getContext()).showToast(R.string.msg_need_login);
                                        }
                                    }
                                } else {
                                    if (NhacApplication.isLoggedIn()) {
                                        showDeleteDialog(song);
                                    } else {
                                        ((MainActivity) getContext()).showToast(R.string.msg_need_login);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        // The entries are local and complete, so the loading row is turned off.
        adapter = new LoadMoreAdapter(getContext(), items);
        adapter.setShowLoading(false);
        return adapter;
    }

    /**
     * Shows a confirm dialog with the song title and artist. OK deletes the downloaded audio file
     * and thumbnail and updates the database and listeners; Cancel only closes the dialog.
     */
    private void showDeleteDialog(final Song song) {
        AlertDialog.Builder builder = new AlertDialog.Builder(((MainActivity) getContext()));

        LayoutInflater inflater = (LayoutInflater) ((MainActivity) getContext())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_confirm_delete, null);
        builder.setView(view);
        // Not cancelable, so only the OK and Cancel views close it.
        builder.setCancelable(false);
        final android.app.AlertDialog dialog = builder.create();
        dialog.show();
        TextView txt_ok = (TextView) view.findViewById(R.id.txt_ok);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView title = (TextView) view.findViewById(R.id.title_playlist);
        TextView totalSong = (TextView) view.findViewById(R.id.txt_total_song);
        TextView txt_question = (TextView) view.findViewById(R.id.txt_question);
        txt_question.setText(getContext().getResources().getString(R.string.confirm_delete_song));
        title.setText(song.title);
        totalSong.setText(song.artistName);
        txt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the fragment is detached, OK does nothing and the dialog stays open.
                if (getContext() != null) {
                    // The audio file is where MainActivity downloads it, external
                    // files/<user id>/Song/[Music.example]<title>.mp3; the thumbnail is
                    // files/<user id>/Song/<song id>.png.
                    String filename = NhacApplication.getAccount().id + "/Song/[Music.example]" + song.title + ".mp3";
                    // The audio path is under the external files dir, and the thumbnail is under
                    // the internal files dir. Both use the logged-in account id, which the delete
                    // entry requires before opening this dialog.
                    String filePath = ((MainActivity) getContext()).getExternalFilesDir(null) + "/" + filename;
                    String filenameImg = NhacApplication.getAccount().id + "/Song/" + song.id + ".png";
                    String filePathImg = ((MainActivity) getContext()).getFilesDir() + "/" + filenameImg;
                    File file = new File(filePath);
                    File fileImg = new File(filePathImg);
                    File songDir = new File(((MainActivity) getContext()).getExternalFilesDir(null),
                            NhacApplication.getAccount().id + "/Song");
                    // The title comes from song data and could hold path parts such as "../". The
                    // audio file must resolve inside the user's Song folder, or nothing is deleted.
                    boolean inSongDir = isInsideDir(songDir, file);
                    // The thumbnail is removed whenever the path check passes, even if the audio
                    // delete below then fails.
                    if (inSongDir) {
                        fileImg.delete();
                    }
                    // Success needs both the folder check and file.delete() returning true; only
                    // then is the downloaded row removed from the database and the two broadcasts
                    // sent.
                    if (inSongDir && Boolean.valueOf(file.delete())) {
                        NhacApplication.getOfflineDatabase().deleteDownloadedSong(song);
                        ((MainActivity) getContext()).showToast(String.format(getContext().getResources().getString(R.string.deleted_song), song.title));
                        ((MainActivity) getContext()).sendBroadcast(new Intent("media_deleted"));
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_playlist_offline_change"));
                        dismissPopup();
                    } else {
                        ((MainActivity) getContext()).showToast(String.format(getContext().getResources().getString(R.string.error_delete_song), song.title));
                        // A path outside the Song folder and a failed delete both end here, with
                        // an error toast and the popup closed.
                        dismissPopup();
                    }
                    // The dialog closes in both outcomes.
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * stops a sibling such as "Song2" matching the prefix "Song". For example,
     * <root>/5/Song/../a.mp3 becomes <root>/5/a.mp3, which does not start with "<root>/5/Song/",
     * so the result is false. An IOException also gives false, so nothing is deleted.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_popup_song_header;
    }

    @Override
    protected void initHeader() {
        // Re-reads the song so the header does not depend on createAdapter having run.
        song = (Song) getArguments().getSerializable("song_data");
        subtitleView = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        thumbView = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });

        // Offline songs first try the locally stored thumbnail for the last login id. Without a
        // stored id, or when that file is missing, they fall back to the artist image through
        // Universal Image Loader with the default avatar. Online songs go through the project's
        // ImageLoader.
        if (song.isOffline) {
            if(!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
                // The stored login id must be numeric text, or Integer.valueOf throws
                // NumberFormatException.
                int id = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                // Downloaded songs keep their thumbnail under <user id>/Song/<song id>.png
                String path = getContext().getFilesDir() + "/" + id + "/Song/" + song.id + ".png";
                File file = new File(path);
                if (file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    thumbView.setImageBitmap(myBitmap);
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), thumbView,
                            BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
                }
            }else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), thumbView,
                        BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
            }
        } else {
            ImageLoader.load(this,song.getArtistImageUrl(), R.drawable.avatar_default,thumbView);
        }

        // Title and artist are set for every song, offline or not.
        titleView.setText(song.title);
        subtitleView.setText(song.artistName);
    }
}
