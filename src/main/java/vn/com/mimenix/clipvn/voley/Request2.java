package vn.com.mimenix.clipvn.voley;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Raw Comparable: compareTo casts its argument, so comparing against anything other than a
 * Request2 throws ClassCastException.
 */
public abstract class Request2<T> implements Comparable{

    /**
     * Boxed and null until setSequence is called; comparing two requests of equal priority before
     * that throws NullPointerException on unboxing.
     */
    private Integer sequence;

    private RequestQueue2 requestQueue;

    private RetryPolicy retryPolicy;

    private Object tag;

    /**
     * Null when markers are disabled; addMarker checks the same flag before touching it.
     */
    private final VolleyLog.MarkerLog eventLog = VolleyLog.MarkerLog.ENABLED ? new VolleyLog.MarkerLog() : null;

    private boolean shouldCache = true;


    private boolean canceled = false;



    private boolean responseDelivered = false;



    private long eventStartTime = 0L;

    private final int method;

    private final String url;

    private final int trafficStatsTag;

    private final Response2.ErrorListener errorListener;

    private Cache2.Entry cacheEntry = null;

    private boolean cacheEnabled = true;

    @Override
    public int compareTo(Object another) {
        return comparePriority((Request2<T>)another);
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    public Object getTag() {
        return tag;
    }
    /**
     * Returns the traffic stats tag associated with this request.
     */

    public int getTrafficStatsTag() {
        return trafficStatsTag;
    }

    /**
     * @return The hashcode of the URL's host component, or 0 if there is none.
     */
    private static int computeTrafficStatsTag(String url) {
        // Gives the host's hashCode; a null or empty URL, or one with no host such as a relative
        // path, gives 0.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    return host.hashCode();
                }
            }
        }
        return 0;
    }

    /**
     * @param retryPolicy Sets the retry policy for this request.
     */
    public Request2<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * Adds an event to this request's event log; for debugging.
     */
    public void addMarker(String tag) {
        // With markers on, every marker is logged with the calling thread id; otherwise only the
        // time of the first call is kept, because eventStartTime is non-zero afterwards.
        if (VolleyLog.MarkerLog.ENABLED) {
            this.eventLog.add(tag, Thread.currentThread().getId());
        } else if (this.eventStartTime == 0) {
            this.eventStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Sets the {@link RequestQueue2} which is servicing this request.
     */
    public Request2<?> setRequestQueue(RequestQueue2 requestQueue) {
        this.requestQueue = requestQueue;
        return this;
    }

    /**
     * Sets the sequence number of this request.
     */
    public final Request2<?> setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /**
     * Returns the URL of this request.
     */
    public String getUrl() {
        return url;
    }

    /** Returns the URL of this request as a string; same as {@link #getUrl()}. */
    public String getUrlString() {
        return getUrl();
    }

    /**
     * Mark this request as canceled.
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * Returns true if responses to this request should be cached.
     */
    public final boolean shouldCache() {
        return shouldCache;
    }

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * Returns true if a response for this request has been delivered.
     */
    public boolean hasResponseDelivered() {
        return responseDelivered;
    }
    /**
     * Our comparator sorts from high to low priority, and secondarily by
     * sequence number to provide FIFO ordering.
     */

    public int comparePriority(Request2<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        // Produces e.g. "[X] <url> 0x1a2b NORMAL 7", where [X] marks a canceled request.
        String trafficStatsTag = "0x" + Integer.toHexString(getTrafficStatsTag());
        return (canceled ? "[X] " : "[ ] ") + getUrl() + " " + trafficStatsTag + " " +
                getPriority() + " " + sequence;
    }

    public Request2(int method, String url, Response2.ErrorListener listener) {
        this.method = method;
        this.url = url;
        errorListener = listener;
        // Every request starts with the default policy; a later setRetryPolicy call replaces it.
        setRetryPolicy(new DefaultRetryPolicy());

        // Computed once, since url is final.
        trafficStatsTag = computeTrafficStatsTag(url);
    }
}
