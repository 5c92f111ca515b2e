package vn.com.mimenix.clipvn.object;

// Another app of the service (getconfig/getservicewithout: Name, PathIcon, Url).
public class InfoAnotherAppObject {
    public String mName;
    public String mPathIcon;
    public String mUrl;
}
