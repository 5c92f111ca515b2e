/*
 * Shows an opening screen for one song, read from the fragment arguments. It fills in the title,
 * artist and activeMessage text and hands button taps to MainActivity or to the song itself. It
 * also loads the artist image into a circular cover and into a blurred background that fades in. A
 * receiver registered in onAttach and unregistered in onDestroy switches the favourite icon
 * whenever an "album_change" broadcast names this song.
 */
package vn.com.mimenix.nhac.vn.songPlayer.screen_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SongOpeningFragment extends NetworkFragment {
    private Song song;
    private TextView titleView;
    private TextView artistView;
    private TextView lyricView;
    private ImageButton exitButton;
    private ImageButton statusButton;
    private ImageButton settingButton;
    private ImageButton addToPlayerButton;
    private CircleImageView albumCover;
    private ImageView blurBackground;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_song_opening;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(albumChangeReceiver != null) {
            getContext().registerReceiver(albumChangeReceiver, new IntentFilter("album_change"));
        }
    }

    private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut song = (SongPut) intent.getSerializableExtra("song");
            // The this.song null check also guards statusButton: both are set only in initViews,
            // when the argument song is present.
            if (song != null && SongOpeningFragment.this.song != null
                    && song.id == SongOpeningFragment.this.song.id) {
                // Applies the broadcast's favourite flag to this screen's song only when the
                // broadcast carries this song's id.
                SongOpeningFragment.this.song.favourite = song.favorite;
                if(song.favorite){
                    statusButton.setImageResource(R.drawable.ic_like_song);
                } else{
                    statusButton.setImageResource(R.drawable.ic_dislike_player);
                }
            }
        }
    };
    @Override
    protected void initViews() {
        // With no song in the arguments, no views are looked up or wired, and the screen stays as
        // inflated.
        song = (Song) getArguments().getSerializable("bundle id song");
        if(song!= null) {
            titleView = (TextView) rootView.findViewById(R.id.tv_song_title);
            artistView = (TextView) rootView.findViewById(R.id.tv_song_singer);
            lyricView = (TextView) rootView.findViewById(R.id.tv_opening_song);
            exitButton = (ImageButton) rootView.findViewById(R.id.bt_exit);
            statusButton = (ImageButton) rootView.findViewById(R.id.bt_status_song);
            settingButton = (ImageButton) rootView.findViewById(R.id.bt_setting);
            addToPlayerButton = (ImageButton) rootView.findViewById(R.id.bt_add_player);
            blurBackground = (ImageView) rootView.findViewById(R.id.iv_blur_content);
            albumCover = (CircleImageView) rootView.findViewById(R.id.img_cover_album);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).onBackPressed();
                }
            });

            titleView.setText(song.title);
            artistView.setText(song.artistName);
            lyricView.setText(song.activeMessage);
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The favourite toggle is handed to the activity; this fragment changes its
                    // icon only through albumChangeReceiver.
                    if ((MainActivity) getContext() != null){
                        ((MainActivity) getContext()).toggleSongFavourite(song);
                    }
                }
            });
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).showSharePopup((RecyclerItem) song);
                }
            });
            addToPlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    song.showPopupAddToPlaylist((MainActivity) getActivity());
                }
            });
            // The blurred background and the circular cover both use the artist image URL, each
            // with its own default drawable.
            startBlurAnimation(song);
            ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), albumCover, BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering throws if the receiver is not registered, so the exception is printed and
        // onDestroy still reaches super.onDestroy().
        try {
            if(albumChangeReceiver != null) {
                getContext().unregisterReceiver(albumChangeReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void startBlurAnimation(Song song) {
        try {
            BlurImageLoader.displayBlurred(R.drawable.blur_album_default, blurBackground, song.getArtistImageUrl(), getContext() , 4);
            // Fades the background from transparent to opaque over 2000 ms, slowing down towards
            // the end.
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(2000);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setStartOffset(5000);
            fadeOut.setDuration(2000);
            // AnimationSet(false) lets each child keep its own interpolator instead of sharing the
            // set's one. Repeat count 1 plays the set one more time after the first run.
            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeIn);
            animation.setRepeatCount(1);
            blurBackground.setAnimation(animation);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
