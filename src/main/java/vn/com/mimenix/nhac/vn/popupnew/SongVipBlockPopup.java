/*
 * Shows a popup telling the user that a song needs a VIP package, and offers to open the package
 * list. initHeader reads an AlbumCheck from the "bundle album check" argument and fills in the
 * song name, artist, thumbnail and album name. It picks the download or listen notice by
 * typeAction, each ending with the bold register_package_label text. Register opens
 * PackageListFragment through showFragment with a "register_detail" argument, then dismisses.
 * Close and cancel pop the fragment and, when typeAction is 0, also reset to home.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.payment.PackageListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongVipBlockPopup extends BaseBlurPopup {

    private AlbumCheck albumCheck;
    private ImageView iv_thum_singer;
    private ImageView iv_close;
    private TextView tv_song_name;
    private TextView tv_song_artist;
    private TextView tv_album_name;
    private TextView tv_notify;
    private TextView tv_cancel;
    private TextView tv_register;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_song_vip_block;
    }

    @Override
    protected void initHeader() {

        final Bundle bundle = this.getArguments();
        // Without arguments no view is bound and no listener is set.
        if (bundle != null) {
            albumCheck = (AlbumCheck) bundle.getSerializable("bundle album check");

            iv_thum_singer = (ImageView) rootView.findViewById(R.id.iv_thumb_singer);
            iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
            tv_song_name = (TextView) rootView.findViewById(R.id.tv_song_name);
            tv_song_artist = (TextView) rootView.findViewById(R.id.tv_song_artist);
            tv_album_name = (TextView) rootView.findViewById(R.id.tv_album_name);
            tv_notify = (TextView) rootView.findViewById(R.id.tv_notify);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();
                    // typeAction 0 also returns to home after popping; other values only pop.
                    if (albumCheck.typeAction==0) {
                        ((MainActivity) getContext()).resetToHome();
                    }
                }
            });
            tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getContext()).popFragment();

                    // Same rule as the close icon: pop, then reset to home only for typeAction 0.
                    if (albumCheck.typeAction==0) {
                        ((MainActivity) getContext()).resetToHome();
                    }

                }
            });

            tv_song_name.setText(albumCheck.song_name);
            tv_song_artist.setText(albumCheck.artist);

            // Loads the song thumbnail, with song_default shown as the placeholder.
            ImageLoader.load(this, albumCheck.thumb_song, R.drawable.song_default, iv_thum_singer);

            // Album label format: the resource text, the album name in double quotes, then a
            // period.
            tv_album_name.setText(getResources().getString(R.string.lb_show_album_block) + "\"" + albumCheck.album_name + "\".");

            // typeAction 0 shows the block-download notice and any other value the block-listen
            // notice. The cancel text is left as the layout defines it.
            if (albumCheck.typeAction==0) {
                tv_notify.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_block_download) + " <b>" + getResources().getString(R.string.register_package_label) + "</b>"));
            }else {
                tv_notify.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_block_listen) + " <b>" + getResources().getString(R.string.register_package_label) + "</b>"));
            }


            tv_register = (TextView) rootView.findViewById(R.id.tv_register);

            tv_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This local bundle shadows the outer one. It passes the fixed
                    // "register_detail" label to the package list screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("register_detail", "Đăng ký VIP");
                    ((MainActivity) getContext()).showFragment(new PackageListFragment(), bundle);
                    // The popup closes as soon as the package list is shown.
                    dismissPopup();

                }
            });
        }

    }


}
