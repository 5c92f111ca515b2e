// Stands in for the interface Realm generates for AlbumRealm: its field accessors.
package io.realm;

public interface AlbumRealmRealmProxyInterface {
    String realmGet$albumTitle();
    int realmGet$artistId();
    String realmGet$artistName();
    int realmGet$id();
    int realmGet$idAccount();
    void realmSet$albumTitle(String value);
    void realmSet$artistId(int value);
    void realmSet$artistName(String value);
    void realmSet$id(int value);
    void realmSet$idAccount(int value);
}
