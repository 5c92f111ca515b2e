/*
 * Reads songs, albums, playlists and videos from the external media store into the app's model
 * objects and marks each one offline and in device. Song reading goes through querySongs, which
 * loadSongs, loadSongsByAlbum and loadSongById call with different selections. loadAlbums and
 * loadPlaylistSongs in turn run one song query per album or per playlist member. The song and
 * video readers return an empty list when external storage is not mounted, and they catch
 * exceptions and return whatever was collected before the failure.
 */
package vn.com.mimenix.nhac.vn.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;

public class LocalMediaReader {
	/**
	 * querySongs reads this cursor by position, so the order here must match the indexes it uses.
	 */
	private static final String[] songProjection = { MediaStore.Audio.Media._ID, // 0
			MediaStore.Audio.Media.TITLE, // 1
			MediaStore.Audio.Media.DATA, // 2
			MediaStore.Audio.Media.ARTIST, // 3
			MediaStore.Audio.Media.ALBUM, // 4
			MediaStore.Audio.Media.DURATION, // 5
			MediaStore.Audio.Media.IS_RINGTONE, // 6
			MediaStore.Audio.Media.IS_MUSIC, // 7
	};

	private static final String[] fileProjection = { MediaStore.Audio.Media._ID, // 0
			MediaStore.Audio.Media.ARTIST, // 1
			MediaStore.Audio.Media.TITLE, // 2
			MediaStore.Audio.Media.DATA, // 3
			MediaStore.Audio.Media.DISPLAY_NAME, // 4
			MediaStore.Audio.Media.DURATION, // 5
	};

	private static final String[] videoProjection = { MediaStore.Video.Media._ID, // 0
			MediaStore.Video.Media.TITLE, // 1
			MediaStore.Video.Media.DATA, // 2
			MediaStore.Video.Media.DURATION, // 3
			MediaStore.Video.Media.ARTIST, // 4
			MediaStore.Video.Media.DATA, // 5
	};

	/**
	 * loadPlaylists reads the id and the name by positions 0 and 1.
	 */
	private static final String[] playlistProjection = { MediaStore.Audio.Playlists._ID, // 0
			MediaStore.Audio.Playlists.NAME, // 1
	};

	private Context context;

	public LocalMediaReader(Context context) {
		this.context = context;
	}

