/*
 * Runs a paged keyword search for news and shows the hits in a list that grows as the user
 * scrolls. A search starts either from the keyword extra in onCreate or from the keyboard's search
 * action, and both request offset 0. get_news_task appends each page to mDataContext, installs the
 * adapter and scroll listener on the first page, and updates page_id. The task and the scroll
 * listener share the flags is_busy and is_complete, which keep one request in flight and stop
 * requests once the server returns an empty page.
 */
package ir.telrolio.sanjesh;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.telrolio.json.Const;
import ir.telrolio.json.JsonHelper;
import ir.telrolio.sanjesh.helper.DataHelper;
import ir.telrolio.sanjesh.helper.sliding_menu.SlidingMenu;
import ir.telrolio.sanjesh.model.news;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchActivity extends Activity {

    EditText edit_text_search;
    ListView mListView;
    ArrayList<news> mDataContext;
    ProgressBar mLoading;
    ImageView no_item;
    SlidingMenu menu;
    ImageView no_connection;


    /**
     * Number of pages loaded so far, computed from the list size. A value of 0 means no page has
     * arrived for the current search.
     */
    int page_id = 0;
    /**
     * Page size sent as top. It is also the minimum list size before scrolling may load more.
     */
    int LOAD_LEVEL = 10;
    boolean is_busy = false;
    boolean is_complete = false;
    void init(){
        edit_text_search = (EditText) findViewById(R.id.editText);
        edit_text_search.setText(getIntent().getStringExtra("keyword"));
        mListView = (ListView) findViewById(R.id.listView);
        mDataContext = new ArrayList<>();
        mLoading = (ProgressBar) findViewById(R.id.loading);
        no_connection = (ImageView) findViewById(R.id.no_connection);
        no_item = (ImageView) findViewById(R.id.no_item);

        edit_text_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new search empties the shared list and resets paging, so the next result
                    // is treated as a first page and gets a fresh adapter.
                    mDataContext.clear();
                    if (mListView.getAdapter()!=null)
                        ((ArrayAdapter)mListView.getAdapter()).notifyDataSetChanged();
                    page_id = 0;
                    is_complete = false;
                    // The keyword is trimmed and encoded for the URL.
                    new get_news_task().execute(String.format("%s?method=searchnews&search=%s&offset=%s&top=%s", Const.URL,Uri.encode(edit_text_search.getText().toString().trim()), String.valueOf(mDataContext.size()), String.valueOf(LOAD_LEVEL)));
                    handled = true;
                }
                return handled;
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
                // As in the detail page, the about entry opens ContactUsActivity and the contact
                // entry opens AboutActivity.
                Intent i = new Intent(SearchActivity.this,ContactUsActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_contact_us = (ImageButton) row_menu.findViewById(R.id.menu_contact_us);
        menu_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SearchActivity.this,AboutActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_category_button = (ImageButton) row_menu.findViewById(R.id.menu_category_button);
        menu_category_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SearchActivity.this,CategoryActivity.class);
                startActivity(i);
            }
        });

        ImageButton menu_home_button = (ImageButton) row_menu.findViewById(R.id.menu_home_button);
        menu_home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SearchActivity.this,CategoryActivity.class);
                startActivity(i);
            }
        });

        menu.setMenu(row_menu);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
        // Without a non-blank keyword no request runs, and the list stays empty until the user
        // searches.
        if (edit_text_search.getText().toString().trim().compareTo("")!=0)
            new get_news_task().execute(String.format("%s?method=searchnews&search=%s&offset=%s&top=%s", Const.URL,Uri.encode(edit_text_search.getText().toString().trim()), String.valueOf(mDataContext.size()), String.valueOf(LOAD_LEVEL)));
    }

    /**
     * Back closes an open menu before finishing.
     */
    public void onBackPressed() {
        if (menu.isMenuShowing()) {
            menu.toggle(true);
        } else {
            finish();
        }
    }

    class get_news_task extends AsyncTask<String, Void, ArrayList<news>> {

        protected void onPreExecute() {
            // Set before the request starts, so the scroll listener cannot start a second one
            // meanwhile.
            is_busy = true;
            no_connection.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        }

        protected ArrayList<news> doInBackground(String... params) {
            ArrayList<news> result = null;

            try {
                // Any exception, from the network or from parsing, leaves result null.
                // onPostExecute treats null differently from an empty array.
                result = new ArrayList<>(Arrays.asList((news[]) JsonHelper.Get(params[0], news[].class, getBaseContext())));
            } catch (Exception ex) {
            }

            return result;
        }

        protected void onPostExecute(ArrayList<news> result) {
            mLoading.setVisibility(View.GONE);
            // Any finished page, failed or empty too, lets the next scroll load again.
            is_busy = false;
            if (result!=null && (!result.isEmpty())) {
                mDataContext.addAll(result);
                // The first page installs the adapter over mDataContext itself, so later pages
                // only need notifyDataSetChanged.
                if (page_id==0){

                    mListView.setAdapter(new DataHelper.news_list_adapter(getBaseContext(),R.layout.layout_news_list,mDataContext));
                    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int i) {

                        }

                        @Override
                        public void onScroll(AbsListView absListView, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            // Loads more only under four conditions: no request is running, at
                            // least one full page has been seen, the server has not returned an
                            // empty page, and the list is non-empty. A first page shorter than
                            // LOAD_LEVEL therefore never triggers another request.
                            if (!is_busy && mDataContext.size()>=LOAD_LEVEL  && !is_complete && page_id>0 && totalItemCount != 0) {

                                // True once the last row is visible. With 10 rows, showing rows 3
                                // to 9 gives 3 + 7 = 10, so offset 10 is requested next.
                                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                    new get_news_task().execute(String.format("%s?method=searchnews&search=%s&offset=%s&top=%s", Const.URL,Uri.encode(edit_text_search.getText().toString().trim()), String.valueOf(mDataContext.size()), String.valueOf(LOAD_LEVEL)));
                                }

                            }
                        }
                    });

                }
                else {
                    ((ArrayAdapter)mListView.getAdapter()).notifyDataSetChanged();

                }

                // Rounds up, so 10 rows give page 1 and 15 rows give ceil(1.5) = 2.
                page_id = (int) Math.ceil(((float) mDataContext.size() / LOAD_LEVEL));


            }
            else if(result!=null){
                // The no-results image appears only when nothing was loaded before. An empty later
                // page just ends paging.
                if (mDataContext.size()==0) {
                    no_item.setVisibility(View.VISIBLE);
                }
                // An empty page marks the search complete, which stops further scroll loads until
                // a new search resets it.
                is_complete = true;
            }
            else if (result==null && mDataContext.size()==0){
                // A failure after some rows have loaded shows nothing and leaves is_complete
                // false, so the next scroll to the end retries.
                no_connection.setVisibility(View.VISIBLE);
            }
        }

    }

}
