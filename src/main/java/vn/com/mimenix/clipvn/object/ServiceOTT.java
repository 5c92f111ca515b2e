package vn.com.mimenix.clipvn.object;

// The host app, in the index order of R.integer.service_ott.
public enum ServiceOTT {
    WAKA,
    CLIP,
    NHAC
}
