// Stands in for the interface Realm generates for AccountRealm: its field accessors.
package io.realm;

public interface AccountRealmRealmProxyInterface {
    String realmGet$idAccount();
    long realmGet$lastLogin();
    void realmSet$idAccount(String value);
    void realmSet$lastLogin(long value);
}
