/*
 * Lets the user rename an offline playlist stored in Realm, replace its cover image from the
 * camera or the gallery, and view its songs in a list that can be reordered by dragging. initViews
 * reads the Album passed under "album_data" and fills the title, cover and song count. It builds
 * the list from RealmPlaylistSong and SongInfoRealm rows filtered by the last login id, then
 * attaches a SongDragCallback through an ItemTouchHelper. If there is no album it backs out
 * instead. A "media_deleted" receiver recounts the songs and rebuilds the list, while a picked
 * image goes from onActivityResult to a file under filesDir/<account>/Album/<id>.png and then out
 * as local broadcasts. The save menu item validates the name and writes it to the PlaylistRealm
 * row inside a Realm transaction.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdevice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.online.SongDragCallback;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.PlaylistRealm;
import vn.com.mimenix.nhac.vn.database.RealmPlaylistSong;
import vn.com.mimenix.nhac.vn.database.SongInfoRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.util.ProgressUtils;

/**
 * Màn hình chỉnh sửa tên playlist
 */

public class EditPlaylistFragment extends NetworkFragment {

    /**
     * Cover view, filled from the saved cover file, from the default playlist drawable, or from a
     * newly picked bitmap.
     */
    private AutoResizeImageView thumbImage;

    /**
     * Validation in onOptionsItemSelected checks the trimmed text, but savePlaylistName stores
     * getText() exactly as typed.
     */
    private EditText titleInput;

    private TextView songCountText;

    private ImageView chooseImage;

    /**
     * Replaced every time createAdapter runs, so each SongDragCallback must be built after
     * createAdapter in order to receive the adapter that is actually attached.
     */
    protected LoadMoreAdapter adapter;

    protected RecyclerView recyclerView;

    /**
     * Kept in a field so the receiver can detach the previous helper from recyclerView before
     * attaching one built around the new adapter.
     */
    private ItemTouchHelper itemTouchHelper;

