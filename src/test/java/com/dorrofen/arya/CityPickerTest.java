/*
 * Drives the city pickers through Robolectric: the location picker reached from the home tab's
 * title bar, and the province-city-county picker started on its own. The first test follows one
 * picker intent through the hot cities, the letter index, the search filter, the result intent and
 * the city cache, then reuses that intent to check that the history keeps the newest picks first.
 * The second test steps down through three lists and reads the codes and names back from the
 * result intent. Launching, typing and text lookup come from PaymentTest's helpers.
 */
package com.dorrofen.arya;

import static com.dorrofen.arya.PaymentTest.clickText;
import static com.dorrofen.arya.PaymentTest.findText;
import static com.dorrofen.arya.PaymentTest.main;
import static com.dorrofen.arya.PaymentTest.tab;
import static com.dorrofen.arya.PaymentTest.texts;
import static com.dorrofen.arya.PaymentTest.type;
import static com.dorrofen.arya.PaymentTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityCacheDbManger;
import com.dorrofen.arya.ui.activity.city.CityLocationActivity;
import com.dorrofen.arya.ui.activity.city.CitySelectPCCActivity;

import org.junit.Test;

/** The city pickers over the app's city table: located, history, hot, index and search; province-city-county. */
public class CityPickerTest extends AppTestCase {

    /**
     * Builds the row view from the adapter, so the tap works even when the ListView has not laid
     * that row out. It passes the position as both position and id, then calls idle() so the tap's
     * follow-up has run before the caller asserts.
     */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void locationPickerFromHomeTabLocatesSearchesIndexesAndRemembers() throws Exception {
        Activity main = tab(main(), 0);
        main.findViewById(R.id.views_titlebar_left_lay).performClick();
        // Takes the intent that the title bar click started; the same intent is replayed below
        // each time the picker is restarted.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity picker = start(CityLocationActivity.class, intent);
        waitText(picker, "苏州");
        // texts joins the shown labels with "|", so this checks that the header and the three hot
        // cities sit next to each other in this order.
        assertTrue(texts(picker).contains("热门城市|北京|上海|南京"));
        ListView list = (ListView) picker.findViewById(R.id.citylocation_citys);
        waitUntil(() -> list.getAdapter().getCount() > 9);
        View letters = picker.findViewById(R.id.citylocation_letters);
        // Gives the letter strip a height of 270 px, so each of the 27 symbols (A–Z and #) gets a
        // 10 px slot that a touch can land in.
        letters.layout(0, 0, 20, 270);
        // The middle of the S slot: indexOf('S') is 18, and 270 × 18.5 / 27 = 185.
        float y = 270f * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf('S') + 0.5f) / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        CityBean atS = (CityBean) list.getAdapter().getItem(list.getSelectedItemPosition());
        assertEquals("S", atS.getSpelling().substring(0, 1).toUpperCase());
        // No city matches "xyz".
        type(picker, R.id.citylocation_search_edit, "xyz");
        assertEquals(1, list.getAdapter().getCount()); // the header only
        type(picker, R.id.citylocation_search_edit, "hang");
        // "hang" leaves the header plus one city.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the first result after the header.
        tapRow(list, 1);
        assertTrue(picker.isFinishing());
        assertEquals("杭州", ((CityBean) shadowOf(picker).getResultIntent().getSerializableExtra("city_location_intent")).getSname());
        // The pick is also stored in the city cache, with the latest pick coming back first.
        assertEquals("杭州", CityCacheDbManger.getInstance().getFirstCacheCity().getSname());
        assertTrue(texts(start(CityLocationActivity.class, intent)).contains("杭州"));
        // the history keeps the latest picks first, whatever their ids
        for (String city : new String[] {"北京", "南京", "上海"}) {
            // Each pass starts a fresh picker from the same intent and waits for its hot list
            // before tapping a city.
            Activity again = start(CityLocationActivity.class, intent);
            View hot = again.findViewById(R.id.citylocation_hot_lay);
            waitUntil(() -> findText(hot, city) != null);
            clickText(hot, city);
        }
        // The picks were 北京, 南京, 上海 in that order, so the history lists them newest first.
        waitText(start(CityLocationActivity.class, intent), "最近访问城市|上海|南京|北京");
    }

    @Test
    public void provinceCityCountyPickerStepsDownAndBack() throws Exception {
        main();
        Activity pcc = start(CitySelectPCCActivity.class);
        // Row 2 of the province list switches the page to the city level.
        tapRow((ListView) pcc.findViewById(R.id.cityselectpcc_listview_01), 2);
        assertTrue(texts(pcc).contains("城市"));
        // Back returns to the province level instead of closing the activity.
        pcc.onBackPressed();
        idle();
        assertTrue(texts(pcc).contains("省份"));
        tapRow((ListView) pcc.findViewById(R.id.cityselectpcc_listview_01), 2);
        tapRow((ListView) pcc.findViewById(R.id.cityselectpcc_listview_02), 1);
        assertTrue(texts(pcc).contains("区县"));
        tapRow((ListView) pcc.findViewById(R.id.cityselectpcc_listview_03), 0);
        Intent r = shadowOf(pcc).getResultIntent();
        // Only the first four digits of the county code are compared, so any county under the
        // 320500 city passes.
        assertEquals("320000|320500|3205", r.getStringExtra("select_item_pro_code_intent") + "|"
                + r.getStringExtra("select_item_city_code_intent") + "|" + r.getStringExtra("select_item_cou_code_intent").substring(0, 4));
        // The name extra joins the province, city and county names with spaces.
        assertTrue(r.getStringExtra("select_item_city_name_intent").startsWith("江苏省 苏州市 "));
    }
}
