/*
 * Defines a record of flat int and String values that Realm can store and Gson can read from or
 * write to JSON, with a getter and setter for each field. No logic here reads or changes the
 * values; callers fill the record through the setters or the public fields. Migration creates the
 * matching DataLogRealm table field by field when upgrading from schema version 0, so the field
 * names and types here and there must stay in step.
 */
package vn.com.mimenix.nhac.vn.database;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Extending RealmObject lets Realm persist instances, and Realm needs a public no-argument
 * constructor. The implicit default constructor supplies it, so adding a constructor with
 * parameters would also need an explicit no-argument one.
 */
public class DataLogRealm extends RealmObject {
    /**
     * Each of these ints starts at 0 and maps to an int.class column that Migration adds by the
     * same name. Renaming or retyping one here without the same change in Migration leaves the
     * class and the stored schema out of step.
     */
    public int ctime, du, uid, vid, pid, cid, aid, pos, dti, em, etime, buffer, playing, pause, idle, error, sid, seekEvent, pauseEvent;
    /**
     * In this multi-variable declaration only playEvent gets the initializer, so a new instance
     * has playEvent 1 while the three fields before it start at 0.
     */
    public int user_change_profile, auto_change_profile, change_caption, playEvent = 1;

    /**
     * These start as null, and by default Gson leaves null String fields out of the JSON it writes
     * unless serializeNulls is turned on.
     */
    public String msi, ctype, uso, ume, ute, uco, uca, os, osv, br, brv, did, c, s, ua, url, ref, act, ptype, sr, lst, o, v;
    /**
     * Gson reads and writes this field under the JSON key "128", while Realm and Migration use the
     * Java name lowQuality.
     */
    @SerializedName("128")
    public int lowQuality;
    /**
     * Gson maps this field to the JSON key "320", while the Realm column keeps the Java name
     * highQuality.
     */
    @SerializedName("320")
    public int highQuality;
    /**
     * Accessors such as this one read and write the same values as the public fields, so either
     * path gives the same result.
     */
    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public int getCtime() {
        return ctime;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public int getDu() {
        return du;
    }

    public void setDu(int du) {
        this.du = du;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getMsi() {
        return msi;
    }

    public void setMsi(String msi) {
        this.msi = msi;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getUso() {
        return uso;
    }

    public void setUso(String uso) {
        this.uso = uso;
    }

    public String getUme() {
        return ume;
    }

    public void setUme(String ume) {
        this.ume = ume;
    }

    public String getUte() {
        return ute;
    }

    public void setUte(String ute) {
        this.ute = ute;
    }

    public String getUco() {
        return uco;
    }

    public void setUco(String uco) {
        this.uco = uco;
    }

    public String getUca() {
        return uca;
    }

    public void setUca(String uca) {
        this.uca = uca;
    }

    public int getEm() {
        return em;
    }

    public void setEm(int em) {
        this.em = em;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getDti() {
        return dti;
    }

    public void setDti(int dti) {
        this.dti = dti;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getBr() {
        return br;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public String getBrv() {
        return brv;
    }

    public void setBrv(String brv) {
        this.brv = brv;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public String getLst() {
        return lst;
    }

    public void setLst(String lst) {
        this.lst = lst;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public int getEtime() {
        return etime;
    }

    public void setEtime(int etime) {
        this.etime = etime;
    }

    /**
     * Java callers use the name lowQuality, but Gson output carries the value under "128", so any
     * code that matches on the serialized JSON must use the numeric key.
     */
    public int getLowQuality() {
        return lowQuality;
    }

    public void setLowQuality(int lowQuality) {
        this.lowQuality = lowQuality;
    }

    /**
     * Gson output carries this value under "320", not under highQuality.
     */
    public int getHighQuality() {
        return highQuality;
    }

    public void setHighQuality(int highQuality) {
        this.highQuality = highQuality;
    }

    public int getBuffer() {
        return buffer;
    }

    public void setBuffer(int buffer) {
        this.buffer = buffer;
    }

    public int getPlaying() {
        return playing;
    }

    public void setPlaying(int playing) {
        this.playing = playing;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public int getIdle() {
        return idle;
    }

    public void setIdle(int idle) {
        this.idle = idle;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getSeekEvent() {
        return seekEvent;
    }

    public void setSeekEvent(int seekEvent) {
        this.seekEvent = seekEvent;
    }

    public int getPauseEvent() {
        return pauseEvent;
    }

    public void setPauseEvent(int pauseEvent) {
        this.pauseEvent = pauseEvent;
    }

    public int getUser_change_profile() {
        return user_change_profile;
    }

    public void setUser_change_profile(int user_change_profile) {
        this.user_change_profile = user_change_profile;
    }

    public int getAuto_change_profile() {
        return auto_change_profile;
    }

    public void setAuto_change_profile(int auto_change_profile) {
        this.auto_change_profile = auto_change_profile;
    }

    public int getChange_caption() {
        return change_caption;
    }

    public void setChange_caption(int change_caption) {
        this.change_caption = change_caption;
    }

    /**
     * Returns 1 on a fresh object until setPlayEvent changes it, unlike the other int getters,
     * which start at 0.
     */
    public int getPlayEvent() {
        return playEvent;
    }

    public void setPlayEvent(int playEvent) {
        this.playEvent = playEvent;
    }

}
