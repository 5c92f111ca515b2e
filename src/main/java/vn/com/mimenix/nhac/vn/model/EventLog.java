/*
 * A standalone set of event counters with the same names as DataLog.Event; play starts at 1 and
 * the rest at 0.
 */
package vn.com.mimenix.nhac.vn.model;

public class EventLog {
    public int pause;
    public int play = 1;
    public int seek;
    public int change_caption;
    public int auto_change_profile;
    public int user_change_profile;
}
