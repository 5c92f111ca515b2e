/*
 * Shows home-screen albums in a RecyclerView: the adapter inflates one row layout per album and
 * hands the album at each position to its holder, which fills in the cover, title and artist and
 * wires up two taps. Tapping the row opens the album's detail through the hosting activity.
 * Tapping the play button fetches the album's song list from the server and starts playback. The
 * Context passed in must be a MainActivity, since both taps and the network callback cast it.
 */
package vn.com.mimenix.nhac.vn.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

/**
 * Adapter for the albums on the home screen
 */

public class AlbumAdapter extends RecyclerView.Adapter{
    public static final String TAG = AlbumViewHolder.class.getName();
    private Context context;
    /**
     * Held by reference, not copied, and read live by getItemCount and binding, so changes to the
     * list only show after a notify call.
     */
    private ArrayList<Album> albums;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbumViewHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    public AlbumAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
        inflater = LayoutInflater.from(context);
    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_album_home, parent, false);
        return new AlbumViewHolder(itemView);
    }

    public void bindAlbumViewHolder(AlbumViewHolder holder, int position) {
        // The album is stored on the holder before bind(), because bind() and both click listeners
        // read holder.album instead of taking it as an argument; the listeners therefore act on
        // whichever album the recycled holder was last bound to.
        holder.album = albums.get(position);
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }


    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private AutoResizeImageView thumbView;
        private ImageView playButton;
        private TextView songView, artistView;
        private Album album;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbView = (AutoResizeImageView) itemView.findViewById(R.id.item_album_thumb);
            songView = (TextView) itemView.findViewById(R.id.item_album_song);
            artistView = (TextView) itemView.findViewById(R.id.item_album_artist);
            playButton = (ImageView) itemView.findViewById(R.id.img_play_album);
        }

        private void bind() {
            // If the layout has no thumbnail view, binding stops here and the row keeps whatever
            // text and listeners it had before.
            if (thumbView == null) return;
            // A null or empty artist name hides the artist line completely instead of leaving a
            // blank gap, and a later bind with a name makes it visible again.
            if (TextUtils.isEmpty(album.artistName))
                artistView.setVisibility(View.GONE);
            else {
                artistView.setVisibility(View.VISIBLE);
                artistView.setText(album.artistName);
            }
            if (playButton != null) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAlbumSongs();
                    }
                });
            }
            ImageLoader.load(context, album.coverUrl, R.drawable.ic_playlist_default, thumbView);
            songView.setText(album.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    album.showDetailNew((MainActivity) context);
                }
            });
        }


        /**
         * Load song items and play it
         */
        private void playAlbumSongs() {
            // Only albums not marked offline start a server request; for offline albums this tap
            // does nothing.
            if (!album.isOffline) {

                //Server request return list song
                ApiRequest<Song> api = new ApiRequest<Song>("album/songList", Song.class, context, (MainActivity) context);
                api.listCallback = new ListCallback<Song>() {
                    @Override
                    public void onListResponse(boolean isSuccess, String message, ArrayList<Song> listObject, ApiError error) {
                        ((MainActivity) context).hideLoading();
                        // Playback starts at index 0 and the player screen opens only when the
                        // list is non-empty; a failure, null or empty result shows the server
                        // message as a toast instead.
                        if (isSuccess && listObject != null && listObject.size() > 0) {
                            SongPlayerManager.play(listObject, 0, (MainActivity) context);
                            ((MainActivity) context).showFragment(new PlayerFragment(), null);
                        } else {
                            ((MainActivity) context).showToast(message);
                        }
                    }
                };
                // The album id, converted to a string, is the only request parameter.
                api.setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(album.id))));
                api.executeList();
            }
        }
    }
}
