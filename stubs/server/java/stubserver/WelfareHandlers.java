// Stand-in for the app's backend (which can't be had here): the welfare shop: goods, participating companies, buyer details, welfare orders.
package stubserver;

final class WelfareHandlers {

    private WelfareHandlers() {
    }

    static void register(StubServer s) {
    }
}
