/*
 * A flat log record of short-named string and int fields, plus three nested groups of int
 * counters: Pst, named after playback states, Event, named after player actions, and Pro, keyed by
 * the JSON names "320" and "128". Its plain public fields let Gson write it as JSON by field name.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

public class DataLog {
    public String ua;
    public String o;
    public String c;
    public String uco;
    public String lst;
    public String s;
    public String v;
    public String act;
    public String ctype;
    public String cstr;
    public int cid;
    public int dti;
    public String ume;
    public String uso;
    public String ute;
    public int ctime;
    public int etime;
    public int pos;
    public int du;
    public int sid;
    public int pid;
    public int em;
    public int vid;
    public int aid;
    public String os;
    public String did;
    public String sr;
    public int uid;
    public String ptype;
    public String msi;
    public String ref;
    public String url;
    public String br;
    public String brv;
    public String osv;
    public String uca;


    /**
     * The nested groups are created with the record, so they are never null when serialized and
     * appear as objects whose counters are 0 at the start.
     */
    public Pst pst = new Pst();

    public Event event= new Event();

    public Pro pro = new Pro();



    public static class Pst {
        public int buffer;
        public int playing;

        public int pause;

        public int idle;
        public int error;
    }

    public static class Event {
        public int change_caption;
        public int seek;
        /**
         * play starts at 1 and every other event counter starts at 0.
         */
        public int play = 1;
        public int pause;

        public int auto_change_profile;

        public int user_change_profile;
    }

    public static class Pro {
        /**
         * Gson writes these two fields under the numeric key names "320" and "128", not under
         * their Java names.
         */
        @SerializedName("320")
        public int highQuality;

        @SerializedName("128")
        public int lowQuality;
    }
}
