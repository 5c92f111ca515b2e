// Stand-in for the StandOut floating-window library's ui.Window (ProGuarded member names as called).
package wei.mark.standout.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;

/**
 * One floating window: a frame whose body the service fills, with its flags and touch state.
 */
public class Window extends FrameLayout {
    /** Window flags from StandOutWindow.a(id) (StandOutFlags bits). */
    public int f;
    /** Touch state kept by the caller's touch listener. */
    public TouchInfo g = new TouchInfo();

    public Window(StandOutWindow service, int id) {
        super(service);
        this.f = service.a(id);
        setContentDescription(service.a());
        FrameLayout body = new FrameLayout(service);
        addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        service.a(id, body);
    }

    @Override
    public StandOutWindow.StandOutLayoutParams getLayoutParams() {
        return (StandOutWindow.StandOutLayoutParams) super.getLayoutParams();
    }

    /**
     * edit(): starts a change of the window's position.
     */
    public Editor a() {
        return new Editor();
    }

    /** Press and drag points: a/b first x/y, c/d last x/y, j moving. */
    public static class TouchInfo {
        public int a;
        public int b;
        public int c;
        public int d;
        public boolean j;
    }

    public class Editor {
        private final StandOutWindow.StandOutLayoutParams params = getLayoutParams();

        /**
         * setPosition(x, y) in screen pixels.
         */
        public Editor b(int x, int y) {
            if (params != null) {
                params.x = x;
                params.y = y;
            }
            return this;
        }

        /**
         * commit(): applies the new position to the shown window.
         */
        public void a() {
            if (params == null) {
                return;
            }
            if (getParent() != null) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(Window.this, params);
            } else {
                setLayoutParams(params);
            }
        }
    }
}
