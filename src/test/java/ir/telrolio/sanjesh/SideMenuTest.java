/*
 * Checks the side menu on the app's screens: the menu button and back key on four screens, the
 * home and category entries, and opening by swipe then closing by a tap on the slid content.
 */
package ir.telrolio.sanjesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ir.telrolio.sanjesh.helper.sliding_menu.SlidingMenu;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SideMenuTest extends WithWebService {

    /**
     * attachToActivity adds the SlidingMenu to android.R.id.content, so it is that view's first
     * child.
     */
    static SlidingMenu menuOf(Activity screen) {
        return (SlidingMenu) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // dispatchTouchEvent runs the frame's onInterceptTouchEvent and onTouchEvent as a real
        // touch would; the event is recycled after use.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void menuButtonOpensTheMenuAndBackClosesItBeforeTheScreenFinishes() throws Exception {
        for (Class<? extends Activity> type : List.of(CategoryActivity.class, SearchActivity.class, NewsDetailActivity.class, ContactUsActivity.class)) {
            Activity screen = open(type, null);
            SlidingMenu menu = menuOf(screen);
            screen.findViewById(R.id.menu_button).performClick();
            assertTrue(menu.isMenuShowing());
            // The first back closes the open menu and keeps the screen; only the second finishes
            // it.
            screen.onBackPressed();
            assertFalse(menu.isMenuShowing());
            assertFalse(screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void homeAndCategoryEntriesListNewsOnEachScreen() throws Exception {
        CategoryActivity screen = NewsTest.openCategories();
        screen.findViewById(R.id.menu_button).performClick();
        // The category entry closes the menu and opens the category popup in its place.
        screen.findViewById(R.id.menu_category_button).performClick();
        assertFalse(menuOf(screen).isMenuShowing());
        assertTrue(screen.popup.isShowing());
        row((android.widget.ListView) screen.popup.getContentView().findViewById(R.id.listView), 2).findViewById(R.id.imageButton3).performClick();
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(3, screen.mListView.getAdapter().getCount());

        screen.findViewById(R.id.menu_button).performClick();
        screen.findViewById(R.id.menu_home_button).performClick();
        waitFor(() -> screen.mLoading.getVisibility() == View.GONE);
        assertEquals(10, screen.mListView.getAdapter().getCount());

        SearchActivity search = NewsTest.openSearch("FIFA");
        for (int entry : new int[]{R.id.menu_home_button, R.id.menu_category_button}) {
            // On the search screen both entries start CategoryActivity rather than acting in
            // place.
            search.findViewById(entry).performClick();
            assertEquals(CategoryActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void swipeOnTheContentOpensTheMenuAndATapOnTheContentClosesIt() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        SlidingMenu menu = menuOf(screen);
        int width = menu.getWidth();
        // A 100-pixel leftward drag with 5 pixels of vertical drift passes the touch slop and is
        // mostly horizontal, so it counts as a swipe and opens this right-hand menu.
        touch(menu, MotionEvent.ACTION_DOWN, width - 20, 200);
        touch(menu, MotionEvent.ACTION_MOVE, width - 120, 205);
        touch(menu, MotionEvent.ACTION_UP, width - 120, 205);
        assertTrue(menu.isMenuShowing());

        // Idling one second lets the slide animation finish, leaving the content translated by
        // offset - width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int offset = screen.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
        assertEquals(offset - width, menu.getChildAt(1).getTranslationX(), 0);
        // A tap at offset / 2 maps to width - offset / 2 in content coordinates, inside the
        // content, so it closes the menu.
        touch(menu, MotionEvent.ACTION_DOWN, offset / 2, 200);
        touch(menu, MotionEvent.ACTION_UP, offset / 2, 200);
        assertFalse(menu.isMenuShowing());
    }
}
