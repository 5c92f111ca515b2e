// Server stand-in: push registration, notifications and collectors.
package standin;

class PushApi {
    static void register(final ServerStandIn s) {
    }
}
