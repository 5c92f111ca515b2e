/*
 * Lets the songs in a RecyclerView be reordered by vertical drag, with swiping turned off. Each
 * accepted move reorders the LoadMoreAdapter. When the callback is built with a context and an
 * album, it also swaps the two songs' stored index values in Realm and then swaps them in memory.
 */
package vn.com.mimenix.nhac.vn.account.online;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import io.realm.Realm;

import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class SongDragCallback extends ItemTouchHelper.SimpleCallback {
    private LoadMoreAdapter adapter;
    private Album album;
    private Context context;

    public SongDragCallback(LoadMoreAdapter adapter) {
        // Drags are allowed up and down; the 0 turns all swipe directions off.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.adapter = adapter;
    }

    public SongDragCallback(LoadMoreAdapter adapter, Context context, Album album) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.adapter = adapter;
        this.context = context;
        this.album = album;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        try {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // NO_POSITION is reported for holders being removed or not yet bound, and such moves
            // are refused.
            if (fromPosition != RecyclerView.NO_POSITION && toPosition != RecyclerView.NO_POSITION) {
                adapter.moveItem(fromPosition, toPosition);
                if (context != null) {
                    swapSongsAt(fromPosition, toPosition);
                }
                // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking
                // the dragged view at its new place.
                return true;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        // Reached for NO_POSITION or after an out-of-range IndexOutOfBoundsException is swallowed
        // above, and reports the move as refused.
        return false;
    }

    private void swapSongsAt(int fromPosition, int toPosition) {
        // Runs after moveItem, so these are the items now sitting at the two positions.
        Song fromSong = (Song) adapter.getItems().get(fromPosition);
        Song toSong = (Song) adapter.getItems().get(toPosition);
        swapSongIndexes(fromSong, toSong);
    }

    /**
     * Each song's stored row takes the other song's in-memory index, in two separate
     * Realm.Transaction blocks. Rows are matched by playlist id and song id, and a missing row is
     * skipped. The Song objects swap their indexes too, so a later move reads the stored order.
     */
    public void swapSongIndexes(final Song fromSong, final Song toSong) {
        // The default Realm configuration is reset on every call before an instance is opened.
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Runs before the in-memory swap, so toSong.index still holds its old
                        // value. With indexes 3 and 7, fromSong's row gets 7 and toSong's row gets
                        // 3.
                        RealmPlaylistSong realmPlaylistSong = (RealmPlaylistSong) realm.where(RealmPlaylistSong.class).equalTo("idPlaylist", album.id).equalTo("idSong", fromSong.id).findFirst();
                        if (realmPlaylistSong != null) {
                            realmPlaylistSong.setIndex(toSong.index);
                        }
                    }
                });
        realm.executeTransaction(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmPlaylistSong realmPlaylistSong = (RealmPlaylistSong) realm.where(RealmPlaylistSong.class).equalTo("idPlaylist", album.id).equalTo("idSong", toSong.id).findFirst();
                        if (realmPlaylistSong != null) {
                            realmPlaylistSong.setIndex(fromSong.index);
                        }
                    }
                });
        realm.close();
        // Swapped only after both writes, because the second transaction reads fromSong's old
        // index.
        long fromIndex = fromSong.index;
        fromSong.index = toSong.index;
        toSong.index = fromIndex;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder sourcesong, int dir) {
        // Swiping is not enabled for this list
    }
}
