/*
 * Holds one album's display and playback state for local storage as a Realm model: title, artist,
 * genre, artwork URLs, song count, favourite/offline/on-device flags, and paging and play
 * settings. Each public getter and setter delegates to a realmGet$/realmSet$ method of the proxy
 * interface, and in this class those only read or write the matching field. This indirection lets
 * a subclass that overrides the pair, as a Realm-managed object does, change where each value
 * lives. For that reason, code should use the getters and setters rather than the public fields. A
 * new field needs a getter, a setter and both proxy methods to keep the pattern.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.AlbumInfoRealmRealmProxyInterface;

public class AlbumInfoRealm extends RealmObject implements AlbumInfoRealmRealmProxyInterface {
    public int id;
    /**
     * idAccount is an int here, while AccountRealm keeps its idAccount as a String, so comparing
     * the two needs a conversion.
     */
    public int idAccount;
    public String type;
    public String coverUrl;
    /**
     * thumbUrl is protected and viewType is private, unlike the other fields. Outside the package
     * and subclasses, they can be reached only through their getters and setters.
     */
    protected String thumbUrl;
    public int artistId;
    public String artistName;
    public String title;
    public int songCount;
    public String shareMessage;
    public String genreName;
    public String description;
    public String vegaContent;
    public int genreId;
    /**
     * Boolean and int fields start at false and 0 on a new object, so an album not yet marked
     * reads as not favourite, not offline and not on the device.
     */
    public boolean favourite;
    /**
     * The public accessors for isOffline, isInDevice, isDownloadAll and isCheckAccountDownload
     * drop the "is" from the setter names (setOffline, setInDevice, and so on). The proxy methods
     * keep the field name, for example realmSet$isOffline.
     */
    public boolean isOffline;
    public boolean isInDevice;
    public String activeMessage;
    /**
     * Renaming lasIndexPage means changing its field, getter, setter and both proxy methods
     * together, since each uses the same spelling.
     */
    public int lasIndexPage;
    public String typePlay;
    public boolean isDownloadAll;
    public boolean isCheckAccountDownload;
    private int viewType;

    /**
     * Realm requires a public no-argument constructor on model classes. All fields start at Java
     * defaults: null, 0 or false.
     */
    public AlbumInfoRealm() {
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

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getCoverUrl() {
        return realmGet$coverUrl();
    }

    public void setCoverUrl(String coverUrl) {
        realmSet$coverUrl(coverUrl);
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

    public int getSongCount() {
        return realmGet$songCount();
    }

    public void setSongCount(int songCount) {
        realmSet$songCount(songCount);
    }

    public String getShareMessage() {
        return realmGet$shareMessage();
    }

    public void setShareMessage(String shareMessage) {
        realmSet$shareMessage(shareMessage);
    }

    public String getGenreName() {
        return realmGet$genreName();
    }

    public void setGenreName(String genreName) {
        realmSet$genreName(genreName);
    }

    public int getGenreId() {
        return realmGet$genreId();
    }

    public void setGenreId(int genreId) {
        realmSet$genreId(genreId);
    }

    /**
     * isFavourite reads the favourite field through realmGet$favourite. That field has no "is"
     * prefix, unlike the four flag fields.
     */
    public boolean isFavourite() {
        return realmGet$favourite();
    }

    public void setFavourite(boolean favourite) {
        realmSet$favourite(favourite);
    }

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

    public String getActiveMessage() {
        return realmGet$activeMessage();
    }

    public void setActiveMessage(String activeMessage) {
        realmSet$activeMessage(activeMessage);
    }

    public int getLasIndexPage() {
        return realmGet$lasIndexPage();
    }

    public void setLasIndexPage(int lasIndexPage) {
        realmSet$lasIndexPage(lasIndexPage);
    }

    public String getTypePlay() {
        return realmGet$typePlay();
    }

    public void setTypePlay(String typePlay) {
        realmSet$typePlay(typePlay);
    }

    public boolean isDownloadAll() {
        return realmGet$isDownloadAll();
    }

    public void setDownloadAll(boolean downloadAll) {
        realmSet$isDownloadAll(downloadAll);
    }

    public boolean isCheckAccountDownload() {
        return realmGet$isCheckAccountDownload();
    }

    public void setCheckAccountDownload(boolean checkAccountDownload) {
        realmSet$isCheckAccountDownload(checkAccountDownload);
    }

    public int getViewType() {
        return realmGet$viewType();
    }

    public void setViewType(int viewType) {
        realmSet$viewType(viewType);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    /**
     * thumbUrl is separate from coverUrl; each has its own accessors, and neither falls back to
     * the other when null.
     */
    public String getThumbUrl() {
        return realmGet$thumbUrl();
    }

    public void setThumbUrl(String thumbUrl) {
        realmSet$thumbUrl(thumbUrl);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getVegaContent() {
        return realmGet$vegaContent();
    }

    public void setVegaContent(String vegaContent) {
        realmSet$vegaContent(vegaContent);
    }

    /**
     * Each realmGet$ method returns its field unchanged, with no null check or default
     * substitution, so a never-set String reads back as null.
     */
    @Override
    public String realmGet$activeMessage() {
        return activeMessage;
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
    public String realmGet$coverUrl() {
        return coverUrl;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public boolean realmGet$favourite() {
        return favourite;
    }

    @Override
    public int realmGet$genreId() {
        return genreId;
    }

    @Override
    public String realmGet$genreName() {
        return genreName;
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
    public boolean realmGet$isCheckAccountDownload() {
        return isCheckAccountDownload;
    }

    @Override
    public boolean realmGet$isDownloadAll() {
        return isDownloadAll;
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
    public int realmGet$lasIndexPage() {
        return lasIndexPage;
    }

    @Override
    public String realmGet$shareMessage() {
        return shareMessage;
    }

    @Override
    public int realmGet$songCount() {
        return songCount;
    }

    @Override
    public String realmGet$thumbUrl() {
        return thumbUrl;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$typePlay() {
        return typePlay;
    }

    @Override
    public String realmGet$vegaContent() {
        return vegaContent;
    }

    @Override
    public int realmGet$viewType() {
        return viewType;
    }

    /**
     * The realmSet$ methods assign the value as given, with no validation. Null strings, negative
     * counts and any viewType number are all stored unchanged.
     */
    @Override
    public void realmSet$activeMessage(String value) {
        this.activeMessage = value;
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
    public void realmSet$coverUrl(String value) {
        this.coverUrl = value;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    @Override
    public void realmSet$favourite(boolean value) {
        this.favourite = value;
    }

    @Override
    public void realmSet$genreId(int value) {
        this.genreId = value;
    }

    @Override
    public void realmSet$genreName(String value) {
        this.genreName = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$idAccount(int value) {
        this.idAccount = value;
    }

    @Override
    public void realmSet$isCheckAccountDownload(boolean value) {
        this.isCheckAccountDownload = value;
    }

    @Override
    public void realmSet$isDownloadAll(boolean value) {
        this.isDownloadAll = value;
    }

    @Override
    public void realmSet$isInDevice(boolean value) {
        this.isInDevice = value;
    }

    @Override
    public void realmSet$isOffline(boolean value) {
        this.isOffline = value;
    }

    /**
     * Any int is accepted for lasIndexPage, including negative values.
     */
    @Override
    public void realmSet$lasIndexPage(int value) {
        this.lasIndexPage = value;
    }

    @Override
    public void realmSet$shareMessage(String value) {
        this.shareMessage = value;
    }

    @Override
    public void realmSet$songCount(int value) {
        this.songCount = value;
    }

    @Override
    public void realmSet$thumbUrl(String value) {
        this.thumbUrl = value;
    }

    @Override
    public void realmSet$title(String value) {
        this.title = value;
    }

    @Override
    public void realmSet$type(String value) {
        this.type = value;
    }

    @Override
    public void realmSet$typePlay(String value) {
        this.typePlay = value;
    }

    @Override
    public void realmSet$vegaContent(String value) {
        this.vegaContent = value;
    }

    /**
     * This is the last proxy setter. Every field above has one realmGet$ and one realmSet$, and
     * the public accessors call nothing else.
     */
    @Override
    public void realmSet$viewType(int value) {
        this.viewType = value;
    }
}
