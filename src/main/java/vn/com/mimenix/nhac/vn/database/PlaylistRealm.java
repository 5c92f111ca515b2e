/*
 * Holds one playlist's data as a Realm model: an id and owning account, display text, artist and
 * genre references, image links, a song count and several flags. Each public getter and setter
 * forwards to the matching realmGet$ or realmSet$ method, and in this class those methods only
 * read or write the public field. Going through those accessors matters because Realm overrides
 * them in the subclass it uses for managed objects, so the getters reach stored data there.
 * Reading the public fields directly only sees values set on an unmanaged instance.
 */
package vn.com.mimenix.nhac.vn.database;

import io.realm.RealmObject;
import io.realm.PlaylistRealmRealmProxyInterface;

public class PlaylistRealm extends RealmObject implements PlaylistRealmRealmProxyInterface{
    /**
     * The id is a long, but the full constructor takes an int. A playlist built that way can only
     * get ids up to 2147483647, while setId accepts the whole long range.
     */
    public long id;
    /**
     * RealmPlaylistSong and SearchRealm carry the same int idAccount owner field.
     */
    public int idAccount;

    public String playlistTitle;
    public String artistName;
    public int artistId;
    public String imgPlaylist;
    public String type;
    public String coverUrl;
    public int songCount;
    public String shareMessage;
    public String genreName;
    public int genreId;
    public boolean favourite;
    /**
     * These explicit defaults equal Java's own (false, false, 0). An object made with the
     * no-argument constructor starts with both flags off and lasIndexPage at 0, while its strings
     * are null and other numbers 0.
     */
    public boolean isOffline = false;
    public boolean isInDevice = false;
    public String activeMessage;
    public int lasIndexPage = 0;
    public String typePlay;



    /**
     * Realm needs a public no-argument constructor so it can create instances itself.
     */
    public PlaylistRealm() {
    }

    /**
     * Sets all eighteen fields by plain assignment rather than through the setters, which fills an
     * unmanaged instance; the int id is widened into the long field. Several neighbouring
     * parameters share a type, such as the three Strings imgPlaylist, type and coverUrl. Swapping
     * them at a call site still compiles but stores values in the wrong fields.
     */
    public PlaylistRealm(int id, int idAccount, String playlistTitle, String artistName, int artistId, String imgPlaylist, String type, String coverUrl, int songCount, String shareMessage, String genreName, int genreId, boolean favourite, boolean isOffline, boolean isInDevice, String activeMessage, int lasIndexPage, String typePlay) {
        this.id = id;
        this.idAccount = idAccount;
        this.playlistTitle = playlistTitle;
        this.artistName = artistName;
        this.artistId = artistId;
        this.imgPlaylist = imgPlaylist;
        this.type = type;
        this.coverUrl = coverUrl;
        this.songCount = songCount;
        this.shareMessage = shareMessage;
        this.genreName = genreName;
        this.genreId = genreId;
        this.favourite = favourite;
        this.isOffline = isOffline;
        this.isInDevice = isInDevice;
        this.activeMessage = activeMessage;
        this.lasIndexPage = lasIndexPage;
        this.typePlay = typePlay;
    }

    /**
     * Reads through realmGet$ rather than the field, so the same call works on a managed object
     * where that accessor is overridden.
     */
    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public int getIdAccount() {
        return realmGet$idAccount();
    }

    public void setIdAccount(int idAccount) {
        realmSet$idAccount(idAccount);
    }

    public String getPlaylistTitle() {
        return realmGet$playlistTitle();
    }

    public void setPlaylistTitle(String playlistTitle) {
        realmSet$playlistTitle(playlistTitle);
    }

    public String getArtistName() {
        return realmGet$artistName();
    }

    public void setArtistName(String artistName) {
        realmSet$artistName(artistName);
    }

    public int getArtistId() {
        return realmGet$artistId();
    }

    public void setArtistId(int artistId) {
        realmSet$artistId(artistId);
    }

    public String getImgPlaylist() {
        return realmGet$imgPlaylist();
    }

    public void setImgPlaylist(String imgPlaylist) {
        realmSet$imgPlaylist(imgPlaylist);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getCoverUrl() {
        return realmGet$coverUrl();
    }

    public void setCoverUrl(String coverUrl) {
        realmSet$coverUrl(coverUrl);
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

    public boolean isFavourite() {
        return realmGet$favourite();
    }

    public void setFavourite(boolean favourite) {
        realmSet$favourite(favourite);
    }

    /**
     * The boolean accessors drop the is prefix in their setters but keep it in the Realm
     * accessors. For example, isOffline pairs with setOffline and realmSet$isOffline, so a search
     * by one spelling misses the others.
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

    public String getActiveMessage() {
        return realmGet$activeMessage();
    }

    public void setActiveMessage(String activeMessage) {
        realmSet$activeMessage(activeMessage);
    }

    /**
     * Returns 0 for any object whose lasIndexPage was never set, because of the field initializer.
     */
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
    /**
     * The realmGet$ methods each return exactly one field with no checks, so null strings and any
     * int value come back unchanged.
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
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$idAccount() {
        return idAccount;
    }

    @Override
    public String realmGet$imgPlaylist() {
        return imgPlaylist;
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
    public String realmGet$playlistTitle() {
        return playlistTitle;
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
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$typePlay() {
        return typePlay;
    }

    /**
     * The realmSet$ methods are the single place the setters write. Edits to their bodies only
     * affect unmanaged instances, since a managed subclass supplies its own versions.
     */
    @Override
    public void realmSet$activeMessage(String activeMessage) {
        this.activeMessage = activeMessage;
    }

    @Override
    public void realmSet$artistId(int artistId) {
        this.artistId = artistId;
    }

    @Override
    public void realmSet$artistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public void realmSet$coverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public void realmSet$favourite(boolean favourite) {
        this.favourite = favourite;
    }

    @Override
    public void realmSet$genreId(int genreId) {
        this.genreId = genreId;
    }

    @Override
    public void realmSet$genreName(String genreName) {
        this.genreName = genreName;
    }

    /**
     * Takes a long here, unlike the int id parameter of the full constructor.
     */
    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$idAccount(int idAccount) {
        this.idAccount = idAccount;
    }

    @Override
    public void realmSet$imgPlaylist(String imgPlaylist) {
        this.imgPlaylist = imgPlaylist;
    }

    @Override
    public void realmSet$isInDevice(boolean isInDevice) {
        this.isInDevice = isInDevice;
    }

    @Override
    public void realmSet$isOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    @Override
    public void realmSet$lasIndexPage(int lasIndexPage) {
        this.lasIndexPage = lasIndexPage;
    }

    @Override
    public void realmSet$playlistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    @Override
    public void realmSet$shareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    @Override
    public void realmSet$songCount(int songCount) {
        this.songCount = songCount;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$typePlay(String typePlay) {
        this.typePlay = typePlay;
    }
}
