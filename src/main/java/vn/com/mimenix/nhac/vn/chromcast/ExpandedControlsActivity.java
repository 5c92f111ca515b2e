package vn.com.mimenix.nhac.vn.chromcast;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

/**
 * Full-screen controller of what plays on the cast device: title, artist and image of the loaded
 * media, and a button that ends the cast session.
 */
public class ExpandedControlsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_controls);
        findViewById(R.id.bt_stop_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastContext.getSharedInstance(ExpandedControlsActivity.this).getSessionManager().endCurrentSession(true);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaInfo info = session != null ? session.getRemoteMediaClient().getMediaInfo() : null;
        if (info == null || info.getMetadata() == null) {
            // Nothing is cast any more.
            finish();
            return;
        }
        MediaMetadata metadata = info.getMetadata();
        ((TextView) findViewById(R.id.tv_cast_title)).setText(metadata.getString(MediaMetadata.KEY_TITLE));
        ((TextView) findViewById(R.id.tv_cast_subtitle)).setText(metadata.getString(MediaMetadata.KEY_SUBTITLE));
        if (metadata.getImages() != null && !metadata.getImages().isEmpty()) {
            ImageLoader.load(this, metadata.getImages().get(0).getUrl().toString(), R.drawable.video_default,
                    (ImageView) findViewById(R.id.iv_cast_thumb));
        }
    }
}
