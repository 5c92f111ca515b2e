/*
 * Keeps a short album record as a Realm model: id, account id, title and artist, a subset of what
 * AlbumInfoRealm stores. The public accessors delegate to the realmGet$/realmSet$ pair, which here
 * only read and write the fields. Callers should therefore use the accessors rather than the
 * public fields, so that any subclass overriding the pair sees each access.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.AlbumRealmRealmProxyInterface;

public class AlbumRealm extends RealmObject implements AlbumRealmRealmProxyInterface {
    public int id;
    public int idAccount;
    public String albumTitle;
    public int artistId;
    public String artistName;

    /**
     * Realm needs this public no-argument constructor; ids start at 0 and strings at null.
     */
    public AlbumRealm() {
    }

    public int getArtistId() {
        return realmGet$artistId();
    }

    public void setArtistId(int artistId) {
        realmSet$artistId(artistId);
    }

    public String getArtistName() {
        return realmGet$artistName();
    }

    public void setArtistName(String artistName) {
        realmSet$artistName(artistName);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getAlbumTitle() {
        return realmGet$albumTitle();
    }

    public void setAlbumTitle(String albumTitle) {
        realmSet$albumTitle(albumTitle);
    }

    /**
     * idAccount is an int, matching AlbumInfoRealm but not AccountRealm's String id.
     */
    public int getIdAccount() {
        return realmGet$idAccount();
    }

    public void setIdAccount(int idAccount) {
        realmSet$idAccount(idAccount);
    }

    /**
     * The proxy accessors store and return values unchanged, with no null check on albumTitle or
     * artistName and no range check on the ids.
     */
    @Override
    public String realmGet$albumTitle() {
        return albumTitle;
    }

    @Override
    public int realmGet$artistId() {
        return artistId;
    }

    @Override
    public String realmGet$artistName() {
        return artistName;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$idAccount() {
        return idAccount;
    }

    @Override
    public void realmSet$albumTitle(String value) {
        this.albumTitle = value;
    }

    @Override
    public void realmSet$artistId(int value) {
        this.artistId = value;
    }

    @Override
    public void realmSet$artistName(String value) {
        this.artistName = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$idAccount(int value) {
        this.idAccount = value;
    }
}
