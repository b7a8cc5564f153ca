/*
 * Opens the side menu on the category screen, taps its contact and about entries, builds each
 * activity they start from the recorded intent and checks that it shows the matching string
 * resource.
 */
package ir.telrolio.sanjesh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends WithWebService {

    @Test
    public void menuOpensTheContactAndAboutScreensWithTheirText() throws Exception {
        CategoryActivity screen = NewsTest.openCategories();
        screen.findViewById(R.id.menu_button).performClick();

        screen.findViewById(R.id.menu_contact_us).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // activity_about's root is the content view's first child, a TextView expected to show
        // contact_text.
        TextView contactText = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.contact_text), contactText.getText().toString());

        screen.findViewById(R.id.menu_about_button).performClick();
        ContactUsActivity contactUs = Robolectric.buildActivity(ContactUsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(about.getString(R.string.about_text), text(contactUs.getWindow().getDecorView(), R.id.view2));
    }
}
