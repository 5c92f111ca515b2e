// Stands in for the interface Realm generates for RealmInt: its field accessors.
package io.realm;

public interface RealmIntRealmProxyInterface {
    int realmGet$idAlbum();
    int realmGet$idSong();
    String realmGet$lyric();
    void realmSet$idAlbum(int idAlbum);
    void realmSet$idSong(int idSong);
    void realmSet$lyric(String lyric);
}
