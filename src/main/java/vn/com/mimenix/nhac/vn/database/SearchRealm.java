/*
 * Keeps one search keyword for an account as a Realm model with a long id. Getters and setters
 * route through realmGet$ and realmSet$, which here touch only the fields.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.SearchRealmRealmProxyInterface;

public class SearchRealm extends RealmObject implements SearchRealmRealmProxyInterface{

    /**
     * Nothing here initializes these fields, so a new object has id and idAccount 0 and keyWord
     * null. Two entries created without setId therefore both carry id 0.
     */
    public long id;
    public int idAccount;
    public String keyWord;

    public int getIdAccount() {
        return realmGet$idAccount();
    }

    public void setIdAccount(int idAccount) {
        realmSet$idAccount(idAccount);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getKeyWord() {
        return realmGet$keyWord();
    }

    public void setKeyWord(String keyWord) {
        realmSet$keyWord(keyWord);
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$idAccount() {
        return idAccount;
    }

    @Override
    public String realmGet$keyWord() {
        return keyWord;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$idAccount(int idAccount) {
        this.idAccount = idAccount;
    }

    @Override
    public void realmSet$keyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
