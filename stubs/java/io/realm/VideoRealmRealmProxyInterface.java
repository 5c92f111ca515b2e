// Stands in for the interface Realm generates for VideoRealm: its field accessors.
package io.realm;

public interface VideoRealmRealmProxyInterface {
    String realmGet$artistName();
    String realmGet$cached_file_path();
    long realmGet$duration();
    int realmGet$id();
    int realmGet$idAccount();
    long realmGet$idDownloadManeger();
    boolean realmGet$isDownloading();
    String realmGet$thumbImage();
    String realmGet$titleVideo();
    String realmGet$type();
    String realmGet$uri();
    void realmSet$artistName(String value);
    void realmSet$cached_file_path(String value);
    void realmSet$duration(long value);
    void realmSet$id(int value);
    void realmSet$idAccount(int value);
    void realmSet$idDownloadManeger(long value);
    void realmSet$isDownloading(boolean value);
    void realmSet$thumbImage(String value);
    void realmSet$titleVideo(String value);
    void realmSet$type(String value);
    void realmSet$uri(String value);
}
