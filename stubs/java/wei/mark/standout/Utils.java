// Stand-in for the StandOut floating-window library's Utils (only the flag test the callers use).
package wei.mark.standout;

public class Utils {

    /**
     * Whether every bit of flag is set in flags.
     */
    public static boolean isSet(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
