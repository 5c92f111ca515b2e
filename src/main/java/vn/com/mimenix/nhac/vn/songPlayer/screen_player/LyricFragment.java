/*
 * Shows a song's lyrics either as plain HTML text in a scroll view or as a timed list in a
 * RecyclerView, and keeps the highlighted list row in step with playback. initViews reads the
 * song, starts a LyricHandler loop that calls autoLoginVegaId every 500 ms, and picks a lyric
 * source. Offline songs show their stored text. Online songs download their subtitle file from
 * lyricSub, first fetching lyricSub from the server when it is missing. A background task splits
 * the file into SongLyric entries, which the loop then matches against the player position once
 * the list adapter exists.
 */
package vn.com.mimenix.nhac.vn.songPlayer.screen_player;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.SpeedyLinearLayoutManager;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongJson;
import vn.com.mimenix.nhac.vn.model.SongLyric;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.TimeUtils;

public class LyricFragment extends NetworkFragment  {

    public static final String TAG = LyricFragment.class.getName();
    private RecyclerView lyricList;
    private SongLyricAdapter lyricAdapter;
    /**
     * Recreated empty in initViews; filled only by the download task's onPostExecute and then read
     * by the sync loop.
     */
    private ArrayList<SongLyric> lyrics;
    private AsyncTask<String, String, String> loadLyricTask;
    private TextView lyricText;
    private ScrollView lyricScroll;
    private Song song;

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    /**
     * currentLine is the row currently marked as shown; matchIndex is the row found by the latest
     * scan. Both start at 0, so a match on the first row counts as no change and triggers no
     * refresh.
     */
    private int currentLine = 0;
    private int matchIndex = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.tab_song_lyric;
    }

    @Override
    protected void initViews() {
        song = (Song) getArguments().getSerializable("song_data");
        lyricList = (RecyclerView) rootView.findViewById(R.id.list_karaoke);
        lyrics = new ArrayList<>();
        lyricText = (TextView) rootView.findViewById(R.id.tv_lyric);
        lyricScroll = (ScrollView) rootView.findViewById(R.id.scr_lyric);
        currentLine = 0;
        matchIndex = 0;

        // Clearing pending messages before sending keeps a single 500 ms chain running when
        // initViews and onResume both run; sending at once starts the first sync without delay.
        if (handler4 != null) {
            handler4.removeMessages(100);
        } else {
            handler4 = new LyricHandler(LyricFragment.this);
        }

        handler4.sendEmptyMessage(100);
        if (song != null ) {
            loadLyrics();
        }


    }

    /**
     * Null after onDetach; initViews and onResume recreate it when needed.
     */
    private LyricHandler handler4;


    public void onResume(){
        super.onResume();
        if (handler4 != null) {
            handler4.removeMessages(100);
        } else {
            handler4 = new LyricHandler(LyricFragment.this);
        }

        handler4.sendEmptyMessage(100);
    }


    private void loadLyrics() {
        // Offline takes priority, so an offline song shows its stored lyric even when lyricSub is
        // set.
        if (song.isOffline) {
            showPlainLyric(song);
        } else {
            if ((song.lyricSub != null) ) {
                loadLyricFile(song);
            } else {
                loadLyricFromServer();
            }

        }
    }

    private void showPlainLyric(Song song) {
        lyricList.setVisibility(View.GONE);
        lyricScroll.setVisibility(View.VISIBLE);
        // A null or empty lyric shows the "updating" placeholder; the catch keeps a failed lookup,
        // such as a null context, from crashing.
        if (TextUtils.isEmpty(song.lyric)) {
            try {
                lyricText.setText(getContext().getResources().getString(R.string.lyric_are_updating));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lyricText.setText(Html.fromHtml(song.lyric));

        }
    }

    /**
     * The background step returns "" for a null or empty URL or on any exception, and that ends in
     * the plain-lyric fallback. Lines are rejoined with "\n" because readLine drops their
     * terminators, so blank-line separators always become "\n\n".
     */
    private void loadLyricFile(Song song){
        loadLyricTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                String newData = "";

                try {
                    String url = params[0];
                    if (url != null && !TextUtils.isEmpty(url)) {
                        URL httpUrl = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
                        try {
                            BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            try {
                                String line;
                                while ((line = r.readLine()) != null) {
                                    newData +=line + "\n";
                                }
                            } finally {
                                r.close();
                            }
                        } finally {
                            urlConnection.disconnect();
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                return newData;
            }

            @Override
            protected void onPostExecute(String s) {

                if (s != null) {
                    // Each block must be index, time range, text; for "3\n00:01:05.250 -->
                    // 00:01:08.000\nHello" the range splits on "-->" into "00:01:05.250 " and "
                    // 00:01:08.000". Only the first text line is kept; a block without a text line
                    // throws and is skipped.
                    String[] tracks = s.split("\n\n");
                    if (tracks != null && tracks.length > 0) {
                        for (int i = 0; i < tracks.length; i++) {
                            String[] subs = tracks[i].split("\n");
                            if (subs != null && subs.length > 1) {
                                try {
                                    SongLyric lyric = new SongLyric();
                                    lyric.index = subs[0];
                                    lyric.timeStart = subs[1].split("\\-->")[0];
                                    lyric.timeEnd = subs[1].split("\\-->")[1];
                                    lyric.lyrics = subs[2];
                                    lyrics.add(lyric);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
                // Ten or fewer parsed entries, including an empty download, fall back to plain
                // text. The adapter then stays null, so the sync loop does nothing.
                if(lyrics.size()> 10) {
                    showLyricList();
                }else {
                    showPlainLyric(song);
                }


            }
        };
        // song.lyricSub becomes params[0] of the background step.
        loadLyricTask.execute(song.lyricSub);
    }


    public void showLyricList() {
        // The adapter is built with the host cast to MainActivity, so this fragment must sit in
        // that activity.
        lyricAdapter = new SongLyricAdapter((MainActivity) getContext(), lyrics);
        lyricList.setVisibility(View.VISIBLE);
        lyricScroll.setVisibility(View.GONE);
        lyricList.setLayoutManager(new SpeedyLinearLayoutManager(getActivity(), 1000f));
        lyricList.setAdapter(lyricAdapter);
    }

    // Highlights and scrolls to the lyric line that matches the playback position
    public void autoLoginVegaId() {
        //current position in millis

        long currentPosition = SongPlayerManager.getCurrentPosition();
        String currentTime = TimeUtils.formatTime(currentPosition, "mm:ss");
        int value = Integer.valueOf(currentTime.replace(":", ""));

        // Nothing happens until showLyricList has set the adapter.
        if (lyricAdapter != null){
            int length = lyrics.size();
            Log.d(TAG, "listSongLyricSize=>" + length);
            for(int i =0; i < length; i ++) {

                try {
                    // The start time is the part before the first space and the end time the part
                    // after the leading space left by the "-->" split.
                    String timeStart = lyrics.get(i).timeStart.split(" ")[0];
                    String timeEnd = lyrics.get(i).timeEnd.split(" ")[1];
                    Log.d(TAG, "st=>" + timeStart);
                    Log.d(TAG, "et=>" + timeEnd);

                    // Times are parsed as h:m:s.fraction. For "00:01:05.250", 5*1000 + 1*60000 + 0
                    // + 250 = 65250 ms. The fraction is added as a raw number, so it must have
                    // three digits to mean milliseconds.
                    String[] timeBegin = timeStart.split("\\.");
                    String[] timeStartFull = timeBegin[0].split(":");
                    String[] timeFinish = timeEnd.split("\\.");
                    String[] timeEndFull = timeFinish[0].split(":");
                    // A time with fewer than three colon parts, such as "01:05.250", keeps the
                    // previous row and stops the scan.
                    if (timeStartFull.length < 3 || timeEndFull.length < 3) {
                        //set Current nhu cu
                        matchIndex = currentLine;
                        break;
                    } else {
                        //match voi timeCurrent
                        long startTime = Long.parseLong(timeStartFull[2]) * 1000
                                + Long.parseLong(timeStartFull[1]) * 60 * 1000
                                + Long.parseLong(timeStartFull[0]) * 60 * 60 * 1000
                                + Long.parseLong(timeBegin[1]);
                        long endTime = Long.parseLong(timeEndFull[2]) * 1000
                                + Long.parseLong(timeEndFull[1]) * 60 * 1000
                                + Long.parseLong(timeEndFull[0]) * 60 * 60 * 1000
                                + Long.parseLong(timeFinish[1]);
                        // Both bounds are strict, so a position exactly on a start or end time
                        // matches nothing. If no row matches, matchIndex keeps its old value and
                        // the old row stays highlighted.
                        if (currentPosition > startTime && currentPosition < endTime) {
                            matchIndex = i;
                            break;
                        }
                    }
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    // A time that fails to parse ends this tick without changing the highlight.
                    e.printStackTrace();
                    return;
                }
            }


            // Runs only when the matched row changed: it marks exactly one entry as shown, scrolls
            // to it and redraws.
            if (currentLine != matchIndex) {
                currentLine = matchIndex;
                for (int i = 0; i < lyrics.size(); i++) {
                    if (i == currentLine) {
                        lyrics.get(i).isShow = true;
                    } else {
                        lyrics.get(i).isShow = false;
                    }
                }
                lyricList.scrollToPosition(currentLine);
                lyricList.smoothScrollToPosition(currentLine);

                try{
                    lyricAdapter.notifyItemChanged(currentLine);
                    lyricAdapter.notifyItemChanged(currentLine + 1);
                    lyricAdapter.notifyItemChanged(currentLine - 1);
                    lyricAdapter.notifyDataSetChanged();

                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void onDetach() {
        // Stops the loop here; the handler also ends itself once the fragment is gone or detached.
        if (handler4 != null) {
            handler4.removeMessages(100);
            handler4 = null;
        }
        super.onDetach();
    }

    /**
     * Asks "song/view" for this song id. Only a successful response whose error code equals
     * SUCCESS_CODE stores lyricSub on the song and starts the download. Every other outcome,
     * failure included, leaves the views as they are.
     */
    private void loadLyricFromServer() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("id", String.valueOf(song.id));
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getSongJson("song/view", queryParams)
                .enqueue(new Callback<SongJson>() {
                    @Override
                    public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                        if (response.isSuccessful()) {
                            SongJson songResponse = response.body();
                            if (songResponse != null) {
                                boolean isResponseOk = songResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                                if (isResponseOk) {
                                    song.lyricSub = songResponse.getData().lyricSub;
                                    loadLyricFile(song);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SongJson> call, Throwable t) {

                    }
                });
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive. A
     * collected or detached fragment clears every pending message, which ends the loop.
     */
    private static class LyricHandler extends Handler {
        private WeakReference<LyricFragment> activityRef;

        public LyricHandler(LyricFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LyricFragment fragment = activityRef.get();
            if (fragment == null || fragment.isDetached()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case 100:
                    // syncs the highlighted lyric line every 500 ms
                    removeMessages(100);
                        // Duplicates are removed first, then the next tick is queued after the
                        // sync, so one message is pending at a time.
                        fragment.autoLoginVegaId();

                    sendEmptyMessageDelayed(100, 500);
                    break;
            }
        }
    }

}
