/*
 * Keeps one process-wide instance that tracks two sets of Volley requests and an optional request
 * queue. getInstance creates the instance lazily. destroy clears both sets, stops the queue and
 * drops the instance, so the next getInstance builds a new one. Every change locks on
 * RequestManager.class, the same lock used for creation and destruction. toMap is a helper that
 * builds ordered parameter maps from StringPair values.
 */
package vn.com.mimenix.projectbase.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class RequestManager {
  /**
   * volatile lets getInstance read the field without locking and still see a fully built instance;
   * the second check inside the lock keeps two threads from both creating one.
   */
  private static volatile RequestManager instance = null;

  private Set<Request<?>> activeRequests;
  private Set<Request<?>> pendingRequests;

  private RequestQueue requestQueue;

  private RequestManager() {

  }

  public static RequestManager getInstance() {
    RequestManager result = instance;
    if (result == null) {
      synchronized (RequestManager.class) {
        result = instance;
        if (result == null) {
          result = new RequestManager();
          instance = result;
        }
      }
    }

    return result;
  }

  public static void destroy() {
    synchronized (RequestManager.class) {
      if (instance != null) {
        instance.clearActiveRequests();
        instance.clearPendingRequests();

        if (instance.requestQueue != null) {
          instance.requestQueue.stop();
          instance.requestQueue = null;
        }

        instance = null;
      }
    }
  }

  /**
   * The sets are created on first add and set back to null when cleared, so null and empty both
   * mean no tracked requests.
   */
  public void addActiveRequest(Request<?> request) {
    synchronized (RequestManager.class) {
      if (activeRequests == null) {
        activeRequests = new HashSet<Request<?>>();
      }

      activeRequests.add(request);
    }
  }

  public void clearActiveRequests() {
    synchronized (RequestManager.class) {
      if (activeRequests != null) {
        activeRequests.clear();
        activeRequests = null;
      }
    }
  }

  public void addPendingRequest(Request<?> request) {
    synchronized (RequestManager.class) {
      if (pendingRequests == null) {
        pendingRequests = new HashSet<Request<?>>();
      }

      pendingRequests.add(request);
    }
  }

  public void clearPendingRequests() {
    synchronized (RequestManager.class) {
      if (pendingRequests != null) {
        pendingRequests.clear();
        pendingRequests = null;
      }
    }
  }

  public Set<Request<?>> cancelAllRequests() {
    synchronized (RequestManager.class) {
      // Cancels every queued request; Volley's cancelAll returns nothing, so the result is null.
      if (requestQueue != null) {
        // The filter accepts every request, so everything in the queue is cancelled.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
          @Override
          public boolean apply(Request<?> request) {
            return true;
          }
        });
      }
      return null;
    }
  }

  /**
   * A repeated key keeps its first position but takes the later value, and calling with no pairs
   * returns an empty map.
   */
  public static LinkedHashMap<String, String> toMap(
      StringPair... _stringPairs) {
    LinkedHashMap<String, String> map = new LinkedHashMap<>();
    for (StringPair pair : _stringPairs) {
      map.put(pair.key, pair.value);
    }
    return map;
  }
}
