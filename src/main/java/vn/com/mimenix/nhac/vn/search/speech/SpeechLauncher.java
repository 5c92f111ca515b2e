/*
 * Starts a speech session from an activity and returns the launcher for chaining.
 */
package vn.com.mimenix.nhac.vn.search.speech;

import android.app.Activity;

public interface SpeechLauncher {

    public SpeechLauncher start(String keyword, Activity context);

}
