/*
 * Shows an options popup for an album: a header with cover, title and artist, then menu items for
 * add-to-playlist, share and the artist page. initViews reads the album from the "album_data"
 * argument and enqueues an album/view request before the base setup runs. When that request
 * succeeds with data, the fetched album replaces the field, and a follow or unfollow item is
 * inserted at the top of the list built by createAdapter. Every menu handler reads the shared
 * album field, so each acts on whichever copy is current when tapped.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.model.album.AlbumJsonResonse;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class AlbumOptionPopup extends BaseBlurPopup {

    public TextView titleText;
    public TextView subTitleText;
    public AutoResizeImageView thumbImage;
    public ImageView closeButton;
    /**
     * Starts as the argument copy and is replaced by the server detail when that arrives.
     */
    private Album album;
    /**
     * items and adapter are kept in fields so the detail response can add the favourite entry to
     * the existing list.
     */
    private ArrayList<RecyclerItem> items;
    private LoadMoreAdapter adapter;
    private PopupMenuItem favouriteItem;

    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_popup_song_header;
    }

    @Override
    protected void initViews() {
        // The album must be read here so loadAlbumDetail has its id. Retrofit's enqueue returns at
        // once, and the callback runs later on the main thread.
        album = (Album) getArguments().getSerializable("album_data");
        loadAlbumDetail();
        super.initViews();
    }

    @Override
    protected void initHeader() {
        // Reads the album from the arguments again to fill the header with cover, title and artist
        // name.
        album = (Album) getArguments().getSerializable("album_data");
        subTitleText = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        thumbImage = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // Loads the cover with Universal Image Loader, using options from BlurImageLoader with
        // avatar_default as the placeholder resource.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(album.coverUrl, thumbImage, BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
        titleText.setText(album.title);
        subTitleText.setText(album.artistName);
    }


    /**
     * Builds the three fixed items. setHasMore(false) marks the list as having nothing more to
     * load, and the adapter is kept for the later favourite insert.
     */
    @Override
    protected LoadMoreAdapter createAdapter() {
        items = new ArrayList<RecyclerItem>();
        PopupMenuItem addPlaylist = new PopupMenuItem(null, getString(R.string.add_playlist),
                R.drawable.ic_popup_add) {
            @Override
            public void onClick() {
                album.showPopupAddToPlaylist((MainActivity) getActivity());
                dismissPopup();
            }
        };
        items.add(addPlaylist);
        PopupMenuItem popupMenuItem = new PopupMenuItem(null, getString(R.string.share),
                R.drawable.ic_popup_share) {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("album_data", album);
                ((MainActivity) getContext()).pushFragment(new SongSharePopup(), bundle);
                dismissPopup();
            }
        };
        items.add(popupMenuItem);
        // The artist item's action lives in reset(). It opens the artist page and dismisses only
        // when album has a positive artistId; otherwise it does nothing.
        PopupBottomItem artist = new PopupBottomItem(getString(R.string.artis_page)) {
            @Override
            public void reset() {
                if (album != null && album.artistId > 0) {
                    Artist artist = new Artist();
                    artist.id = album.artistId;
                    artist.showDetailNew((MainActivity) getActivity());
                    dismissPopup();
                }

            }
        };
        items.add(artist);
        adapter = new LoadMoreAdapter(getContext(), items);
        adapter.setHasMore(false);
        return adapter;
    }

    // Loads the album detail and adds the follow/unfollow item on top of the menu
    private void loadAlbumDetail() {
        // Sends album/view with the album id as the only parameter.
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(album.id));
        RetrofitClient.createService(ApiService.class).getAlbumJson("album/view", params).enqueue(new retrofit2.Callback<AlbumJsonResonse>() {
            @Override
            public void onResponse(retrofit2.Call<AlbumJsonResonse> call, retrofit2.Response<AlbumJsonResonse> response) {
                // The fragment may be detached when the response arrives; a null context means
                // nothing is shown or changed.
                if (getContext() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    AlbumJsonResonse albumJsonResonse = response.body();
                    if (albumJsonResonse != null) {
                        // Any error code other than SUCCESS_CODE shows the server's error message
                        // as a toast instead.
                        if (albumJsonResonse.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                            // When the payload holds an album, every click handler uses it from
                            // here on, including its favourite flag.
                            Album detail = albumJsonResonse.getData();
                            if (detail != null) {
                                album = detail;
                            }

                            // The favourite item is added only when both the list and a fetched
                            // album exist; a null payload leaves the menu at its three items.
                            if (adapter == null || detail == null) {
                                return;
                            }
                            // The label and icon follow the album's favourite flag: true gives the
                            // unfollow text with ic_like_song, false the follow text with
                            // ic_dislike_song.
                            favouriteItem = new PopupMenuItem(null, (album.favourite)
                                    ? getString(R.string.unfolow_song)
                                    : getString(R.string.follow_song), (album.favourite) ? R.drawable.ic_like_song : R.drawable.ic_dislike_song) {
                                @Override
                                public void onClick() {
                                    ((MainActivity) getContext()).toggleAlbumFavourite(album);
                                    dismissPopup();

                                }
                            };
                            // Index 0 places the favourite entry above add-to-playlist, and
                            // notifyDataSetChanged redraws the list.
                            items.add(0, favouriteItem);
                            adapter.notifyDataSetChanged();
                        } else {
                            ((MainActivity) getContext()).showToast(albumJsonResonse.getErrorMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<AlbumJsonResonse> call, Throwable t) {
                // Network failures show the connect_server_error toast, again only while a context
                // exists.
                if (getContext() == null) {
                    return;
                }

                ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
            }
        });

    }

}