	/**
	 * Each album costs an extra song query, and albums with no music rows are left out of the
	 * result.
	 */
	public ArrayList<Album> loadAlbums() {
		String[] albumProjection = { Albums._ID, Albums.ALBUM, Albums.ARTIST, Albums.ALBUM_ART, Albums.NUMBER_OF_SONGS };
		Uri albumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		Cursor cur = context.getContentResolver().query(albumUri, albumProjection, null, null, null);
		ArrayList<Album> albums = new ArrayList<Album>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Album a = new Album();
					a.setViewType(R.string.item_album_offline_in_device);
					a.id = cur.getInt(cur.getColumnIndex(Albums._ID));
					a.title = cur.getString(cur.getColumnIndex(Albums.ALBUM));
					a.coverUrl = cur.getString(cur.getColumnIndex(Albums.ALBUM_ART));
					a.artistName = cur.getString(cur.getColumnIndex(Albums.ARTIST));
					a.isOffline = true;
					a.isInDevice = true;
					ArrayList<Song> songInAlbums = loadSongsByAlbum(a.id);
					if(songInAlbums.size() > 0){
						a.listSongOffline = songInAlbums;
						albums.add(a);
					}
					
				} while (cur.moveToNext());
			}
		}
		if (cur != null) {
			cur.close();
		}
		return albums;
	}
	
	public ArrayList<Song> loadSongsByAlbum (int albumId){
		// The id is an int, so concatenating it gives a plain numeric comparison in the selection.
		String where = AudioColumns.ALBUM_ID + " = " + albumId;
		return querySongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,where);
	}

	public ArrayList<Video> loadVideos() {

		ArrayList<Video> videos = new ArrayList<Video>();

		String username = null;

		if (!isStorageMounted()) {
			return videos;
		}

		if(NhacApplication.isLoggedIn()){
			username = NhacApplication.getAccount().loginName;
		}
		else {
			// When nobody is logged in, the last login name is refreshed from LoginStorage as a
			// side effect of reading.
			NhacApplication.lastLoginName = LoginStorage.getLastLoginName(context);
		}

		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null);

			// A null cursor throws here, and the catch below then leaves the list empty.
			if (cur.moveToFirst()) {

				int titleIndex = cur.getColumnIndex(MediaStore.Video.Media.TITLE);
				int artistIndex = cur.getColumnIndex(MediaStore.Video.Media.ARTIST);
				int durationIndex = cur.getColumnIndex(MediaStore.Video.Media.DURATION);
				int dataIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA);
				cur.getColumnIndex(MediaStore.Video.Media.DATA);

				if (cur.moveToFirst()) {
					do {

						String title = cur.getString(titleIndex);

						Video video = new Video();
						video.id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						// For example, "[Nhạc.vn] Name_Singer - extra" gives the title "Name",
						// taken from index 10 after the nine-character prefix and a space, and the
						// artist "Singer".
						if (title.indexOf("[Nhạc.vn]") == 0 && title.indexOf("_") >= 10 && title.indexOf(" - ") > title.indexOf("_")) {
							String name = title.substring(10, title.indexOf("_"));
							String singer = title.substring(title.indexOf("_") + 1, title.indexOf(" - "));
							video.title = name;
							video.artistName = singer;
						} else {
							video.title = cur.getString(titleIndex);
							video.artistName = cur.getString(artistIndex);
						}
						if (TextUtils.isEmpty(video.artistName)) {
							video.artistName = context.getString(R.string.artist_unknow);
						}
						video.setViewType(R.string.type_video_offline_in_device);
						video.duration = cur.getInt(durationIndex);
						video.cached_file_path = cur.getString(dataIndex);
						// This second assignment wins and converts milliseconds to whole seconds.
						// For example, 125400 becomes 125.
						video.duration = cur.getInt(durationIndex) / 1000;
						video.setThumb("VIDEO_OFF://" + video.id);
						video.isOffline = true;
						video.isIndevice = true;
						// A row is dropped when its file path is empty, when the file ends in .ogg
						// or .OGG, or when its title starts with "[Nhac.vn]" written without the
						// diacritic.
						if (!TextUtils.isEmpty(video.cached_file_path) && !isOgg(video.cached_file_path) && title.indexOf("[Nhac.vn]") != 0)
							videos.add(video);

					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return videos;
	}

	private ArrayList<Song> querySongs(Uri uri, String selection) {
		ArrayList<Song> songs = new ArrayList<Song>();

		String username = null;

		if (!isStorageMounted()) {
			return songs;
		}

		if(NhacApplication.isLoggedIn()){
			username = NhacApplication.getAccount().loginName;
		}
		else {
			NhacApplication.lastLoginName = LoginStorage.getLastLoginName(context);
		}


		Cursor cur = null;
		try {
			// Rows come back sorted by title. A null cursor throws on the next line, and the catch
			// then returns an empty list.
			cur = context.getContentResolver().query(uri, songProjection, selection, null, AudioColumns.TITLE);
			if (cur.moveToFirst()) {
				do {
					Song song = new Song();
					song.setViewType(R.string.type_song_image_offline);
					// Media store ids are stored negated. For example, 42 becomes -42.
					song.id = 0 - cur.getInt(0);
					song.title = cur.getString(1);
					song.artistName = cur.getString(3);

					if (TextUtils.isEmpty(song.artistName)) {
						song.artistName = context.getString(R.string.artist_unknow);
					}
					song.cached_file_path = cur.getString(2);
					// The duration is converted from milliseconds to whole seconds.
					song.duration = cur.getInt(5) / 1000;
					song.isOffline = true;
					song.isInDevice = true;
					song.downloadStatus = song.DOWNLOADED_STATUS;
					int is_ring_tone = cur.getInt(6);
					int is_music = cur.getInt(7);
					// Only rows flagged as music are kept, so audio that is not marked as music is
					// skipped.
					if (is_music == 1) {
						songs.add(song);
					}

				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return songs;
	}

	private static boolean isOgg(String filePath) {
		// Only the all-lowercase and all-uppercase extensions match; ".Ogg" does not.
		return filePath.endsWith(".ogg") || filePath.endsWith(".OGG");
	}

	public ArrayList<Song> loadSongs() {
		return querySongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public ArrayList<Playlist> loadPlaylists() {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		// Unlike the song and video readers, this query runs without checking whether storage is
		// mounted.
		Cursor cur = context.getContentResolver().query(uri, playlistProjection, null, null, null);
		if (cur != null) {
			int nameIndex = cur.getColumnIndex(MediaStore.Audio.Playlists.NAME);
			if (cur.moveToFirst()) {
				do {
					Playlist pl = new Playlist();
					pl.id = cur.getInt(0);
					pl.title = cur.getString(1);
					pl.setViewType(R.string.item_album_normal_horizon_no_setting);
					pl.isOffline = true;
					pl.isInDevice = true;
					playlists.add(pl);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return playlists;
	}

	public ArrayList<Song> loadPlaylistSongs(int playlistId) {
		ArrayList<Song> songs = new ArrayList<Song>();
		final String[] projection = { "audio_id" };
		// Members are read only for their audio ids, and each id triggers a separate song query.
		final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), projection, null, null, null);
		if (cursor == null) {
			return songs;
		}
		if (cursor.moveToFirst()) {
			do {
				Song song = loadSongById(cursor.getInt(0));
				// A member whose audio row is missing or not marked as music comes back null and
				// is skipped.
				if (song != null) {
					songs.add(song);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return songs;
	}

	public Song loadSongById(int id) {
		String where = "_id = " + id;
		// Returns the first matching song, or null when none matches.
		ArrayList<Song> songs = querySongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where);
		if (songs != null && songs.size() > 0) {
			return songs.get(0);
		} else {
			return null;
		}
	}

}
