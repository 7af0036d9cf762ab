// Stand-in for the app's backend (which can't be had here): the calls of the older screens and of the older HTTP stack (HttpApiAndroid).
package stubserver;

final class LegacyHandlers {

    private LegacyHandlers() {
    }

    static void register(StubServer s) {
    }
}
