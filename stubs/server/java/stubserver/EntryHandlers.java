// Stands in for the app's backend (which can't be had): the "blueku" one-key entry backend.
// Caller: ui/fragment/entry/api/OneKeyEntryApi (home tab). Companies come from seed "corps".
package stubserver;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

final class EntryHandlers {
    private EntryHandlers() {
    }

    static void register(StubServer s) {
        final Store store = s.store();
        final Seed seed = s.seed();
        s.get(StubServer.BLUEKU + "api/v1/portal", req -> portal(store, seed, req));
    }

    /**
     * GET api/v1/portal?district_id&device_type (session) → the user's entry state:
     * {employee{checkinComplete, acceptOffer, completion, idcardFace, checkinDays},
     *  url{handbook, bus}, corp{corpName, corpCheckinCode}}; url and corp only once the user has
     * joined a company. Without a valid session: 2004 (the app only asks when logged in and keeps
     * its stored state on any other code).
     */
    static Reply portal(Store store, Seed seed, Request req) {
        User u = store.requireUser(req);
        JsonObject employee = new JsonObject();
        JsonObject result = new JsonObject();
        synchronized (store) {
            employee.addProperty("acceptOffer", u.acceptOffer);
            employee.addProperty("checkinComplete", u.checkinComplete);
            employee.addProperty("completion", u.completion());
            employee.addProperty("idcardFace", u.idcardFaceUrl);
            employee.addProperty("checkinDays", checkinDays(u));
            result.add("employee", employee);
            JsonObject corp = seed.find("corps", "checkinCode", u.corpCheckinCode);
            if (corp != null && "1".equals(u.acceptOffer)) {
                JsonObject c = new JsonObject();
                c.addProperty("corpName", Seed.str(corp, "corpName"));
                c.addProperty("corpCheckinCode", Seed.str(corp, "checkinCode"));
                result.add("corp", c);
                JsonObject url = new JsonObject();
                url.addProperty("handbook", Seed.fill(Seed.str(corp, "_handbook_url"), req));
                url.addProperty("bus", Seed.fill(Seed.str(corp, "_bus_url"), req));
                result.add("url", url);
            }
        }
        return Reply.ok(result);
    }

    /** "已入职N天" once check-in is complete (day 1 is the check-in day), else "". */
    static String checkinDays(User u) {
        if (!"1".equals(u.checkinComplete) || u.checkinTime <= 0) {
            return "";
        }
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - u.checkinTime) + 1;
        return "已入职" + Math.max(1, days) + "天";
    }
}
