// Stands in for the interface Realm generates for SongRealm: its field accessors.
package io.realm;

public interface SongRealmRealmProxyInterface {
    String realmGet$artistName();
    String realmGet$cached_file_path();
    int realmGet$id();
    int realmGet$idAccount();
    int realmGet$idAlbum();
    long realmGet$idDownloadManeger();
    int realmGet$idProfileDownload();
    boolean realmGet$isDownloading();
    String realmGet$titleSong();
    String realmGet$type();
    String realmGet$uri();
    void realmSet$artistName(String value);
    void realmSet$cached_file_path(String value);
    void realmSet$id(int value);
    void realmSet$idAccount(int value);
    void realmSet$idAlbum(int value);
    void realmSet$idDownloadManeger(long value);
    void realmSet$idProfileDownload(int value);
    void realmSet$isDownloading(boolean value);
    void realmSet$titleSong(String value);
    void realmSet$type(String value);
    void realmSet$uri(String value);
}
