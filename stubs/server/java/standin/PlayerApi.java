// Server stand-in: the player's endpoints (stream URLs, lyrics, play logs).
package standin;

class PlayerApi {
    static void register(final ServerStandIn s) {
    }
}
