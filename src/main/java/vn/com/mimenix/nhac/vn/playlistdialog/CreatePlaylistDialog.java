/*
 * Shows a popup with a name field for creating an offline playlist, with one song added at once
 * when a Song arrives under "song_data". Pressing OK hides the keyboard and checks the trimmed
 * name in order: non-empty, allowed characters, then not already used by the current account. Each
 * failure shows its own toast and keeps the popup open. On success the playlist is created in the
 * offline database, "action_playlist_offline_change" is broadcast locally, and the popup closes.
 */
package vn.com.mimenix.nhac.vn.playlistdialog;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.PlaylistRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.KeyboardUtils;

public class CreatePlaylistDialog extends BaseBlurPopup {

    private EditText playlistNameInput;
    public ImageView closeButton;
    public ImageView clearButton;
    public ImageView okButton;
    /**
     * Null when no song was passed, which selects creating an empty playlist.
     */
    private Song song;

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_add_play_list;
    }

    @Override
    protected void initHeader() {
        try {
            song = (Song) getArguments().getSerializable("song_data");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        closeButton = rootView.findViewById(R.id.iv_close);
        clearButton = rootView.findViewById(R.id.iv_clear);
        okButton = rootView.findViewById(R.id.iv_ok);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistNameInput.setText("");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });

        // Looked up after the listeners are attached, which works because they only read it when
        // clicked.
        playlistNameInput = rootView.findViewById(R.id.edt_add_playlist);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(getActivity());
                String playlistName = playlistNameInput.getText().toString().trim();
                // Trimming first means a name made only of spaces counts as empty and gets the
                // playlist_name_empty toast.
                if (playlistName != null && playlistName.length() > 0) {
                    if (isValidPlaylistName(playlistName)) {
                        // Parsed from the stored login id; both createPlaylist calls store the new
                        // playlist under this account.
                        int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                        if (!isPlaylistNameUnique(playlistName)) {
                            getBaseActivity().showToast(getString(R.string.playlist_name_exist));
                        } else {
                            if (song != null) {

                                // The true flag with the song creates the playlist and adds that
                                // song in one call, while the other branch passes false and null.
                                NhacApplication.getOfflineDatabase().createPlaylist( playlistName, idAccount, true, song);
                                Intent intent = new Intent("action_playlist_offline_change");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                getBaseActivity().showToast(getString(R.string.create_and_add_song_to_playlist_success));
                                dismissPopup();
                            } else {
                                NhacApplication.getOfflineDatabase().createPlaylist( playlistName, idAccount, false,null);
                                Intent intent = new Intent("action_playlist_offline_change");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                getBaseActivity().showToast(getString(R.string.create_new_playlist_complete));
                                dismissPopup();
                            }
                        }
                    } else {
                        getBaseActivity().showToast(getString(R.string.playlist_name_error));
                    }
                } else {
                    getBaseActivity().showToast(getString(R.string.playlist_name_empty));
                }

            }
        });
    }

    /**
     * Loads every playlist of the current account and compares titles with equals, so the check is
     * exact and case-sensitive: "Rock" and "rock" can coexist. The finally block closes the Realm
     * even on the early false return.
     */
    private boolean isPlaylistNameUnique(String name) {
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
        Realm realm = Realm.getDefaultInstance();
        try {
            int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            RealmResults<PlaylistRealm> realmResults = realm.where(PlaylistRealm.class).equalTo("idAccount", idAccount).findAll();

            for (int i = 0; i < realmResults.size(); i++) {
                if (realmResults.get(i).getPlaylistTitle().equals(name)) {
                    return false;
                }
            }
            return true;
        } finally {
            realm.close();
        }
    }

    /**
     * Static, so it can be checked without a dialog instance. The pattern allows ASCII letters,
     * underscore, digits, whitespace and the listed Vietnamese letters, from 1 to 1000 characters
     * after trimming. "Chill 01" passes, while "Rock&Roll" fails on the ampersand.
     */
    public static boolean isValidPlaylistName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        } else {
            name = name.trim();
            String regex = "[a-zA-Z_ÀÁÂÃÈÉÊÌÍÒÓÔÕÙÚĂĐĨŨƠàáâãèéêìíòóôõùúăđĩũơƯĂẠẢẤẦẨẪẬẮẰẲẴẶẸẺẼẾỀỂưăạảấầẩẫậắằẳẵặẹẻẽếềểỄỆỈỊỌỎỐỒỔỖỘỚỜỞỠỢỤỦỨỪễệỉịọỏốồổỗộớờởỡợụủứừỬỮỰỲỴÝỶỸửữựỳỵýỷỹ0-9\\s]{1,1000}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(name);
            return matcher.matches();
        }
    }
}
