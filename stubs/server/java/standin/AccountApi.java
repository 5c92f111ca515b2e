// Server stand-in: the account SDK's API (log-in, register, OTP, passwords, profile).
package standin;

class AccountApi {
    static void register(final ServerStandIn s) {
    }
}
