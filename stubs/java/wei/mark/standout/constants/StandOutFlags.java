// Stand-in for the StandOut floating-window library's StandOutFlags (ProGuarded names as called).
package wei.mark.standout.constants;

public class StandOutFlags {
    /** The window can be moved by dragging its body (FLAG_BODY_MOVE_ENABLE). */
    public static final int f = 1 << 5;
    /** The window never takes key focus (FLAG_WINDOW_FOCUSABLE_DISABLE). */
    public static final int h = 1 << 7;
    /** Further window flags; this stand-in keeps them but gives them no behaviour. */
    public static final int j = 1 << 9;
    public static final int l = 1 << 11;
    public static final int m = 1 << 12;
    public static final int n = 1 << 13;
}
