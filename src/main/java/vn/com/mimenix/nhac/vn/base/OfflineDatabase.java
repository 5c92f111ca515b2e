package vn.com.mimenix.nhac.vn.base;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.database.AlbumInfoRealm;
import vn.com.mimenix.nhac.vn.database.AlbumRealm;
import vn.com.mimenix.nhac.vn.database.PlaylistRealm;
import vn.com.mimenix.nhac.vn.database.RealmInt;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.database.SongInfoRealm;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.database.VideoRealm;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;

/**
 * The offline data of the logged-in account in Realm: downloaded songs (SongRealm for the download
 * state, SongInfoRealm for the song details), their albums (AlbumRealm, AlbumInfoRealm), lyrics
 * (RealmInt), local playlists (PlaylistRealm, RealmPlaylistSong) and downloaded videos (VideoRealm).
 * Every row carries the account id; the files themselves are written and deleted by the callers.
 */
public class OfflineDatabase {

    private Realm realm() {
        return Realm.getDefaultInstance();
    }

    private int accountId() {
        return NhacApplication.isLoggedIn() ? NhacApplication.getAccount().id : 0;
    }

    /** Finished downloads of the album, as offline songs. */
    public ArrayList<Song> getAlbumSongs(int albumId) {
        ArrayList<Song> songs = new ArrayList<>();
        RealmResults<SongInfoRealm> infos = realm().where(SongInfoRealm.class)
                .equalTo("idAlbum", albumId)
                .equalTo("idAccount", accountId())
                .equalTo("isDownloading", false)
                .findAllSorted("titleSong", Sort.ASCENDING);
        for (int i = 0; i < infos.size(); i++) {
            Song song = toSong(infos.get(i));
            song.setViewType(R.string.type_song_image_offline);
            songs.add(song);
        }
        return songs;
    }

    /** Finished downloads in the local playlist, in playlist order. */
    public ArrayList<Song> getPlaylistSongs(int playlistId) {
        ArrayList<Song> songs = new ArrayList<>();
        Realm realm = realm();
        int idAccount = accountId();
        RealmResults<RealmPlaylistSong> entries = realm.where(RealmPlaylistSong.class)
                .equalTo("idPlaylist", playlistId)
                .equalTo("idAccount", idAccount)
                .findAllSorted("index", Sort.ASCENDING);
        for (int i = 0; i < entries.size(); i++) {
            SongInfoRealm info = realm.where(SongInfoRealm.class)
                    .equalTo("idSong", entries.get(i).realmGet$idSong())
                    .equalTo("idAccount", idAccount)
                    .equalTo("isDownloading", false)
                    .findFirst();
            if (info == null) continue;
            Song song = toSong(info);
            song.setViewType(R.string.type_song_playlist);
            song.loadFromAlbumId = playlistId;
            song.index = entries.get(i).realmGet$index();
            songs.add(song);
        }
        return songs;
    }

    private Song toSong(SongInfoRealm info) {
        Song song = new Song();
        song.id = info.realmGet$idSong();
        song.title = info.realmGet$titleSong();
        song.artistName = info.realmGet$artistName();
        song.artistId = info.realmGet$artistId();
        song.cached_file_path = info.realmGet$cached_file_path();
        song.albumId = info.realmGet$idAlbum();
        song.lyric = info.realmGet$lyric();
        song.duration = info.realmGet$duration();
        song.isOffline = true;
        song.isInDevice = false;
        return song;
    }

    /** True when the song finished downloading for this account. */
    public boolean isDownloaded(Song song) {
        return NhacApplication.isLoggedIn() && realm().where(SongRealm.class)
                .equalTo("id", song.id)
                .equalTo("idAccount", accountId())
                .equalTo("isDownloading", false)
                .findFirst() != null;
    }

