// Stands in for the interface Realm generates for SearchRealm: its field accessors.
package io.realm;

public interface SearchRealmRealmProxyInterface {
    long realmGet$id();
    int realmGet$idAccount();
    String realmGet$keyWord();
    void realmSet$id(long id);
    void realmSet$idAccount(int idAccount);
    void realmSet$keyWord(String keyWord);
}
