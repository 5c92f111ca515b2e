/*
 * Static helpers for the app's screens: padding presenters, text sharing, building song queues
 * from adapter rows or plain lists and handing them to SongPlayerManager, RenderScript bitmap
 * blur, number and date formatting, device identifiers, app version and toasts. The playback
 * helpers store each queue on NhacApplication before starting play, and formatDate shares one
 * static formatter built from DATE_PATTERN at class load.
 */
package vn.com.mimenix.nhac.vn.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.ScreenUtils;

public class AppUtils {

    public static final String TAG = AppUtils.class.getName();
    /**
     * The static dateFormat is built from this value once at class load, so reassigning it later
     * does not change what formatDate produces.
     */
    public static String DATE_PATTERN ="yyyy-MM-dd HH:mm:ss";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
    private static ArrayList<Fragment> fragments = new ArrayList<>();


    /**
     * The returned presenter clears all four paddings when start is called, not when it is
     * created.
     */
    public static LoadingPresenter zeroPadding(final View view, Activity activity){
        return new LoadingPresenter() {
            @Override
            public void start() {
                view.setPadding(0,0,0,0);
            }
        };
    }

    /**
     * The status bar height is read each time start runs, so it reflects the activity at that
     * moment.
     */
    public  static LoadingPresenter statusBarPadding(final View view, final Activity activity){
        return new LoadingPresenter() {
            @Override
            public void start() {
                view.setPadding(0, ScreenUtils.getStatusBarHeight(activity), 0, 0);
            }
        };
    }

