/*
 * Renders the header row of an album or playlist screen: cover art, blurred backdrop, shuffle,
 * download-all, buy, like and share controls, and a banner ad. bind picks the cover source from
 * the album's isOffline and isInDevice flags, then sets click listeners that read and change the
 * shared LoadMoreAdapter item list, where index 0 is cast to Album and index 1 is checked for the
 * first Song. The shuffle and download handlers check activeMessage, login, can_listen or
 * can_download, playQualityLow and type_album in turn. Depending on those checks they push a popup
 * fragment on MainActivity, send a local broadcast, or tag every Song item and start playback.
 * Stored covers are shrunk by decodeSampledBitmap, while online covers are fetched and blurred by
 * AlbumCoverTask off the main thread.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.ButtonSavealbum;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.popupnew.AlbumCheckPopup;
import vn.com.mimenix.nhac.vn.popupnew.AlbumDownloadPopup;
import vn.com.mimenix.nhac.vn.popupnew.MessagePopup;
import vn.com.mimenix.nhac.vn.popupnew.SongSharePopup;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

/**
 * Full-width header holder for one Album. Nearly every handler casts getContext() to MainActivity
 * and getAdapter() to LoadMoreAdapter, so it works only inside that activity and adapter type.
 */
public class AlbumViewHolder extends BaseViewHolder<Album> {

    /**
     * The album from the latest bind. Listeners read it through AlbumViewHolder.this, so they act
     * on whatever album is bound when they are clicked.
     */
    private Album album;
    private boolean isExpanded = false;
    /**
     * Pixel bounds used by decodeSampledBitmap. A stored cover taller or wider than 350 is
     * subsampled before decoding.
     */
    private int maxWidth = 350;
    private int maxHeight = 350;

    private ImageView blurBackground;
    private Button shuffleAllButton, downloadAllButton;
    private ButtonSavealbum likeButton;
    private ImageView shareButton, sendCommentButton;
    private CircleImageView albumCover, accountAvatar;
    private EditText playlistInput;
    private TextView downloadStatusText, buyAlbumText, openingAlbumText;
    private AdView adView;
    private LinearLayout bottomLayout;
    private RelativeLayout headerLayout;

    public AlbumViewHolder(ViewGroup parent) {
        super(parent);
        // The cast assumes the RecyclerView supplied RecyclerView.LayoutParams to the item view.
        // Any other type throws ClassCastException here.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        // Every view is looked up once here and reused on each bind. Only their contents and
        // listeners change per album.
        blurBackground = (ImageView) itemView.findViewById(R.id.blur_bg);
        shuffleAllButton = (Button) itemView.findViewById(R.id.bt_shuffle_all);
        downloadAllButton = (Button) itemView.findViewById(R.id.btn_download_all);
        likeButton = (ButtonSavealbum) itemView.findViewById(R.id.iv_like_album);
        shareButton = (ImageView) itemView.findViewById(R.id.iv_share);
        albumCover = (CircleImageView) itemView.findViewById(R.id.iv_album);
        accountAvatar = (CircleImageView) itemView.findViewById(R.id.iv_account);
        playlistInput = (EditText) itemView.findViewById(R.id.edt_playlist);
        sendCommentButton = (ImageView) itemView.findViewById(R.id.iv_send_coment);
        downloadStatusText = (TextView) itemView.findViewById(R.id.tv_song_download);
        bottomLayout = (LinearLayout) itemView.findViewById(R.id.layout_bottom);
        buyAlbumText = (TextView) itemView.findViewById(R.id.tv_buy_album);
        headerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_header);

        // Advertise
        MobileAds.initialize(getContext(), getContext().getString(R.string.admob_app_id));
        // The ad view is looked up after the Mobile Ads SDK is initialised with the app id from
        // resources. A request is loaded into it at the end of every bind.
        adView = (AdView) itemView.findViewById(R.id.adView);

        openingAlbumText = (TextView) itemView.findViewById(R.id.tv_opening_album);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Under a StaggeredGridLayoutManager the header is stretched across all columns, which
        // matches isFullSpan returning true.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }

    /**
     * Tells the base holder that this row spans the full width, whatever grid it sits in.
     */
    @Override
    protected boolean isFullSpan() {
        return true;
    }

