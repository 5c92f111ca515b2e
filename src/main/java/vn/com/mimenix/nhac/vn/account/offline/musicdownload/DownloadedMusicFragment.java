/*
 * Shows the user's downloaded music: a tab pager of download lists, plus storage labels and a pie
 * chart. The pager is set up only once write-storage permission is granted. Without it, initViews
 * asks for permission, and onRequestPermissionsResult runs initViews again on a grant.
 * autoLoginVegaId runs in both cases. It finds the three size labels, makes the chart container a
 * square about a third of the screen width, and calls updateStorageInfo. That method measures the
 * account's Song folder and the external storage, sets the labels and adds a MyGraphview built
 * from the three sizes scaled to degrees.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdownload;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.pager.MusicDownloadPagerAdapter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.piechart.MyGraphview;
import vn.com.mimenix.nhac.vn.util.LoginStorage;

public class DownloadedMusicFragment extends NetworkFragment {
    protected ViewPager viewPager;
    protected PagerSlidingTabStripMain tabStrip;
    private LinearLayout container;
    private MusicDownloadPagerAdapter pagerAdapter;

    private TextView allMusicSizeText;
    private TextView freeSpaceText;
    private TextView songSizeText;

    /**
     * Byte total of the account's Song folder from the last scan; if the scan throws, it keeps its
     * earlier value, 0 on the first run.
     */
    private long songsBytes;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_history_music_download;
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected void initViews() {
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED){
            viewPager = (ViewPager) rootView.findViewById(R.id.page_chart);
            tabStrip = (PagerSlidingTabStripMain) rootView.findViewById(R.id.tabs_chart);
            setupTabs();
        }else {
            // The answer arrives in onRequestPermissionsResult under request code 1, which reruns
            // initViews on a grant.
            requestStoragePermission();
        }

        // Runs whether or not permission was granted, so the storage labels and chart are filled
        // either way.
        autoLoginVegaId();
    }


    // total size in bytes of all files under the given folder, recursively
    public static long calculateSize(File file) {
        long i = 0;
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                i += f.length();
            } else {
                i += calculateSize(f);
            }

        }

        return i;
    }

    private void autoLoginVegaId() {
        allMusicSizeText = (TextView) rootView.findViewById(R.id.txt_size_all_music);
        freeSpaceText = (TextView) rootView.findViewById(R.id.txt_size_free_store);
        songSizeText = (TextView) rootView.findViewById(R.id.txt_size_song_download);
        container = (LinearLayout) rootView.findViewById(R.id.linear);
        // For example, a width of 1080 px gives a 380 by 380 px container for the chart.
        int width = ((MainActivity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = (width / 3) + 20;
        params.width = (width / 3) + 20;
        container.setLayoutParams(params);

        updateStorageInfo();

    }

    private void updateStorageInfo() {
        // Uses the logged-in account id when it is positive, otherwise the last login id,
        // otherwise null.
        String idAccount = null;
        if (NhacApplication.isLoggedIn() && NhacApplication.getAccount() != null && NhacApplication.getAccount().id > 0) {
            idAccount = String.valueOf(NhacApplication.getAccount().id);
        } else if (!TextUtils.isEmpty((LoginStorage.getLastLoginId(getActivity())))) {
            idAccount = LoginStorage.getLastLoginId(getActivity());
        }


        // Songs are downloaded under the external files folder. Folders are created first so the
        // size scan has a directory to list. A null id makes the
        // folder name "null" through string concatenation.
        File folderSongAccount=new File(getActivity().getExternalFilesDir(null)+"/"+idAccount);
        if(!folderSongAccount.exists()) {
            folderSongAccount.mkdirs();
        }

        File folderSong = new File(getActivity().getExternalFilesDir(null)+"/"+idAccount+"/Song/");
        if(!folderSong.exists()) {
            folderSong.mkdirs();
        }
        try {
            // Any exception from the scan is only printed, so the song size shown falls back to
            // the previous value of songsBytes.
            songsBytes= calculateSize(folderSong);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Statistics are for the whole external storage volume, not just the app's folder.
        StatFs statFs =new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        // Despite its name, this holds the size of one block in bytes. API 18 and up use the long
        // getters; older releases cast the int values to long before multiplying, so the products
        // are done in long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = statFs.getBlockSizeLong();
        }
        else {
            bytesAvailable = (long)statFs.getBlockSize();
        }
        long megAvailable;
        // Despite its name, this is the volume's total size in bytes. For example, 1,000,000
        // blocks of 4096 bytes give 4,096,000,000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            megAvailable = statFs.getBlockCountLong() * bytesAvailable;
        }
        else {
            megAvailable = (long)statFs.getBlockCount() * bytesAvailable;
        }
        long freeStorage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Free bytes are the blocks available to the app times the block size.
            freeStorage = bytesAvailable * statFs.getAvailableBlocksLong();
        }
        else {
            freeStorage = bytesAvailable * (long)statFs.getAvailableBlocks();
        }

        //SET TEXT
        String mSongsBytes=songsBytes / (1024*1024)+" MB";
        songSizeText.setText(mSongsBytes);

        // Sizes above 1024 MB switch to GB. For example, 4,096,000,000 bytes is 3906 MB, so it
        // shows as 4,096,000,000 / 1,073,741,824 = "3 GB", truncated from 3.81.
        if (megAvailable / (1024 * 1024) > 1024) {
            allMusicSizeText.setText(String.valueOf(megAvailable / (1024 * 1024 * 1024)) + " GB");
        } else {
            allMusicSizeText.setText(String.valueOf(megAvailable / (1024 * 1024)) + " MB");
        }

        if (freeStorage / (1024 * 1024) > 1024) {
            freeSpaceText.setText(String.valueOf(freeStorage / (1024 * 1024 * 1024)) + " GB");
        } else {
            freeSpaceText.setText(String.valueOf(freeStorage / (1024 * 1024)) + " MB");
        }

        // The values are in MB, in the order song size, total size, free space; each long quotient
        // is widened to float.
        float[] values = new float[]{songsBytes / (1024 * 1024), megAvailable / (1024 * 1024), freeStorage / (1024 * 1024)};

        MyGraphview myGraphview = new MyGraphview(getActivity(), toPercentages(values));

        // The chart becomes a child of the square container sized in autoLoginVegaId.
        container.addView(myGraphview);
    }


    // scales the values in place to their share of a full circle (degrees) for the pie chart
    private float[] toPercentages(float[] input) {
        float total = 0;
        for (int i = 0; i < input.length; i++) {
            total += input[i];
        }
        for (int i = 0; i < input.length; i++) {
            input[i] = 360 * (input[i] / total);
        }

        return input;
    }

    private  void requestStoragePermission(){
        // Request code 1 must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // On a grant for code 1, initViews reruns and then falls through to super. A denial or an
        // empty result returns without calling super. Any other code goes straight to super.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViews();
                    break;
                }
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    protected void setupTabs() {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new MusicDownloadPagerAdapter(getChildFragmentManager(),
                getActivity());
        viewPager.setAdapter(pagerAdapter);
        // The strip is bound after the adapter is set, so it attaches to a pager that already has
        // pages.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public String getTitle() {
        return "Nhạc đã tải";
    }


}
