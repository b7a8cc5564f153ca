/*
 * Drives the news list, post and search screens end to end through Robolectric against the web
 * service held in service, which tests stop and restart mid-run. Several tests go offline after a
 * first load to check what comes back from the database, the CATEGORY.list file and the image
 * cache, and what instead ends on the no_connection view.
 */
package ir.telrolio.sanjesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ir.telrolio.sanjesh.helper.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends WithWebService {

    static CategoryActivity openCategories() throws InterruptedException {
        return open(CategoryActivity.class, null);
    }

    /**
     * The post screen reads pid from its starting intent's extras, the same extra the list puts in
     * when a row is tapped.
     */
    static NewsDetailActivity openPost(int pid) throws InterruptedException {
        return open(NewsDetailActivity.class, new Intent().putExtra("pid", pid));
    }

    static SearchActivity openSearch(String keyword) throws InterruptedException {
        return open(SearchActivity.class, new Intent().putExtra("keyword", keyword));
    }

    /** Scrolls to the end of the first page while the server is down, then again once it is back. */
    void scrollPastAFailedPage(ListView list, View loading) throws Exception {
        service.stop();
        // Selecting row 9, the last of a ten-row first page, makes the screen ask for the next
        // page; idling the main looper runs the work the scroll posts.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> loading.getVisibility() == View.GONE);
        // The failed request ends with loading gone; after the restart, selecting row 9 again asks
        // for the same page once more.
        startService();
        list.setSelection(9);
    }

    static long stored(CategoryActivity screen, String table, String where, int value) {
        // Counts rows of table matching where, with value bound to its one argument; a DbHelper
        // opened on the screen reaches the same database file the app writes.
        return DatabaseUtils.queryNumEntries(new DbHelper(screen).dataBase, table, where, new String[]{String.valueOf(value)});
    }

    @Test
    public void browsesAllNewsPageByPageWithThumbnails() throws Exception {
        CategoryActivity screen = openCategories();
        assertTrue(screen.getFileStreamPath("CATEGORY.list").exists());
        assertEquals(10, screen.mListView.getAdapter().getCount());
        View first = row(screen.mListView, 0);
        assertEquals("Exchange rates stay steady this week", text(first, R.id.view4));
        assertEquals("2026-11-19 11:53:00", text(first, R.id.view5));
        String longTitle = "Cabinet approves the education reform after a long debate that went on late into the night";
        // A title longer than 75 characters is cut to its first 75, then " ..." is added.
        assertEquals(longTitle.substring(0, 75) + " ...", text(row(screen.mListView, 1), R.id.view4));

        scrollPastAFailedPage(screen.mListView, screen.mLoading);
        // Only the retried page grows the list, to 19 rows, all stored in the news table under
        // category 0.
        waitFor(() -> screen.mDataContext.size() == 19);
        assertEquals(19, screen.mListView.getAdapter().getCount());
        assertEquals(19, stored(screen, "news", "category=?", 0));

        ImageView thumb = (ImageView) first.findViewById(R.id.imageView3);
        // Thumbnails load in the background, so the test waits until the drawable is the
        // 64-pixel-wide image.
        waitFor(() -> thumb.getDrawable().getIntrinsicWidth() == 64);
        assertEquals(64, thumb.getDrawable().getIntrinsicWidth());
        goOffline();
        // Offline, the row fetched again still shows the 64-pixel image, which can only come from
        // the image cache.
        ImageView cached = (ImageView) row(screen.mListView, 0).findViewById(R.id.imageView3);
        assertEquals(64, cached.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void pagingEndsOnAnEmptyPage() throws Exception {
        SearchActivity screen = openSearch("report");
        assertEquals(10, screen.mListView.getAdapter().getCount());
        scrollPastAFailedPage(screen.mListView, screen.mLoading);
        waitFor(() -> screen.mDataContext.size() == 19);
        // Row 18 is the last of 19; scrolling there asks for a page that adds nothing, which sets
        // is_complete, while no_item stays hidden because rows remain.
        screen.mListView.setSelection(18);
        waitFor(() -> screen.is_complete);
        assertTrue(screen.is_complete);
        assertEquals(View.GONE, screen.no_item.getVisibility());
    }

    @Test
    public void choosesACategoryFromThePopup() throws Exception {
        CategoryActivity screen = openCategories();
        screen.findViewById(R.id.cat_button).performClick();
        ListView categories = (ListView) screen.popup.getContentView().findViewById(R.id.listView);
        // Category row 3 has no news, so the list ends empty and no_item shows.
        row(categories, 3).findViewById(R.id.imageButton3).performClick();
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(0, screen.mListView.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.no_item.getVisibility());

        RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.rg);
        // Tapping the second tab reopens the popup; choosing Sport closes it, checks the first tab
        // again and lists that category's three posts.
        tabs.getChildAt(1).performClick();
        assertTrue(screen.popup.isShowing());
        assertEquals("Sport", text(row(categories, 2), R.id.view3));
        row(categories, 2).findViewById(R.id.imageButton3).performClick();
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertFalse(screen.popup.isShowing());
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        assertEquals(View.GONE, screen.no_item.getVisibility());
        assertEquals(3, screen.mListView.getAdapter().getCount());
        assertEquals("Volleyball league opens with a derby", text(row(screen.mListView, 0), R.id.view4));
    }

    @Test
    public void retriesAFailedLoadAndRefreshes() throws Exception {
        // With the service down before the screen opens, no adapter is ever set; tapping
        // no_connection retries the load.
        service.stop();
        CategoryActivity screen = openCategories();
        assertEquals(View.VISIBLE, screen.no_connection.getVisibility());
        assertNull(screen.mListView.getAdapter());

        startService();
        screen.no_connection.performClick();
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(View.GONE, screen.no_connection.getVisibility());
        assertEquals(10, screen.mListView.getAdapter().getCount());

        screen.findViewById(R.id.refresh_button).performClick();
        // Refresh deletes the list file and empties the list at once, before the reload completes.
        assertFalse(screen.getFileStreamPath("CATEGORY.list").exists());
        assertEquals(0, screen.mListView.getAdapter().getCount());
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(10, screen.mListView.getAdapter().getCount());

        service.stop();
        // A refresh with the service stopped ends on no_connection rather than keeping old rows.
        screen.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.no_connection.getVisibility());
    }

    @Test
    public void showsStoredCategoriesNewsAndPostsOffline() throws Exception {
        openCategories();
        openPost(112);
        // Loading the list and post 112 while online stores them; post 113 is never opened, so
        // offline it has nothing stored.
        goOffline();

        CategoryActivity screen = openCategories();
        assertEquals(4, screen.mCatDataContext.size());
        assertEquals(10, screen.mListView.getAdapter().getCount());
        assertEquals(10, stored(screen, "news", "category=?", 0));
        assertTrue(shadowOf(openPost(112).web_view).getLastLoadDataWithBaseURL().data.contains("Full report of news 112"));
        assertEquals(View.VISIBLE, openPost(113).no_connection.getVisibility());

        screen.findViewById(R.id.cat_button).performClick();
        ListView categories = (ListView) screen.popup.getContentView().findViewById(R.id.listView);
        // Picking a category from the popup while offline ends on no_connection.
        row(categories, 0).findViewById(R.id.imageButton3).performClick();
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.no_connection.getVisibility());
    }

    @Test
    public void readsStoresAndSharesAPost() throws Exception {
        CategoryActivity list = openCategories();
        // Tapping img4 on row 1 starts the post screen with that row's pid, 112.
        row(list.mListView, 1).findViewById(R.id.img4).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(112, intent.getIntExtra("pid", -1));

        NewsDetailActivity screen = openPost(112);
        String html = shadowOf(screen.web_view).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<body dir=\"rtl\"><p>Cabinet approves"));
        // Opening the post stores it exactly once in news_detail.
        assertEquals(1, stored(list, "news_detail", "pid=?", 112));

        screen.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the post title, a newline, then the post's address.
        assertEquals("Cabinet approves the education reform after a long debate that went on late into the night\nhttp://127.0.0.1/news/112",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anUnknownPostShowsNoConnectionAndSharesNothing() throws Exception {
        // An unknown pid such as 999 shows no_connection, and the share button then starts
        // nothing.
        NewsDetailActivity screen = openPost(999);
        assertEquals(View.VISIBLE, screen.no_connection.getVisibility());
        screen.findViewById(R.id.share_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void searchesByKeywordAndStartsANewSearchFromTheKeyboard() throws Exception {
        SearchActivity screen = openSearch("Parliament");
        assertEquals(2, screen.mListView.getAdapter().getCount());
        assertEquals("Parliament questions the energy minister", text(row(screen.mListView, 0), R.id.view4));

        screen.edit_text_search.setText("FIFA");
        // The keyboard's search action reruns the search with the field's text; a multi-word
        // keyword still matches, a keyword without hits shows no_item, and a rerun with the
        // service stopped shows no_connection.
        screen.edit_text_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(1, screen.mListView.getAdapter().getCount());

        screen.edit_text_search.setText("energy minister");
        screen.edit_text_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals("Parliament questions the energy minister", text(row(screen.mListView, 0), R.id.view4));

        screen.edit_text_search.setText("nothing");
        screen.edit_text_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.no_item.getVisibility());

        service.stop();
        screen.edit_text_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.no_connection.getVisibility());
    }

    @Test
    public void aBlankKeywordSendsNothing() {
        // Built directly instead of through open, so nothing waits on a load: with a keyword of
        // only spaces the screen never shows loading and sets no adapter.
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", "  ")).setup().get();
        assertEquals(View.GONE, screen.mLoading.getVisibility());
        assertNull(screen.mListView.getAdapter());
    }
}
