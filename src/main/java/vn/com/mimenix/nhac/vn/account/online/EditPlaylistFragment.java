/*
 * Lets the user edit one playlist passed in the "album_data" argument: rename it, reorder its
 * songs by dragging, and replace its cover from the camera or the gallery. The header shows the
 * album's cover, title and song count. The list pages songs from "album/songList" through a
 * LoadMoreAdapter that stamps playlist details onto each loaded song. A new cover is uploaded as
 * multipart to "playlist/updatethumb", and the save menu item posts the title and the current song
 * order to "playlist/updateinfo". Successful changes and global "media_deleted" broadcasts send a
 * local "action_playlist_change" broadcast, which PersonalPlaylistFragment answers by reloading
 * its list.
 */
package vn.com.mimenix.nhac.vn.account.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class EditPlaylistFragment extends NetworkFragment {
    private ImageView chooseImageButton;
    private TextView songCountText;
    private EditText titleEdit;
    private AutoResizeImageView thumbImage;
    /**
     * Playlist being edited, set once in initViews from the arguments. The header, the song
     * adapter, the delete receiver, cover uploads and saves all read it.
     */
    private Album album;
    protected RecyclerView recyclerView;
    /**
     * Assigned inside createSongAdapter rather than at declaration. SongDragCallback and
     * savePlaylist both use it, so it has to exist before the drag helper is built.
     */
    protected LoadMoreAdapter songAdapter;
    public static final String TAG = EditPlaylistFragment.class.getName();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_edit_playlist;
    }

    @Override
    public String getTitle() {
        return getString(R.string.label_edit_playlist);
    }

    @Override
    protected void initViews() {
        // Needed so that onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);
        album = (Album) getArguments().getSerializable("album_data");
        // Without an album nothing is set up and the fragment backs out, so the rest of the code
        // can rely on album and the views being set.
        if (album != null) {
            thumbImage = rootView.findViewById(R.id.item_char_thumb);
            titleEdit = rootView.findViewById(R.id.tv_album_title);
            songCountText = rootView.findViewById(R.id.txt_song_count);
            chooseImageButton = rootView.findViewById(R.id.iv_chose_image);
            chooseImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageChooser();
                }
            });
            // The favourites playlist keeps its name: only the title field is disabled, so its
            // cover and song order can still change.
            if (album.isPlaylistFavourite) {
                titleEdit.setEnabled(false);
            }
            refreshHeader();
            recyclerView = rootView.findViewById(R.id.list_data);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // createSongAdapter assigns songAdapter as a side effect, so this call must come
            // before the callback on the next line is constructed.
            recyclerView.setAdapter(createSongAdapter());
            // The one-argument constructor leaves the callback's context null, so drags here only
            // reorder the adapter. The new order reaches the server only when the user saves.
            SongDragCallback callback = new SongDragCallback(songAdapter);
            ItemTouchHelper ith = new ItemTouchHelper(callback);
            ith.attachToRecyclerView(recyclerView);
            // Registered on the activity as a global receiver and removed again in onDestroy.
            IntentFilter filterDeleted = new IntentFilter("media_deleted");
            ((MainActivity) getContext()).registerReceiver(mediaDeletedReceiver, filterDeleted);
        } else {
            ((MainActivity) getContext()).onBackPressed();
        }

    }

    /**
     * Shows a three-choice dialog. Camera and gallery start activities with request codes 100 and
     * 200, which onActivityResult tells apart.
     */
    private void showImageChooser() {

        AlertDialog.Builder dialogBuilder = null;
        dialogBuilder = new AlertDialog.Builder(((MainActivity) getContext()));
        LayoutInflater inflater = (LayoutInflater) ((MainActivity) getContext())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_chose_image, null);
        dialogBuilder.setView(dialogView);
        // Back cannot close the dialog, so the cancel entry is the only way out other than the two
        // actions.
        dialogBuilder.setCancelable(false);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        final TextView takePhotoTxt = dialogView.findViewById(R.id.takePhoto);
        final TextView libraryTxt = dialogView.findViewById(R.id.library);
        final TextView cancelTxt = dialogView.findViewById(R.id.cancel);

        takePhotoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no output URI set, the camera returns only a small bitmap in the "data"
                // extra, which onActivityResult then writes to a file.
                Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePhoto, 100);
                dialog.dismiss();
            }
        });
        libraryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 200);
                dialog.dismiss();
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches upload to the same endpoint. They differ only in how they obtain the File
        // to send.
        String albumId = String.valueOf(album.id);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            final Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The upload needs a File, so the bitmap is first written under the album id as its
            // name. For example, album 42 becomes a file named 42 in the app's files directory.
            File file = saveBitmapToCache(photo, albumId, ((MainActivity) getContext()));
            String apiName = "playlist/updatethumb";
            uploadThumb(albumId, apiName, file);
        }
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            if (null != selectedImageUri) {
                String apiName = "playlist/updatethumb";
                // Gallery results come back as content URIs and are resolved to a file path
                // through MediaStore. A URI with no readable path is ignored with no message.
                String path = getPathFromUri(selectedImageUri);
                if (path != null) {
                    File file = new File(path);
                    uploadThumb(albumId, apiName, file);
                }
            }
        }

    }

    /**
     * Sends the image as the "files" part under its own file name, plus the album id as a
     * plain-text part, on a background call. The result arrives in the callback below.
     */
    private void uploadThumb(String albumId, String apiName, final File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("files", file.getName(), requestFile);
        // add another part within the multipart request
        RequestBody albumID =
                RequestBody.create(MediaType.parse("text/plain"), albumId);
        ApiService methods = RetrofitClient.createService(ApiService.class);
        retrofit2.Call<BaseResponse> completeCall = methods.uploadAvatar(apiName, body, albumID);
        completeCall.enqueue(new retrofit2.Callback<BaseResponse>() {
            @Override
            public void onResponse(retrofit2.Call<BaseResponse> call, Response<BaseResponse> response) {
                // The response can arrive after the fragment is detached. In that case there is no
                // context and the result is dropped.
                if (EditPlaylistFragment.this.getContext() != null) {
                    BaseResponse resp = (BaseResponse) response.body();
                    if (response.isSuccessful() && resp != null) {
                        int errorCode = resp.getErrorCode();
                        // A server-side error code shows the server's message and returns at once.
                        if (errorCode != ApiConstants.SUCCESS_CODE) {
                            getBaseActivity().showToast(resp.getErrorMsg());
                            return;
                        } else if (errorCode == ApiConstants.SUCCESS_CODE) {
                            // On success the preview is decoded from the local file that was just
                            // sent rather than downloaded again. The local broadcast tells the
                            // playlist list to reload.
                            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            EditPlaylistFragment.this.thumbImage.setImageBitmap(myBitmap);
                            // update info into screen
                            Intent intent = new Intent("action_playlist_change");
                            android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        }
                        // Reached only after the success branch, so the server's message is shown
                        // for both outcomes.
                        getBaseActivity().showToast(resp.getErrorMsg());
                    } else {
                        getBaseActivity().showToast(getString(R.string.connect_server_error));
                    }
                    getBaseActivity().hideLoading();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                // The fragment may already be detached when a network failure arrives, so the
                // toast needs an activity.
                if (getBaseActivity() != null) {
                    getBaseActivity().showToast(getString(R.string.connect_server_error));
                }
                t.printStackTrace();
                Log.d(TAG, "updateThumb=> onFailure=>" + t.getMessage());
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's internal files directory under the
     * name key, deleting any earlier file of that name first. A write error is only logged, and
     * the File is returned either way.
     */
    private File saveBitmapToCache(Bitmap bitmap, String key, Context context) {
        File f = null;
        // create a file to write bitmap data
        File filesDir = context.getFilesDir();
        f = new File(filesDir, key);
        if (f.exists()) {
            f.delete();
            f = new File(filesDir, key);
        }
        try {
            OutputStream os = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("Error", "Error writing bitmap", e);
        }
        return f;
    }

    /**
     * Reads the DATA column of the first row for the URI. It returns null when the query gives no
     * cursor or no rows, and the finally block closes the cursor once it is opened.
     */
    public String getPathFromUri(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = ((MainActivity) getContext()).getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    res = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        return res;
    }

    public void refreshHeader() {
        // ic_playlist_default is passed to the loader as the fallback image for the cover.
        ImageLoader.load(EditPlaylistFragment.this, album.coverUrl, R.drawable.ic_playlist_default, thumbImage);
        titleEdit.setText(album.title);
        try {
            // song_count is a format string that takes the count as text, so a count of 12 is
            // passed as "12".
            songCountText.setText(String.format(getContext().getString(R.string.song_count), String.valueOf(album.songCount)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row is parsed as a Song and shown with the type_song_in_playlist view type, whatever
     * its JSON contains. Pages are requested from album/songList with the album id as the id
     * parameter.
     */
    protected RecyclerView.Adapter<?> createSongAdapter() {
        ModelTypeFactory factory = new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject jsonObject) {
                return Song.class;
            }

            @Override
            public int getViewType(ListItem baseModel) {
                return R.string.type_song_in_playlist;
            }
        };
        songAdapter = new LoadMoreAdapter(getActivity());
        songAdapter.setHasMore(true)
                .setApiMethod("album/songList")
                .setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(album.id))))
                .setTypeResolver(factory)
                .setPageListener(new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean success, int totalItems, ApiResponse response) {
                        // Copy the playlist details onto every loaded song
                        for (int i = 0; i < songAdapter.getDataCount(); i++) {
                            // The loop walks every item loaded so far, not only the new page, so
                            // earlier songs are stamped again with the same values.
                            RecyclerItem object = songAdapter.getItem(i);
                            if (object instanceof Song) {
                                Song song = (Song) object;
                                song.loadFromAlbumId = album.id;
                                // An empty activeMessage or coverUrl leaves the song's own value
                                // in place. The title, artist and description fields are copied
                                // unconditionally.
                                if (!TextUtils.isEmpty(album.activeMessage)) {
                                    song.activeMessage = album.activeMessage;
                                }
                                if (!TextUtils.isEmpty(album.coverUrl)) {
                                    song.urlImageAlbum = album.coverUrl;
                                }
                                try {
                                    song.loadFromAlbumTitle = album.title;
                                    song.albumArtistName = album.artistName;
                                    song.albumArtistId = album.artistId;
                                    song.albumDescripTion = album.description;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
        return songAdapter;
    }

    /**
     * Treats each "media_deleted" broadcast as one song removed from this playlist. It shows the
     * count minus one and then stores it, so 10 becomes 9. If the context or view is null, the
     * exception is caught before the stored count changes.
     */
    private BroadcastReceiver mediaDeletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                songCountText.setText(String.format(getContext().getString(R.string.song_count), String.valueOf(album.songCount - 1)));
                album.songCount = album.songCount - 1;
                // Lets the playlist list reload with the new count.
                Intent intent1 = new Intent("action_playlist_change");
                android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent1);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean defaultCase;
        switch (item.getItemId()) {
            case R.id.save:
                // The text is trimmed only for this check, so a name made only of spaces is
                // rejected. savePlaylist reads the field again as typed.
                String title = titleEdit.getText().toString().trim();
                if (title == null || title.length() <= 0) {
                    getBaseActivity().showToast(getString(R.string.playlist_name_empty));

                } else {
                    savePlaylist();
                }
                // The save item counts as handled whether or not the name passed the check.
                defaultCase = true;
                break;
            default:
                defaultCase = super.onOptionsItemSelected(item);
                break;
        }

        return defaultCase;
    }

    /**
     * Posts the id, the title, an empty description and the current song order. The loading dialog
     * stays up until a response or failure arrives, or until the user cancels it.
     */
    public void savePlaylist() {
        if (album != null) {
            ((ActivitiBase) getContext()).showLoading(getContext().getResources().getString(R.string.doing_something), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((MainActivity) getContext()).hideLoading();
                }
            });

            String title = titleEdit.getText().toString();
            String ids = "";
            // ids holds each item's id followed by a comma, in the adapter's current order, which
            // reflects any drags. For example, songs 5, 9 and 2 give "5,9,2,".
            for (int i = 0; i < songAdapter.getItems().size(); i++) {
                ids = ids + String.valueOf(((Song) songAdapter.getItems().get(i)).id) + ",";
            }
            String url = "playlist/updateinfo";
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(album.id));
            params.put("title", title);
            params.put("description", "");
            params.put("ids", ids);
            ApiService methods = RetrofitClient.createService(ApiService.class);
            retrofit2.Call<BaseResponse> completeCall = methods.postNotificationStatus(url, params);
            completeCall.enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(retrofit2.Call<BaseResponse> call, Response<BaseResponse> response) {
                    Log.d(TAG, "updatePlaylist=>onResponse=>response.code" + response.code());
                    if (EditPlaylistFragment.this.getContext() != null) {
                        BaseResponse resp = (BaseResponse) response.body();
                        // An unsuccessful HTTP status or an empty body shows no message, but the
                        // loading dialog below is still hidden.
                        if (response.isSuccessful() && resp != null) {
                            Log.d(TAG, "updatePlaylist=>onResponse=>" + resp);
                            Log.d(TAG, "updatePlaylist=>response.isSuccessful()=>" + response.isSuccessful());
                            int errorCode = resp.getErrorCode();
                            boolean res = errorCode == ApiConstants.SUCCESS_CODE;
                            String msgServer = resp.getErrorMsg();
                            // The server's message is shown in both cases. Only success broadcasts
                            // the change to the playlist list.
                            if (res) {
                                ((ActivitiBase) getContext()).showToast(msgServer);
                                Intent intent = new Intent("action_playlist_change");
                                android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            } else {
                                ((ActivitiBase) getContext()).showToast(msgServer);
                            }
                        }
                        ((MainActivity) EditPlaylistFragment.this.getContext()).hideLoading();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                    Log.d(TAG, "updatePlaylist=>onFailure=>" + t.getMessage());

                    // On a network failure, and only while the fragment is still attached, the
                    // dialog is hidden and a generic connection error is shown.
                    if (EditPlaylistFragment.this.getContext() != null) {
                        ((MainActivity) EditPlaylistFragment.this.getContext()).hideLoading();
                        ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initViews. When initViews backed out before registering,
        // unregisterReceiver throws, and the try catches it.
        try {
            ((MainActivity) getContext()).unregisterReceiver(mediaDeletedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
