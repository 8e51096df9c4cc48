/*
 * Exercises the pharmacy screens against the stub server's product data. The first test opens the
 * pharmacy tab and checks the product cells in its grid. It follows the more cell to
 * MoreDrugActivity, filters that list through DrugSearchActivity, and ends on a device-detail
 * intent. The second test opens the full list directly and follows a product into
 * DrugDetailsActivity. It then feeds URLs to the page's WebViewClient to see which start app
 * screens, which are swallowed and which load in place. Screens are started through
 * ScreenSupport.open, and the @After hook closes them all after each test.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenSupport.next;
import static com.valderel.asthma.ui.ScreenSupport.open;
import static com.valderel.asthma.ui.ScreenSupport.openTab;
import static com.valderel.asthma.ui.ScreenSupport.row;
import static com.valderel.asthma.ui.ScreenSupport.rowWith;
import static com.valderel.asthma.ui.ScreenSupport.rows;
import static com.valderel.asthma.ui.ScreenSupport.signInAs;
import static com.valderel.asthma.ui.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.fragment.DrugStoreFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pharmacy, its full list and search, and a shop page; then the shop page's links. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        ScreenSupport.closeAll();
    }

    /**
     * Returns a cell's view only once the RecyclerView has bound a holder at that position. A
     * position that is off screen or not yet laid out gives null, and the waits below poll on
     * that.
     */
    private static View cell(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Opens the full product list and waits for its three rows, so callers can index rows right
     * away. Both tests reach the list this way, each with a differently built intent.
     */
    private MoreDrugActivity openMore(Intent intent) {
        MoreDrugActivity more = open(MoreDrugActivity.class, intent);
        ListView list = more.findViewById(R.id.lv);
        TestServer.await(() -> rows(list).getCount() == 3);
        return more;
    }

    @Test
    public void thePharmacyShowsTwoProductsThenTheFullListWhichTheSearchFilters() {
        signInAs("13911000621");
        // MainActivity's fourth tab.
        DrugStoreFragment store = openTab(new DrugStoreFragment(), "menu_drugstore");
        RecyclerView grid = store.getView().findViewById(R.id.home_rv);
        // The wait needs four items and cell 2 already laid out, because cells 1 and 2 are read at
        // once. Position 3 is the more cell, reached after scrolling.
        TestServer.await(() -> grid.getAdapter().getItemCount() == 4 && cell(grid, 2) != null);
        assertEquals("峰速仪", text(cell(grid, 1), R.id.name));
        assertEquals("199", text(cell(grid, 1), R.id.price));
        assertEquals("准纳器", text(cell(grid, 2), R.id.name));
        // The user scrolls down to the "more" cell.
        grid.scrollToPosition(3);
        // scrollToPosition only requests a layout, so the test waits until the more cell's holder
        // exists before clicking inside it.
        TestServer.await(() -> cell(grid, 3) != null);

        cell(grid, 3).findViewById(R.id.iv_more).performClick();
        // The click only records the start intent. The list is then built from that same intent,
        // so any extras it carries reach the activity.
        Intent more = shadowOf(store.getActivity()).getNextStartedActivity();
        assertEquals(MoreDrugActivity.class.getName(), more.getComponent().getClassName());
        MoreDrugActivity list = openMore(more);
        assertEquals("雾化器", text(row(list.findViewById(R.id.lv), 2), R.id.name));

        list.findViewById(R.id.search).performClick();
        DrugSearchActivity search = open(DrugSearchActivity.class,
                shadowOf(list).getNextStartedActivity());
        ListView found = search.findViewById(R.id.lv);
        EditText words = search.findViewById(R.id.title_et);
        words.setText("雾化");
        // The results are checked with no wait, so filtering happens synchronously as the text
        // changes.
        assertEquals(1, rows(found).getCount());
        assertEquals("雾化器", text(row(found, 0), R.id.name));
        // The sub-name counts too; a blank search lists nothing.
        words.setText("记录");
        assertEquals("准纳器", text(row(found, 0), R.id.name));
        // The clear button empties the box, which empties the results and hides the button itself.
        search.findViewById(R.id.title_clear).performClick();
        assertEquals(0, rows(found).getCount());
        assertEquals(View.GONE, search.findViewById(R.id.title_clear).getVisibility());

        // A device opens its detail page by id.
        words.setText("峰速");
        // performItemClick takes the row view, its position and its id; here all point at the
        // first match for the query.
        found.performItemClick(row(found, 0), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DevDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("productId"));
    }

    @Test
    public void aShopProductOpensItsPageWhoseLinksLeadToTheAppsOwnScreens() {
        // The pharmacy tab's "more" opens the list with a plain intent.
        MoreDrugActivity more = openMore(new Intent(app, MoreDrugActivity.class));
        ListView list = more.findViewById(R.id.lv);
        // The row is located by name instead of a fixed index, so the test does not depend on the
        // list's order.
        int at = rowWith(list, R.id.name, "雾化器");
        list.performItemClick(row(list, at), at, at);
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(DrugDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("雾化器", open.getStringExtra("title"));
        String page = open.getStringExtra("url");
        // Only the ending is checked, so any host in the page base passes. The message argument
        // prints the real URL if the check fails.
        assertTrue(page, page.endsWith("/files/ref/page.html?product=5003"));

        DrugDetailsActivity shop = open(DrugDetailsActivity.class, open);
        WebView web = shop.findViewById(R.id.drugstore_web);
        // The shop page must load exactly the URL that arrived in the intent.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient links = shadowOf(web).getWebViewClient();

        // callNativeCode 1 with a productId opens device detail for that id. Returning true means
        // the WebView does not load the link itself.
        assertTrue(links.shouldOverrideUrlLoading(web, "http://shop.example/p?callNativeCode=1&productId=5002"));
        Intent device = shadowOf(shop).getNextStartedActivity();
        assertEquals(DevDetailsActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("5002", device.getStringExtra("productId"));
        // callNativeCode 2 opens the full product list instead.
        assertTrue(links.shouldOverrideUrlLoading(web, "http://shop.example/list?callNativeCode=2"));
        assertEquals(MoreDrugActivity.class.getName(), next(shop));
        // Payment-app links are swallowed; other links load in the page.
        assertTrue(links.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        assertFalse(links.shouldOverrideUrlLoading(web, "http://shop.example/help"));
        // Neither of the last two links started an activity.
        assertNull(shadowOf(shop).getNextStartedActivity());

        // With no page history, back leaves the shop.
        shop.findViewById(R.id.drugstore_back_btn).performClick();
        assertTrue(shop.isFinishing());
    }
}
