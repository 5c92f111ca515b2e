// Stands in for the interface Realm generates for RealmPlaylistSong: its field accessors.
package io.realm;

public interface RealmPlaylistSongRealmProxyInterface {
    int realmGet$idAccount();
    int realmGet$idPlaylist();
    int realmGet$idSong();
    long realmGet$index();
    void realmSet$idAccount(int idAccount);
    void realmSet$idPlaylist(int idPlaylist);
    void realmSet$idSong(int idSong);
    void realmSet$index(long index);
}
