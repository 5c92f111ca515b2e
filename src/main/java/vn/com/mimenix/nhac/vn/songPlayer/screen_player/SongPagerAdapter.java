/*
 * Supplies the three pages of the player for one song. Position 0 is the lyrics page, 1 is the
 * cover page (which also gets the start-from-bottom flag), and any other position is the playing
 * list. Every page receives the same song under "song_data".
 */
package vn.com.mimenix.nhac.vn.songPlayer.screen_player;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.model.Song;

public class SongPagerAdapter extends FragmentPagerAdapter {
    private Song song;
    private long creationTime;
    private boolean startFromBottom;

    public SongPagerAdapter(FragmentManager fm, Song song, boolean startFromBottom) {
        super(fm);
        this.song = song;
        this.startFromBottom = startFromBottom;
        creationTime = System.currentTimeMillis();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags fragments by item id, so mixing in the creation time gives
        // each new adapter fresh ids and fresh fragments. With song id 10 and creation time T, the
        // ids are T+10, T+11 and T+12.
        return song.id + position + creationTime;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new LyricFragment();
                break;
            case 1:
                fragment = new SongCoverFragment();
                bundle.putBoolean("start_from_bottom_mini_player", startFromBottom);
                break;
            default:
                fragment = new SongListFragment();
        }
        bundle.putSerializable("song_data", song);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public Parcelable saveState() {
        // Returning null means no page state is saved, so nothing is restored from a previous
        // adapter.
        return null;
    }


    @Override
    public int getCount() {
        // Three pages, matching case 0, case 1 and the default branch of getItem.
        return 3;
    }
}
