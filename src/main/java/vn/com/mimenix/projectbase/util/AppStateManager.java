package vn.com.mimenix.projectbase.util;

/**
 * Whether an activity of the app is in the foreground; ActivitiBase sets it on resume and pause.
 */
public class AppStateManager {
    private static AppStateManager instance;

    public boolean isForeground = false;

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }
}
