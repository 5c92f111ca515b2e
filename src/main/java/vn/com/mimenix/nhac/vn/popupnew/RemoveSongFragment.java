/*
 * Confirms removal of a song from the player's playlist, with a header showing the song's cover,
 * title and artist. initHeader reads the song from the "song_data" argument, fills the header and
 * wires the buttons. Cancel and close just dismiss. OK refuses when the song is the one playing;
 * otherwise it removes the song from SongPlayerManager's playlist, keeps
 * PlayerService.currentIndex on the same entry, and broadcasts "media_remove" with the song id.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

/*
* Popup asking to remove a song from the playing list
* */
public class RemoveSongFragment extends BaseBlurPopup {

    public TextView titleText;
    public TextView subTitleText;
    public AutoResizeImageView thumbImage;
    public ImageView closeButton;
    private Song song;
    private TextView okText;
    private TextView cancelText;

    @Override
    protected int autoLoginVegaId() {
        // Returns the remove-song header layout.
        return R.layout.item_popup_song_header_remove_song;
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected void initHeader() {
        song = (Song) getArguments().getSerializable("song_data");
        subTitleText = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        thumbImage = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        okText = (TextView) rootView.findViewById(R.id.tv_ok);
        cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song currently playing cannot be removed; matching is by id only, and this
                // path shows error_song_playing without dismissing.
                if (SongPlayerManager.getCurrentSong().id == song.id) {
                    if ((MainActivity) getContext() != null) {
                        ((MainActivity) getContext()).showToast(R.string.error_song_playing);
                    }
                } else {
                    if ((MainActivity) getContext() != null) {
                        // Removes every entry with this id, not only the first. Each removal below
                        // the current index moves currentIndex down by one, and i-- rechecks the
                        // slot the next entry slid into. Example: for [A,B,A,C] with currentIndex
                        // 3 (C), removing A gives [B,A,C] with index 2, then [B,C] with index 1,
                        // still on C.
                        for (int i = 0; i < SongPlayerManager.getPlaylist().size(); i++) {
                            if (song.id == SongPlayerManager.getPlaylist().get(i).id) {
                                SongPlayerManager.getPlaylist().remove(i);
                                if (PlayerService.currentIndex > i)
                                    PlayerService.currentIndex--;
                                i--;
                            }
                        }
                        // The id is sent as a string extra under song_player, so any receiver of
                        // media_remove learns which song was removed.
                        Intent intent = new Intent("media_remove");
                        intent.putExtra("song_player", String.valueOf(song.id));
                        ((MainActivity) getContext()).sendBroadcast(intent);
                    }
                    // The popup closes after a removal but stays open after the playing-song
                    // toast.
                    dismissPopup();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // Offline songs look for a saved cover at filesDir/<last login id>/Song/<song id>.png.
        // When a login id exists but the file does not, the artist image is loaded through
        // Universal Image Loader with blur options. Without a login id, and for online songs, the
        // artist image goes through the project ImageLoader.
        if(song.isOffline){
            if(!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))){
                int vegaId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity)getContext()));
                File myFile = new File(getContext().getFilesDir() + "/" + vegaId + "/Song/" + song.id + ".png");
                if(myFile.exists()){
                    Bitmap myBitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());
                    thumbImage.setImageBitmap(myBitmap);
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), thumbImage, BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
                }
            }  else {
                ImageLoader.load(this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbImage);
            }
        }
        else {
            ImageLoader.load(this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbImage);
        }
        titleText.setText(song.title);
        subTitleText.setText(song.artistName);
        // Title and subtitle colors are set explicitly from text_title_item and sub_title_item.
        titleText.setTextColor(getBaseActivity().getResources().getColor(R.color.text_title_item));
        subTitleText.setTextColor(getBaseActivity().getResources().getColor(R.color.sub_title_item));
    }
}
