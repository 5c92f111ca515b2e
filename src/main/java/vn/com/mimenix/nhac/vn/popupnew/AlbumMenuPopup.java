/*
 * Builds a blurred bottom menu of actions for the album or playlist passed under "album_data",
 * with a header showing its cover, title and song count. createAdapter reads the arguments and
 * picks the items. The follow toggle appears only when "show_edit_delete_playlist" is false. Share
 * and add-to-playlist always appear. Edit and delete appear only when that flag is true, and an
 * artist-page entry appears when artistId is positive. Delete runs through
 * showDeleteConfirmDialog, whose OK button calls deletePlaylist. On the server's success code,
 * deletePlaylist sends the local broadcast "action_playlist_change".
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.online.EditPlaylistFragment;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AlbumMenuPopup extends BaseBlurPopup {
    public ImageView closeView;
    public TextView titleView;
    public TextView subTitleView;
    public AutoResizeImageView thumbView;
    private Album album;
    /**
     * Copied from the "show_edit_delete_playlist" argument in createAdapter; true swaps the follow
     * toggle for the edit and delete items.
     */
    private boolean showEditDelete;

    @Override
    protected LoadMoreAdapter createAdapter() {
        // Both createAdapter and initHeader read album from the arguments themselves, so neither
        // depends on the other having run first.
        album = (Album) getArguments().getSerializable("album_data");
        showEditDelete = getArguments().getBoolean("show_edit_delete_playlist");
        ArrayList<RecyclerItem> items = new ArrayList<>();
        if (!showEditDelete) {
            // Label and icon follow the current favourite state: a followed album shows the
            // unfollow text with ic_like_song, otherwise the follow text with ic_dislike_song. The
            // click hands the toggle to MainActivity and closes the menu.
            items.add(new PopupMenuItem(null, (album.favourite ? getString(R.string.unfolow_song) : getString(
                    R.string.follow_song)), (album.favourite ? R.drawable.ic_like_song : R.drawable.ic_dislike_song)) {
                @Override
                public void onClick() {
                    ((MainActivity) getContext()).toggleAlbumFavourite(album);
                    dismissPopup();
                }
            });
        }

        items.add(new PopupMenuItem(null, getString(R.string.share), R.drawable.ic_popup_share) {
            @Override
            public void onClick() {
                // The share popup gets the same album under "album_data", the same key this popup
                // reads.
                Bundle arg = new Bundle();
                arg.putSerializable("album_data", album);
                ((MainActivity) getContext()).pushFragment(new SongSharePopup(), arg);
                dismissPopup();
            }
        });
        items.add(new PopupMenuItem(null, getString(R.string.add_playlist), R.drawable.ic_popup_add) {
            @Override
            public void onClick() {
                // Delegates to the album itself, passing the hosting MainActivity, then closes the
                // menu.
                album.showPopupAddToPlaylist(((MainActivity) getActivity()));
                dismissPopup();
            }
        });

        if (showEditDelete) {
            items.add(new PopupMenuItem(null, getString(R.string.edit_playlist), R.drawable.ic_edit_playlist) {
                @Override
                public void onClick() {
                    Bundle arg = new Bundle();
                    arg.putSerializable("album_data", album);
                    ((MainActivity) getContext()).showFragment(new EditPlaylistFragment(), arg);
                    dismissPopup();
                }
            });


            items.add(new PopupMenuItem(null, getString(R.string.delete_playlist), R.drawable.ic_delete) {
                @Override
                public void onClick() {
                    // A playlist flagged isPlaylistFavourite is refused with a toast, and the menu
                    // stays open. Any other playlist goes to the confirm dialog, whose buttons
                    // close the menu.
                    if (album.isPlaylistFavourite) {
                        ((MainActivity) getContext()).showToast(R.string.check_delete_playlist);
                    } else {
                        showDeleteConfirmDialog();
                    }

                }
            });
        }

        // The artist entry needs a positive artistId; an artistId of 0 or below adds no entry.
        if (album.artistId > 0) {
            // This item's action sits in reset(). It builds an Artist carrying only the album's
            // artistId and opens its detail screen.
            items.add(new PopupBottomItem(getString(R.string.artis_page)) {
                @Override
                public void reset() {
                    if (album != null) {
                        Artist artist = new Artist();
                        artist.id = album.artistId;
                        artist.showDetailNew((MainActivity) getActivity());
                        dismissPopup();
                    }
                }
            });
        }
        // The item list is complete at creation, so margins are zeroed and the loading row is
        // turned off.
        LoadMoreAdapter adapter = new LoadMoreAdapter(getContext(), items);
        adapter.setMargins(0);
        adapter.setShowLoading(false);
        return adapter;
    }

    /**
     * Inflates dialog_confirm_delete and fills it with the playlist title and song count. It is
     * not cancelable, so only OK or Cancel can close it. Both buttons close the dialog and the
     * menu, and only OK calls deletePlaylist.
     */
    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogWord = inflater.inflate(R.layout.dialog_confirm_delete, null);
        builder.setView(dialogWord);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // The views are looked up on the inflated dialogWord, so they can be bound after show().
        dialog.show();
        TextView txt_ok = (TextView) dialogWord.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) dialogWord.findViewById(R.id.cancel);
        TextView txt_title = (TextView) dialogWord.findViewById(R.id.title_playlist);
        TextView txt_total_song = (TextView) dialogWord.findViewById(R.id.txt_total_song);

        txt_title.setText(album.title);
        // The song count goes in as a string argument to the song_count format; for example,
        // songCount 12 fills the placeholder with "12".
        txt_total_song.setText(String.format(getContext().getResources().getString(R.string.song_count), String
                .valueOf(album.songCount)));

        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before the menu is dismissed. Its callback later checks
                // getContext before touching the activity.
                deletePlaylist(album);
                dialog.dismiss();
                dismissPopup();
            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dismissPopup();
            }
        });
    }

    @Override
    protected int autoLoginVegaId() {
        // Supplies the header layout resource, the same one used to show cover, title and subtitle
        // in initHeader.
        return R.layout.item_popup_song_header;
    }

    @Override
    protected void initHeader() {
        // Binds the header views and wires the close button. It loads the cover with
        // avatar_default as the placeholder.
        album = (Album) getArguments().getSerializable("album_data");
        subTitleView = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        thumbView = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeView = (ImageView) rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        ImageLoader.load(this, album.coverUrl, R.drawable.avatar_default, thumbView);
        titleView.setText(album.title);
        // The subtitle is the raw song count followed by a fixed word.
        subTitleView.setText(album.songCount + " bài");
    }


    /**
     * A null album does nothing. Otherwise it posts the album id as the "id" parameter to
     * "playlist/deletePlaylist" through ApiService's postPasswordChange. It shows a loading dialog
     * before enqueueing, and both callbacks hide it.
     */
    public void deletePlaylist(final Album album){
        if (album != null){
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(album.id));
            retrofit2.Call<BaseResponse> call = RetrofitClient.createService(ApiService.class).postPasswordChange("playlist/deletePlaylist", params);
            ((MainActivity)getContext()).showLoading(getContext().getResources().getString(R.string.doing_something), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the loading dialog only dismisses it; the enqueued call keeps
                    // running.
                    dialogInterface.dismiss();
                }
            });
            call.enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                    // The context is checked because the popup may already be detached when the
                    // response arrives. A non-2xx response or empty body only hides the loading
                    // dialog.
                    if (((MainActivity) getContext()) != null){
                        ((MainActivity) getContext()).hideLoading();
                        if (response.isSuccessful()) {
                            final BaseResponse baseResponse = response.body();
                            if (baseResponse != null) {
                                // Success means errorCode equals ApiConstants.SUCCESS_CODE. Both
                                // outcomes toast the server's message, but only success sends the
                                // broadcast.
                                final boolean success = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                                if (success) {
                                    ((ActivitiBase) getContext()).showToast(baseResponse.getErrorMsg());
                                    // Sent through LocalBroadcastManager, so only receivers
                                    // registered in this process for "action_playlist_change" get
                                    // it.
                                    Intent intent = new Intent("action_playlist_change");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                } else {
                                    ((ActivitiBase) getContext()).showToast(baseResponse.getErrorMsg());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                    // A network failure hides the loading dialog and shows the generic
                    // connect_server_error toast, if the popup is still attached.
                    if (getContext() != null) {
                        ((ActivitiBase) getContext()).hideLoading();
                        ((ActivitiBase) getContext()).showToast(getString(R.string.connect_server_error));
                    }
                }
            });
        }

    }
}
