// Stands in for the interface Realm generates for PlaylistRealm: its field accessors.
package io.realm;

public interface PlaylistRealmRealmProxyInterface {
    String realmGet$activeMessage();
    int realmGet$artistId();
    String realmGet$artistName();
    String realmGet$coverUrl();
    boolean realmGet$favourite();
    int realmGet$genreId();
    String realmGet$genreName();
    long realmGet$id();
    int realmGet$idAccount();
    String realmGet$imgPlaylist();
    boolean realmGet$isInDevice();
    boolean realmGet$isOffline();
    int realmGet$lasIndexPage();
    String realmGet$playlistTitle();
    String realmGet$shareMessage();
    int realmGet$songCount();
    String realmGet$type();
    String realmGet$typePlay();
    void realmSet$activeMessage(String activeMessage);
    void realmSet$artistId(int artistId);
    void realmSet$artistName(String artistName);
    void realmSet$coverUrl(String coverUrl);
    void realmSet$favourite(boolean favourite);
    void realmSet$genreId(int genreId);
    void realmSet$genreName(String genreName);
    void realmSet$id(long id);
    void realmSet$idAccount(int idAccount);
    void realmSet$imgPlaylist(String imgPlaylist);
    void realmSet$isInDevice(boolean isInDevice);
    void realmSet$isOffline(boolean isOffline);
    void realmSet$lasIndexPage(int lasIndexPage);
    void realmSet$playlistTitle(String playlistTitle);
    void realmSet$shareMessage(String shareMessage);
    void realmSet$songCount(int songCount);
    void realmSet$type(String type);
    void realmSet$typePlay(String typePlay);
}
