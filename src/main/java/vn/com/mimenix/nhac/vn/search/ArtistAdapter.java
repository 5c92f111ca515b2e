/*
 * Binds a list of artists to search-suggestion rows, each with a circular avatar and a title.
 * Tapping a row opens that artist's detail in the hosting MainActivity and logs an analytics
 * event. The adapter keeps the list by reference, so the item count follows the caller's list, and
 * any change to that list needs a notify call from the caller.
 */
package vn.com.mimenix.nhac.vn.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class ArtistAdapter extends RecyclerView.Adapter {
    public static final String TAG = ArtistAdapter.class.getName();
    private Context context;
    private ArrayList<Artist> artists;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ArtistHolder instances.
        bindHolder((ArtistHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * The context must be a MainActivity, because row clicks cast it to one.
     */
    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.context = context;
        this.artists = artists;
        this.inflater = LayoutInflater.from(context);
    }

    public ArtistAdapter.ArtistHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_artist_search, parent, false);
        return new ArtistHolder(view);
    }

    public void bindHolder(ArtistAdapter.ArtistHolder holder, int position) {
        Artist artist = this.artists.get(position);
        this.bindArtist(holder, artist);
    }

    @Override
    public int getItemCount() {
        return this.artists.size();
    }

    private void bindArtist(ArtistAdapter.ArtistHolder holder, final Artist artist) {
        ImageLoader.load(context, artist.imageUrl, R.drawable.avatar_default, holder.avatar);
        holder.title.setText(artist.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics label for an artist titled "Son" with id 42 reads "15 -
                // SuggestArtist - Son - 42".
                artist.showDetailNew((MainActivity) context);
                AnalyticsTracker.getInstance(context).logEvent(context.getString(R.string.search_category),
                        context.getString(R.string.search_action_thumbnail_article_click),
                        "15 - SuggestArtist" + " - " + artist.title + " - " + artist.id);
                Log.d(TAG, "label=>SuggestArtist" + " - " + artist.title + " - " + artist.id);
            }
        });
    }

    /**
     * Looks up the avatar and title views once at inflation, so binding does not search the layout
     * again.
     */
    public class ArtistHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView title;

        public ArtistHolder(View itemView) {
            super(itemView);
            this.avatar = (CircleImageView) itemView.findViewById(R.id.iv_singer);
            this.title = (TextView) itemView.findViewById(R.id.title_singer);
            // Lets the whole row respond to the click listener that bindArtist sets.
            itemView.setClickable(true);
        }
    }
}
