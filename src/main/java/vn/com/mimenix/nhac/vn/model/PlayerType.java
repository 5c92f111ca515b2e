/*
 * Serializable holder of three state strings, each returned by its own getter, next to a nested
 * enum of four player states.
 */
package vn.com.mimenix.nhac.vn.model;

import java.io.Serializable;

public class PlayerType implements Serializable {
    /**
     * These private strings share names with the enum constants below but are separate values. The
     * getters return the strings, not the enum.
     */
    private String STATE_PLAY = "state play";
    private String STATE_PAUSE = "state pause";
    private String STATE_BUFFERING = "status buffer";

    private Type localType;

    public enum Type {
      STATE_PLAY,STATE_PAUSE,STATE_BUFFERING,STATE_PREPAIR
    }

    public String isPlay(){
        return STATE_PLAY;
    }

    public String isPause(){
        return STATE_PAUSE;
    }

    public String isBuffer(){
        return STATE_BUFFERING;
    }

}
