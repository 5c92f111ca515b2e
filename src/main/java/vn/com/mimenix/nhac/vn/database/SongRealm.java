/*
 * Records one downloaded song as a Realm object: its id, type, uri, title, artist, album and
 * account links, a profile id, the download-manager id, a downloading flag and the path of the
 * saved file. As in SongInfoRealm, each property pairs a field with realmGet$/realmSet$ methods
 * that read or write it directly. Public getters and setters go through that pair, so standalone
 * and Realm-managed instances share one path. No field has an initializer, so a new instance
 * starts with 0, false or null everywhere.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.SongRealmRealmProxyInterface;

/**
 * Realm derives SongRealmRealmProxyInterface from the persisted fields, so adding or renaming a
 * field means adding or renaming its realmGet$/realmSet$ pair here.
 */
public class SongRealm extends RealmObject implements SongRealmRealmProxyInterface {
    public int id;
    public String type;
    public String uri;
    public String titleSong;
    public String artistName;
    public int idAlbum;
    public int idProfileDownload;
    public int idAccount;
    /*
        id: id tai khoan tai bai hat
        idProfileDownload:  id cua tai khoan se luu o Frofile
        idDownloadManeger: id cua Download Maneger khi tai

        isDownloading: trang thai tai
     * */

    public int getIdProfileDownload() {
        return realmGet$idProfileDownload();
    }

    public void setIdProfileDownload(int idProfileDownload) {
        realmSet$idProfileDownload(idProfileDownload);
    }

    public int getIdAlbum() {
        return realmGet$idAlbum();
    }

    public void setIdAlbum(int idAlbum) {
        realmSet$idAlbum(idAlbum);
    }

    public String getArtistName() {
        return realmGet$artistName();
    }

    public void setArtistName(String artistName) {
        realmSet$artistName(artistName);
    }

    public String getCached_file_path() {
        return realmGet$cached_file_path();
    }

    public void setCached_file_path(String cached_file_path) {
        realmSet$cached_file_path(cached_file_path);
    }

    public int getIdAccount() {
        return realmGet$idAccount();
    }

    public void setIdAccount(int idAccount) {
        realmSet$idAccount(idAccount);
    }

    /**
     * These fields sit after the accessors but are persisted like those above; their place in the
     * source does not affect storage.
     */
    public long idDownloadManeger;
    public boolean isDownloading;

    public String cached_file_path;


    public long getIdDownloadManeger() {
        return realmGet$idDownloadManeger();
    }

    public void setIdDownloadManeger(long idDownloadManeger) {
        realmSet$idDownloadManeger(idDownloadManeger);
    }

    /**
     * Public name isDownloading() reads through realmGet$isDownloading; the writer is
     * setDownloading(boolean).
     */
    public boolean isDownloading() {
        return realmGet$isDownloading();
    }

    public void setDownloading(boolean downloading) {
        realmSet$isDownloading(downloading);
    }

    public String getTitleSong() {
        return realmGet$titleSong();
    }

    public void setTitleSong(String titleSong) {
        realmSet$titleSong(titleSong);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getUri() {
        return realmGet$uri();
    }

    public void setUri(String uri) {
        realmSet$uri(uri);
    }

    /**
     * The realmGet$ and realmSet$ bodies below give the standalone behaviour only, because a
     * managed object's generated proxy overrides them.
     */
    @Override
    public String realmGet$artistName() {
        return artistName;
    }

    @Override
    public String realmGet$cached_file_path() {
        return cached_file_path;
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
    public int realmGet$idAlbum() {
        return idAlbum;
    }

    /**
     * Returns the long field unchanged, matching the long taken by setIdDownloadManeger.
     */
    @Override
    public long realmGet$idDownloadManeger() {
        return idDownloadManeger;
    }

    @Override
    public int realmGet$idProfileDownload() {
        return idProfileDownload;
    }

    @Override
    public boolean realmGet$isDownloading() {
        return isDownloading;
    }

    @Override
    public String realmGet$titleSong() {
        return titleSong;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$uri() {
        return uri;
    }

    /**
     * Setters from here assign their argument without checks, so null strings and any int or long
     * value are stored as given.
     */
    @Override
    public void realmSet$artistName(String value) {
        this.artistName=value;
    }

    @Override
    public void realmSet$cached_file_path(String value) {
        this.cached_file_path=value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id=value;
    }

    @Override
    public void realmSet$idAccount(int value) {
        this.idAccount=value;
    }

    @Override
    public void realmSet$idAlbum(int value) {
        this.idAlbum=value;
    }

    @Override
    public void realmSet$idDownloadManeger(long value) {
        this.idDownloadManeger=value;
    }

    @Override
    public void realmSet$idProfileDownload(int value) {
        this.idProfileDownload=value;
    }

    @Override
    public void realmSet$isDownloading(boolean value) {
        this.isDownloading=value;
    }

    @Override
    public void realmSet$titleSong(String value) {
        this.titleSong=value;
    }

    @Override
    public void realmSet$type(String value) {
        this.type=value;
    }

    @Override
    public void realmSet$uri(String value) {
        // Stores the uri string unchanged; a null or empty uri is accepted and later readers get
        // it back as is.
        this.uri=value;
    }
}