    // Dữ liệu playlist
    private Album album;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_edit_playlist;
    }

    @Override
    public String getTitle() {
        return getString(R.string.label_edit_playlist);
    }

    @Override
    public void onResume() {
        super.onResume();
        // titleInput is the only view handed to MainActivity.setTouchableViews, and this happens
        // on every resume.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ArrayList<View> viewAcceptTouch = new ArrayList<>();
            viewAcceptTouch.add(titleInput);
            ((MainActivity) getActivity()).setTouchableViews(viewAcceptTouch);
        }
    }

    @Override
    protected void initViews() {
        setHasOptionsMenu(true);
        // getArguments() must be non-null here; a missing "album_data" entry gives a null album
        // and sends control to the onBackPressed branch.
        album = (Album) getArguments().getSerializable("album_data");
        if (album != null) {
            thumbImage = (AutoResizeImageView) rootView.findViewById(R.id.item_char_thumb);
            titleInput = (EditText) rootView.findViewById(R.id.tv_album_title);
            songCountText = (TextView) rootView.findViewById(R.id.txt_song_count);
            chooseImage = (ImageView) rootView.findViewById(R.id.iv_chose_image);
            chooseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImageChooser();
                }
            });
            // Must run after the header views are looked up, because it writes into thumbImage,
            // titleInput and songCountText.
            autoLoginVegaId();
            recyclerView = (RecyclerView) rootView.findViewById(R.id.list_data);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // createAdapter assigns the adapter field, which the SongDragCallback on the next line
            // depends on.
            recyclerView.setAdapter(createAdapter());
            SongDragCallback callback = new SongDragCallback(adapter, (MainActivity) getContext(), album);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            // Registered on the activity itself, not through LocalBroadcastManager, and
            // unregistered in onDestroy.
            final IntentFilter filter = new IntentFilter("media_deleted");
            MainActivity mainActivity = (MainActivity) getContext();
            mainActivity.registerReceiver(playlistChangeReceiver, filter);
        } else {
            ((MainActivity) getContext()).onBackPressed();
        }
    }

    /**
     * On "media_deleted" it refreshes the song count and rebuilds the list from Realm, because a
     * deleted file can remove rows from this playlist.
     */
    private BroadcastReceiver playlistChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A NullPointerException, for example from a null context, is only logged, and the
                // list below is rebuilt anyway.
                songCountText.setText(String.format(getContext().getString(R.string.song_count), String.valueOf(countPlaylistSongs(album.id))));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (itemTouchHelper != null) {
                // Passing null detaches the old helper, so the stale callback and old adapter no
                // longer handle drags on this RecyclerView.
                itemTouchHelper.attachToRecyclerView(null);
            }
            recyclerView.setAdapter(createAdapter());
            SongDragCallback callback = new SongDragCallback(adapter, (MainActivity) getContext(), album);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    };


    /**
     * Counts the RecyclerPlaylistSong rows for this playlist id and the last login id, and returns
     * 0 when no login id is stored. Integer.valueOf throws NumberFormatException on a non-numeric
     * id. The size is a plain int, so it is still valid after the Realm is closed.
     */
    private int countPlaylistSongs(int id) {
        Realm realm = Realm.getDefaultInstance();
        int SumSong = 0;

        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            SumSong = realm.where(RealmPlaylistSong.class).
                    equalTo("idPlaylist", id).
                    equalTo("idAccount", idAccount).
                    findAll().size();

        }
        realm.close();
        return SumSong;

    }

    /**
     * The camera choice uses request code 100 and the gallery choice uses 200, and
     * onActivityResult relies on those two values. Because the dialog is not cancelable, each of
     * the three buttons has to dismiss it.
     */
    private void showImageChooser() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder((MainActivity)getContext());
        LayoutInflater inflaterDialog = (LayoutInflater) ((MainActivity) getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflaterDialog.inflate(R.layout.dialog_chose_image, null);
        alertDialog.setView(dialoglayout);
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        TextView takePhoto = (TextView) dialoglayout.findViewById(R.id.takePhoto);
        TextView library = (TextView) dialoglayout.findViewById(R.id.library);
        TextView cancel = (TextView) dialoglayout.findViewById(R.id.cancel);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the "data"
                // extra, which is what onActivityResult reads.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, 100);
                dialog.dismiss();
            }
        });

        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 200);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String strPlaylistId = String.valueOf(album.id);
        String URL_PLAYLIST_UPDATETHUMB = getContext().getString(R.string.base_url) + "playlist/updatethumb";

        // The camera result arrives as a Bitmap inside the extras and is shown and saved directly.
        if (requestCode == 100) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    // Set image đại diện
                    updateThumbnail(bitmap);
                }
            }
        }

        // The gallery result is a content URI. It is resolved to a file path through the
        // MediaStore DATA column, and if the path is null the pick is silently dropped.
        if (requestCode == 200) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {

                    Uri photoUri = data.getData();


                    if (photoUri != null) {
                        String filePath = getRealPathFromUri(photoUri);
                        if (filePath != null) {
                            File imageFile = new File(filePath);
                            loadThumbnailFromFile(imageFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the bitmap, persists it, and then notifies local listeners with
     * "action_playlist_change".
     */
    private void updateThumbnail(Bitmap bitmap) {
        thumbImage.setImageBitmap(bitmap);
        saveThumbnailFile(bitmap);
        // broadcast the thumbnail change
        Intent sendIntent = new Intent("action_playlist_change");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);
    }

    private void loadThumbnailFromFile(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A fixed sample size, not computed from the image. The decoder rounds this down to a
        // power of two, so it acts as 4: a 4000x3000 photo decodes to 1000x750.
        options.inSampleSize = 6;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        thumbImage.setImageBitmap(bitmap);
        // The file is written before the broadcast below, so listeners reacting to it can read the
        // new cover.
        saveThumbnailFile(bitmap);
        // broadcast the thumbnail change
        Intent sendIntent = new Intent("action_playlist_change");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);
    }

    /**
     * Bounds used by decodeSampledBitmap when it chooses a sample size for the saved cover.
     */
    private int maxWidth = 350;
    private int maxHeight = 350;

    /**
     * Decodes in two passes, the first reading only the dimensions. For example, a 1400x700 file
     * gives ratios round(700/350)=2 and round(1400/350)=4, and the smaller value, 2, becomes
     * inSampleSize. Images within 350x350 keep a factor of 1.
     */
    private Bitmap decodeSampledBitmap(String filePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        int scaleFactor = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        int originalHeight = options.outHeight;
        int originalWidth = options.outWidth;

        if (originalWidth > maxWidth || originalHeight > maxHeight) {
            int height = Math.round((float) originalHeight / (float) maxHeight);
            int width = Math.round((float) originalWidth / (float) maxWidth);
            // Taking the smaller ratio keeps the tighter side at or above the bound instead of
            // shrinking the image further.
            scaleFactor = height < width ? height : width;
            // a ratio that rounds down to 0 must not become the sample size
            if (scaleFactor < 1) {
                scaleFactor = 1;
            }
        }
        options.inSampleSize = scaleFactor;
        options.inJustDecodeBounds = false;
        // Kiem tra dung luong bo nho con trong de load anh
        int SIZE = originalWidth / scaleFactor * (originalHeight / scaleFactor) * 4;
        if (Runtime.getRuntime().freeMemory() > SIZE) {
            return BitmapFactory.decodeFile(filePath, options);
        } else
            return null;
    }

    /**
     * Builds the path from the logged-in account id, or from the last login id when no one is
     * logged in. It returns without doing anything if neither is available, and deleting a file
     * that is absent has no effect.
     */
    public void deleteThumbnailFile() {
        String path;
        if (NhacApplication.isLoggedIn()) {
            path = String.valueOf(NhacApplication.getAccount().id) + "/Album/" + album.id + ".png";
        } else {
            String idAccount = LoginStorage.getLastLoginId(getContext());
            if (TextUtils.isEmpty(idAccount)) {
                return;
            }
            path = idAccount + "/Album/" + album.id + ".png";
        }

        String fullFilePath = ((MainActivity) getContext()).getFilesDir() + "/" + path;
        File fileToDelete = new File(fullFilePath);
        fileToDelete.delete();

    }

    /**
     * Dereferences NhacApplication.getAccount(), so an account must be logged in. It removes any
     * old cover, creates the account and Album directories, and writes the bitmap encoded as JPEG
     * at quality 85 under the <album id>.png name.
     */
    public void saveThumbnailFile(Bitmap bitmap) {
        deleteThumbnailFile();
        String idAccount = String.valueOf(NhacApplication.getAccount().id);
        File fileDirAccount = new File(((MainActivity) getContext()).getFilesDir() + "/" + idAccount);
        if (!fileDirAccount.exists()) {
            fileDirAccount.mkdirs();
        }

        File fileDirAlbum = new File(((MainActivity) getContext()).getFilesDir() + "/" + idAccount + "/Album/");
        if (!fileDirAlbum.exists()) {
            fileDirAlbum.mkdirs();
        }

        FileOutputStream fout;
        try {
            File file = new File(((MainActivity) getContext()).getFilesDir() + "/" + idAccount + "/Album/" + String.valueOf(album.id) + ".png");
            if (!file.exists()) {
                file.createNewFile();
            }
            fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fout);
            fout.flush();
            fout.close();
            // Sent only after the stream is flushed and closed, so offline-playlist listeners see
            // the complete file.
            Intent intent = new Intent("action_playlist_offline_change");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the query gives no cursor, when the DATA column is absent, or when there
     * are no rows. Otherwise it returns the first row's path.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = ((MainActivity) getContext()).getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Fills the header. The cover is loaded only when a login id is stored: a playlist that is
     * offline and not on the device reads its saved png if the file exists, and every other case
     * gets the default drawable. With no stored login id, thumbImage keeps whatever image the
     * layout gave it.
     */
    public void autoLoginVegaId() {
        /**
         * Load album
         */
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            if (!album.isInDevice & album.isOffline) {
                int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                // Reads from the last login id's directory, while saveThumbnailFile writes under
                // getAccount().id, so the cover round-trips only when the two ids agree.
                File imgFile = new File(getContext().getFilesDir() + "/" + idAccount + "/Album/" + album.id + ".png");
                if (imgFile.exists()) {

                    Bitmap myBitmap = decodeSampledBitmap(imgFile.getAbsolutePath());
                    thumbImage.setImageBitmap(myBitmap);
                } else {
                    thumbImage.setImageResource(R.drawable.ic_playlist_default);
                }
            } else {
                thumbImage.setImageResource(R.drawable.ic_playlist_default);
            }
        }


        /**
         * load ten album
         */

        titleInput.setText(album.title);

        try {
            songCountText.setText(String.format(getContext().getString(R.string.song_count), String.valueOf(countPlaylistSongs(album.id))));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new LoadMoreAdapter each call with paging turned off, so the whole playlist is
     * shown at once. An empty playlist displays the playlist_null text.
     */
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity(), buildItems());
        String nullless = getString(R.string.playlist_null);
        adapter
                .setHasMore(false)
                .setNoDataText(nullless);
        return adapter;
    }

    private ArrayList<RecyclerItem> buildItems() {
        ArrayList<RecyclerItem> items = new ArrayList<>();
        // querySongs returns null when it fails, and that case becomes an empty list here.
        ArrayList<Song> songs = querySongs(album.id);
        if (songs != null) {
            items.addAll(songs);
        }
        return items;
    }

    /**
     * Walks the playlist rows in ascending "index" order and looks up, for each one, the
     * SongInfoRealm row for the same account that is not still downloading. Rows without a match
     * are skipped, so the result can be shorter than the playlist and its index values can have
     * gaps. Any exception, such as a missing or non-numeric login id, makes the method return
     * null.
     */
    public ArrayList<Song> querySongs(int id) {
        ArrayList<Song> songsobject = new ArrayList<>();
        try {
            int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            Realm realm = Realm.getDefaultInstance();
            RealmResults playlistSongs = realm.where(RealmPlaylistSong.class).
                    equalTo("idPlaylist", id).
                    equalTo("idAccount", idAccount)
                    .findAllSorted("index", Sort.ASCENDING);
            if (playlistSongs.size() > 0) {

                for (int i = 0; i < playlistSongs.size(); i++) {

                    SongInfoRealm songInfo = realm.where(SongInfoRealm.class).
                            equalTo("idSong", ((RealmPlaylistSong) playlistSongs.get(i)).realmGet$idSong()).
                            equalTo("idAccount", idAccount)
                            .equalTo("isDownloading", false)
                            .findFirst();
                    if (songInfo == null) continue;
                    Song song = new Song();
                    song.setViewType(R.string.type_song_in_playlist);
                    song.id = songInfo.realmGet$idSong();
                    song.loadFromAlbumId = album.id;
                    // Carries the stored position into the Song so that reordering by drag can
                    // work from the persisted order.
                    song.index = ((RealmPlaylistSong) playlistSongs.get(i)).getIndex();
                    song.title = songInfo.realmGet$titleSong();
                    song.artistName = songInfo.realmGet$artistName();
                    song.cached_file_path = songInfo.realmGet$cached_file_path();
                    song.isOffline = true;
                    song.isInDevice = false;
                    song.lyric = songInfo.realmGet$lyric();
                    songsobject.add(song);
                }

            }
            realm.close();
        } catch (Exception e) {
            e.printStackTrace();
            songsobject = null;
        }
        return songsobject;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item always consumes the click and returns true, whether the name was saved or
        // rejected with a toast.
        int id = item.getItemId();
        if (id == R.id.save) {
            String playlistName = titleInput.getText().toString().trim();

            if (playlistName != null && playlistName.length() > 0) {
                if (isValidPlaylistName(playlistName)) {
                    int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                    savePlaylistName();
                } else {
                    getBaseActivity().showToast(getString(R.string.playlist_name_error));
                }
            } else {
                getBaseActivity().showToast(getString(R.string.playlist_name_empty));
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Accepts 1 to 100 characters after trimming, drawn from ASCII letters, digits, underscore,
     * space and the listed Vietnamese letters. For example, "Nhạc vàng 2" matches, while "Rock &
     * Roll" fails on the '&' and "Pop-Hits" fails on the '-'.
     */
    public static boolean isValidPlaylistName(String playlistName) {
        if (TextUtils.isEmpty(playlistName))
            return false;

        String name = playlistName.trim();
        String pTitle = "^[a-zA-Z_ÀÁÂÃÈÉÊÌÍÒÓÔÕÙÚĂĐĨŨƠàáâãèéêìíòóôõùúăđĩũơƯĂẠẢẤẦẨẪẬẮẰẲẴẶẸẺẼẾỀỂưăạảấầẩẫậắằẳẵặẹẻẽếềểỄỆỈỊỌỎỐỒỔỖỘỚỜỞỠỢỤỦỨỪễệỉịọỏốồổỗộớờởỡợụủứừỬỮỰỲỴÝỶỸửữựỳỵýỷỹ0-9 ]{1,100}$";
        Pattern p = Pattern.compile(pTitle);

        Matcher m = p.matcher(name);
        return m.matches();
    }

    /**
     * Runs a synchronous write transaction on the default Realm and sets the title on the
     * PlaylistRealm row that matches the album id and the last login id. The toast and the
     * "action_playlist_offline_change" broadcast happen only when that row exists. The progress
     * indicator is shown before the transaction and hidden after it.
     */
    public void savePlaylistName() {
        ProgressUtils.show(getActivity());
        if (album != null) {
            final String title = titleInput.getText().toString();
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                    PlaylistRealm playlistInfo = realm.where(PlaylistRealm.class).
                            equalTo("id", album.id).
                            equalTo("idAccount", idAccount).
                            findFirst();
                    if (playlistInfo != null) {
                        playlistInfo.setPlaylistTitle(title);
                        ((MainActivity) getContext()).showToast(R.string.edit_playlist_complete);
                        Intent intent = new Intent("action_playlist_offline_change");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
            });
            realm.close();
        }
        ProgressUtils.hideProgress(getActivity());
    }

    /**
     * When initViews took the no-album branch, the receiver was never registered and
     * unregisterReceiver throws; the catch logs that.
     */
    @Override
    public void onDestroy() {
        try {
            ((MainActivity) getContext()).unregisterReceiver(playlistChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
