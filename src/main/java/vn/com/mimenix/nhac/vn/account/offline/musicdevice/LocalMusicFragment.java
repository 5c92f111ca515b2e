/*
 * Shows the local music screen as a pager of tabs, but only after write-external-storage
 * permission is granted. initViews checks the permission and, when granted, runs the inherited
 * view setup; otherwise it requests the permission with request code 1. onRequestPermissionsResult
 * calls initViews again after a grant, and setupPager attaches a PersonalDetailPagerAdapter to the
 * inherited pager and tab strip.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdevice;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.ListenedHistoryFragment;
import vn.com.mimenix.nhac.vn.account.pager.PersonalDetailPagerAdapter;

public class LocalMusicFragment extends ListenedHistoryFragment {
    private PersonalDetailPagerAdapter pagerAdapter;

    @Override
    protected  void initViews(){
        int writeExternalStorage = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
            super.initViews();
        } else {
            requestStoragePermission();
        }
    }
    private void requestStoragePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is the value onRequestPermissionsResult checks for, so the two must be
        // changed together.
        requestPermissions(perms, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // On a denial or an empty result array, the views are left uninitialised and nothing
            // asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
                Log.d("FragmentMusicOfflineDetail","gooo=>");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected void setupPager() {
        pagerAdapter = new PersonalDetailPagerAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
    }

    @Override
    public String getTitle() {
        return getString(R.string.local_music);
    }
}
