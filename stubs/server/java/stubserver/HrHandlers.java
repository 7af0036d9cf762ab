// Stand-in for the app's backend (which can't be had here): employee tools: salary, social-security records, overtime records and statistics, health exam.
package stubserver;

final class HrHandlers {

    private HrHandlers() {
    }

    static void register(StubServer s) {
    }
}
