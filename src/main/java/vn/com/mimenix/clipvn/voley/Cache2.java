package vn.com.mimenix.clipvn.voley;

// Cache of the forked Volley: a cached response.
public interface Cache2 {
    class Entry {
    }
}
