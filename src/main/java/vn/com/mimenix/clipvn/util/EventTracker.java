/*
 * Declares a static logEvent method taking an event, an object id and a type.
 */
package vn.com.mimenix.clipvn.util;

public class EventTracker {

    public static void logEvent(String event, String objectId, String type) {
    }

}
