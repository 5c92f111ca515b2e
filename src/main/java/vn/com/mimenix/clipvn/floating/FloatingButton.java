/*
 * Runs a small draggable floating icon through the StandOut window library. The layout hook
 * inflates the icon, and its touch listener drags the window, saves the position through AppPrefs
 * on release, and turns a short tap into a click. A tap broadcasts one of two intent actions,
 * chosen by whether SdkSession holds an account. A CountDownTimer is started at layout time and
 * restarted on each release; about three seconds later it calls snapToEdge, which swaps in a
 * transparent image, moves the window to the left edge or near the right edge, and saves that
 * spot. A finger press cancels the pending timer and restores the visible icon.
 */
package vn.com.mimenix.clipvn.floating;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppPrefs;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.Utils;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * Show a single floating window on the window
 *
 * @see wei.mark.standout.StandOutWindow
 */

public class FloatingButton extends StandOutWindow {
    /**
     * Set when the layout is inflated; snapToEdge and the touch handler switch its image between
     * the visible and transparent drawables.
     */
    private ImageView iconView;
    /**
     * Lets only the first click after each layout inflation send a broadcast; the layout hook
     * resets it to false and every click sets it to true.
     */
    private boolean clicked = false;
    /**
     * The pending auto-snap timer; it is replaced on every finger release and cancelled on press
     * or click, so only the newest one is referenced here.
     */
    private CountDownTimer hideTimer;
    /**
     * Layout position captured on the last release; the timer created at that release reads it, so
     * the snap starts from where the drag ended.
     */
    private int savedX;
    private int savedY;
    /**
     * Id passed to the layout hook; snapToEdge looks up the window with it because it runs later
     * from a timer and has no id argument.
     */
    private int windowId = 0;
    /**
     * Broadcast when the session has an account; showLoginAction is used otherwise.
     */
    private static String showUserInfoAction = "com.action.SHOW_WINFORMATION_USER";
    private static String showLoginAction = "com.action.SHOW_LOGIN_SCREEN";

    @Override
    public String a() {
        return "Lấy thông tin cá nhân";
    }

    @Override
    public int b() {
        return R.drawable.floating_game;
    }


