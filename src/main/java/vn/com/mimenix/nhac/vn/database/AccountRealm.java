/*
 * Stores an account id and a last-login time as a Realm model. The public getters and setters go
 * through the realmGet$/realmSet$ pair, which in this class only read and write the two fields, so
 * a subclass that overrides that pair redirects every access.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.AccountRealmRealmProxyInterface;

public class AccountRealm extends RealmObject implements AccountRealmRealmProxyInterface {

    String idAccount;
    long lastLogin;

    public AccountRealm() {
    }

    public long getLastLogin() {
        return realmGet$lastLogin();
    }

    public void setLastLogin(long lastLogin) {
        realmSet$lastLogin(lastLogin);
    }

    public String getIdAccount() {
        return realmGet$idAccount();
    }

    public void setIdAccount(String idAccount) {
        realmSet$idAccount(idAccount);
    }

    @Override
    public String realmGet$idAccount() {
        return idAccount;
    }

    @Override
    public long realmGet$lastLogin() {
        return lastLogin;
    }

    @Override
    public void realmSet$idAccount(String value) {
        this.idAccount = value;
    }

    @Override
    public void realmSet$lastLogin(long value) {
        this.lastLogin = value;
    }
}
