/*
 * Binds an Album or playlist to a horizontal list row with a thumbnail, title, optional artist,
 * song count, divider and an action button chosen by the album's view type. bind first lets
 * BaseAlbumViewHolder fill the thumbnail, title and tap-to-open behaviour. It then sets visibility
 * from the view type and from the adapter's next item. An offline playlist that is not on the
 * device counts its songs in the local Realm store, keyed by the stored login id. In save view
 * types the button sends a favourite or unfavourite request, and a successful reply flips the
 * album's flag, broadcasts "album_change" and removes the row from the LoadMoreAdapter.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmResults;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.online.PersonalPlaylistFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class AlbumViewHolder2 extends BaseAlbumViewHolder {
    public static final String TAG = AlbumViewHolder2.class.getName();
    protected ImageView popupButton;
    private View saveMark;
    protected TextView songCountView;
    private View divider;

    /**
     * These ids differ from the base class's, so the assignments replace the fields the super
     * constructor set. The row then spans all columns of a staggered grid, or loses its top and
     * bottom margins under any other RecyclerView layout.
     */
    public AlbumViewHolder2(final View view) {
        super(view);
        popupButton = (ImageView) view.findViewById(R.id.listened_popup);
        thumbView = (AutoResizeImageView) view.findViewById(R.id.item_char_thumb);
        titleView = (TextView) view.findViewById(R.id.item_title);
        artistView = (TextView) view.findViewById(R.id.item_sub_title);
        divider = view.findViewById(R.id.line_divider);
        saveMark = view.findViewById(R.id.mark_album_save);
        songCountView = (TextView) view.findViewById(R.id.tv_song_count);

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            sglp.setFullSpan(true);
        } else {
            lp.setMargins(lp.leftMargin, 0, lp.rightMargin, 0);
        }
    }

    @Override
    protected boolean isFullSpan() {
        return true;
    }

    @Override
    public void bind(final Album album) {
        super.bind(album);
        // The playlist horizon view types hide the artist line even when the base bind has just
        // shown it.
        if (artistView != null) {
            if (album.getViewType() == R.string.item_playlist_horizon_no_divider_artist
                    || album.getViewType() == R.string.item_playlist_horizon) {
                artistView.setVisibility(View.GONE);
            } else {
                artistView.setVisibility(View.VISIBLE);
            }
        }
        final LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();


        // Any exception from the adapter lookup is only printed, and the divider keeps the
        // visibility the recycled row already had.
        try {
            final int index = getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                // The divider is hidden for the no-divider view types, on the last row when no
                // more pages are coming, and before a non-Album item. It shows before another
                // Album and, when there is no next item, while more pages may load.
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
        try {
            // There are three cases: an offline playlist not on the device counts its saved songs
            // in Realm, an offline one on the device shows no count, and an online album shows its
            // server songCount. The visibility set here is overridden at the end of bind.
            if (album.isOffline && !album.isInDevice) {
                songCountView.setText(String.format(getContext().getString(R.string.playlist_song_count), countPlaylistSongs(album.id)));
                songCountView.setVisibility(View.VISIBLE);
            } else if (album.isOffline && album.isInDevice) {
                songCountView.setText("");
                songCountView.setVisibility(View.INVISIBLE);
            } else {
                songCountView.setText(String.format(getContext().getString(R.string.song_count), String.valueOf(album.songCount)));
                songCountView.setVisibility(View.VISIBLE);
            }
        }catch (NullPointerException exception){
            exception.printStackTrace();
        }

        // The button's role follows the view type: hidden for the option type, a delete icon that
        // toggles the favourite for both save types, removed along with the save mark for the
        // no-setting type, and an option menu for every other type.
        if (album.getViewType() == R.string.item_playlist_option) {
            popupButton.setVisibility(View.INVISIBLE);
        } else if (album.getViewType() == R.string.item_playlist_horizon_save || album.getViewType() == R.string.item_album_normal_horizon_save) {
            saveMark.setVisibility(View.VISIBLE);
            popupButton.setImageResource(R.drawable.ic_delete);
            popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFavourite(album, adapter);
                }
            });
        } else if (album.getViewType() == R.string.item_album_normal_horizon_no_setting) {
            saveMark.setVisibility(View.GONE);
            popupButton.setVisibility(View.GONE);
        } else {
            saveMark.setVisibility(View.GONE);
            popupButton.setVisibility(View.VISIBLE);
            popupButton.setImageResource(R.drawable.ic_show_option);
            popupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionPopup(album);
                }
            });

        }
        // Whatever was chosen above, the count is shown only while MainActivity's list fragment is
        // a PersonalPlaylistFragment. getContext must be a MainActivity, or the cast throws
        // ClassCastException.
        Fragment fragment = ((MainActivity) getContext()).getListFragment();
        if (fragment != null && fragment instanceof PersonalPlaylistFragment) {
            songCountView.setVisibility(View.VISIBLE);
        } else {
            songCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the number of RealmPlaylistSong rows for this playlist and the logged-in account.
     * For example, login id "42" counts rows whose idPlaylist equals the album id and whose
     * idAccount is 42. With no context or no stored login id, it returns 0, the untouched
     * idAccount.
     */
    private int countPlaylistSongs(int idPlayList) {
        int idAccount = 0;
        if (getContext()!= null){
            // The default Realm configuration is reset on every call. The instance opened here is
            // closed in the finally block on every path, including the early return.
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getContext()));
            Realm realm = Realm.getDefaultInstance();
            try {
                if (! TextUtils.isEmpty(LoginStorage.getLastLoginId(getContext()))) {

                    try {
                        idAccount = Integer.valueOf(LoginStorage.getLastLoginId(getContext()));
                    } catch (NumberFormatException e) {
                        // an unparsable id leaves the account id at 0
                    }
                    RealmResults<RealmPlaylistSong> realmPlaylists = realm.where(RealmPlaylistSong.class).equalTo("idPlaylist",idPlayList).equalTo("idAccount",idAccount).findAll();
                    return realmPlaylists.size();
                }
            } finally {
                realm.close();
            }
        }
        return idAccount;
    }

    protected void showOptionPopup(final Album album) {
        album.showPopupOption((MainActivity) getContext());
    }

    /**
     * Needs a logged-in user; otherwise it opens MainActivity's login and sends nothing. The
     * endpoint is picked from the album's current favourite flag, and a cancellable loading dialog
     * covers the request until a response or failure arrives.
     */
    private void toggleFavourite(final Album album, final LoadMoreAdapter adapter) {
        if (album == null) {
            return;
        }
        if (!NhacApplication.isLoggedIn()) {
            ((MainActivity) getContext()).login((Bundle) null);
        } else {
            String url;
            if (album.favourite) {
                url = "playlist/unfavourite";
            } else {
                url = "playlist/favourite";
            }

            ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    ((MainActivity) getContext()).hideLoading();
                }
            });
            Map<String, String> map = new HashMap<>();
            map.put("id", String.valueOf(album.id));
            // Sends the album id as the only form field through postComment, with the chosen
            // endpoint passed as its url.
            Call<BaseResponse> call = RetrofitClient.createService(ApiService.class).postComment(url, map);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    Log.d(TAG, "changeFavoriteAlbum=>onResponse=>response.code" + response.code());
                    BaseResponse baseResponse = response.body();
                    Log.d(TAG, "changeFavoriteAlbum=>onResponse=>" + baseResponse);
                    // A reply with a non-2xx HTTP status shows no toast and only hides the loading
                    // dialog.
                    if (response.isSuccessful()) {
                        Log.d(TAG, "changeFavoriteAlbum=>response.isSuccessful()=>" + response.isSuccessful());
                        boolean success = false;
                        // The server's error code decides success: either the success code, or the
                        // code the branch below pairs with the requested direction.
                        int result = baseResponse.getErrorCode();
                        if (result == ApiConstants.SUCCESS_CODE) {
                            success = true;
                        }

                        String msg = baseResponse.getErrorMsg();
                        // These two codes count as success for favouriting and unfavouriting
                        // respectively, and they replace the server message with a local one. They
                        // also log an analytics event whose label joins an action number, an album
                        // or playlist label chosen by type, the title and the id, separated by " -
                        // ".
                        if ((!album.favourite && result == 1038) || (album.favourite && result == 1039)) {
                            String message;
                            String label;
                            if (album.favourite) {
                                msg = getContext().getString(R.string.unfollow_album_success);
                                if ("album".equals(album.type)) {
                                    label = "23" + " - " + getContext().getString(R.string.personal_label_album_unfavorite) + " - " + album.title + " - " + album.id;
                                } else {
                                    label = "23" + " - " + getContext().getString(R.string.personal_label_playlist_unfavorite) + " - " + album.title + " - " + album.id;
                                }
                                message = getContext().getString(R.string.personal_action_unfavorite_click);
                            } else {
                                msg = getContext().getString(R.string.follow_album_success);
                                if ("album".equals(album.type)) {
                                    label = "22" + " - " + getContext().getString(R.string.personal_label_album_favorite) + " - " + album.title + " - " + album.id;
                                } else {
                                    label = "22" + " - " + getContext().getString(R.string.personal_label_playlist_favorite) + " - " + album.title + " - " + album.id;
                                }
                                message = getContext().getString(R.string.personal_action_favorite_click);
                            }
                            AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.personal_category),
                                    message,
                                    label);
                            success = true;
                            Log.d(TAG, "label=>" + label);
                        }

                        if (success) {
                            ((ActivitiBase) getContext()).showToast(msg);
                            // The flag is flipped only after success, so a failed call leaves it
                            // matching the server. The album's own row is removed, wherever it
                            // is at response time.
                            album.favourite = !album.favourite;
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("album_change"));
                            adapter.removeItem(adapter.getItems().indexOf(album));
                            adapter.notifyDataSetChanged();
                        } else {
                            ((ActivitiBase) getContext()).showToast(msg);
                        }

                    }
                    ((MainActivity) getContext()).hideLoading();
                }

                // A network failure hides the loading dialog and shows a connection error instead
                // of a server message.
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    Log.d(TAG, "changeFavoriteAlbum=>onFailure=>" + t.getMessage());
                    ((MainActivity) getContext()).hideLoading();
                    ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                }
            });
        }
    }
}
