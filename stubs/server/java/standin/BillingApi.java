// Server stand-in: billing and payments; answers unpaid unless a test's own call sets a balance or approves a payment.
package standin;

class BillingApi {
    static void register(final ServerStandIn s) {
    }
}
