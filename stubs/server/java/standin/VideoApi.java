// Server stand-in: the video endpoints (stream profiles, related videos, comments).
package standin;

class VideoApi {
    static void register(final ServerStandIn s) {
    }
}
