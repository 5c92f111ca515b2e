// Stand-in for the StandOut floating-window library's StandOutWindow (ProGuarded member names as called).
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * A service that shows floating windows over other apps through the WindowManager. Subclasses
 * give the name, the icon, the window body, its layout params and its flags.
 */
public abstract class StandOutWindow extends Service {
    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
    private static final String EXTRA_ID = "id";

    private final SparseArray<Window> windows = new SparseArray<Window>();

    /**
     * show(context, cls, id): starts the service and shows window id.
     */
    public static void a(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    /**
     * closeAll(context, cls): closes every window of the service, which then stops.
     */
    public static void a(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /** getAppName(): the windows' description. */
    public abstract String a();

    /** getAppIcon(): the app icon resource (the library's notification; none here). */
    public abstract int b();

    /** createAndAttachView(id, frame): puts the window's views into frame. */
    public abstract void a(int id, FrameLayout frame);

    /** getParams(id, window): size and position of the window. */
    public abstract StandOutLayoutParams a(int id, Window window);

    /** getFlags(id): StandOutFlags bits of the window. */
    public abstract int a(int id);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_SHOW.equals(intent.getAction())) {
                show(intent.getIntExtra(EXTRA_ID, 0));
            } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
                closeAll();
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    /**
     * getWindow(id): the shown window with this id, or null.
     */
    public Window r(int id) {
        return windows.get(id);
    }

    private void show(int id) {
        if (windows.get(id) != null) {
            return;
        }
        Window window = new Window(this, id);
        StandOutLayoutParams params = a(id, window);
        windows.put(id, window);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, params);
    }

    private void closeAll() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        for (int i = 0; i < windows.size(); i++) {
            Window window = windows.valueAt(i);
            if (window.getParent() != null) {
                wm.removeView(window);
            }
        }
        windows.clear();
    }

    /**
     * Window layout params placed from the top left corner of the screen.
     */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        /** Movement in pixels before a touch counts as a drag. */
        public int a = 10;

        public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            if (Utils.isSet(StandOutWindow.this.a(id), StandOutFlags.h)) {
                flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }
}
