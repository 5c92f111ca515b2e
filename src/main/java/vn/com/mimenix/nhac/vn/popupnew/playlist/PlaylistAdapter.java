/*
 * Lists the user's playlists and adds one held item, a Song or an Album, to the playlist the user
 * taps. Each row shows the title, the cover and a song count whose source depends on the playlist.
 * Offline playlists not on the device are counted in Realm, offline ones on the device show no
 * count, and all others use the server's songCount. A tap posts to "playlist/addSong" or
 * "playlist/addalbum". The response shows the server message, broadcasts "add_album_to_playlist"
 * on success, logs song adds to analytics and tells the PlaylistActionListener. The context must
 * be a MainActivity, since loading and toasts go through it.
 */
package vn.com.mimenix.nhac.vn.popupnew.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.online.AlbumHorizontalAdapter;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class PlaylistAdapter extends RecyclerView.Adapter {

	/**
	 * The log tag takes the AlbumHorizontalAdapter class name, so logs from here appear under that
	 * tag.
	 */
	public static final String TAG = AlbumHorizontalAdapter.class.getName();
	private ArrayList<Playlist> playlists;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The Song or Album to add, set by the host before rows are tapped; its type picks the
	 * endpoint.
	 */
	private RecyclerItem item;
	/**
	 * Called after each add response without a null check, so it has to be set before any row is
	 * tapped.
	 */
	private PlaylistActionListener listener;

	public PlaylistAdapter(Context context, ArrayList<Playlist> playlists) {
		this.context = context;
		this.playlists = playlists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPlaylistViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPlaylistViewHolder((PlaylistViewHolder) holder, position);
	}

	public void setListener(PlaylistActionListener listener) {
		this.listener = listener;
	}

	public void setItem(RecyclerItem item) {
		this.item = item;
	}

	public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.item_popup_playlist_item, parent, false);
		return new PlaylistViewHolder(itemView);
	}

	public void bindPlaylistViewHolder(PlaylistViewHolder holder, final int position) {
		final Playlist playlist = playlists.get(position);
		bindPlaylist(playlist, holder);
	}

	@Override
	public int getItemCount() {
		return playlists.size();
	}

	public void bindPlaylist(final Playlist playlist, PlaylistViewHolder holder) {
		holder.titleView.setText(playlist.title);
		ImageLoader.load(context, playlist.coverUrl, R.drawable.ic_playlist_default,
				holder.thumbView);
		// Made visible first because a recycled holder may still be INVISIBLE from an earlier
		// offline-on-device row.
		holder.countView.setVisibility(View.VISIBLE);
		if (playlist.isOffline && !playlist.isInDevice) {
			holder.countView.setText(String.format(context.getString(R.string.playlist_song_count),
					countSongsInPlaylist(playlist.id)));
		} else if (playlist.isOffline && playlist.isInDevice) {
			holder.countView.setVisibility(View.INVISIBLE);
		} else {
			holder.countView.setText(String.format(context.getString(R.string.playlist_song_count),
					playlist.songCount));
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).showLoading(context.getString(R.string.loading_please), true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								((MainActivity) context).hideLoading();
							}
						});
				Call<BaseResponse> response = null;
				ApiService apiService = RetrofitClient.createService(ApiService.class);
				Map<String, String> options = new HashMap<>();
				options.put("playlist_id", String.valueOf(playlist.id));
				// A Song sends song_id to playlist/addSong, and an Album sends its id under "id"
				// to playlist/addalbum; both also carry playlist_id.
				if (item instanceof Song) {
					options.put("song_id", String.valueOf(((Song) item).id));
					response = apiService.postDownloadRecord("playlist/addSong", options);
				} else if (item instanceof Album) {

					options.put("id", String.valueOf(((Album) item).id));
					response = apiService.postDownloadRecord("playlist/addalbum", options);
				}
				response.enqueue(new Callback<BaseResponse>() {
					@Override
					public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
						Log.d(TAG, "addAlbumToPlaylist=>onResponse=>response.code" + response.code());
						if (context != null) {

							BaseResponse addPlayListRespo = response.body();
							Log.d(TAG, "addAlbumToPlaylist=>onResponse=>" + addPlayListRespo);
							if (response.isSuccessful()) {
								Log.d(TAG, "addAlbumToPlaylist=>response.isSuccessful()=>" + response.isSuccessful());

								boolean success = addPlayListRespo.getErrorCode() == ApiConstants.SUCCESS_CODE;
								String error_message = addPlayListRespo.getErrorMsg();
								((MainActivity) context).showToast(error_message);
								if (success) {
									// This broadcast goes through Context.sendBroadcast rather
									// than LocalBroadcastManager and is sent only on success.
									context.sendBroadcast(new Intent("add_album_to_playlist"));
								}
								if (item instanceof Song) {
									// Only song adds are tracked; for a song titled "Hello" with
									// id 42 the label is "24 - AddToPL - Hello - 42".
									String label = "24 - AddToPL - " + ((Song) item).title + " - " + ((Song) item).id;
									AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.personal_category),
											context.getString(R.string.personal_action_add_click), label);
									Log.d(TAG, "label=>" + label);
								}
							}
							((MainActivity) context).hideLoading();
							// The listener is notified after any response, successful or not,
							// while context is set; onFailure below does not notify it, so the
							// popup stays open on network errors.
							listener.onAddCompleted();
						}
					}

					@Override
					public void onFailure(Call<BaseResponse> call, Throwable t) {
						Log.d(TAG, "addAlbumToPlaylist=>onFailure=>" + t.getMessage());
						((MainActivity) context).hideLoading();
						((MainActivity) context).showToast(context.getString(R.string.connect_server_error));
					}
				});
			}
		});
	}

	// Counts the songs stored locally for this playlist under the last logged-in account.
	private int countSongsInPlaylist(int idPlaylist) {
		if (context != null) {
			// The default Realm configuration is replaced on each call before an instance is
			// opened, and that instance is closed again on both paths below.
			Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));
			Realm realm = Realm.getDefaultInstance();
			int curAccountInt = 0;
			// Rows are matched by playlist and account; a non-numeric last login id falls back to
			// account 0, and an empty one returns 0 without querying.
			if (!TextUtils.isEmpty(LoginStorage.getLastLoginId(context))) {
				try {
					int idInt = Integer.valueOf(LoginStorage.getLastLoginId(context));
					curAccountInt = idInt;
				} catch (NumberFormatException e) {
					curAccountInt = 0;
				}

				RealmQuery<RealmPlaylistSong> query = realm.where(RealmPlaylistSong.class).equalTo("idPlaylist", idPlaylist)
						.equalTo("idAccount", curAccountInt);

				int count = query.findAll().size();
				realm.close();
				return count;
			} else {
				realm.close();
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Holds the title, count and thumbnail views of one playlist row, looked up once when the row
	 * is inflated.
	 */
	public class PlaylistViewHolder extends RecyclerView.ViewHolder {

		private TextView titleView, countView;
		private ImageView thumbView;

		public PlaylistViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.tv_item_playlist_title);
			countView = itemView.findViewById(R.id.tv_item_playlist_count);
			thumbView = itemView.findViewById(R.id.imv_item_playlist_thumb);
		}
	}

}
