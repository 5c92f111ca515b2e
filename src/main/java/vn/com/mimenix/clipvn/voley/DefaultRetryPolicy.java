package vn.com.mimenix.clipvn.voley;

public class DefaultRetryPolicy implements RetryPolicy {
    /** The current timeout in milliseconds. */
    private int timeoutMs;

    /** The maximum retry count. */
    private final int maxRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        // Defaults: a 2500 ms timeout, one retry and a backoff multiplier of 1.
        this(2500, 1, 1f);
    }

    /**
     * Constructs a new retry policy.
     */
    public DefaultRetryPolicy(
            int timeoutMs,
            int maxRetries,
            float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