    public static void shareText(Activity activity, String content){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.title_share)));
    }

    /**
     * Builds the queue from the unbroken run of Song rows around position. Example: rows 0 header,
     * 1 to 3 songs, 4 null, position 2 and getDataCount() at least 4: the walk back stops at row 0
     * so start is 1 and current is 2, the forward scan finds row 4 so end is 3, and playback gets
     * songs 1 to 3 starting at index 1.
     */
    public static void playSongAt(int position, LoadMoreAdapter adapter, Activity activity) {
        int start = position - 1, current;
        // Walk back to the first song of the run that contains the position
        while (true) {
            // Reached only after rows down to -1 were all songs; the queue then begins at position
            // itself.
            if (start < -1) {
                start = position;
                current = position;
                break;
            }
            if (adapter.getItem(start) == null || !(adapter.getItem(start) instanceof Song)) {
                start++;
                current = position;
                break;
            }
            start--;
        }
        // Move forward until the start points at a song
        while (!(adapter.getItem(start) instanceof Song)) {
            start++;
            current = start;
            if (start > adapter.getDataCount()) {
                break;
            }
        }
        int end = position;
        // The bound includes getDataCount(); if no non-song row is found, end stays at position.
        for (int i = current + 1; i < adapter.getDataCount() + 1; i++) {
            if (adapter.getItem(i) == null || !(adapter.getItem(i) instanceof Song)) {
                end = i - 1;
                break;
            }
        }
        ArrayList<Song> songsToPlay = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            // setViewType is applied to a clone, so the adapter's own rows keep their view type
            // while the player list uses type_song_player.
            songsToPlay.add((Song) ((Song) adapter.getItem(i).clone()).setViewType(R.string.type_song_player));
        }
        if (songsToPlay.size() > 0) {
            NhacApplication.getInstance().setCurrentPlaylist(songsToPlay);
            // current - start is the chosen song's offset inside songsToPlay.
            SongPlayerManager.play(songsToPlay, current - start,  activity);
        }
    }

    /**
     * Every element of list must be a Song or the cast throws ClassCastException; the copies keep
     * list order, so position indexes the same song in both. An empty list starts nothing.
     */
    public static void playSongs(int position, ArrayList<?> list, Activity activity){
        ArrayList<Song> songs = new ArrayList<>();
        Song song;
        for (int i = 0; i < list.size(); i++) {
            song = new Song();
            song.id = ((Song)list.get(i)).id;
            song.loadFromAlbumId = ((Song)list.get(i)).loadFromAlbumId;
            song.albumCheck = ((Song)list.get(i)).albumCheck;
            // id, loadFromAlbumId and albumCheck are set explicitly before cloneFromOther copies
            // the rest from the source song.
            song.cloneFromOther((Song) list.get(i));
            song.setViewType(R.string.type_song_player);
            songs.add(song);
        }

        if (songs.size() > 0) {
            NhacApplication.getInstance().setCurrentPlaylist(songs);
            SongPlayerManager.play(songs, position, activity);
        }
    }

    @SuppressLint("NewApi")
    public static Bitmap blurBitmap(final Bitmap imgToBlur, final int radius, Context context) {
        Bitmap bluredBitmap = imgToBlur;

        try {
            bluredBitmap = copyBitmap(imgToBlur);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Build.VERSION.SDK is a string, so "19" parses to 19 and takes the blur path.
            if (Integer.valueOf(Build.VERSION.SDK) > 18) {

                //Let's create an empty bitmap with the same size of the bitmap we want to blur
                Bitmap outputBitmap = Bitmap.createBitmap(bluredBitmap.getWidth(), bluredBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                // Instantiate a new Render Script
                RenderScript rs = RenderScript.create(context);

                //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
                Allocation allIn = Allocation.createFromBitmap(rs, bluredBitmap);
                Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

                //Create an Intrinsic Blur Script using the Renderscript
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                //Perform the Renderscript
                blurScript.setInput(allIn);

                //Set the radius of the blur
                blurScript.setRadius(radius);

                // Runs the blur over every pixel, reading from allIn and writing into allOut.
                blurScript.forEach(allOut);

                //Copy the final bitmap created by the out Allocation to the outBitmap
                allOut.copyTo(outputBitmap);

                //After finishing everything, we destroy the Renderscript.
                rs.destroy();

                return outputBitmap;
            }
            else
                return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies through an int array so the result is always ARGB_8888, whatever the source config; a
     * 1080 by 1920 source needs 2,073,600 ints, about 8.3 MB, on top of both bitmaps.
     */
    public static Bitmap copyBitmap(Bitmap source) throws Exception {
        //Create new array and copy pixels into it
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        //Create a new Bitmap based off the integer array
        Bitmap copiedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        copiedBitmap.setPixels(pixels, 0, copiedBitmap.getWidth(), 0, 0,
                copiedBitmap.getWidth(), copiedBitmap.getHeight());
        return copiedBitmap;
    }

    /**
     * The pattern has no fraction digits, so the value is rounded half-even: 1234567.0 gives
     * "1,234,567" and then "1.234.567", and 1234.5 gives "1.234".
     */
    public static String formatNumber(double number) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        DecimalFormat df = (DecimalFormat) formatter;
        df.applyPattern("#,###");
        return df.format(number).replaceAll(",", "\\.");
    }

    /**
     * Expects the same pattern as DATE_PATTERN, read in the device's default time zone; on a
     * ParseException it logs and returns 0.
     */
    public static long parseTimestamp(String date){
        SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timestamp = 0;
        try {
            timestamp=inputDate.parse(date).getTime();
            // Result is in seconds, while formatDate takes milliseconds, so the value must be
            // multiplied by 1000 before being passed back.
            timestamp=timestamp/1000;
        } catch (ParseException e) {
            Log.d("convert date","Exception while parsing date." + e.getMessage());
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Formats with the shared static dateFormat, giving the same pattern parseTimestamp reads.
     */
    public static String formatDate(long timeMilli){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMilli);
        return dateFormat.format(calendar.getTime());
    }
    public static String base64Encode(String normal, int param) {
        // getBytes uses the platform default charset; param takes android.util.Base64 flags such
        // as NO_WRAP.
        return Base64.encodeToString(normal.getBytes(), param);
    }

    /**
     * Tries, in order, the telephony device id, the SIM serial, then ANDROID_ID, and only a null
     * result after those falls through to the MAC address. Any exception, such as a
     * SecurityException when READ_PHONE_STATE is not granted, goes straight to getMacAddress.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //requires Manifest.permission.READ_PHONE_STATE

            deviceId = telephonyManager.getDeviceId();
            Log.d(TAG, "deviceId=" + deviceId);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = telephonyManager.getSimSerialNumber();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }

            if (deviceId == null) {
                deviceId = getMacAddress();
            }
        } catch (Exception e) {
            deviceId = getMacAddress();
        }

        return deviceId;
    }

    /**
     * Reads only the interface named wlan0 and joins its bytes as unpadded hex, so bytes 0x0A and
     * 0x1B give "a:1b". It returns "" when that interface has no hardware address, and the fixed
     * fallback string when no wlan0 exists or any exception occurs.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac==null){
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(Integer.toHexString(aMac & 0xFF) + ":");
                }
                // Drops the trailing colon left by the loop.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "02:00:00:00:00:00";
    }

    /**
     * Returns "0" when the context is null or the package lookup fails.
     */
    public static String getAppVersion(Context mContext) {
        String versionName = "0";
        try {
            if (mContext != null) {
                versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Does nothing when either argument is null; otherwise shows a long toast centred on screen.
     */
    public static void showToast(Context mContext, String messToast) {
        if (mContext != null && messToast != null) {
            Toast toast = Toast.makeText(mContext, messToast, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
