/*
 * Popup listing a song's profiles and deciding, on each tap, whether the profile is handed back to
 * the listener or another popup opens instead. The song comes from the "song_data" argument when
 * the adapter is built. Profiles not flagged VIP are always selectable; VIP ones depend on the
 * song's albumCheck and the account's package_id. Selecting calls the listener and dismisses, so
 * setListener must be called before any tap.
 */
package vn.com.mimenix.nhac.vn.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongProfile;
import vn.com.mimenix.nhac.vn.popupnew.AlbumCheckPopup;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.nhac.vn.popupnew.RegisterPackagePopup;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockAlbumPopup;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SongProfileSelectPopup extends BaseBlurPopup implements Serializable {
    private Song song;
    private SongProfile selectedProfile;

    /**
     * Receives the chosen profile once per successful selection, just before the popup closes.
     */
    public interface SongProfileListener {
        void onProfileSelected(SongProfile profile);
    }

    private SongProfileListener listener;

    private TextView titleView;
    public ImageView closeButton;

    public void setListener(SongProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        // Read here and dereferenced without a null check, so the argument must be present when
        // the adapter is created.
        song = (Song) getArguments().getSerializable("song_data");
        // The copy keeps the order of song.listProfile, so adapter positions are valid indexes
        // into it, which the click handler relies on.
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity(), new ArrayList<RecyclerItem>(song.listProfile));
        adapter.setHasMore(false).setMargins(0);

        adapter.setItemClickListener(new LoadMoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Non-VIP profiles skip every check below.
                if (song.listProfile.get(position).isVip) {
                    if (song.albumCheck != null) {
                        // For albumCheck type 2 the profile is never selected; another popup opens
                        // with albumCheck under the "bundle album check" key and this one closes.
                        if (song.albumCheck.type == 2) {
                            // AlbumCheckPopup opens when typeShow is 0 or isAlbumDetail is set;
                            // otherwise SongVipBlockAlbumPopup opens.
                            if (song.albumCheck.typeShow == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bundle album check", song.albumCheck);
                                ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), bundle);
                                dismissPopup();
                            } else if (song.albumCheck.isAlbumDetail) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bundle album check", song.albumCheck);
                                ((MainActivity) getContext()).pushFragment(new AlbumCheckPopup(), bundle);
                                dismissPopup();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bundle album check", song.albumCheck);
                                ((MainActivity) getContext()).pushFragment(new SongVipBlockAlbumPopup(), bundle);
                                dismissPopup();
                            }
                        } else {
                            // Any other type: can_download 1 needs an account with a package, 2
                            // selects directly, and any other value makes the tap do nothing.
                            if (song.albumCheck.can_download == 1) {
                                // An account counts as having a package when package_id is neither
                                // empty nor "0"; without one the register popup opens and this one
                                // closes.
                                if (NhacApplication.getAccount() != null
                                        && !TextUtils.isEmpty(NhacApplication.getAccount().package_id)
                                        && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                                    selectProfile(position);
                                } else {
                                    ((MainActivity) getContext()).pushFragment(new RegisterPackagePopup(), null);
                                    dismissPopup();
                                }
                            } else if (song.albumCheck.can_download == 2) {
                                selectProfile(position);
                            }
                        }
                    } else {
                        // No albumCheck: the same package rule decides, but on failure the
                        // register popup is pushed while this popup stays open.
                        if (NhacApplication.getAccount() != null
                                && !TextUtils.isEmpty(NhacApplication.getAccount().package_id)
                                && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                            selectProfile(position);
                        } else {
                            ((MainActivity) getContext()).pushFragment(new RegisterPackagePopup(), null);
                        }
                    }
                } else {
                    selectProfile(position);
                }
            }
        });
        return adapter;
    }

    /**
     * Public, so callers can select by index; position must be valid for song.listProfile and the
     * listener must already be set.
     */
    public void selectProfile(int position) {
        selectedProfile = song.listProfile.get(position);
        listener.onProfileSelected(selectedProfile);
        dismissPopup();
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.header_select_video_song_profile;
    }

    @Override
    protected void initHeader() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.choice_video_profile_download);

        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        // Closing without a choice reports a download failure to MainActivity before dismissing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).notifyDownloadFail();
                dismissPopup();
            }
        });
    }
}
