/*
 * Stores one song's catalogue details, account, album and playlist links, playback flags, lyrics
 * and download progress as a Realm object, so a song can be kept and queried on the device. Each
 * property has three parts: a field, a realmGet$/realmSet$ pair that reads or writes that field
 * directly, and a public getter and setter that always go through the pair instead of touching the
 * field. On an instance built with new, the pair just reads and writes the field. On an instance
 * Realm manages, Realm's generated proxy subclass overrides the pair, so routing every getter and
 * setter through it lets one code path serve both kinds of instance.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.SongInfoRealmRealmProxyInterface;

/**
 * Realm's annotation processor builds SongInfoRealmRealmProxyInterface from the persisted fields.
 * A new field therefore brings a new realmGet$/realmSet$ pair that this class must implement, and
 * a renamed field renames its pair.
 */
public class SongInfoRealm extends RealmObject implements SongInfoRealmRealmProxyInterface {
    public String type;
    public String uri;
    public String titleSong;
    public String artistName;
    public int idSong;
    public String categoryName;
    public int idAccount;
    public int idAlbum;
    public int idPlaylist;
    public boolean favourite;
    public int albumArtistId;
    public int viewCount;
    public String shareMessage;
    public int albumCount;
    /**
     * duration is an int here but a long in VideoRealm, so copying a video's duration into a song
     * narrows it to int.
     */
    public int duration;
    /**
     * A song created with new reports videoId 0 until setVideoId runs. Without an initializer it
     * would still be 0, because that is the int default.
     */
    public int videoId = 0;
    /**
     * isOffline and isInDevice start false on a new instance. Their public methods drop the is
     * prefix only on the setter: isOffline() reads the value and setOffline(boolean) writes it.
     */
    public boolean isOffline = false;
    public int artistId;
    /**
     * Unlike its neighbours, this field is protected. Code outside the package and subclasses can
     * reach it only through getArtistImageUrlLarge and setArtistImageUrlLarge.
     */
    protected String artistImageUrlLarge;
    public boolean isInDevice = false;
    public String artistImageUrl;
    public int loadFromAlbumId;
    public String albumTitle;
    public String albumArtistName;
    public String genre;
    public String lyric;
    public String releasedTime;
    public String lyricSub;
    public String urlImageAlbum;
    public String dateDownload;
    /**
     * A song built with new reports downloadStatus "non" rather than null until setDownloadStatus
     * runs. Code that compares this status sees that string for such an instance.
     */
    public String downloadStatus = "non";

    /**
     *  idDownloadManeger : id cua ban ghi khi tai ve
     *  isDownloading : kiem tra "trang thai" cua bai hat co dang tai ve hay ko
     */
    public long idDownloadManeger;
    /**
     * The accessor pair for this field keeps its full name
     * (realmGet$isDownloading/realmSet$isDownloading). The public methods are isDownloading() to
     * read it and setDownloading(boolean) to write it.
     */
    public boolean isDownloading;

    /**
     * Getters and setters from here down do no checking. Any int, including 0 or a negative id,
     * and any String, including null or empty, is stored exactly as given.
     */
    public int getIdPlaylist() {
        return realmGet$idPlaylist();
    }

    public void setIdPlaylist(int idPlaylist) {
        realmSet$idPlaylist(idPlaylist);
    }

    public String getGenre() {
        return realmGet$genre();
    }

    public void setGenre(String genre) {
        realmSet$genre(genre);
    }

    public int getIdAlbum() {
        return realmGet$idAlbum();
    }

    public void setIdAlbum(int idAlbum) {
        realmSet$idAlbum(idAlbum);
    }

    public int getIdSong() {
        return realmGet$idSong();
    }

    public void setIdSong(int idSong) {
        realmSet$idSong(idSong);
    }

    /**
     * Held as a long, unlike the int song, album, account and playlist ids, so a download record
     * id is kept without narrowing.
     */
    public long getIdDownloadManeger() {
        return realmGet$idDownloadManeger();
    }

    public void setIdDownloadManeger(long idDownloadManeger) {
        realmSet$idDownloadManeger(idDownloadManeger);
    }

