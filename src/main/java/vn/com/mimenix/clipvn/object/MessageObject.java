/*
 * Holds a single message as five strings (from, fts, to, tts and msg) behind getters and setters,
 * and also offers a lazily created shared instance.
 */
package vn.com.mimenix.clipvn.object;

public class MessageObject {

    private static MessageObject intanta;
    private String from;
    private String fts;
    private String to;
    private String tts;
    private String msg;

    /**
     * Builds the shared object on the first call and returns that same object afterwards, so
     * values set through it are seen by every later caller. The implicit public constructor still
     * allows separate instances.
     */
    public static MessageObject getInstance() {
        if (intanta == null) {
            intanta = new MessageObject();
        }
        return intanta;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFts() {
        return fts;
    }

    public void setFts(String fts) {
        this.fts = fts;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
