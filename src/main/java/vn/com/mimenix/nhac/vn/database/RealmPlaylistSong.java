/*
 * Records one song's membership in a playlist for an account as a Realm model, holding a long
 * index plus account, playlist and song ids. Getters and setters forward to the realmGet$ and
 * realmSet$ methods, which on an unmanaged instance simply access the fields.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.RealmPlaylistSongRealmProxyInterface;

public class RealmPlaylistSong extends RealmObject implements RealmPlaylistSongRealmProxyInterface{
    /**
     * Nothing here assigns index, so a new object holds 0 until setIndex is called, and two rows
     * left unset share that value.
     */
    public long index;
    public int idAccount;
    /**
     * This playlist id is an int, whereas PlaylistRealm.id is a long, so a playlist id above
     * 2147483647 cannot be stored here.
     */
    public int idPlaylist;
    public int idSong;

    public long getIndex() {
        return realmGet$index();
    }

    public void setIndex(long index) {
        realmSet$index(index);
    }

    public int getIdAccount() {
        return realmGet$idAccount();
    }

    public void setIdAccount(int idAccount) {
        realmSet$idAccount(idAccount);
    }

    public int getIdPlaylist() {
        return realmGet$idPlaylist();
    }

    public void setIdPlaylist(int idPlaylist) {
        realmSet$idPlaylist(idPlaylist);
    }

    public int getIdSong() {
        return realmGet$idSong();
    }

    public void setIdSong(int idSong) {
        realmSet$idSong(idSong);
    }
    @Override
    public int realmGet$idAccount() {
        return idAccount;
    }

    @Override
    public int realmGet$idPlaylist() {
        return idPlaylist;
    }

    @Override
    public int realmGet$idSong() {
        return idSong;
    }

    @Override
    public long realmGet$index() {
        return index;
    }

    @Override
    public void realmSet$idAccount(int idAccount) {
        this.idAccount = idAccount;
    }

    @Override
    public void realmSet$idPlaylist(int idPlaylist) {
        this.idPlaylist = idPlaylist;
    }

    @Override
    public void realmSet$idSong(int idSong) {
        this.idSong = idSong;
    }

    @Override
    public void realmSet$index(long index) {
        this.index = index;
    }
}