    @Override
    public void a(int id, FrameLayout frame) {
        windowId = id;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.floating_button_layout, frame, true);
        FrameLayout frameLayout;
        frameLayout = (FrameLayout) view.findViewById(R.id.layout_floating);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("CLICK frame layout", "Click click click");
            }
        });
        iconView = (ImageView) view.findViewById(R.id.btn);
        // A freshly inflated view is again able to send its one broadcast.
        clicked = false;
        // For the game account service type the icon is set explicitly; other types keep the image
        // from the layout.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
            iconView.setImageResource(R.drawable.floating_game);
        }


        // If nothing touches the icon for about 3001 ms after inflation, it snaps from the
        // position last saved in AppPrefs; the tick callback does nothing.
        hideTimer = new CountDownTimer(3001, 1) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                snapToEdge(AppPrefs.getFloatingX(getBaseContext()), AppPrefs.getFloatingY(getBaseContext()));
            }
        };
        hideTimer.start();

        // The touch listener consumes ACTION_DOWN, so the click listener below runs only when the
        // listener calls performClick on a short tap.
        iconView.setOnTouchListener(new WindowTouchListener(id));

        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The release that led to this click has just started a fresh timer, so this
                // cancel stops it: after a tap the icon stays visible and does not snap.
                if (hideTimer != null) {
                    hideTimer.cancel();
                }

                Log.e("SDKHelper", "FLOATING POINT - ONCLICK");
                Intent intent = new Intent();

                // The action is chosen on each click from the current session state.
                if (SdkSession.getInstance().account != null) {
                    intent.setAction(showUserInfoAction);
                } else {
                    intent.setAction(showLoginAction);
                }

                // Only the first click sends the broadcast; later clicks still cancel the timer
                // but send nothing until the layout is inflated again.
                if (!clicked) {
                    Log.e("SDKHelper", "FLOATING POINT - ONCLICK - TRUE");
                    sendBroadcast(intent);
                }
                clicked = true;
            }

        });
    }

    /**
     * Sets the transparent image, then moves the window to x 0 when xC is left of the screen
     * midpoint, or to screen width minus 95 otherwise, keeping y, and saves that position. With a
     * 1080-pixel-wide display, xC 700 gives 700 >= 540, so x becomes 985; xC 300 gives 0. If
     * r(windowId) gives null, the image still changes but nothing moves or is saved.
     */
    private void snapToEdge(float xC, float yC) {

        //Change into transparent image
        iconView.setImageResource(R.drawable.floating_transparent);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        //Get width of screen
        int xS;
        int yS;
        xS = display.getWidth();
        yS = display.getHeight();
        Log.e("xS,yS", xS + " " + yS);
        Log.e("xC,yC", xC + " " + yC);

        //Move floating veg
        Window window = r(windowId);
        if (window != null) {
            // xS / 2 is integer division, so for an odd width such as 1081 the midpoint is 540.
            if (xC >= xS / 2) {
                window.a().b(xS - 95, (int) yC).a();
                AppPrefs.saveFloatingPosition(getBaseContext(), xS - 95, yC);
            } else {
                window.a().b(0, (int) yC).a();
                AppPrefs.saveFloatingPosition(getBaseContext(), 0, yC);
            }
        }

    }

    /**
     * Handles touches on the icon itself: a press records the finger position, a move drags the
     * window, and a release saves the position, restarts the snap timer and may fire a click.
     */
    class WindowTouchListener implements View.OnTouchListener {
        // instead of sending events from buttons out of the Window, we interpret them directly

        int windowId;

        public WindowTouchListener(int id) {
            windowId = id;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Window window = r(windowId);
            Log.e("id", windowId + " | " + R.id.btn);

            if (window != null) {
                // a and b are read from window.g before this event updates it. For a move or
                // release they are therefore the offset from the press point to the position
                // recorded by the previous event; for example, after a press at (100, 200) and a
                // move to (106, 204), the next event sees a 6 and b 4.
                final int a = window.g.c - window.g.a;
                final int b = window.g.d - window.g.b;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("ACTION_DOWN", a + " | " + b);

                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }

                        // Restores the visible icon in case a snap made it transparent; the cancel
                        // above keeps a pending snap from moving the window in the middle of a
                        // drag.
                        iconView.setImageResource(R.drawable.floating_game);

                        // Both coordinate pairs in window.g start at the raw press point, so a and
                        // b are 0 on the first move.
                        window.g.c = (int) event.getRawX();
                        window.g.d = (int) event.getRawY();

                        //Ghi lại vị trí x,y
                        window.g.a = window.g.c;
                        window.g.b = window.g.d;

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        final StandOutLayoutParams params = window.getLayoutParams();

                        // x and y are the movement since the previous event in raw screen pixels;
                        // the recorded point then advances so the next delta starts here.
                        int x = (int) event.getRawX() - window.g.c;
                        int y = (int) event.getRawY() - window.g.d;
                        Log.e("ACTION_MOVE 1", x + " | " + y);
                        window.g.c = (int) event.getRawX();
                        window.g.d = (int) event.getRawY();
                        Log.e("ACTION_MOVE 2", window.g.c + " | " + window.g.d);

                        // drag gesture
                        if (window.g.j ||
                                (Math.abs(a) >= params.a ||
                                        Math.abs(b) >= params.a)) {
                            // Once the offset reaches params.a on either axis, window.g.j is set,
                            // and while it stays set, later moves take this branch without
                            // rechecking the offset.
                            window.g.j = true;

                            // The window is only moved when bit StandOutFlags.f is set in
                            // window.f; the a(int) override below includes that bit.
                            if (Utils.isSet(window.f,
                                    StandOutFlags.f)) {
                                // Position changes only for single-pointer moves; with more
                                // pointers, the chained call below still receives the unchanged
                                // params.x and params.y.
                                if (event.getPointerCount() == 1) {
                                    params.x += x;
                                    params.y += y;
                                }

                                window.a().b(params.x, params.y).a();
                            }
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        window.g.c = (int) event.getRawX();
                        window.g.d = (int) event.getRawY();
                        // The final layout position goes both to AppPrefs and to savedX and savedY
                        // for the new timer.
                        savedX = window.getLayoutParams().x;
                        savedY = window.getLayoutParams().y;

                        AppPrefs.saveFloatingPosition(getBaseContext(), savedX, savedY);

                        Log.e("ACTION_UP", savedX + " | " + savedY);

                        // Replaces the reference to the old timer, which was cancelled at the
                        // press.
                        hideTimer = new CountDownTimer(3001, 1) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                snapToEdge(savedX, savedY);

                            }
                        };
                        hideTimer.start();
                        // A tap is an offset under 10 pixels on both axes, measured to the last
                        // recorded move: a press at x 100 with a last move at 106 gives 6 and
                        // clicks, while 130 gives 30 and does not.
                        if (Math.abs(a) < 10 && Math.abs(b) < 10) {
                            v.performClick();
                        }

                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        break;
                }
            }

            // Unhandled actions, and any event when r(windowId) gives null, return false and are
            // not consumed.
            return false;
        }
    }

    @Override
    public StandOutLayoutParams a(int id, Window window) {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        //Get width of screen
        int width = display.getWidth();
        // The window is a square of this pixel size, placed at the position last saved in
        // AppPrefs, so it reopens where it was dropped or snapped.
        int sizeFloating = getResources().getDimensionPixelSize(R.dimen.size);

        return new StandOutLayoutParams(id, sizeFloating,
                sizeFloating, (int) AppPrefs.getFloatingX(getBaseContext()), (int) AppPrefs.getFloatingY(getBaseContext()));
    }

    @Override
    public int a(int id) {
        // Combines six StandOutFlags bits, including f, which the move handler checks before
        // dragging.
        return StandOutFlags.f | StandOutFlags.h
                | StandOutFlags.j | StandOutFlags.n | StandOutFlags.l | StandOutFlags.m;
    }
}
