/*
 * Builds a two-layer frame: behind holds the menu view and starts invisible, above takes the
 * activity's content children through attachToActivity, and the whole frame then sits under
 * android.R.id.content. Opening translates above sideways by the width less behindOffset, shows
 * behind and lays a black overlay on above whose strength is fadeDegree; closing puts above back
 * at zero. setMode and setBehindOffsetRes must run before setMenu, which reads both once to set
 * the menu's margin.
 */
package ir.telrolio.sanjesh.helper.sliding_menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu that lies behind the activity's content: showing it slides the content aside, so
 * the menu takes the screen's width less the behind offset. Mode 0 puts the menu on the left, 1
 * on the right. Touch mode 1 (full screen) lets a horizontal swipe anywhere open or close it, and
 * a tap on the content's showing part closes it.
 */
public class SlidingMenu extends FrameLayout {

    FrameLayout behind, above;
    int mode, touchModeAbove, behindOffset, touchSlop;
    /**
     * downX and downY hold the last ACTION_DOWN position in this frame's coordinates, and swipe
     * distance is measured from them.
     */
    float fadeDegree, downX, downY;
    boolean slidingEnabled, menuShowing;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        above = new FrameLayout(activity);
        behind.setVisibility(INVISIBLE);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    /**
     * Moves the activity's content view into the sliding frame, with the menu behind it.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Each child must leave its old parent before it is added to above; index 0 is taken every
        // time because each removal shifts the rest down.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this);
    }

    public void setMenu(View view) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A right-hand menu (mode 1) leaves behindOffset free on its left, where the slid content
        // stays visible; a left-hand menu leaves the gap on its right.
        if (mode == 1)
            params.leftMargin = behindOffset;
        else
            params.rightMargin = behindOffset;
        behind.removeAllViews();
        behind.addView(view, params);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        show(true, true);
    }

    public void toggle(boolean animate) {
        show(!menuShowing, animate);
    }

    void show(boolean menu, boolean animate) {
        menuShowing = menu;
        // For width 1080 and offset 200, mode 0 gives x = 880 and mode 1 gives -880, leaving a
        // 200-pixel strip of content on screen.
        float x = menu ? (mode == 1 ? -1 : 1) * (getWidth() - behindOffset) : 0;
        behind.setVisibility(menu ? VISIBLE : INVISIBLE);
        // A fadeDegree of 0.35 gives alpha (int) 89.25 = 89.
        above.setForeground(menu ? new ColorDrawable(Color.argb((int) (fadeDegree * 255), 0, 0, 0)) : null);
        if (animate)
            above.animate().translationX(x);
        else
            above.setTranslationX(x);
    }

    boolean isSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        return slidingEnabled && touchModeAbove == 1 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
    }

    boolean onContent(MotionEvent event) {
        // Maps the touch into the content's own coordinates: with translation -880 and width 1080,
        // x 100 becomes 980, inside, while x 900 becomes 1780, outside.
        float x = event.getX() - above.getTranslationX();
        return x >= 0 && x < above.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Intercepting the down while the menu shows keeps a tap on the content from reaching
            // its child views, so onTouchEvent can close the menu instead.
            return menuShowing && onContent(event);
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Mode 0 opens on a rightward swipe and closes on a leftward one; mode 1 is the
            // mirror, because (x < downX) equals (mode == 1) just in those opening cases.
            if (isSwipe(event))
                show((event.getX() < downX) == (mode == 1), true);
            else if (menuShowing && onContent(event))
                show(false, true);
        }
        return true;
    }
}
