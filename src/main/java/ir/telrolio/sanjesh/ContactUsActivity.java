/*
 * Shows a static contact page with widened line spacing on its description and attaches a sliding
 * side menu built from a shared menu layout. The menu's buttons either close the menu or start
 * other activities. The back key closes an open menu before it finishes the activity.
 */
package ir.telrolio.sanjesh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import ir.telrolio.sanjesh.helper.sliding_menu.SlidingMenu;
import ir.telrolio.sanjesh.ui.PersianTextView;

public class ContactUsActivity extends Activity {

    /**
     * Created in onCreate after the header button's listener is set. The listener reads it only
     * when tapped, and by then it is assigned.
     */
    SlidingMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        PersianTextView description = (PersianTextView) findViewById(R.id.view2);
        description.setLineSpacing(1.7f, 1.7f);


        ImageButton menu_button = (ImageButton) findViewById(R.id.menu_button);
        menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.showMenu();
            }
        });
        menu = new SlidingMenu(this);
        menu.setMode(1);
        menu.setTouchModeAbove(1);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setSlidingEnabled(true);
        menu.attachToActivity(this, 1);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the sliding menu, not the activity layout, becomes its
        // container through setMenu below.
        View row_menu = layoutInflater.inflate(R.layout.layout_menu_main, null, false);
        ImageButton menu_about_button = (ImageButton) row_menu.findViewById(R.id.menu_about_button);
        menu_about_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This entry does not navigate. The menu is open whenever its buttons can be
                // tapped, so toggling here closes the menu over this page.
                menu.toggle(true);
            }
        });

        ImageButton menu_contact_us = (ImageButton) row_menu.findViewById(R.id.menu_contact_us);
        menu_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ContactUsActivity.this, AboutActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_category_button = (ImageButton) row_menu.findViewById(R.id.menu_category_button);
        menu_category_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ContactUsActivity.this, CategoryActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_home_button = (ImageButton) row_menu.findViewById(R.id.menu_home_button);
        menu_home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home and category both open CategoryActivity.
                Intent i = new Intent(ContactUsActivity.this, CategoryActivity.class);
                startActivity(i);
            }
        });

        menu.setMenu(row_menu);
    }

    /**
     * Back first closes an open menu, so a second press is needed to leave the page.
     */
    public void onBackPressed() {
        if (menu.isMenuShowing()) {
            menu.toggle(true);
        } else {
            finish();
        }
    }

}
