/*
 * Shows one Song as a full-width list row with its title, artist, a divider to the next song and
 * an animated beat marker when the player is on this song. Each bind stores the song in a field,
 * which the click listeners and the broadcast-driven refresh then read. Tapping the row plays the
 * song through AppUtils, unless it carries an activeMessage, which is shown in a dialog instead.
 * The delete button checks player and login state, asks for confirmation, then either removes a
 * downloaded song from the offline database or calls the playlist/deletesong endpoint and drops
 * the row on success. While attached, the holder listens for player broadcasts and redraws the
 * beat marker on each one.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.MusicBeatView;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class SongItemViewHolder extends BaseViewHolder<Song> {
    protected TextView titleView;

    protected ImageView popupButton, deleteButton;
    protected TextView artistView;
    protected View dividerView;
    private MusicBeatView beatView;
    /**
     * Captured once in the constructor so a recycled holder can undo the dimmed colour set for an
     * unavailable song.
     */
    private ColorStateList defaultTitleColors;

    /**
     * Registered in onAttached and unregistered in onDetached; each matching broadcast re-checks
     * the beat marker against whatever song is bound at that moment.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayingState();
        }
    };

    /**
     * Rows always span every column; the constructor also sets this directly when the layout
     * params already belong to a staggered grid.
     */
    @Override
    protected boolean isFullSpan() {
        return true;
    }

    public SongItemViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.listened_song);
        // Read before any bind changes the colour, so it holds the layout's own colour list.
        this.defaultTitleColors = titleView.getTextColors();
        this.popupButton = (ImageView) itemView.findViewById(R.id.listened_popup);
        this.deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
        this.artistView = (TextView) itemView.findViewById(R.id.listened_artist);
        this.dividerView = itemView.findViewById(R.id.line_divider);
        this.beatView = (MusicBeatView) itemView.findViewById(R.id.mark_song_play);

        itemView.setClickable(true);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // instanceof is false for null params too, so a view without staggered-grid params is left
        // unchanged here.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) params;
            p.setFullSpan(true);
        }
    }

    /**
     * Null until the first bind; updatePlayingState returns early while it is null.
     */
    private Song song;

    @Override
    public void bind(final Song song) {
        this.song = song;
        titleView.setText(song.title);
        // Songs with an activeMessage cannot be played, so the title is dimmed. Other songs get
        // the title's original colours back.
        if (!TextUtils.isEmpty(song.activeMessage)) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.sub_title_item));
        } else {
            titleView.setTextColor(defaultTitleColors);
        }
        artistView.setText(song.artistName);

        final LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) getAdapter();

        //handle visibility divider
        try {
            // Example: row 3 gets a visible divider if item 4 is a Song, or if item 4 is absent
            // but more pages are expected. It gets none if item 4 is some other kind of item or
            // the list has ended. At position -1 the divider keeps its previous state.
            int position = getAdapterPosition();
            if (position != -1) {
                if (loadMoreAdapter.getItem(position + 1) != null || loadMoreAdapter.isHasMore()) {
                    if (loadMoreAdapter.getItem(position + 1) != null) {
                        if (loadMoreAdapter.getItem(position + 1) instanceof Song) {
                            dividerView.setVisibility(View.VISIBLE);
                        } else {
                            dividerView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dividerView.setVisibility(View.INVISIBLE);
                }
            }

        }
        catch (Exception ex){
            // Any exception from the adapter lookups leaves the divider unchanged and only logs
            // the error and shows a toast.
            ex.printStackTrace();
            ((MainActivity)getContext()).showToast("IndexOutOfBoundsException");
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song the player is currently playing cannot be deleted. When nothing is
                // playing, the id check is skipped, so a paused current song can be deleted. Every
                // delete path requires a logged-in user.
                if (SongPlayerManager.isPlaying()) {
                    if (SongItemViewHolder.this.song.id == SongPlayerManager.getCurrentSong().id) {
                        ((MainActivity) getContext()).showToast(R.string.error_song_playing);
                        return;
                    } else if (NhacApplication.isLoggedIn()) {
                        showDeleteDialog(song, loadMoreAdapter);
                    } else {
                        ((MainActivity) getContext()).showToast(R.string.msg_need_login);
                    }
                } else {
                    if (NhacApplication.isLoggedIn()) {
                        showDeleteDialog(song, loadMoreAdapter);
                    } else {
                        ((MainActivity) getContext()).showToast(R.string.msg_need_login);
                    }
                }
            }
        });

        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check availability of this song
                if (TextUtils.isEmpty(song.activeMessage)) {
                    // The adapter position is read at click time, not at bind time, so rows moved
                    // by later inserts or removals still play the right item.
                    AppUtils.playSongAt(getAdapterPosition(), loadMoreAdapter, (Activity) getContext());
                } else {
                    // Unavailable song: its message is shown with only a close button and playback
                    // is not started.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(song.activeMessage);
                    builder.setNegativeButton(R.string.close, null);
                    builder.create().show();
                    return;
                }
            }
        });
        // Needed on every bind because a recycled holder may still show the beat state of the song
        // it held before.
        updatePlayingState();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Every registration here is paired with the unregister in onDetached on the same
        // MainActivity context.
        IntentFilter ift = new IntentFilter();
        ift.addAction(PlayerService.ACTION_PLAYING);
        ift.addAction(PlayerService.ACTION_PAUSE);
        ift.addAction(PlayerService.ACTION_PLAYING);
        ift.addAction(PlayerService.ACTION_STOP);
        ift.addAction(PlayerService.ACTION_SONG_CHANGED);
        ((MainActivity) getContext()).registerReceiver(playerReceiver, ift);
    }

    @Override
    public void onDetached() {
        // Android's unregisterReceiver throws if the receiver is not registered, for example on a
        // detach without an earlier attach; the exception is only logged.
        try {
            ((MainActivity) getContext()).unregisterReceiver(playerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetached();
    }

    /**
     * Marker rules: hidden for unavailable songs and for any song other than the player's current
     * one. For the current song it is shown and animates only while playing. Example: current id 7
     * and bound id 7, paused, gives a visible, stopped marker.
     */
    private void updatePlayingState() {
        if (song == null || beatView == null) return;
        if (!TextUtils.isEmpty(song.activeMessage)) {
            beatView.setVisibility(View.INVISIBLE);
            return;
        }
        Song current = SongPlayerManager.getCurrentSong();
        if (current == null || current.id != song.id) {
            beatView.setVisibility(View.INVISIBLE);
        } else {
            beatView.setVisibility(View.VISIBLE);
            if (SongPlayerManager.isPlaying()) {
                beatView.startBeat();
            } else {
                beatView.stopBeat();
            }
        }
    }

    /**
     * The dialog is not cancelable, so only its OK or Cancel buttons close it.
     */
    private void showDeleteDialog(final Song song, final LoadMoreAdapter loadMoreAdapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder((MainActivity) getContext());
        LayoutInflater adbInflater = (LayoutInflater) ((MainActivity) getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = adbInflater.inflate(R.layout.dialog_confirm_delete, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView btnOk = (TextView) dialogLayout.findViewById(R.id.txt_ok);
        TextView btnCancel = (TextView) dialogLayout.findViewById(R.id.cancel);
        TextView txtTitle = (TextView) dialogLayout.findViewById(R.id.title_playlist);
        TextView txtTotal = (TextView) dialogLayout.findViewById(R.id.txt_total_song);
        TextView txtQuestion = (TextView) dialogLayout.findViewById(R.id.txt_question);

        txtQuestion.setText(getContext().getResources().getString(R.string.confirm_delete_song));
        txtTitle.setText(song.title);
        txtTotal.setText(song.artistName);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Songs that are offline and not in the device store go through the offline
                // database. All others are deleted from the server playlist they were loaded from.
                if (song.isOffline && !song.isInDevice) {
                    deleteSong();
                } else {
                    deleteSongFromPlaylist(song, loadMoreAdapter);
                }
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Works on the bound song field, not on a parameter. It only deletes the database record,
     * shows a toast and sends a global "media_deleted" and a local
     * "action_playlist_offline_change" broadcast; the adapter is not touched here.
     */
    private void deleteSong() {
        NhacApplication.getOfflineDatabase().deleteDownloadedSong(song);
        ((MainActivity) getContext()).showToast(String.format(getContext().getResources().getString(R.string.deleted_song), song.title));
        ((MainActivity) getContext()).sendBroadcast(new Intent("media_deleted"));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(
                "action_playlist_offline_change"));
    }

    /**
     * loadFromAlbumId is sent as the playlist id, so the song must have been loaded from the
     * playlist it is being removed from.
     */
    public void deleteSongFromPlaylist(final Song song, final LoadMoreAdapter loadMoreAdapter) {

        if (song == null) return;

        Map<String, String> params = new HashMap<>();
        params.put("playlist_id", String.valueOf(song.loadFromAlbumId));
        params.put("song_id", String.valueOf(song.id));

        ApiService service = RetrofitClient.createService(ApiService.class);

        service.postSessionUpdate("playlist/deletesong", params).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Skips all UI work when no context is available by the time the asynchronous
                // response arrives.
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    BaseResponse res = response.body();
                    if (res != null) {
                        // Only an error code equal to SUCCESS_CODE counts as deleted. The server
                        // message is shown either way, while non-2xx responses and empty bodies
                        // produce no feedback.
                        boolean success = res.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (success) {
                            Intent in = new Intent("media_deleted");
                            ((MainActivity) getContext()).sendBroadcast(in);
                            ((MainActivity) getContext()).showToast(res.getErrorMsg());
                            // The position is read when the response arrives; -1 means the holder
                            // is no longer bound to an item, so nothing is removed.
                            int position = getAdapterPosition();
                            if (position != -1) {
                                loadMoreAdapter.removeItem(position);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ((MainActivity) getContext()).showToast(res.getErrorMsg());
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });

    }

}