    /** Stores the lyric of a song about to be downloaded, once per song. */
    public void prepareDownload(final Song song) {
        final Realm realm = realm();
        if (realm.where(RealmInt.class).equalTo("idSong", song.id).findFirst() != null) {
            return;
        }
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                RealmInt lyric = r.createObject(RealmInt.class);
                lyric.realmSet$idSong(song.id);
                lyric.realmSet$idAlbum(song.loadFromAlbumId);
                lyric.realmSet$lyric(song.lyric);
            }
        });
    }

    /** Records a download the DownloadManager started (id {@code reference}). */
    public void addDownload(final Song song, final Uri uri, final Long reference, final boolean downloading) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(SongRealm.class).equalTo("id", song.id).equalTo("idAccount", idAccount)
                        .findAll().deleteAllFromRealm();
                SongRealm row = r.createObject(SongRealm.class);
                row.setId(song.id);
                row.setIdAccount(idAccount);
                row.setType("song");
                row.setUri(uri.toString());
                row.setTitleSong(song.title);
                row.setArtistName(song.artistName);
                row.setIdAlbum(song.loadFromAlbumId);
                row.setIdProfileDownload(song.idProfileDownload);
                row.setIdDownloadManeger(reference);
                row.setDownloading(downloading);
            }
        });
    }

    /** Records the details of a song being downloaded, read back by the offline lists. */
    public void addDownloadRecord(final Song song, final Uri uri, final Long reference, final boolean downloading) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(SongInfoRealm.class).equalTo("idSong", song.id).equalTo("idAccount", idAccount)
                        .findAll().deleteAllFromRealm();
                SongInfoRealm row = r.createObject(SongInfoRealm.class);
                row.setIdSong(song.id);
                row.setIdAccount(idAccount);
                row.setIdAlbum(song.loadFromAlbumId);
                row.setType("song");
                row.setUri(uri.toString());
                row.setTitleSong(song.title);
                row.setArtistId(song.artistId);
                row.setArtistName(song.artistName);
                row.setCategoryName(song.categoryName);
                row.setArtistImageUrl(song.artistImageUrl);
                row.setArtistImageUrlLarge(song.artistImageUrlLarge);
                row.setViewCount(song.viewCount);
                row.setShareMessage(song.shareMessage);
                row.setDuration(song.duration);
                row.setFavourite(song.favourite);
                row.setLyric(song.lyric);
                row.setLyricSub(song.lyricSub);
                row.setReleasedTime(song.releasedTime);
                row.setLoadFromAlbumId(song.loadFromAlbumId);
                row.setAlbumTitle(song.loadFromAlbumTitle);
                row.setAlbumArtistId(song.albumArtistId);
                row.setAlbumArtistName(song.albumArtistName);
                row.setUrlImageAlbum(song.urlImageAlbum);
                row.setActiveMessage(song.activeMessage);
                row.setDateDownload(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                row.setIdDownloadManeger(reference);
                row.setDownloading(downloading);
            }
        });
    }

    /** Records the album a downloaded song came from. */
    public void addAlbum(final Song song) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                AlbumRealm row = r.createObject(AlbumRealm.class);
                row.setId(song.loadFromAlbumId);
                row.setIdAccount(idAccount);
                row.setAlbumTitle(song.loadFromAlbumTitle);
                row.setArtistId(song.albumArtistId);
                row.setArtistName(song.albumArtistName);
            }
        });
    }

    /** Records the album details shown by the offline album list. */
    public void addAlbumRecord(final Song song) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                AlbumInfoRealm row = r.createObject(AlbumInfoRealm.class);
                row.setId(song.loadFromAlbumId);
                row.setIdAccount(idAccount);
                row.setType("album");
                row.setTitle(song.loadFromAlbumTitle);
                row.setArtistId(song.albumArtistId);
                row.setArtistName(song.albumArtistName);
                row.setCoverUrl(song.urlImageAlbum);
                row.setOffline(true);
            }
        });
    }

    public void removeAlbum(final Album album) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(AlbumRealm.class).equalTo("id", album.id).equalTo("idAccount", idAccount)
                        .findAll().deleteAllFromRealm();
            }
        });
    }

    public void removeAlbumInfo(final Album album) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(AlbumInfoRealm.class).equalTo("id", album.id).equalTo("idAccount", idAccount)
                        .findAll().deleteAllFromRealm();
            }
        });
    }

    /** Drops the rows of a downloaded song whose file the caller deleted. */
    public void deleteDownloadedSong(final Song song) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(SongRealm.class).equalTo("id", song.id).equalTo("idAccount", idAccount)
                        .findAll().deleteAllFromRealm();
                r.where(SongInfoRealm.class).equalTo("idSong", song.id).equalTo("idAccount", idAccount)
                        .findAll().deleteAllFromRealm();
            }
        });
    }

    public void removeVideo(final Video video) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(VideoRealm.class).equalTo("id", video.id).equalTo("idAccount", idAccount)
                        .findAll().deleteAllFromRealm();
            }
        });
    }

    /** Creates a local playlist; with {@code withSong} the song is its first entry. */
    public void createPlaylist(String name, int idAccount, boolean withSong, Song song) {
        long id = insertPlaylist(name, idAccount);
        if (withSong && song != null) {
            addSongToPlaylist(song, (int) id);
        }
    }

    /** Creates a local playlist holding the downloaded songs of the album. */
    public void createPlaylistWithAlbum(String name, int idAccount, Album album) {
        long id = insertPlaylist(name, idAccount);
        ArrayList<Song> songs = getAlbumSongs(album.id);
        for (int i = 0; i < songs.size(); i++) {
            addSongToPlaylist(songs.get(i), (int) id);
        }
    }

    private long insertPlaylist(final String name, final int idAccount) {
        final Realm realm = realm();
        final long id = nextPlaylistId(realm);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                PlaylistRealm row = r.createObject(PlaylistRealm.class);
                row.setId(id);
                row.setIdAccount(idAccount);
                row.setPlaylistTitle(name);
                row.setType("playlist");
                row.setOffline(true);
            }
        });
        NhacApplication.needReloadPlaylist = true;
        return id;
    }

    private long nextPlaylistId(Realm realm) {
        Number max = realm.where(PlaylistRealm.class).max("id");
        return max == null ? 1 : max.longValue() + 1;
    }

    /** Appends the song to the local playlist unless it is already there. */
    public void addSongToPlaylist(final Song song, final int playlistId) {
        final Realm realm = realm();
        final int idAccount = accountId();
        if (realm.where(RealmPlaylistSong.class).equalTo("idPlaylist", playlistId)
                .equalTo("idAccount", idAccount).equalTo("idSong", song.id).findFirst() != null) {
            return;
        }
        Number max = realm.where(RealmPlaylistSong.class).max("index");
        final long index = max == null ? 0 : max.longValue() + 1;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                RealmPlaylistSong row = r.createObject(RealmPlaylistSong.class);
                row.realmSet$index(index);
                row.realmSet$idAccount(idAccount);
                row.realmSet$idPlaylist(playlistId);
                row.realmSet$idSong(song.id);
            }
        });
    }

    /** Takes a song (as read by getPlaylistSongs) out of its local playlist. */
    public void removeFromPlaylist(final Song song) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(RealmPlaylistSong.class).equalTo("index", song.index)
                        .equalTo("idAccount", idAccount).findAll().deleteAllFromRealm();
            }
        });
    }

    public void deletePlaylist(final int playlistId) {
        final int idAccount = accountId();
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(PlaylistRealm.class).equalTo("id", (long) playlistId)
                        .equalTo("idAccount", idAccount).findAll().deleteAllFromRealm();
                r.where(RealmPlaylistSong.class).equalTo("idPlaylist", playlistId)
                        .equalTo("idAccount", idAccount).findAll().deleteAllFromRealm();
            }
        });
    }
}
