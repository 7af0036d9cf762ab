/*
 * Exercises HttpApiAndroid and MainApi against the server and checks the server's request log.
 * Each test first starts recording standard output through LegacyTest.capture, which empties the
 * shared buffer, and restores the saved stream afterwards. The synchronous get, post and
 * uploadFile calls return the HttpResponse itself, so it is cast to the expected result type. The
 * asynchronous calls deliver to a handler, and the test waits with waitUntil until the collecting
 * list reaches the expected size. count then tallies log lines in the captured text to show how
 * many requests actually reached the server.
 */
package com.dorrofen.arya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrofen.arya.api.HttpApiAndroid;
import com.dorrofen.arya.command.IdCardPicUploadCommand;
import com.dorrofen.arya.command.PunchCommand;
import com.dorrofen.arya.command.PunchHistoryCommand;
import com.dorrofen.arya.exception.NetworkException;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.response.AdsList;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.PunchHistory;
import com.dorrofen.arya.response.PunchResult;
import com.dorrofen.arya.ui.activity.main.api.MainApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The older HTTP stack (HttpApiAndroid with its commands, signing and file cache) against the server. */
public class HttpApiAndroidTest extends AppTestCase {

    private PrintStream stdout;

    @Before
    public void capturePrinted() {
        // The returned stream is the one that was in place before, and restorePrinted puts it back
        // so later tests print normally.
        stdout = LegacyTest.capture();
    }

    @After
    public void restorePrinted() {
        System.setOut(stdout);
    }

    /**
     * Counts matches starting at every index, so overlaps count too: count("aaa", "aa") is 2,
     * because the next search starts one character past the previous match rather than after it.
     */
    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** A handler that adds each answer or failure to the list. */
    static HttpHandler<Serializable> into(List<Object> got) {
        // Answers and exceptions go into the same list, so a caller waits on its size and then
        // checks each element's type.
        return new HttpHandler<Serializable>() {
            @Override
            public void onResponse(Serializable response) {
                got.add(response);
            }

            @Override
            public void onException(Exception e) {
                got.add(e);
            }
        };
    }

    @Test
    public void signedGetIsCachedUntilItsExpiry() throws Exception {
        final List<HttpResponse<AdsList>> got = new ArrayList<>();
        MainApi api = new MainApi(RuntimeEnvironment.getApplication());
        api.getHomePageData(got::add);
        // Waiting for the first answer before the second call means the second call finds the
        // first one already cached.
        waitUntil(() -> got.size() == 1);
        api.getHomePageData(got::add);
        waitUntil(() -> got.size() == 2);
        // This second answer was served without a new request, and it must still carry code 1000
        // and the four ads.
        assertEquals("1000", got.get(1).getCode());
        assertEquals(4, got.get(1).getResult().size());
        // Two calls produced only one signed request in the server log, which shows the second
        // came from the cache.
        assertEquals(1, count(LegacyTest.printed(), "GET /arya/api/ads/list sig=ok -> 200"));
        // six hours later the cached answer has expired and the list is asked for again
        for (File f : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
            // Seven hours (25,200,000 ms) is past the six-hour limit, so the next call cannot be
            // served from these files and the server log should then show a second signed GET.
            f.setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
        }
        api.getHomePageData(got::add);
        waitUntil(() -> got.size() == 3);
        assertEquals(2, count(LegacyTest.printed(), "GET /arya/api/ads/list sig=ok -> 200"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void punchesPostedAsJsonEarnAPointOncePerDayAndListNewestFirst() throws Exception {
        loginAs("13900139000", "123456");
        String session = UserManger.getInstance().getCurrentUser().getSessionId();
        HttpApiAndroid http = new HttpApiAndroid(RuntimeEnvironment.getApplication());
        PunchCommand beacon = new PunchCommand(MyActivity.URL + "user/punch");
        beacon.setSessionId(session);
        beacon.setType(PunchCommand.PUNCH_TYPE_BEACON);
        beacon.setBeaconId("B-01");
        // The first punch of the day returns status 1 and a point total of 21.
        PunchResult first = ((HttpResponse<PunchResult>) http.post(beacon)).getResult();
        assertEquals(1, first.getStatus());
        assertEquals(21, first.getPoints());
        assertEquals("B-01", first.getTargetId());

        PunchCommand loc = new PunchCommand(MyActivity.URL + "user/punch");
        loc.setSessionId(session);
        loc.setType(PunchCommand.PUNCH_TYPE_LOC);
        loc.setLocLatitude("31.30");
        loc.setLocLongitude("120.58");
        PunchResult second = ((HttpResponse<PunchResult>) http.post(loc)).getResult();
        // The location punch reports status 2 but the points stay at 21, so no second point was
        // given that day.
        assertEquals(2, second.getStatus());
        assertEquals(21, second.getPoints());
        loc.setLocLongitude("中文坐标");
        // A longitude that isn't a number is refused with code 2002, and the refused punch is not
        // recorded.
        assertEquals("2002", ((HttpResponse<PunchResult>) http.post(loc)).getCode());

        PunchHistoryCommand history = new PunchHistoryCommand(MyActivity.URL + "punch_history");
        history.setSessionId(session);
        PunchHistory items = ((HttpResponse<PunchHistory>) http.get(history)).getResult();
        // Only the two accepted punches are listed, newest first: the location punch at index 0,
        // then the beacon punch with status 1.
        assertEquals(2, items.size());
        assertEquals(PunchCommand.PUNCH_TYPE_LOC, items.get(0).getType());
        assertEquals(1, items.get(1).getStatus());
    }

    @Test
    public void failedAnswersGiveTheirConnectionsBack() {
        HttpApiAndroid http = new HttpApiAndroid(RuntimeEnvironment.getApplication());
        // The handlers may run on other threads than the test, so the list is synchronized.
        final List<Object> got = java.util.Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 3; i++) {
            // Three requests go to a path the server doesn't have, and each must still reach its
            // handler, as an answer or an exception, for the wait to end.
            http.getAsync(new PunchHistoryCommand(MyActivity.URL + "no_such_api"), into(got));
        }
        waitUntil(() -> got.size() == 3);
    }

    @Test
    public void uploadNeedsEveryFileItNamesAndTheServerAtLeastOne() throws Exception {
        IdCardPicUploadCommand cmd = new IdCardPicUploadCommand(MyActivity.URL + "user/account/upload_idcard");
        cmd.setUserId("u1");
        cmd.setInsuredPersonId("p1");
        // front.jpg is never created in the cache directory, so the command names a file that
        // doesn't exist.
        cmd.addFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg"));
        final List<Object> got = new ArrayList<>();
        new HttpApiAndroid(RuntimeEnvironment.getApplication()).uploadFileAsync(cmd, into(got));
        waitUntil(() -> got.size() == 1);
        // The missing file gives a NetworkException, and the server log has no upload_idcard line,
        // so nothing was sent.
        assertTrue(got.get(0) instanceof NetworkException);
        assertEquals(0, count(LegacyTest.printed(), "upload_idcard"));
        IdCardPicUploadCommand none = new IdCardPicUploadCommand(MyActivity.URL + "user/account/upload_idcard");
        none.setUserId("u1");
        none.setInsuredPersonId("p1");
        // A command that names no file at all is sent, and the server refuses it with its message.
        HttpResponse<?> refused = (HttpResponse<?>) new HttpApiAndroid(RuntimeEnvironment.getApplication()).uploadFile(none);
        assertEquals("请上传身份证照片", refused.getMsg());
    }
}