    /**
     * Reads through realmGet$isDownloading, so on a managed instance it returns the stored flag,
     * not the field's in-memory value.
     */
    public boolean isDownloading() {
        return realmGet$isDownloading();
    }

    public void setDownloading(boolean downloading) {
        realmSet$isDownloading(downloading);
    }

    public int getIdAccount() {
        return realmGet$idAccount();
    }

    public void setIdAccount(int idAccount) {
        realmSet$idAccount(idAccount);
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

    public String getTitleSong() {
        return realmGet$titleSong();
    }

    public void setTitleSong(String titleSong) {
        realmSet$titleSong(titleSong);
    }

    public int getDuration() {
        return realmGet$duration();
    }

    public void setDuration(int duration) {
        realmSet$duration(duration);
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

    public String getCategoryName() {
        return realmGet$categoryName();
    }

    public void setCategoryName(String categoryName) {
        realmSet$categoryName(categoryName);
    }

    public String getArtistImageUrl() {
        return realmGet$artistImageUrl();
    }

    public void setArtistImageUrl(String artistImageUrl) {
        realmSet$artistImageUrl(artistImageUrl);
    }

    public String getArtistImageUrlLarge() {
        return realmGet$artistImageUrlLarge();
    }

    public void setArtistImageUrlLarge(String artistImageUrlLarge) {
        realmSet$artistImageUrlLarge(artistImageUrlLarge);
    }

    public int getViewCount() {
        return realmGet$viewCount();
    }

    public void setViewCount(int viewCount) {
        realmSet$viewCount(viewCount);
    }

    public String getShareMessage() {
        return realmGet$shareMessage();
    }

    public void setShareMessage(String shareMessage) {
        realmSet$shareMessage(shareMessage);
    }

    public int getAlbumCount() {
        return realmGet$albumCount();
    }

    public void setAlbumCount(int albumCount) {
        realmSet$albumCount(albumCount);
    }

    public int getVideoId() {
        return realmGet$videoId();
    }

    public void setVideoId(int videoId) {
        realmSet$videoId(videoId);
    }

    /**
     * favourite uses the same name for its field and its accessor pair. Only the public reader
     * gains the is prefix (isFavourite), while the writer is setFavourite.
     */
    public boolean isFavourite() {
        return realmGet$favourite();
    }

    public void setFavourite(boolean favourite) {
        realmSet$favourite(favourite);
    }

    public String getLyric() {
        return realmGet$lyric();
    }

    public void setLyric(String lyric) {
        realmSet$lyric(lyric);
    }

    public String getReleasedTime() {
        return realmGet$releasedTime();
    }

    public void setReleasedTime(String releasedTime) {
        realmSet$releasedTime(releasedTime);
    }

    public String getLyricSub() {
        return realmGet$lyricSub();
    }

    public void setLyricSub(String lyricSub) {
        realmSet$lyricSub(lyricSub);
    }

    public int getLoadFromAlbumId() {
        return realmGet$loadFromAlbumId();
    }

    public void setLoadFromAlbumId(int loadFromAlbumId) {
        realmSet$loadFromAlbumId(loadFromAlbumId);
    }

    public String getUrlImageAlbum() {
        return realmGet$urlImageAlbum();
    }

    public void setUrlImageAlbum(String urlImageAlbum) {
        realmSet$urlImageAlbum(urlImageAlbum);
    }

    public String getAlbumTitle() {
        return realmGet$albumTitle();
    }

    public void setAlbumTitle(String albumTitle) {
        realmSet$albumTitle(albumTitle);
    }

    public String getAlbumArtistName() {
        return realmGet$albumArtistName();
    }

    public void setAlbumArtistName(String albumArtistName) {
        realmSet$albumArtistName(albumArtistName);
    }

    public int getAlbumArtistId() {
        return realmGet$albumArtistId();
    }

    public void setAlbumArtistId(int albumArtistId) {
        realmSet$albumArtistId(albumArtistId);
    }

    /**
     * Backed by realmGet$isOffline, so renaming this property means changing the field, the pair
     * and these two public methods together.
     */
    public boolean isOffline() {
        return realmGet$isOffline();
    }

    public void setOffline(boolean offline) {
        realmSet$isOffline(offline);
    }

    public boolean isInDevice() {
        return realmGet$isInDevice();
    }

    public void setInDevice(boolean inDevice) {
        realmSet$isInDevice(inDevice);
    }

    /**
     * Returns "non" for a song created with new whose status was never set. Any other value comes
     * only from setDownloadStatus or realmSet$downloadStatus.
     */
    public String getDownloadStatus() {
        return realmGet$downloadStatus();
    }

    public void setDownloadStatus(String downloadStatus) {
        realmSet$downloadStatus(downloadStatus);
    }

    public String getDateDownload() {
        return realmGet$dateDownload();
    }

    public void setDateDownload(String dateDownload) {
        realmSet$dateDownload(dateDownload);
    }


    /**
     * path cua file da download thanh cong
     */
    public String cached_file_path;

    /**
     * This property keeps the field's underscore name in its accessor pair and public methods,
     * unlike the camel-case properties around it.
     */
    public String getCached_file_path() {
        return realmGet$cached_file_path();
    }

    public void setCached_file_path(String cached_file_path) {
        realmSet$cached_file_path(cached_file_path);
    }

    /**
     * activeMessage follows the same getter-to-realmGet$ route as the rest. Its field, declared
     * further down, has no initializer, so a new instance returns null here.
     */
    public String getActiveMessage() {
        return realmGet$activeMessage();
    }

    public void setActiveMessage(String activeMessage) {
        realmSet$activeMessage(activeMessage);
    }

    /**
     * The realmGet$ and realmSet$ bodies from here on make up the standalone behaviour. A
     * Realm-generated proxy overrides them for managed objects, so extra logic placed in these
     * bodies would run only for instances built with new.
     */
    @Override
    public String realmGet$activeMessage() {
        return activeMessage;
    }

    /**
     * This field is persisted like the fields at the top of the class. Where a field sits in the
     * source does not change how Java or Realm treats it.
     */
    public String activeMessage;



    /**
     * Each realmGet$ below returns its field unchanged, with no null substitution, so a String
     * property read from a standalone instance can be null.
     */
    @Override
    public int realmGet$albumArtistId() {
        return albumArtistId;
    }

    @Override
    public String realmGet$albumArtistName() {
        return albumArtistName;
    }

    @Override
    public int realmGet$albumCount() {
        return albumCount;
    }

    @Override
    public String realmGet$albumTitle() {
        return albumTitle;
    }

    @Override
    public int realmGet$artistId() {
        return artistId;
    }

    @Override
    public String realmGet$artistImageUrl() {
        return artistImageUrl;
    }

    @Override
    public String realmGet$artistImageUrlLarge() {
        return artistImageUrlLarge;
    }

    @Override
    public String realmGet$artistName() {
        return artistName;
    }

    @Override
    public String realmGet$cached_file_path() {
        return cached_file_path;
    }

    @Override
    public String realmGet$categoryName() {
        return categoryName;
    }

    @Override
    public String realmGet$dateDownload() {
        return dateDownload;
    }

    @Override
    public String realmGet$downloadStatus() {
        return downloadStatus;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public boolean realmGet$favourite() {
        return favourite;
    }

    @Override
    public String realmGet$genre() {
        return genre;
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
     * Returns a long to match the field; the public getIdDownloadManeger passes it on without
     * conversion.
     */
    @Override
    public long realmGet$idDownloadManeger() {
        return idDownloadManeger;
    }

    @Override
    public int realmGet$idPlaylist() {
        return idPlaylist;
    }

    @Override
    public int realmGet$idSong() {
        return idSong;
    }

    /**
     * Read by isDownloading(); the public name and this accessor name differ, so a search for one
     * will not find the other.
     */
    @Override
    public boolean realmGet$isDownloading() {
        return isDownloading;
    }

    @Override
    public boolean realmGet$isInDevice() {
        return isInDevice;
    }

    @Override
    public boolean realmGet$isOffline() {
        return isOffline;
    }

    @Override
    public int realmGet$loadFromAlbumId() {
        return loadFromAlbumId;
    }

    @Override
    public String realmGet$lyric() {
        return lyric;
    }

    @Override
    public String realmGet$lyricSub() {
        return lyricSub;
    }

    @Override
    public String realmGet$releasedTime() {
        return releasedTime;
    }

    @Override
    public String realmGet$shareMessage() {
        return shareMessage;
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

    @Override
    public String realmGet$urlImageAlbum() {
        return urlImageAlbum;
    }

    @Override
    public int realmGet$videoId() {
        return videoId;
    }

    @Override
    public int realmGet$viewCount() {
        return viewCount;
    }

    /**
     * Each realmSet$ below assigns its argument without validation, so the value stays only in
     * this object's field. On a standalone instance, nothing is written to a database by these
     * bodies.
     */
    @Override
    public void realmSet$activeMessage(String value) {
        this.activeMessage=value;
    }

    @Override
    public void realmSet$albumArtistId(int value) {
        this.albumArtistId=value;
    }

    @Override
    public void realmSet$albumArtistName(String value) {
        this.albumArtistName=value;
    }

    @Override
    public void realmSet$albumCount(int value) {
        this.albumCount=value;
    }

    @Override
    public void realmSet$albumTitle(String value) {
        this.albumTitle=value;
    }

    @Override
    public void realmSet$artistId(int value) {
        this.artistId=value;
    }

    @Override
    public void realmSet$artistImageUrl(String value) {
        this.artistImageUrl=value;
    }

    @Override
    public void realmSet$artistImageUrlLarge(String value) {
        this.artistImageUrlLarge=value;
    }

    @Override
    public void realmSet$artistName(String value) {
    this.artistName=value;
    }

    /**
     * Stores the saved file's path exactly as given. A null or empty path is accepted, so callers
     * that open the file must check it themselves.
     */
    @Override
    public void realmSet$cached_file_path(String value) {
        this.cached_file_path=value;
    }

    @Override
    public void realmSet$categoryName(String value) {
        this.categoryName=value;
    }

    @Override
    public void realmSet$dateDownload(String value) {
        this.dateDownload=value;
    }

    /**
     * Replaces the initial "non". Any string, including null, is accepted, so the set of possible
     * statuses is whatever callers pass in.
     */
    @Override
    public void realmSet$downloadStatus(String value) {
        this.downloadStatus=value;
    }

    @Override
    public void realmSet$duration(int value) {
    this.duration=value;
    }

    @Override
    public void realmSet$favourite(boolean value) {
    this.favourite=value;
    }

    @Override
    public void realmSet$genre(String value) {
    this.genre=value;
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
    public void realmSet$idPlaylist(int value) {
        this.idPlaylist=value;
    }

    @Override
    public void realmSet$idSong(int value) {
    this.idSong=value;
    }

    /**
     * Writes the flag that isDownloading() reads and setDownloading(boolean) sets.
     */
    @Override
    public void realmSet$isDownloading(boolean value) {
        this.isDownloading=value;
    }

    @Override
    public void realmSet$isInDevice(boolean value) {
    this.isInDevice=value;
    }

    @Override
    public void realmSet$isOffline(boolean value) {
        this.isOffline=value;
    }

    @Override
    public void realmSet$loadFromAlbumId(int value) {
    this.loadFromAlbumId=value;
    }

    @Override
    public void realmSet$lyric(String value) {
    this.lyric=value;
    }

    @Override
    public void realmSet$lyricSub(String value) {
    this.lyricSub=value;
    }

    @Override
    public void realmSet$releasedTime(String value) {
    this.releasedTime=value;
    }

    @Override
    public void realmSet$shareMessage(String value) {
    this.shareMessage=value;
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
    this.uri=value;
    }

    @Override
    public void realmSet$urlImageAlbum(String value) {
    this.urlImageAlbum=value;
    }

    @Override
    public void realmSet$videoId(int value) {
    this.videoId=value;
    }

    /**
     * Stores the count as given. Raising it needs a getViewCount and setViewCount round trip by
     * the caller, and concurrent callers doing this can overwrite each other's increments.
     */
    @Override
    public void realmSet$viewCount(int value) {
    this.viewCount=value;
    }
}
