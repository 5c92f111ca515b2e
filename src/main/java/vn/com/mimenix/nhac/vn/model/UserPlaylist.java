/*
 * Playlist variant whose createDetailFragment hook returns a UserPlaylistFragment; it adds no
 * fields of its own.
 */
package vn.com.mimenix.nhac.vn.model;

import android.support.v4.app.Fragment;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.album.UserPlaylistFragment;

public class UserPlaylist extends Playlist implements Serializable {
    @Override
    protected Fragment createDetailFragment() {
        return new UserPlaylistFragment();
    }
}
