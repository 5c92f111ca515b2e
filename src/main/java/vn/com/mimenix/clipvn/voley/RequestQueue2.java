package vn.com.mimenix.clipvn.voley;

import java.util.HashSet;
import java.util.Set;

// Queue of the forked Volley: keeps the requests in flight, by tag.
public class RequestQueue2 {
    private final Set<Request2<?>> currentRequests = new HashSet<>();

    public Request2<?> add(Request2<?> request) {
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        return request;
    }

    public Set<Request2<?>> getRequests(String tag) {
        Set<Request2<?>> tagged = new HashSet<>();
        synchronized (currentRequests) {
            for (Request2<?> request : currentRequests) {
                if (tag.equals(request.getTag())) {
                    tagged.add(request);
                }
            }
        }
        return tagged;
    }
}
