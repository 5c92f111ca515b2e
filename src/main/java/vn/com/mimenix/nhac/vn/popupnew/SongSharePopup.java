/*
 * Offers share actions for one song, album, artist or video passed in the fragment arguments: post
 * to Facebook, send through Messenger, or copy the link, plus an optional entry back to that
 * item's own menu. initViews reads the items, createAdapter builds the menu rows and initHeader
 * fills the header from the same fields. Each share action first asks DynamicLinkCreator for a
 * short link and, in the task's completion callback, uses it when shortening succeeded or the
 * original link otherwise. Every action logs a labelled event to AnalyticsTracker.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.album.AlbumDetailFragment;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.firebase.dynamiclinks.DynamicLinkCreator;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.SongCoverFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.video.VideoDetailFragment;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongSharePopup extends BaseBlurPopup {
    public static final String TAG = SongSharePopup.class.getName();
    public TextView titleView, subtitleView;
    public AutoResizeImageView thumbView;
    public ImageView closeButton;
    /**
     * Filled from the arguments in initViews. Any of them may be null, and each branch below picks
     * the first non-null one in its own fixed order.
     */
    private Song song;
    private Artist artist;
    private Album album;
    private Video video;

    /**
     * Both dialogs are created once in initViews against the host activity and reused for every
     * share started from this popup.
     */
    private ShareDialog shareDialog;
    private MessageDialog messageDialog;

    @Override
    protected void initViews() {
        shareDialog = new ShareDialog(getActivity());
        // A key absent from the arguments leaves that field null.
        song = (Song) getArguments().getSerializable("song_data");
        album = (Album) getArguments().getSerializable("album_data");
        artist = (Artist) getArguments().getSerializable("artist data");
        video = (Video) getArguments().getSerializable("video_data");
        messageDialog = new MessageDialog(getActivity());
        // The fields are assigned before delegating to super.initViews(). createAdapter and
        // initHeader read them, so those must not run before this point.
        super.initViews();
    }

    /**
     * Builds the menu rows in display order: the optional back entry, then Facebook, Messenger and
     * copy-link. Each row is an anonymous PopupMenuItem whose onClick does the work.
     */
    @Override
    protected LoadMoreAdapter createAdapter() {
        ArrayList<RecyclerItem> items = new ArrayList<>();
        // Both fragments come from MainActivity and are used only to decide whether the back entry
        // is shown.
        Fragment fragment1 = ((MainActivity) getActivity()).getListFragment();
        Fragment fragment2 = ((MainActivity) getActivity()).getVideoFragment();
        // Back reopens the menu popup for the shared item, passing it under the same argument key
        // this popup read. An artist has no branch here and gets the error toast.
        PopupMenuItem backItem = new PopupMenuItem(song, "Quay lại", R.drawable.ic_back_popup) {
            @Override
            public void onClick() {
                if (song != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("song_data", song);
                    ((MainActivity) getContext()).pushFragment(new SongPopupFragment(), bundle);
                } else if (album != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("album_data",  album);
                    ((MainActivity) getContext()).pushFragment(new AlbumOptionPopup(), bundle);
                } else if (video != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video_data", video);
                    ((MainActivity) getContext()).pushFragment(new VideoMenuPopup(), bundle);
                } else {
                    ((MainActivity) getContext()).showToast(R.string.error);
                }
                // Runs on every branch, including the error one, after any new popup has been
                // pushed.
                dismissPopup();
            }
        };
        backItem.setViewType(R.string.type_share_back);
        // the back entry is hidden over the song cover, album detail and video detail screens
        if (fragment1 != null && fragment1 instanceof PlayerFragment) {
            Fragment fragment3 = ((PlayerFragment) fragment1).getCurrentLyricFragment();
            if (fragment3 == null || !(fragment3 instanceof SongCoverFragment)) {
                items.add(backItem);
            }
        } else if ((fragment1 == null || !(fragment1 instanceof AlbumDetailFragment))
                && (fragment2 == null || !(fragment2 instanceof VideoDetailFragment))) {
            items.add(backItem);
        }
        items.add(new PopupMenuItem(song, getString(R.string.post_to_facebook), R.drawable.ic_popup_facebook) {
            @Override
            public void onClick() {
                // When the Facebook share dialog cannot show link content, nothing is shared or
                // logged and the popup just closes.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("ShareFace - ");
                    if (song != null) {
                        // shareFacebookLink returns without showing a dialog for an empty link,
                        // but the event is still logged with that link.
                        shareFacebookLink(song.shareMessage);
                        stringBuilder.append(song.title + " - " + song.id + " - " + song.shareMessage);
                    } else if (album != null) {
                        shareFacebookLink(album.shareMessage);
                        stringBuilder.append(album.title + " - " + album.id + " - " + album.shareMessage);
                    } else if (artist != null) {
                        shareFacebookLink(artist.shareMessage);
                        stringBuilder.append(artist.title + " - " + artist.id + " - " + artist.shareMessage);
                    } else if (video != null) {
                        shareFacebookLink(video.shareMessage);
                        stringBuilder.append(video.title + " - " + video.id + " - " + video.shareMessage);
                    } else {
                        ((MainActivity) getContext()).showToast(R.string.error);
                        stringBuilder.append(getString(R.string.error));
                    }
                    // Label example: a song titled A with id 5 and link L gives "32 - ShareFace -
                    // A - 5 - L". With no item, the label ends in the error string.
                    AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.personal_category),
                            getContext().getString(R.string.personal_action_share_facebook), "32 - " + stringBuilder.toString());
                    Log.d(TAG, "label=>" + stringBuilder.toString());
                }
                dismissPopup();
            }
        });

        // Messenger row. It shares through shareMessengerLink, which sends the user to the store
        // page when Messenger is absent.
        items.add(new PopupMenuItem(song, getString(R.string.other), R.drawable.ic_share_messager) {
            @Override
            public void onClick() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("ShareMessenger - ");
                if (song != null) {
                    shareMessengerLink(song.shareMessage, song.title);
                    stringBuilder.append(song.title + " - " + song.id + " - " + song.shareMessage);
                } else if (album != null) {
                    shareMessengerLink(album.shareMessage, album.title);
                    stringBuilder.append(album.title + " - " + album.id + " - " + album.shareMessage);
                } else if (artist != null) {
                    shareMessengerLink(artist.shareMessage, artist.title);
                    stringBuilder.append(artist.title + " - " + artist.id + " - " + artist.shareMessage);
                } else if (video != null) {
                    shareMessengerLink(video.shareMessage, video.title);
                    stringBuilder.append(video.title + " - " + video.id + " - " + video.shareMessage);
                } else {
                    ((MainActivity) getContext()).showToast(R.string.error);
                }
                // The popup is dismissed before logging. Unlike the other rows, the no-item branch
                // appends nothing, so its label is just "33 - ShareMessenger - ".
                dismissPopup();
                AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.personal_category),
                        getContext().getString(R.string.personal_action_share_message), "33 - " + stringBuilder.toString());
                Log.d(TAG, "label=>" + stringBuilder.toString());
            }
        });

        // The copy row never dismisses the popup itself. copyLink closes it in its callback, so in
        // the error branch the popup stays open.
        items.add(new PopupMenuItem(song, getString(R.string.copy_link), R.drawable.ic_poup_copy_link) {
            @Override
            public void onClick() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("CopyLink - ");
                // A song is used only when its link is non-empty, and an album, artist or video only
                // when its link is non-null.
                if (song != null && !TextUtils.isEmpty(song.shareMessage)) {
                    copyLink(song.shareMessage);
                    stringBuilder.append(song.title + " - " + song.id + " - " + song.shareMessage);
                } else if (album != null && album.shareMessage != null) {
                    copyLink(album.shareMessage);
                    stringBuilder.append(album.title + " - " + album.id + " - " + album.shareMessage);
                } else if (artist != null && artist.shareMessage != null) {
                    copyLink(artist.shareMessage);
                    stringBuilder.append(artist.title + " - " + artist.id + " - " + artist.shareMessage);
                } else if (video != null && video.shareMessage != null) {
                    copyLink(video.shareMessage);
                    stringBuilder.append(video.title + " - " + video.id + " - " + video.shareMessage);
                } else {
                    ((MainActivity) getContext()).showToast(R.string.error);
                    stringBuilder.append(getString(R.string.error));
                }
                // Logged as soon as the copy is requested, before the short link has resolved.
                AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.personal_category),
                        getContext().getString(R.string.personal_action_copy_link), "34 - " + stringBuilder.toString());
                Log.d(TAG, "label=>" + stringBuilder.toString());
            }
        });
        // the items' bodies read the item's own song and video fields (PopupMenuItem's), so they carry the popup's
        for (RecyclerItem item : items) ((PopupMenuItem) item).video = video;
        // The list is complete up front, so the adapter's loading indicator is turned off.
        LoadMoreAdapter adapter = new LoadMoreAdapter(getContext(), items);
        adapter.setShowLoading(false);
        return adapter;
    }

    /**
     * Opens Messenger's store page, trying the market scheme first. If no app handles it,
     * ActivityNotFoundException is caught and the web store address is opened instead. A failure
     * of that second call is not caught.
     */
    public void openMessenger(Context context) {
        try {
            openUrl(context, "market://details?id=com.facebook.orca");
        } catch (android.content.ActivityNotFoundException anfe) {
            openUrl(context, "http://play.google.com/store/apps/details?id=com.facebook.orca");
        }
    }

    private void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * maps to false.
     */
    public boolean isMessengerInstalled(Context context) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.orca", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Shortens the link and shows the Facebook share dialog once the short-link task finishes.
     * Null or empty input returns with no dialog.
     */
    private void shareFacebookLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        DynamicLinkCreator.createShortLink(Uri.parse(url))
                .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (url != null && !TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            if (uri != null) {
                                // falls back to the full link when shortening fails
                                if (task.isSuccessful()) {
                                    uri = task.getResult().getShortLink();
                                }
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentUrl(uri)
                                        .build();
                                shareDialog.show(content);

                            }
                        }
                    }
                });
    }

    /**
     * Puts the short link, or the original when shortening fails, on the clipboard, then toasts
     * and dismisses the popup from the callback. Below API 11 the legacy text clipboard takes the
     * string; from API 11 on, it takes a plain-text ClipData.
     */
    private void copyLink(String url) {
        if (Build.VERSION.SDK_INT < 11) {
            final android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    getContext().getSystemService(getContext().CLIPBOARD_SERVICE);

            DynamicLinkCreator.createShortLink(Uri.parse(url))
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            String strLink = url;
                            if (task.isSuccessful()) {
                                strLink = task.getResult().getShortLink().toString();
                            }
                            clipboard.setText(strLink);
                            // The toast is skipped if the fragment has lost its activity by the
                            // time the task completes, but the popup is still dismissed.
                            if (getActivity() != null) {
                                AppUtils.showToast(getActivity(), getString(R.string.copy_link_complete));
                            }
                            dismissPopup();
                        }
                    });

        } else {
            final android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getContext().getSystemService(getContext().CLIPBOARD_SERVICE);

            DynamicLinkCreator.createShortLink(Uri.parse(url))
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            String strLink = url;
                            if (task.isSuccessful()) {
                                strLink = task.getResult().getShortLink().toString();
                            }
                            // "Copied Text" is only the clip's label; the pasted value is strLink.
                            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", strLink);
                            clipboard.setPrimaryClip(clip);
                            // Same rule as the legacy branch: the toast needs an attached
                            // activity, while dismissal always runs.
                            if (getActivity() != null) {
                                AppUtils.showToast(getActivity(), getString(R.string.copy_link_complete));
                            }
                            dismissPopup();
                        }
                    });

        }
    }

    /**
     * With Messenger installed, a null or empty link shows the no-data toast. Otherwise the short
     * or original link is sent with the title as content title. Without Messenger nothing is
     * shared, and its store page opens instead.
     */
    private void shareMessengerLink(String url, String title){
        if (isMessengerInstalled(getActivity())) {
            if (url == null || url.equals("")) {
                if (getContext() != null) {
                        getBaseActivity().showToast(getString(R.string.no_data));
                }
            } else {
                DynamicLinkCreator.createShortLink(Uri.parse(url))
                        .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                // The original link is parsed first so it stays the fallback when
                                // the short-link task fails.
                                Uri uri = Uri.parse(url);
                                if (task.isSuccessful()) {
                                    uri = task.getResult().getShortLink();
                                }
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentTitle(title)
                                        .setContentUrl(uri)
                                        .build();
                                messageDialog.show(content);
                            }
                        });

            }
        } else {
            openMessenger(getActivity());
        }
    }

    /**
     * Supplies the header layout resource whose views initHeader looks up.
     */
    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_popup_song_header;
    }

    /**
     * Fills the header using the same priority as the share rows: song, album, artist, video. An
     * artist has no artist name, so its subtitle view is hidden. With no item at all, the header
     * stays as laid out and an error toast is shown.
     */
    @Override
    protected void initHeader() {
        subtitleView = (TextView) rootView.findViewById(R.id.tv_sub_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        thumbView = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        if (song != null) {
            titleView.setText(song.title);
            subtitleView.setText(song.artistName);
            ImageLoader.load(SongSharePopup.this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbView);
        } else if (album != null) {
            titleView.setText(album.title);
            subtitleView.setText(album.artistName);
            ImageLoader.load(SongSharePopup.this, album.coverUrl, R.drawable.avatar_default, thumbView);
        } else if (artist != null) {
            titleView.setText(artist.title);
            subtitleView.setVisibility(View.GONE);
            ImageLoader.load(SongSharePopup.this, artist.imageUrl, R.drawable.avatar_default, thumbView);
        } else if (video != null) {
            titleView.setText(video.title);
            subtitleView.setText(video.artistName);
            ImageLoader.load(SongSharePopup.this, video.getThumb(), R.drawable.avatar_default, thumbView);
        } else {
            ((MainActivity) getContext()).showToast(R.string.error);
        }
    }
}
