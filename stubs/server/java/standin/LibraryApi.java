// Server stand-in: the account's music: favourites, history, playlists, follows, VIP packages.
package standin;

class LibraryApi {
    static void register(final ServerStandIn s) {
    }
}
