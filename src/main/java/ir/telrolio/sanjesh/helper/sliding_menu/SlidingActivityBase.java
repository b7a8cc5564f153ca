/*
 * Declares what an activity hosting a sliding menu offers: setting the view behind the content,
 * enabling a sliding action bar, reaching the menu, and showing or toggling it.
 */
package ir.telrolio.sanjesh.helper.sliding_menu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResID);

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();
}
