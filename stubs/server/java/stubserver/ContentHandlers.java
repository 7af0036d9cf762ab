// Stands in for the app's backend (which can't be had): operator content from the seed file,
// paged (page is 0-based) and filtered by what the request asks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class ContentHandlers {
    private ContentHandlers() {
    }

    static void register(StubServer s) {
        final Seed seed = s.seed();
        // Preset insurance base amounts (WelcomeActivity → PaymentSocialApi.getSoinBaseList):
        // the sessionless start-up path has no "api/".
        s.get(StubServer.ARYA + "soin/base/list", req -> versioned(seed.object("soin_base"), req));
        s.get(StubServer.ARYA + "api/soin/base/list", req -> versioned(seed.object("soin_base"), req));
        // Enterprise requirement items (WelcomeActivity → EnterpriseApi.getCorpRequirementList).
        s.get(StubServer.ARYA + "api/corp/requirement/list", req -> versioned(seed.object("corp_requirement"), req));

        // Home banner (OneKeyEntryApi.getAdsList), by region.
        s.get(StubServer.ARYA + "api/v2/ads/list", req ->
                Reply.ok(Seed.publish(Seed.inDistrict(seed.list("ads"), req.text("district_id")), req)));
        // Older banner list (MainApi, MyActivity): every ad, no filter.
        s.get(StubServer.ARYA + "api/ads/list", req -> Reply.ok(Seed.publish(seed.list("ads"), req)));
        s.get(StubServer.ARYA + "ads", req -> Reply.ok(Seed.publish(seed.list("ads"), req)));

        // News (InformationApi.getInfoList): by region, newest first, paged.
        s.get(StubServer.ARYA + "api/info/list", req -> {
            List<JsonObject> news = Seed.inDistrict(seed.list("news"), req.text("district_id"));
            return Reply.ok(Seed.publish(Seed.page(Seed.newestFirst(news, "create_time"), req, 15), req));
        });

        // Questions (QaApi.getQaList): one qa_type (0: all), newest first, paged.
        s.get(StubServer.ARYA + "api/v2/qa/list", req -> {
            String type = req.text("qa_type");
            List<JsonObject> qa = seed.list("qa");
            qa.removeIf(q -> type != null && !"0".equals(type) && !type.equals(Seed.str(q, "qa_type")));
            return Reply.ok(Seed.publish(Seed.page(Seed.newestFirst(qa, "update_time"), req, 15), req));
        });

        // Courses (train/api/TrainApi, fragment TrainApi, MyActivity): newest first, paged.
        Endpoint courses = req -> Reply.ok(Seed.publish(
                Seed.page(Seed.newestFirst(seed.list("courses"), "createTime"), req, 15), req));
        s.get(StubServer.ARYA + "api/course/list", courses);
        s.get(StubServer.ARYA + "course/list", courses);
    }

    /**
     * Incremental lists: the app sends the version it holds; when the server's is newer it gets
     * {version, items:[all]}, otherwise {version, items:[]} (the app then keeps its table).
     */
    static Reply versioned(JsonObject list, Request req) {
        int have = req.intParam("version", 0);
        String version = Seed.str(list, "version");
        int current = version == null ? 0 : Integer.parseInt(version);
        JsonObject r = new JsonObject();
        r.addProperty("version", String.valueOf(current));
        JsonArray items = have < current && list.has("items") ? list.getAsJsonArray("items") : new JsonArray();
        r.add("items", Seed.publish(items, req));
        return Reply.ok(r);
    }
}