    @Override
    public void bind(final Album album) {
        // Stored before any listener is set, so the listeners below see this album.
        this.album = album;

        // Load cover art
        if (this.album.isOffline && !album.isInDevice) {
            shareButton.setVisibility(View.GONE);
            downloadAllButton.setVisibility(View.GONE);
            // Integer.valueOf throws NumberFormatException if the stored last login id is not
            // numeric.
            int user_id = Integer.valueOf(LoginStorage.getLastLoginId(getContext()));
            File fileImg = new File(getContext().getFilesDir() + "/" + user_id + "/Album/" + album.id + ".png");
            if (fileImg.exists()) {
                // decodeSampledBitmap returns null when free heap is too small. The cover is then
                // given a null bitmap.
                albumCover.setImageBitmap(decodeSampledBitmap(fileImg.getAbsolutePath()));
            } else {
                albumCover.setImageResource(R.drawable.ic_playlist_default);
            }
            // The backdrop uses the same file path, with blur_album_default as the fallback
            // drawable.
            BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, fileImg.getAbsolutePath(), (MainActivity) getContext(), 4);
        } else if (this.album.isOffline && album.isInDevice) {
            shareButton.setVisibility(View.GONE);
            downloadAllButton.setVisibility(View.GONE);
            BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, album.coverUrl, (MainActivity) getContext(), 4);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(album.coverUrl, this.albumCover, BlurImageLoader.create(R.drawable.ic_playlist_default, getContext()));

        } else {
            // Online album: share and download-all are shown, the backdrop is blurred by
            // AlbumCoverTask, and the cover is loaded from coverUrl with ic_playlist_default as
            // the placeholder.
            shareButton.setVisibility(View.VISIBLE);
            downloadAllButton.setVisibility(View.VISIBLE);
            new AlbumCoverTask().execute();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(album.coverUrl, this.albumCover, BlurImageLoader.create(R.drawable.ic_playlist_default, getContext()));
        }
        // This runs after the cover branch, so its visibility settings for downloadAllButton
        // override those above. A non-empty message replaces shuffle, download and download status
        // with the message text. An empty message shows all three.
        if (!"".equals(this.album.activeMessage)) {
            openingAlbumText.setVisibility(View.VISIBLE);
            openingAlbumText.setText(this.album.activeMessage);
            downloadStatusText.setVisibility(View.GONE);
            shuffleAllButton.setVisibility(View.GONE);
            downloadAllButton.setVisibility(View.GONE);
        } else {
            openingAlbumText.setVisibility(View.GONE);
            downloadStatusText.setVisibility(View.VISIBLE);
            shuffleAllButton.setVisibility(View.VISIBLE);
            downloadAllButton.setVisibility(View.VISIBLE);
        }

        // The shared item list. Handlers treat index 0 as the Album header and index 1 onward as
        // songs, and need a size above 1 before playing or downloading.
        final LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) getAdapter();


        // Shuffle all
        shuffleAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of the album's rights and price. It is passed to the purchase popups or
                // attached to each Song item, depending on the branch taken.
                final AlbumCheck albumCheck = new AlbumCheck();
                albumCheck.album_id = AlbumViewHolder.this.album.id;
                albumCheck.can_download = AlbumViewHolder.this.album.can_download;
                albumCheck.can_listen = AlbumViewHolder.this.album.can_listen;
                albumCheck.type = AlbumViewHolder.this.album.type_album;
                albumCheck.album_price = AlbumViewHolder.this.album.price;
                albumCheck.album_name = AlbumViewHolder.this.album.title;
                albumCheck.typeShow = 0;
                // A non-empty active message blocks playback; it is shown in MessagePopup instead.
                if (!TextUtils.isEmpty(AlbumViewHolder.this.album.activeMessage)) {
                    Bundle b = new Bundle();
                    b.putString("bundle message active", album.activeMessage);
                    ((MainActivity) getContext()).pushFragment(new MessagePopup(), b);
                } else if (AlbumViewHolder.this.album.listSongOffline != null) {
                    // Songs already downloaded for this album are played directly, with none of
                    // the rights checks further down.
                    if (AlbumViewHolder.this.album.listSongOffline.size() > 0) {
                        // Size 1 means only the header is loaded, so a loading toast is shown. If
                        // item 1 is not a Song, a no-songs toast is shown instead.
                        if (loadMoreAdapter.getItems().size() > 1) {
                            Object item = loadMoreAdapter.getItems().get(1);
                            if (item instanceof Song) {
                                if (SongPlayerManager.checkPlayer() == 0) {
                                    SongPlayerManager.checkPlayer();
                                }
                                // getAdapterPosition can be NO_POSITION while the adapter is
                                // changing layout, so playSongAt is skipped in that case.
                                // PlayerFragment is still shown.
                                int songIndex = getAdapterPosition();
                                if (songIndex != RecyclerView.NO_POSITION) {
                                    AppUtils.playSongAt(songIndex, loadMoreAdapter, (Activity) getContext());
                                }
                                ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                            } else {
                                ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                            }
                        } else {
                            ((MainActivity) getContext())
                                    .showToast(R.string.loading_please);
                        }
                    } else {
                        // playQualityLow equal to 0 runs the rights checks. Any other value skips
                        // them: it clears the flag on the Album at index 0, tags every Song with
                        // albumCheck and songWhere 2, and plays.
                        if (AlbumViewHolder.this.album.playQualityLow == 0) {
                            // can_listen 0 needs a logged-in user. A logged-in user gets a popup
                            // chosen by type_album: 1 opens AlbumDownloadPopup, 2 opens
                            // AlbumCheckPopup, and 3 does nothing.
                            if (AlbumViewHolder.this.album.can_listen == 0) {
                                if (NhacApplication.isLoggedIn()) {
                                    albumCheck.typeAction = 1;
                                    Bundle b = new Bundle();
                                    b.putSerializable("bundle album check", albumCheck);
                                    if (AlbumViewHolder.this.album.type_album == 1) {
                                        ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), b);
                                    } else if (AlbumViewHolder.this.album.type_album == 2) {
                                        ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), b);
                                    } else if (AlbumViewHolder.this.album.type_album == 3) {
                                    }
                                } else {
                                    // Logged-out user: a "bundle action album" broadcast carrying
                                    // action 1 goes out before the login dialog opens.
                                    Intent intent = new Intent("bundle action album");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("action play download", 1);
                                    intent.putExtras(bundle);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    ((MainActivity) getContext()).showLoginDialog();
                                }
                            } else if (AlbumViewHolder.this.album.can_listen == 1) {
                                // can_listen 1 shows the same popups for types 1 and 2 with no
                                // login check. Type 3 instead tags the songs with albumCheck and
                                // plays.
                                albumCheck.typeAction = 1;
                                Bundle b = new Bundle();
                                b.putSerializable("bundle album check", albumCheck);
                                if (AlbumViewHolder.this.album.type_album == 1) {
                                    ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), b);
                                } else if (AlbumViewHolder.this.album.type_album == 2) {
                                    ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), b);
                                } else if (AlbumViewHolder.this.album.type_album == 3) {
                                    ((Album) loadMoreAdapter.getItems().get(0)).playQualityLow = 0;
                                    for (int i = 0; i < loadMoreAdapter.getItems().size(); i++) {
                                        RecyclerItem item = (RecyclerItem) loadMoreAdapter.getItems().get(i);
                                        if (item != null) {
                                            if (item instanceof Song) {
                                                ((Song) loadMoreAdapter.getItems().get(i)).albumCheck = albumCheck;
                                            }
                                        }
                                    }
                                    if (loadMoreAdapter.getItems().size() > 1) {
                                        Object item = loadMoreAdapter.getItems().get(1);
                                        if (item instanceof Song) {
                                            if (SongPlayerManager.checkPlayer() == 0) {
                                                SongPlayerManager.checkPlayer();
                                            }
                                            AppUtils.playSongAt(AlbumViewHolder.this.getAdapterPosition(), loadMoreAdapter, (Activity) getContext());
                                            ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                        } else {
                                            ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                        }
                                    } else {
                                        ((MainActivity) getContext())
                                                .showToast(R.string.loading_please);
                                    }
                                }
                            } else {
                                // Any other can_listen value plays freely: each Song is marked
                                // songWhere 2 and given this album's id before playback.
                                for (int i = 0; i < loadMoreAdapter.getItems().size(); i++) {
                                    RecyclerItem item = (RecyclerItem) loadMoreAdapter.getItems().get(i);
                                    if (item != null) {
                                        if (item instanceof Song) {
                                            ((Song) loadMoreAdapter.getItems().get(i)).songWhere = 2;
                                            ((Song) loadMoreAdapter.getItems().get(i)).albumId = AlbumViewHolder.this.album.id;
                                        }
                                    }
                                }
                                if (loadMoreAdapter.getItems().size() > 1) {
                                    Object item = loadMoreAdapter.getItems().get(1);
                                    if (item instanceof Song) {
                                        if (SongPlayerManager.checkPlayer() == 0) {
                                            SongPlayerManager.checkPlayer();
                                        }
                                        int songIndex = getAdapterPosition();
                                        if (songIndex != RecyclerView.NO_POSITION) {
                                            AppUtils.playSongAt(songIndex, loadMoreAdapter, (Activity) getContext());
                                        }
                                        ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                    } else {
                                        ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                    }
                                } else {
                                    ((MainActivity) getContext())
                                            .showToast(R.string.loading_please);
                                }
                            }
                        } else {
                            ((Album) loadMoreAdapter.getItems().get(0)).playQualityLow = 0;
                            for (int i = 0; i < loadMoreAdapter.getItems().size(); i++) {
                                RecyclerItem item = (RecyclerItem) loadMoreAdapter.getItems().get(i);
                                if (item != null) {
                                    if (item instanceof Song) {
                                        ((Song) loadMoreAdapter.getItems().get(i)).albumCheck = albumCheck;
                                        ((Song) loadMoreAdapter.getItems().get(i)).songWhere = 2;
                                    }
                                }
                            }
                            if (loadMoreAdapter.getItems().size() > 1) {
                                Object item = loadMoreAdapter.getItems().get(1);
                                if (item instanceof Song) {
                                    if (SongPlayerManager.checkPlayer() == 0) {
                                        SongPlayerManager.checkPlayer();
                                    }
                                    AppUtils.playSongAt(AlbumViewHolder.this.getAdapterPosition(), loadMoreAdapter, (Activity) getContext());
                                    ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                } else {
                                    ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                }
                            } else {
                                ((MainActivity) getContext())
                                        .showToast(R.string.loading_please);
                            }
                        }
                    }
                } else {
                    // A null listSongOffline runs the same rights tree as an empty one above,
                    // branch for branch. Changes made to one copy must be mirrored in the other.
                    if (AlbumViewHolder.this.album.playQualityLow == 0) {
                        if (AlbumViewHolder.this.album.can_listen == 0) {
                            if (NhacApplication.isLoggedIn()) {
                                albumCheck.typeAction = 1;
                                Bundle b = new Bundle();
                                b.putSerializable("bundle album check", albumCheck);
                                if (AlbumViewHolder.this.album.type_album == 1) {
                                    ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), b);
                                } else if (AlbumViewHolder.this.album.type_album == 2) {
                                    ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), b);
                                } else if (AlbumViewHolder.this.album.type_album == 3) {
                                }
                            } else {
                                Intent intent = new Intent("bundle action album");
                                Bundle bundle = new Bundle();
                                bundle.putInt("action play download", 1);
                                intent.putExtras(bundle);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                ((MainActivity) getContext()).showLoginDialog();
                            }
                        } else if (AlbumViewHolder.this.album.can_listen == 1) {
                            albumCheck.typeAction = 1;
                            Bundle b = new Bundle();
                            b.putSerializable("bundle album check", albumCheck);
                            if (AlbumViewHolder.this.album.type_album == 1) {
                                ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), b);
                            } else if (AlbumViewHolder.this.album.type_album == 2) {
                                ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), b);
                            } else if (AlbumViewHolder.this.album.type_album == 3) {
                                ((Album) loadMoreAdapter.getItems().get(0)).playQualityLow = 0;
                                for (int i = 0; i < loadMoreAdapter.getItems().size(); i++) {
                                    RecyclerItem item = (RecyclerItem) loadMoreAdapter.getItems().get(i);
                                    if (item != null) {
                                        if (item instanceof Song) {
                                            ((Song) loadMoreAdapter.getItems().get(i)).albumCheck = albumCheck;
                                        }
                                    }
                                }
                                if (loadMoreAdapter.getItems().size() > 1) {
                                    Object item = loadMoreAdapter.getItems().get(1);
                                    if (item instanceof Song) {
                                        if (SongPlayerManager.checkPlayer() == 0) {
                                            SongPlayerManager.checkPlayer();
                                        }
                                        AppUtils.playSongAt(AlbumViewHolder.this.getAdapterPosition(), loadMoreAdapter, (Activity) getContext());
                                        ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                    } else {
                                        ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                    }
                                } else {
                                    ((MainActivity) getContext())
                                            .showToast(R.string.loading_please);
                                }
                            }
                        } else {
                            for (int i = 0; i < loadMoreAdapter.getItems().size(); i++) {
                                RecyclerItem item = (RecyclerItem) loadMoreAdapter.getItems().get(i);
                                if (item != null) {
                                    if (item instanceof Song) {
                                        ((Song) loadMoreAdapter.getItems().get(i)).songWhere = 2;
                                        ((Song) loadMoreAdapter.getItems().get(i)).albumId = AlbumViewHolder.this.album.id;
                                    }
                                }
                            }
                            if (loadMoreAdapter.getItems().size() > 1) {
                                Object item = loadMoreAdapter.getItems().get(1);
                                if (item instanceof Song) {
                                    if (SongPlayerManager.checkPlayer() == 0) {
                                        SongPlayerManager.checkPlayer();
                                    }
                                    int songIndex = getAdapterPosition();
                                    if (songIndex != RecyclerView.NO_POSITION) {
                                        AppUtils.playSongAt(songIndex, loadMoreAdapter, (Activity) getContext());
                                    }
                                    ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                                } else {
                                    ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                }
                            } else {
                                ((MainActivity) getContext())
                                        .showToast(R.string.loading_please);
                            }
                        }
                    } else {
                        ((Album) loadMoreAdapter.getItems().get(0)).playQualityLow = 0;
                        for (int i = 0; i < loadMoreAdapter.getItems().size(); i++) {
                            RecyclerItem item = (RecyclerItem) loadMoreAdapter.getItems().get(i);
                            if (item != null) {
                                if (item instanceof Song) {
                                    ((Song) loadMoreAdapter.getItems().get(i)).albumCheck = albumCheck;
                                    ((Song) loadMoreAdapter.getItems().get(i)).songWhere = 2;
                                }
                            }
                        }
                        if (loadMoreAdapter.getItems().size() > 1) {
                            Object item = loadMoreAdapter.getItems().get(1);
                            if (item instanceof Song) {
                                if (SongPlayerManager.checkPlayer() == 0) {
                                    SongPlayerManager.checkPlayer();
                                }
                                AppUtils.playSongAt(AlbumViewHolder.this.getAdapterPosition(), loadMoreAdapter, (Activity) getContext());
                                ((MainActivity) getContext()).showFragment(new PlayerFragment(), null);
                            } else {
                                ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                            }
                        } else {
                            ((MainActivity) getContext())
                                    .showToast(R.string.loading_please);
                        }
                    }
                }
            }

        });

        // Premium Album
        if (album.price > 0) {
            // Priced albums hide the buy label and use a white header when type_album is 4 or
            // downloaded songs exist. Otherwise the header is tinted and the label shows the
            // formatted price followed by "VNĐ".
            if (album.type_album == 4) {
                buyAlbumText.setVisibility(View.GONE);
                headerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            } else {
                if (this.album.listSongOffline != null && this.album.listSongOffline.size() > 0) {
                    buyAlbumText.setVisibility(View.GONE);
                    headerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                } else {
                    headerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.bg_history_song_download));
                    buyAlbumText.setVisibility(View.VISIBLE);
                    buyAlbumText.setText(Html.fromHtml("<font color='#01a04c'>" + getContext().getResources().getString(R.string.buy_album) + "\n(</font>"
                            + "<font color='#ff6a00'><b>" + AppUtils.formatNumber((double) album.price) + "VNĐ</b></font>"
                            + "<font color='#01a04c'>)"));
                }
            }
        } else {
            // Free albums reset the header to white and hide the buy label only when there is no
            // active message.
            if ("".equals(this.album.activeMessage)) {
                headerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                buyAlbumText.setVisibility(View.GONE);
            }
        }
        buyAlbumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user pays through VegaIdSdkHelper with a product built from the
                // album: id as text, title, type "3" and the album price.
                if (NhacApplication.isLoggedIn()) {
                    SDKProductObject product = new SDKProductObject();
                    product.setProductId(String.valueOf(album.id));
                    product.setProductName(album.title);
                    product.setProductType("3");
                    product.setProductRequestPrice(album.price);
                    VegaIdSdkHelper.pay(product, new OnVegaIdPaymentListener() {
                        @Override
                        public void onPayment(int resultCode, String message, VegaIdSdkHelper.PaymentMethod paymentMethod, int billId) {
                            // The pending-buy flag is cleared on any result, success or failure.
                            album.isClickBuyAlbum = false;
                            // Result code 0 counts as success. The base URL is reset from
                            // resources, the SDK message is toasted, and "buy album success" is
                            // broadcast. Any other code only toasts the message.
                            if (resultCode == 0) {
                                NhacApplication.baseUrl = getContext().getResources().getString(R.string.base_url);
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("buy album success"));
                            } else {
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    // Logged-out user: isClickBuyAlbum is set on the album before the login dialog
                    // opens. Only the payment callback above clears it.
                    album.isClickBuyAlbum = true;
                    ((MainActivity) getContext()).showLoginDialog();
                }
            }
        });

        // Show download album status
        if (!album.isOffline) {
            if (NhacApplication.isLoggedIn()) {
                downloadStatusText.setVisibility(View.VISIBLE);
                try {
                    if (album.listSongDownload != null) {
                        // Counts entries of listSongDownload that the offline database reports as
                        // downloaded. The total comes from songCount, not the list size, so 3
                        // stored out of songCount 10 reads "Đã tải 3/10" plus the personal_song
                        // string.
                        int songDownloadedCount = 0;
                        for (int i = 0; i < AlbumViewHolder.this.album.listSongDownload.size(); i++) {
                            if (NhacApplication.getOfflineDatabase().isDownloaded((Song) AlbumViewHolder.this.album.listSongDownload.get(i))) {
                                songDownloadedCount++;
                            }
                        }
                        downloadStatusText.setText("Đã tải " + String.valueOf(songDownloadedCount) +
                                "/" + String.valueOf(album.songCount) + " " + getContext().getResources().getString(R.string.personal_song));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // INVISIBLE, not GONE, keeps the status row's space so the layout does not shift
                // for logged-out users.
                downloadStatusText.setVisibility(View.INVISIBLE);
            }


            // Hide like and share for user playlists
            if ("user_playlist".equals(album.type)) {
                likeButton.setVisibility(View.INVISIBLE);
                shareButton.setVisibility(View.INVISIBLE);
            } else {
                likeButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                likeButton.setalbum(AlbumViewHolder.this.album);
            }

            // Download all
            if (album.isDownloadAll && ((MainActivity) getContext()).downloadIndex < ((MainActivity) getContext()).downloadQueue.size()) {
                showPauseDownloadButton();
            } else {
                showDownloadButton();
            }
            downloadAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download-all requires login. Logged-out users get the download look reset,
                    // isCheckAccountDownload set on the album, and the login dialog.
                    if (NhacApplication.isLoggedIn()) {
                        AlbumCheck albumCheck = new AlbumCheck();
                        albumCheck.album_id = AlbumViewHolder.this.album.id;
                        albumCheck.can_download = AlbumViewHolder.this.album.can_download;
                        albumCheck.can_listen = AlbumViewHolder.this.album.can_listen;
                        albumCheck.type = AlbumViewHolder.this.album.type_album;
                        albumCheck.album_price = AlbumViewHolder.this.album.price;
                        albumCheck.album_name = AlbumViewHolder.this.album.title;
                        albumCheck.typeShow = 0;
                        // As with shuffle, a non-empty active message only opens MessagePopup.
                        if (!TextUtils.isEmpty(AlbumViewHolder.this.album.activeMessage)) {
                            Bundle b = new Bundle();
                            b.putString("bundle message active", album.activeMessage);
                            ((MainActivity) getContext()).pushFragment(new MessagePopup(), b);
                        } else {
                            if (!album.isDownloadAll) {
                                // can_download 0 blocks the download. Type 3 albums send a
                                // "warning downlaod" broadcast whose bundle holds type warning 0.
                                // Other types open a popup with typeAction 0: AlbumDownloadPopup
                                // for type 1 and AlbumCheckPopup for every other type.
                                if (AlbumViewHolder.this.album.can_download == 0) {
                                    if (AlbumViewHolder.this.album.type_album == 3) {
                                        Intent intent = new Intent("warning downlaod");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type warning", 0);
                                        intent.putExtra("warning downlaod", bundle);
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    } else {
                                        albumCheck.typeAction = 0;
                                        Bundle b = new Bundle();
                                        b.putSerializable("bundle album check", albumCheck);
                                        if (AlbumViewHolder.this.album.type_album == 1) {
                                            ((MainActivity) getContext()).pushFragment(new AlbumDownloadPopup(), b);
                                        } else {
                                            ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), b);
                                        }
                                    }
                                } else {
                                    // Downloadable album: every Song gets albumCheck. Then, if
                                    // item 1 is a Song, the album is flagged isDownloadAll and
                                    // "media download all" is broadcast to start the queue.
                                    for (int i = 0; i < loadMoreAdapter.getItems().size(); i++) {
                                        RecyclerItem item = (RecyclerItem) loadMoreAdapter.getItems().get(i);
                                        if (item != null) {
                                            if (item instanceof Song) {
                                                ((Song) loadMoreAdapter.getItems().get(i)).albumCheck = albumCheck;
                                            }
                                        }
                                    }
                                    if (loadMoreAdapter.getItems().size() > 1) {
                                        Object item = loadMoreAdapter.getItems().get(1);
                                        if (item instanceof Song) {
                                            album.isDownloadAll = true;
                                            Intent mb = new Intent("media download all");
                                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mb);
                                        } else {
                                            ((MainActivity) getContext()).showToast("Không có bài hát nào trong Playlist/Album!");
                                        }
                                    } else {
                                        ((MainActivity) getContext())
                                                .showToast(R.string.loading_please);
                                    }
                                }
                            } else {
                                // A click during an active download-all opens the stop dialog only
                                // while isDownloading is true. Otherwise the click does nothing.
                                if (album.isDownloading) {
                                    showStopDownloadDialog();
                                }
                            }
                        }
                    } else {
                        showDownloadButton();
                        album.isCheckAccountDownload = true;
                        ((MainActivity) getContext()).showLoginDialog();
                    }
                }
            });

            // Share album
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // putSerializable requires Album to be Serializable. SongSharePopup receives
                    // it under the key "album_data".
                    Bundle b = new Bundle();
                    b.putSerializable("album_data", album);
                    ((MainActivity) getContext()).pushFragment(new SongSharePopup(), b);
                }
            });

        }

        // advertise
        AdRequest adRequest = new AdRequest.Builder().build();
        // An ad is requested on every bind. It is hidden for logged-in accounts whose package_id
        // is neither empty nor "0".
        adView.loadAd(adRequest);
        if (NhacApplication.isLoggedIn()) {
            if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id)
                    && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    // Decode cover art bitmap
    private Bitmap decodeSampledBitmap(String filePath) {
        // Decodes in two passes. The first pass, with inJustDecodeBounds, only reads the width and
        // height without allocating pixels.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;
        // Uses the smaller of the two rounded ratios, so neither side drops far below its bound.
        // For example, a 1400-high by 700-wide image gives hRatio 4 and wRatio 2, so inSampleSize
        // is 2.
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            int hRatio = Math.round((float) imageHeight / (float) maxHeight);
            int wRatio = Math.round((float) imageWidth / (float) maxWidth);

            inSampleSize = hRatio < wRatio ? hRatio : wRatio;
            // Rounding can give 0 for the shorter side; 400 by 100 gives wRatio 0. The clamp keeps
            // the sample size at least 1.
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        int rowWidth = imageWidth / inSampleSize;
        // Estimates the decoded size at 4 bytes per pixel. The 1400 by 700 example at sample 2
        // gives 700 × 350 × 4 = 980000 bytes, which is compared with Runtime.freeMemory().
        int imageBytes = (imageHeight / inSampleSize) * rowWidth * 4;
        if (Runtime.getRuntime().freeMemory() > imageBytes) {
            return BitmapFactory.decodeFile(filePath, options);
        } else {
            // Returns null rather than decoding when the estimate exceeds free heap. The caller
            // then sets a null bitmap on the cover.
            return null;
        }
    }

    // Create blur cover art background
    public class AlbumCoverTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Runs on a worker thread: opens coverUrl, decodes the response stream into a bitmap and
         * returns it. Any IOException, including a malformed URL, is printed and yields null.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bm = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL aURL = new URL(album.coverUrl);
                conn = (HttpURLConnection) aURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream and disconnects on both success and failure.
                // A failing close is only printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return bm;
        }

        /**
         * Runs on the main thread, so it may touch blurBackground directly.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                // A blur radius of 15 is passed to AppUtils.blurBitmap. A null result, like a
                // failed download, falls back to ImageUtil.loadImage with the default blur
                // drawable.
                Bitmap blurredBitmap = AppUtils.blurBitmap(bitmap, 15, getContext());
                if (blurredBitmap != null) {
                    BitmapDrawable ob = new BitmapDrawable(getContext().getResources(), blurredBitmap);
                    // The blurred bitmap is set as the view's background drawable, not its image.
                    blurBackground.setBackgroundDrawable(ob);
                } else {
                    BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, AlbumViewHolder.this.album.coverUrl, (MainActivity) getContext(), 4);
                }
            } else {
                BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, AlbumViewHolder.this.album.coverUrl, (MainActivity) getContext(), 4);
            }
        }
    }

    // Stop all download song task dialog
    public void showStopDownloadDialog() {

        // Builds a non-cancelable dialog from a custom layout, so back presses and outside taps do
        // not close it. Only close, cancel or stop dismiss it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                (MainActivity) getContext());
        LayoutInflater inflater = (LayoutInflater) ((MainActivity) getContext())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_stop_download_song_new, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        AlertDialog dialog = alertDialog.create();

        // The dialog is shown before its buttons are looked up. This works because they are found
        // in the inflated view, not through the dialog.
        dialog.show();
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvStop = (TextView) view.findViewById(R.id.tv_stop_now);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        tvStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop clears this album's download-all flag and MainActivity's downloadingAlbum,
                // resets MainActivity's download state, and broadcasts "remove download".
                album.isDownloadAll = false;
                ((MainActivity) getContext()).downloadingAlbum = false;
                ((MainActivity) getContext()).resetDownloadState();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("remove download"));
                // The Handler is created on the click's thread, the main thread, and refreshes the
                // whole list after 1000 ms. The rebind then sees isDownloadAll false and restores
                // the download look.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Any exception from the refresh is printed and ignored.
                            getAdapter().notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1 * 1000);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showDownloadButton() {
        // The start-download look. It shares its background with the pause look, so only the icon
        // and label tell the two apart.
        downloadAllButton.setBackgroundResource(R.drawable.bg_button_selector);
        downloadAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_albuml, 0, 0, 0);
        downloadAllButton.setText(getContext().getResources().getString(R.string.download_album));
    }

    private void showPauseDownloadButton() {
        // The pause look, used by bind while this album's download-all queue still has entries.
        downloadAllButton.setBackgroundResource(R.drawable.bg_button_selector);
        downloadAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_download_album, 0, 0, 0);
        downloadAllButton.setText(getContext().getResources().getString(R.string.pause_download));
    }

    @Override
    public void onAttached() {
        // Only delegates to the base holder; no per-attach work happens here.
        super.onAttached();
    }

    @Override
    public void onDetached() {
        // Only delegates to the base holder. Any AlbumCoverTask still running is not cancelled
        // here.
        super.onDetached();
    }
}
