/*
 * Builds a short action popup for one song: a header with the song's artwork, title and artist,
 * and a list with a comment entry, a video entry and an artist-page footer. The song comes from
 * the "song_data" argument. createAdapter and initHeader each read it into currentSong, so neither
 * relies on the other having run first. Menu actions call MainActivity to open other screens, and
 * most of them then close the popup through dismissPopup.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.comment.CommentFragment;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongPopupCompactFragment extends BaseBlurPopup {
    public TextView tvTitle, tvSubTitle;
    public AutoResizeImageView ivThumb;
    public ImageView ivClose;
    private Song currentSong;
    private LoadMoreAdapter adapter;


    @Override
    protected LoadMoreAdapter createAdapter() {
        currentSong = (Song) getArguments().getSerializable("song_data");
        ArrayList<RecyclerItem> menuItems = new ArrayList<>();
        // Comment entry: passes the item's song to CommentFragment under the "key all data" key
        // and closes the popup. Nothing happens if the context is null.
        PopupMenuItem popupMenuItem3 = new PopupMenuItem(currentSong, getString(R.string.comment), R.drawable.ic_comment) {
            @Override
            public void onClick() {
                if ((MainActivity) getContext() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key all data", song);
                    ((MainActivity) getContext()).openFragment(new CommentFragment(), bundle, true);
                    dismissPopup();
                }
            }
        };
        menuItems.add(popupMenuItem3);
        // Offline songs get no action here. A videoId of 0 means there is no linked video, so the
        // song is pushed to SongHeaderPopup and this popup stays open. Any other id opens the
        // player with a Video that carries only that id.
        PopupMenuItem video = new PopupMenuItem(currentSong, getString(R.string.show_movie), R.drawable.ic_video) {
            @Override
            public void onClick() {
                if (!song.isOffline) {
                    if (song.videoId != 0) {
                        Video video = new Video();
                        video.id = song.videoId;
                        ((MainActivity) getContext()).showVideoPlayer(video);
                        dismissPopup();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("song_data", song);
                        ((MainActivity) getContext()).pushFragment(new SongHeaderPopup(), bundle);
                    }
                }
            }
        };
        menuItems.add(video);
        // The footer's action lives in reset(), not onClick. It opens the artist page only when
        // artistId is positive, so a song with artist id 0 leaves the popup open and unchanged.
        PopupBottomItem footerButton = new PopupBottomItem(getString(R.string.artis_page)) {
            @Override
            public void reset() {
                if (currentSong != null && currentSong.artistId > 0) {
                    Artist artist = new Artist();
                    artist.id = currentSong.artistId;
                    artist.showDetailNew((MainActivity) getActivity());
                    dismissPopup();
                }
            }
        };
        menuItems.add(footerButton);
        adapter = new LoadMoreAdapter(getContext(), menuItems);
        // The menu is a fixed three-entry list, so the load-more spinner and item margins are
        // switched off.
        adapter.setShowLoading(false);
        adapter.setMargins(0);
        return adapter;
    }

    @Override
    protected int autoLoginVegaId() {
        // Supplies the header layout whose views initHeader looks up by id.
        return R.layout.item_popup_song_header;
    }

    @Override
    protected void initHeader() {
        currentSong = (Song) getArguments().getSerializable("song_data");
        tvSubTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        ivThumb = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // Offline songs first try a cached image at <filesDir>/<lastLoginId>/Song/<songId>.png;
        // login 12 and song 345 give .../12/Song/345.png. The stored login id must parse as an
        // int, or Integer.valueOf throws. If the file is absent, the artist image URL goes through
        // Universal Image Loader with a blurred default. Online songs, or offline songs with no
        // stored login, use the project ImageLoader with avatar_default as placeholder.
        if (currentSong.isOffline) {
            if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
                int loginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                File imagefile = new File(getContext().getFilesDir() + "/" + loginId + "/Song/" +
                        currentSong.id + ".png");
                if (imagefile.exists()) {
                    Bitmap b = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                    ivThumb.setImageBitmap(b);
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentSong.getArtistImageUrl(), ivThumb,
                            BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
                }
            } else
                ImageLoader.load(this, currentSong.getArtistImageUrl(), R.drawable.avatar_default, ivThumb);
        } else
            ImageLoader.load(this, currentSong.getArtistImageUrl(), R.drawable.avatar_default, ivThumb);

        tvTitle.setText(currentSong.title);
        tvSubTitle.setText(currentSong.artistName);
        tvTitle.setTextColor(getBaseActivity().getResources().getColor(R.color.text_title_item));
        tvSubTitle.setTextColor(getBaseActivity().getResources().getColor(R.color.sub_title_item));
    }

}
