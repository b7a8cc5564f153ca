/*
 * Shows one news post chosen by the pid extra. When a connection is reported it fetches the post
 * as JSON from the server and caches it in the local news_detail table; when offline it reads that
 * table instead. onCreate runs init to wire the views, the sliding menu and the search box, then
 * starts get_news_detail_task. The task's result fills the WebView and the share text, or shows a
 * tappable no-connection image that repeats the same request. Submitting a search hands the query
 * to SearchActivity.
 */
package ir.telrolio.sanjesh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ir.telrolio.json.ConnectionHelper;
import ir.telrolio.json.Const;
import ir.telrolio.json.JsonHelper;
import ir.telrolio.sanjesh.helper.DbHelper;
import ir.telrolio.sanjesh.helper.FontHelper;
import ir.telrolio.sanjesh.helper.sliding_menu.SlidingMenu;
import ir.telrolio.sanjesh.model.news;

import java.util.ArrayList;
import java.util.Arrays;

public class NewsDetailActivity extends Activity {

    /**
     * Opened in init. The background task reads and writes its dataBase from the worker thread.
     */
    DbHelper db;
    WebView web_view;
    ProgressBar mLoading;
    ImageView no_connection;
    SlidingMenu menu;

    /**
     * Share text of the loaded post: the title and the link on two lines. It stays null until a
     * load succeeds, so sharing does nothing before that.
     */
    String url = null;
    void init(){
        db = new DbHelper(getBaseContext());
        web_view = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = web_view.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        mLoading = (ProgressBar) findViewById(R.id.loading);
        no_connection = (ImageView) findViewById(R.id.no_connection);
        no_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the same URL as onCreate. A missing pid extra becomes -1 in the
                // query.
                new get_news_detail_task().execute(String.format("%s?cat=0&pid=%s", Const.URL, String.valueOf(getIntent().getIntExtra("pid", -1))));
            }
        });
        ImageButton share_button = (ImageButton) findViewById(R.id.share_button);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (url!=null){
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                    // Wraps the send intent in a chooser titled Sanjesh so the user picks the
                    // target app.
                    startActivity(Intent.createChooser(sharingIntent, "Sanjesh"));
                }
            }
        });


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
        View row_menu = layoutInflater.inflate(R.layout.layout_menu_main, null, false);
        ImageButton menu_about_button = (ImageButton) row_menu.findViewById(R.id.menu_about_button);
        menu_about_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this activity the about entry opens ContactUsActivity and the contact entry
                // opens AboutActivity.
                Intent i = new Intent(NewsDetailActivity.this,ContactUsActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_contact_us = (ImageButton) row_menu.findViewById(R.id.menu_contact_us);
        menu_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NewsDetailActivity.this,AboutActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_category_button = (ImageButton) row_menu.findViewById(R.id.menu_category_button);
        menu_category_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NewsDetailActivity.this,CategoryActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_home_button = (ImageButton) row_menu.findViewById(R.id.menu_home_button);
        menu_home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NewsDetailActivity.this,CategoryActivity.class);
                startActivity(i);
            }
        });

        menu.setMenu(row_menu);


        SearchView sv = (SearchView) findViewById(R.id.search_pp);

        // Reaches into the appcompat SearchView's own text field by its support-library id to
        // restyle the typed text.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) sv.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchAutoComplete.setTextColor(Color.BLACK);
        searchAutoComplete.setTypeface(FontHelper.get(NewsDetailActivity.this, "DroidArabicNaskh.ttf"));

        // GET BACKGROUD VIEW
        View searchplate = sv.findViewById(android.support.v7.appcompat.R.id.search_plate);
        searchplate.setBackgroundResource(R.drawable.search_box);

        ImageView searchCloseIcon = (ImageView) sv.findViewById(R.id.search_close_btn);
        searchCloseIcon.setImageResource(R.drawable.remove_search_btn);

        ImageView searchMicIcon = (ImageView) sv.findViewById(R.id.search_voice_btn);
        searchMicIcon.setImageResource(R.drawable.abc_ic_voice_search);

        ImageView searchIcon = (ImageView) sv.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.search_button);

        final FrameLayout logo_panel = (FrameLayout) findViewById(R.id.logo_panel);
        // The logo panel is hidden while the search box is open and restored when it closes.
        sv.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logo_panel.setVisibility(View.GONE);
            }
        });

        sv.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                logo_panel.setVisibility(View.VISIBLE);
                // Returning false keeps SearchView's default close handling, which clears and
                // collapses the field.
                return false;
            }
        });

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Intent in = new Intent(NewsDetailActivity.this,SearchActivity.class);
                in.putExtra("keyword",s);
                startActivity(in);
                // SearchActivity is started with the raw query under the keyword extra. Returning
                // false leaves SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        init();
        new get_news_detail_task().execute(String.format("%s?cat=0&pid=%s", Const.URL, String.valueOf(getIntent().getIntExtra("pid", -1))));

    }

    /**
     * Back closes an open menu first. Only a press with the menu hidden finishes the activity.
     */
    public void onBackPressed() {
        if (menu.isMenuShowing()) {
            menu.toggle(true);
        } else {
            finish();
        }
    }

    /**
     * Loads one post by pid off the UI thread. onPreExecute and onPostExecute run on the UI thread
     * and switch between the loading, no-connection and content views.
     */
    class get_news_detail_task extends AsyncTask<String, Void, news> {

        protected void onPreExecute() {
            no_connection.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        }

        protected news doInBackground(String... params) {
            news result = null;

            // The cache is read only when no connection is reported. When online, any failure
            // yields null and the cache is not consulted.
            if (ConnectionHelper.IsConnectionAvailable(getBaseContext())){
                try {

                    // The server answers with an array and only its first element is used. An
                    // empty array makes get(0) throw, and the catch turns that into null.
                    result = new ArrayList<>(Arrays.asList((news[]) JsonHelper.Get(params[0], news[].class, getBaseContext()))).get(0);
                    if (result!=null){
                        // Deleting before inserting keeps a single cached row per pid among rows
                        // written here, so the newest fetch replaces the old copy.
                        db.dataBase.delete("news_detail","pid=?",new String[]{String.valueOf(getIntent().getIntExtra("pid", -1))});
                        ContentValues cv = new ContentValues();
                        cv.put("pid", result.pid);
                        cv.put("post_image",result.post_image);
                        cv.put("post_title",result.post_title);
                        cv.put("post_date",result.post_date);
                        cv.put("post_url",result.post_url);
                        cv.put("post_content",result.post_content);
                        db.dataBase.insert("news_detail",null,cv);
                    }

                } catch (Exception ex) {
                    result = null;
                }
            }
            else {
                Cursor q = db.dataBase.query("news_detail",null,"pid=?",new String[]{String.valueOf(getIntent().getIntExtra("pid", -1))},null,null,null,null);
                // moveToFirst returns false on an empty cursor. The count check below decides
                // whether the row is read at all.
                q.moveToFirst();
                if (q.getCount()==0)
                    result = null;
                else{
                    result = new news();
                    result.pid = q.getInt(q.getColumnIndex("pid"));
                    result.post_image = q.getString(q.getColumnIndex("post_image"));
                    result.post_title = q.getString(q.getColumnIndex("post_title"));
                    result.post_date = q.getString(q.getColumnIndex("post_date"));
                    result.post_url = q.getString(q.getColumnIndex("post_url"));
                    result.post_content = q.getString(q.getColumnIndex("post_content"));
                }
                // Closed on both branches, after the fields are copied into a new news object.
                q.close();

            }

            return result;
        }

        protected void onPostExecute(news result) {

            mLoading.setVisibility(View.GONE);
            if (result != null) {
                // Set only on success, which is what enables the share button.
                url = result.post_title + "\n" + result.post_url;
                // The meta charset and dir="rtl" make the WebView decode the content as UTF-8 and
                // lay it out right to left.
                String header = "<html><head><meta charset=\"UTF-8\"></head><body dir=\"rtl\">";

                // With a null base URL the page loads as about:blank, so any relative links or
                // image paths in post_content resolve against that.
                web_view.loadDataWithBaseURL(null, header + result.post_content + "</body></html>", "text/html", "utf-8", null);

            } else {
                // Shown both when offline with no cached row and after any online failure. Tapping
                // it reruns the task.
                no_connection.setVisibility(View.VISIBLE);
            }
        }

    }
}
