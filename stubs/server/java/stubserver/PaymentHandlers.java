// Stand-in for the app's backend (which can't be had here): social insurance: insured persons, insurance types, order calculation, orders and their statuses, the pay sign, enterprise sign-up.
package stubserver;

final class PaymentHandlers {

    private PaymentHandlers() {
    }

    static void register(StubServer s) {
    }
}
