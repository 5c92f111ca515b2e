/*
 * Shows a read-only popup of details for one song passed under "song_data": a header with artwork,
 * title and artist, and rows for download date, title, artist, album, year and genre. initHeader
 * looks up the views and then binds them, or, when no song was passed, shows an error toast and
 * goes back. The detail rows prefer the SongInfoRealm record saved for this song and the current
 * account, and fall back to the song object's own fields when there is none.
 */
package vn.com.mimenix.nhac.vn.playlistdialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongInfoRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class SongInfoDialog extends BaseBlurPopup {

    private TextView dateCreated;
    private TextView title;
    private TextView subTitle;
    private TextView songTitle;
    private TextView artistName;
    private TextView albumName;
    private TextView year;
    private TextView genre;
    private ImageView thumb;
    /**
     * Set once in initHeader from the arguments; bindSongInfo and getSongInfoFromDb run only after
     * it is known to be non-null.
     */
    private Song song;
    public ImageView closeButton;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_popup_song_info;
    }

    @Override
    protected void initHeader() {
        song = (Song) getArguments().getSerializable("song_data");
        if (song != null) {
            // findViews must run before bindSongInfo, which writes to every view it looks up.
            findViews();
            bindSongInfo();
        } else {
            ((MainActivity) getContext()).showToast(R.string.error);
            ((MainActivity) getContext()).onBackPressed();
        }

    }

    /**
     * Returns a new Song holding the download date, title, artist, album title, release time and
     * genre copied from the matching SongInfoRealm row. The values are copied out before the Realm
     * closes. When no row matches, or the lookup throws (for example on a login id that is not a
     * number), the argument is returned unchanged.
     */
    public Song getSongInfoFromDb(Song song) {
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
        Realm realm = Realm.getDefaultInstance();
        Song songInfo = new Song();
        try {
            int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));

            SongInfoRealm songInfoRealmResults = realm.where(SongInfoRealm.class)
                    .equalTo("idSong", song.id)
                    .equalTo("idAccount", idAccount)
                    .findFirst();
            if (songInfoRealmResults != null) {
                songInfo.dateDownload = songInfoRealmResults.getDateDownload();
                songInfo.title = songInfoRealmResults.getTitleSong();
                songInfo.artistName = songInfoRealmResults.getArtistName();
                songInfo.loadFromAlbumTitle = songInfoRealmResults.getAlbumTitle();
                songInfo.releasedTime = songInfoRealmResults.getReleasedTime();
                songInfo.categoryName = songInfoRealmResults.getGenre();
                song = songInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return song;
    }

    private void bindSongInfo() {
        // Offline, the artwork comes from a saved file such as <filesDir>/42/Song/15.png for
        // account 42 and song 15. If the id cannot be parsed or the file is absent, and always
        // when online, the artist image URL is loaded through Universal Image Loader with the
        // options BlurImageLoader builds around avatar_default.
        if (!NetworkStatusReceiver.isConnected()) {
            File fileDownloaded = null;
            try {
                int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                fileDownloaded = new File(getContext().getFilesDir() + "/" + idAccount + "/Song/" + song.id + ".png");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (fileDownloaded != null && fileDownloaded.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(fileDownloaded.getAbsolutePath());
                thumb.setImageBitmap(bitmap);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), thumb, BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
            }
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), thumb, BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
        }
        title.setText(song.title);
        subTitle.setText(song.artistName);
        title.setTextColor(getResources().getColor(R.color.text_title_item));
        subTitle.setTextColor(getResources().getColor(R.color.sub_title_item));
        // The close button is wired here rather than in findViews, so it is only set up when a
        // song was passed and binding ran.
        closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });

        // The stored details are looked up last, after the header has been drawn from the passed
        // song.
        Song songs = getSongInfoFromDb(song);
        if (songs != null) {
            dateCreated.setText(songs.dateDownload);
            songTitle.setText(songs.title);
            artistName.setText(songs.artistName);
            albumName.setText(songs.loadFromAlbumTitle);
            year.setText(songs.releasedTime);
            genre.setText(songs.categoryName);
        }

    }

    private void findViews() {
        thumb = rootView.findViewById(R.id.iv_thumb);
        title = rootView.findViewById(R.id.tv_title);
        subTitle = rootView.findViewById(R.id.tv_sub_title);
        dateCreated = rootView.findViewById(R.id.txt_date_creat);
        songTitle = rootView.findViewById(R.id.txt_title);
        artistName = rootView.findViewById(R.id.txt_artist);
        albumName = rootView.findViewById(R.id.txt_album);
        year = rootView.findViewById(R.id.txt_year);
        genre = rootView.findViewById(R.id.txt_genre);
    }
}
