/*
 * Records one downloaded video as a Realm object: its id, type, uri, title, artist, account, the
 * download-manager id, a downloading flag, the saved file path, a long duration and a thumbnail
 * image string. As in the song classes, each property has a field and a realmGet$/realmSet$ pair
 * that reads or writes it directly. Public getters and setters go through the pair so one path
 * serves standalone and Realm-managed instances. No field has an initializer, so a new instance
 * starts with 0, false or null.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.VideoRealmRealmProxyInterface;

/**
 * VideoRealmRealmProxyInterface is derived by Realm from the persisted fields, so each field here
 * needs its own realmGet$/realmSet$ pair.
 */
public class VideoRealm extends RealmObject implements VideoRealmRealmProxyInterface {
    public int id;
    public String type;
    public String uri;
    public String titleVideo;
    public String artistName;
    public int idAccount;
    /*
        id: id tai khoan tai video
        idDownloadManeger: id cua Download Maneger khi tai

        isDownloading: trang thai tai
     * */

    public boolean isDownloading;
    public long idDownloadManeger;

    public String cached_file_path;
    /**
     * duration is a long here but an int in SongInfoRealm, so a value copied from a video to a
     * song is narrowed.
     */
    public long duration;
    public String thumbImage;

    /**
     * Goes through realmGet$duration, so a managed instance returns the stored value rather than
     * the in-memory field.
     */
    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    public String getThumbImage() {
        return realmGet$thumbImage();
    }

    public void setThumbImage(String thumbImage) {
        realmSet$thumbImage(thumbImage);
    }

    /**
     * This property has a public writer only. Reading the id back in this class goes through
     * realmGet$idDownloadManeger.
     */
    public void setIdDownloadManeger(long idDownloadManeger) {
        realmSet$idDownloadManeger(idDownloadManeger);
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

    public String getTitleVideo() {
        return realmGet$titleVideo();
    }

    public void setTitleVideo(String titleVideo) {
        realmSet$titleVideo(titleVideo);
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
     * Reads the flag through realmGet$isDownloading; setDownloading(boolean) is the matching
     * writer.
     */
    public boolean isDownloading() {
        return realmGet$isDownloading();
    }

    public void setDownloading(boolean downloading) {
        realmSet$isDownloading(downloading);
    }

    /**
     * The realmGet$ bodies below return their fields unchanged and apply only to standalone
     * instances, because a managed object's proxy overrides them.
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
    public long realmGet$duration() {
        return duration;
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
    public long realmGet$idDownloadManeger() {
        return idDownloadManeger;
    }

    @Override
    public boolean realmGet$isDownloading() {
        return isDownloading;
    }

    @Override
    public String realmGet$thumbImage() {
        return thumbImage;
    }

    @Override
    public String realmGet$titleVideo() {
        return titleVideo;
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
     * The realmSet$ bodies below assign without validation, so null strings and any int or long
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
    public void realmSet$duration(long value) {
        this.duration=value;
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
    public void realmSet$idDownloadManeger(long value) {
        this.idDownloadManeger=value;
    }

    @Override
    public void realmSet$isDownloading(boolean value) {
        this.isDownloading=value;
    }

    @Override
    public void realmSet$thumbImage(String value) {
        this.thumbImage=value;
    }

    @Override
    public void realmSet$titleVideo(String value) {
        this.titleVideo=value;
    }

    @Override
    public void realmSet$type(String value) {
        this.type=value;
    }

    /**
     * Stores the uri unchanged; null or empty is accepted, so callers that open it must check it.
     */
    @Override
    public void realmSet$uri(String value) {
        this.uri=value;
    }
}
