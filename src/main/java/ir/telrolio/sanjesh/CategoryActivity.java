/*
 * Shows a news list for one category, loaded page by page from the web service. onCreate runs init
 * to wire the views, the sliding menu and the search box, then starts get_category_task. That task
 * reads the category list from a private file cache or the network and, on success, starts
 * get_news_by_category_task for selected_category. Each news task appends a page to mDataContext
 * and stores it in the local news table, and it reads from that table instead when offline on the
 * first page. page_id, is_busy and is_complete are shared by the tasks, the reset handlers and the
 * scroll listener to decide when the next page is requested.
 */
package ir.telrolio.sanjesh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;

import ir.telrolio.json.ConnectionHelper;
import ir.telrolio.json.Const;
import ir.telrolio.json.JsonHelper;
import ir.telrolio.sanjesh.helper.ArrayHelper;
import ir.telrolio.sanjesh.helper.DataHelper;
import ir.telrolio.sanjesh.helper.DbHelper;
import ir.telrolio.sanjesh.helper.FontHelper;
import ir.telrolio.sanjesh.helper.sliding_menu.SlidingMenu;
import ir.telrolio.sanjesh.model.category;
import ir.telrolio.sanjesh.model.news;
import ir.telrolio.sanjesh.ui.PersianTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class CategoryActivity extends Activity{
	
	ListView mListView;
	ProgressBar mLoading;
	ImageView no_connection,no_item;

	/**
	 * Categories shown in the popup list. get_category_task fills it, and the reload handlers
	 * check it to decide whether categories must be fetched before news.
	 */
	ArrayList<category> mCatDataContext;

	PopupWindow popup;
	
	SlidingMenu menu;
	
	DbHelper db;
	
	/**
	 * Number of LOAD_LEVEL-sized pages already loaded. A value of 0 means the next news result
	 * starts a fresh list and replaces the stored rows of the category.
	 */
	int page_id = 0;
	/**
	 * Page size, sent as the top parameter and used to compute page_id.
	 */
	int LOAD_LEVEL = 10;
	/**
	 * term_id of the category whose news is shown. The home button uses 0.
	 */
	int selected_category = 0;
	/**
	 * is_busy blocks scroll-triggered loads while a task runs. is_complete stops them once a page
	 * comes back empty.
	 */
	boolean is_busy = false,is_complete = false;
	

	/**
	 * News items backing the list adapter. Its size is sent as the offset of the next page
	 * request.
	 */
	ArrayList<news> mDataContext;
	
	/**
	 * Builds the popup on the first call only and reuses it afterwards, so its adapter keeps
	 * reading the mCatDataContext list filled by get_category_task.
	 */
	void DisplayCategoryPopupWindow(final View anchorView) {
		
		if(popup==null){
			
			popup = new PopupWindow(this);
			final View layout = getLayoutInflater().inflate(R.layout.layout_category_select_item, null);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					((RadioGroup)anchorView).check(R.id.rb_0);
					
				}
			});
			
			 ListView mCatListView = (ListView)layout.findViewById(R.id.listView);
			 mCatListView.setAdapter(new category_list_adapter(getBaseContext(), R.layout.layout_category_list, mCatDataContext));
			 
			 FrameLayout dismiss_panel = (FrameLayout)layout.findViewById(R.id.dismiss_panel);
			 dismiss_panel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					popup.dismiss();
					
				}
			});
			
			popup.setContentView(layout);
		
			popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			popup.setAnimationStyle(R.style.fade_animation);
			// A background drawable is set so that outside touches can dismiss the popup.
			popup.setBackgroundDrawable(new BitmapDrawable());
			    
		}
		
			
		// Shown below the anchor on every call, whether the popup was just built or reused.
		popup.showAsDropDown(anchorView);
	}

	/**
	 * Must run after setContentView because it looks up views in activity_category. It creates the
	 * shared lists before any task can touch them.
	 */
	void init(){
		db = new DbHelper(getBaseContext());
		mDataContext = new ArrayList<news>();
		mCatDataContext = new ArrayList<category>();

		mListView = (ListView)findViewById(R.id.listView);
		
		mLoading = (ProgressBar)findViewById(R.id.loading);
		
		no_connection = (ImageView)findViewById(R.id.no_connection);
		
		no_connection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// Retry after a failed load clears the list and the paging state. It then fetches
				// categories if none have arrived yet, or otherwise reloads the first page of the
				// current category from offset 0.
				mDataContext.clear();
				if(mListView.getAdapter()!=null){
	                ((ArrayAdapter<news>)mListView.getAdapter()).notifyDataSetChanged();
	        	}
				page_id=0;
				is_complete = false;
				
				if(mCatDataContext.isEmpty())
				new get_category_task().execute(Const.URL + "?method=categories");
				else
				new get_news_by_category_task().execute(String.format("%s?cat=%s&offset=%s&top=%s", Const.URL,String.valueOf(selected_category),String.valueOf(mDataContext.size()),String.valueOf(LOAD_LEVEL)));
				
			}
		});
		
		ImageButton refresh_button = (ImageButton)findViewById(R.id.refresh_button);
		refresh_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Drop the cached category list while online so it gets fetched again
				if(ConnectionHelper.IsConnectionAvailable(getBaseContext())){
	        		File file = getFileStreamPath("CATEGORY.list");
	        		if(file.exists()){
	        			file.delete();
	        		}
	        	}
	        	
				// Uses the same reset as the retry image. With categories already in memory only
				// the first news page is requested again; otherwise the category list is requested
				// first.
				mDataContext.clear();
				if(mListView.getAdapter()!=null){
	                ((ArrayAdapter<news>)mListView.getAdapter()).notifyDataSetChanged();
	        	}
				page_id=0;
				is_complete = false;
				
				if(mCatDataContext.isEmpty())
				new get_category_task().execute(Const.URL + "?method=categories");
				else
				new get_news_by_category_task().execute(String.format("%s?cat=%s&offset=%s&top=%s", Const.URL,String.valueOf(selected_category),String.valueOf(mDataContext.size()),String.valueOf(LOAD_LEVEL)));
				
			}
		});

		no_item = (ImageView)findViewById(R.id.no_item);

		final RadioGroup tab_radio_group=(RadioGroup)findViewById(R.id.rg);
		// Each tab stores its index as its tag. Only the tab at index 1 reacts, opening the
		// category popup when it is checked.
		for(int j=0;j<tab_radio_group.getChildCount();j++){
			final RadioButton tab = ((RadioButton)tab_radio_group.getChildAt(j));
			tab.setTag(j);

			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					if(tab.isChecked())
					switch(Integer.parseInt(view.getTag().toString())){

					case 1:
						DisplayCategoryPopupWindow(tab_radio_group);
					break;
					
					}
				}
			});
		}

		ImageButton cat_button = (ImageButton)findViewById(R.id.cat_button);
		cat_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				DisplayCategoryPopupWindow(tab_radio_group);

			}
		});
		
		ImageButton menu_button = (ImageButton)findViewById(R.id.menu_button);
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
        	
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);   			
        // The menu content is inflated on its own, and its buttons are wired before setMenu
        // attaches it to the sliding menu.
        final View row_menu = layoutInflater.inflate(R.layout.layout_menu_main, null, false);

        ImageButton menu_about_button = (ImageButton)row_menu.findViewById(R.id.menu_about_button);
        menu_about_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i  = new Intent(CategoryActivity.this,ContactUsActivity.class);
				startActivity(i);		
			}
		});
        
        ImageButton menu_contact_us = (ImageButton)row_menu.findViewById(R.id.menu_contact_us);
        menu_contact_us.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent i  = new Intent(CategoryActivity.this,AboutActivity.class);
				startActivity(i);				
			}
		});
        
        ImageButton menu_category_button = (ImageButton)row_menu.findViewById(R.id.menu_category_button);
        menu_category_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				menu.toggle(true);
				
				DisplayCategoryPopupWindow(tab_radio_group);				
			}
		});
        
        ImageButton menu_home_button = (ImageButton)row_menu.findViewById(R.id.menu_home_button);
        menu_home_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				menu.toggle(true);
				
				// Home switches to category 0 and restarts paging. The offset in the URL is 0
				// because mDataContext was just cleared.
				selected_category = 0;
				 
				mDataContext.clear();
				if(mListView.getAdapter()!=null){
	                ((ArrayAdapter<news>)mListView.getAdapter()).notifyDataSetChanged();
	        	}
				page_id=0;
				is_complete = false;
				
				
				new get_news_by_category_task().execute(String.format("%s?cat=%s&offset=%s&top=%s", Const.URL,String.valueOf(selected_category),String.valueOf(mDataContext.size()),String.valueOf(LOAD_LEVEL)));
			}
		});
        
	    menu.setMenu(row_menu);
		
	    SearchView sv = (SearchView)findViewById(R.id.search_pp);
		
		// The inner parts of the search view are looked up by their ids so their text colour,
		// font, background and icons can be restyled.
		SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)sv.findViewById(R.id.search_src_text);
	    searchAutoComplete.setTextColor(Color.BLACK);
	    searchAutoComplete.setTypeface(FontHelper.get(this, "DroidArabicNaskh.ttf"));

	    View searchplate = sv.findViewById(R.id.search_plate);
	    searchplate.setBackgroundResource(R.drawable.search_box);
	    
	    ImageView searchCloseIcon = (ImageView)sv.findViewById(R.id.search_close_btn);
	    searchCloseIcon.setImageResource(R.drawable.remove_search_btn);
	    
	    ImageView searchVoiceIcon = (ImageView)sv.findViewById(R.id.search_voice_btn);
	    searchVoiceIcon.setImageResource(R.drawable.abc_ic_voice_search);
	    
	    ImageView searchIcon = (ImageView)sv.findViewById(R.id.search_button);
	    searchIcon.setImageResource(R.drawable.search_button);
	    
	    final FrameLayout logo_panel = (FrameLayout)findViewById(R.id.logo_panel);
	    // The logo panel is hidden while the search field is expanded and shown again when it
	    // closes.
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
				
				// Returning false lets the SearchView carry out its default close behaviour.
				return false;
			}
		});
	    
	    sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String s) {

				// Submitting a query opens SearchActivity with the text as the keyword extra.
				// Nothing is filtered in this activity.
				Intent in = new Intent(CategoryActivity.this,SearchActivity.class);
				in.putExtra("keyword", s);
				startActivity(in);
				
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String s) {
				return false;
			}
		});
	    
	    
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
	
		init();
		
		// Loading always starts with the categories; news for selected_category follows only when
		// that task returns a non-empty list.
		new get_category_task().execute(Const.URL + "?method=categories");
		
	}
	
	/**
	 * Lists category names. Each row's detail button switches the news list to that row's
	 * category.
	 */
	class category_list_adapter extends ArrayAdapter<category>{

		final ArrayList<category> categories;
		final int layoutId;
	
		public category_list_adapter(final Context context, final int resource, final ArrayList<category> objects) {
			super(context, resource, objects);

			categories = objects;
			layoutId = resource;
		}
		
		@Override
	    public View getView(final int i, final View convertView, final ViewGroup parent) {

	       
			final LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	
			final View row = layoutInflater.inflate(this.layoutId, parent, false);
			
			PersianTextView title = (PersianTextView)row.findViewById(R.id.view3);
			title.setText(categories.get(i).name);
	    	
	    	ImageButton detail_button = (ImageButton) row.findViewById(R.id.imageButton3);
	    	detail_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Choosing a category clears the list and the paging state, then loads the
					// category's first page. The news task's onPreExecute closes the popup.
					selected_category = categories.get(i).term_id;
					 
					mDataContext.clear();
					if(mListView.getAdapter()!=null){
		                ((ArrayAdapter<news>)mListView.getAdapter()).notifyDataSetChanged();
		        	}
					page_id=0;
					is_complete = false;
					
					
					new get_news_by_category_task().execute(String.format("%s?cat=%s&offset=%s&top=%s", Const.URL,String.valueOf(selected_category),String.valueOf(mDataContext.size()),String.valueOf(LOAD_LEVEL)));
		        }
				
			});
			
			return row;
	    }
	}
	
	/**
	 * Loads the category list, preferring the CATEGORY.list file in private storage over a network
	 * request.
	 */
	class get_category_task extends AsyncTask<String,Void,ArrayList<category>>{

		@Override
        protected void onPreExecute(){
            is_busy = true;
            no_connection.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        }
		
		@Override
		protected ArrayList<category> doInBackground(String... strings) {
			
			ArrayList<category> result=null;
            // Without a cached file the list is downloaded and, when it is non-empty, written back
            // as a JSON array for later starts.
            if(!(DataHelper.IsCached(getBaseContext(), "CATEGORY.list"))){

				try{
		        	// A null from JsonHelper.Get makes Arrays.asList throw, and the catch turns
		        	// that into a null result, which onPostExecute shows as the no-connection
		        	// image.
		        	result = new ArrayList<category>(Arrays.asList((category[])JsonHelper.Get(strings[0], category[].class,getBaseContext())));
		        	
		        	if(result!=null && !result.isEmpty()){
		        		FileOutputStream data_context_stream = openFileOutput("CATEGORY.list",Context.MODE_PRIVATE);
		        		data_context_stream.write((new Gson().toJson(result.toArray())).getBytes("UTF-8") );
		        		data_context_stream.close();
		        	}
		        }catch(Exception e){
		        	result = null;
		        }
            }else{
            	
            	try{
					// The cached file is parsed back into a list. If parsing fails, result stays
					// null.
					result = new ArrayList<category>(Arrays.asList(new Gson().
	        			fromJson(DataHelper.GetStringFromPrivateFile(getBaseContext(),"CATEGORY.list")	
	        			,category[].class)));
            	}catch(Exception e){
            		
            	}
            }
			return result;
		}
		
		@Override
	    protected void onPostExecute(ArrayList<category> result) {
	    	mLoading.setVisibility(View.GONE);
		 	// There are three outcomes. A non-empty list fills the categories and starts the first
		 	// news load. An empty list shows no_item only when no categories were loaded before. A
		 	// null result shows the no-connection image.
		 	if(result!=null && !result.isEmpty()) {
	            mCatDataContext.addAll(result);
	            
	            new get_news_by_category_task().execute(String.format("%s?cat=%s&offset=%s&top=%s", Const.URL,String.valueOf(selected_category),String.valueOf(mDataContext.size()),String.valueOf(LOAD_LEVEL)));
	            is_busy=false;
	        }else if(result!=null)
	        {
	        	if(mCatDataContext.size()==0)
	        	no_item.setVisibility(View.VISIBLE);
	        }
	        else if(result==null){
	        	no_connection.setVisibility(View.VISIBLE);
	        }
	    }
	}
	
	
	
	
	/**
	 * Fetches one page of news for selected_category and stores downloaded pages in the news
	 * table. When offline on the first page it reads the stored rows instead.
	 */
	class get_news_by_category_task extends AsyncTask<String,Void,ArrayList<news>>{

		@Override
        protected void onPreExecute(){
            // Marks a load as running so the scroll listener does not start a second one at the
            // same time.
            is_busy = true;
            // Closes the category popup if it is open, because choosing a category starts this
            // task.
            if(popup!=null)
            popup.dismiss();
            no_connection.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);

        }
		
		@Override
		protected ArrayList<news> doInBackground(String... strings) {
			
			ArrayList<news> result=null;
		
		// Offline on the first page: read the cached news of this category from the database
		if(!ConnectionHelper.IsConnectionAvailable(getBaseContext()) && page_id<=0)
        {
			
			try{

			    result = new ArrayList<news>();
				// Stored rows come back newest first by pid, filtered to the current category.
				Cursor q = db.dataBase.query("news",null,"category=?",new String[]{String.valueOf(selected_category)}, null, null, "pid desc");
				
				 // An empty table makes the first column read throw. The catch then returns null,
				 // and the no-connection image appears if the list is empty.
				 q.moveToFirst();
				 do{
					 news item = new news();
					 
					 item.pid = q.getInt(q.getColumnIndex("pid"));
					 item.post_image = q.getString(q.getColumnIndex("post_image"));
					 item.post_title = q.getString(q.getColumnIndex("post_title"));
					 item.post_date = q.getString(q.getColumnIndex("post_date"));
					 item.post_url = q.getString(q.getColumnIndex("post_url"));
					 
					 result.add(item);
		         }while(q.moveToNext());
				 q.close();
				
			}catch(Exception e){
				result = null;
	        }
        }
        else
        {
		try{
			
        	// The offset and top in the URL select the page. A null response throws inside
        	// Arrays.asList, and the catch returns null.
        	result = new ArrayList<news>(Arrays.asList((news[])JsonHelper.Get(strings[0], news[].class,getBaseContext())));
        	
        	if(result==null)
        		return result;
        	// An empty page is returned as it is, so onPostExecute can mark the list complete.
        	if(result.isEmpty())
        		return result;
		}catch(Exception e){
			return null;
		}
		
		try{
            // The list written to the table comes from ArrayHelper.union of the items already
            // shown and this page.
            ArrayList<news> union_result = ArrayHelper.union(mDataContext, result);
            
            if(page_id==0){
            	
            	// On the first page the stored rows of this category are deleted first, so the
            	// table is refilled rather than appended to.
            	db.dataBase.delete("news","category=?", new String[]{String.valueOf(selected_category)});
            }
	        	
	        	for(news ns : union_result){
	        		ContentValues cv = new ContentValues();
	        		cv.put("pid", ns.pid);
	        		cv.put("post_image", ns.post_image);
	        		cv.put("post_title", ns.post_title);
	        		cv.put("post_date", ns.post_date);
	        		cv.put("post_url",ns.post_url);
	        		// Each row is tagged with selected_category so the offline query can filter on
	        		// it.
	        		cv.put("category", selected_category);
	        			
	        		db.dataBase.insert("news", null, cv);
        		}

	        
		}catch(Exception e){
		}
        }
		
			return result;
		}
		
		@Override
	    protected void onPostExecute(ArrayList<news> result) {
	    	mLoading.setVisibility(View.GONE);
	    	// Clearing the busy flag here lets the scroll listener request the next page.
	    	is_busy = false;
		 	
			// A non-empty page is appended. The first page installs the adapter and the scroll
			// listener, while later pages only refresh the existing adapter.
			if(result!=null && !result.isEmpty()) {
	            mDataContext.addAll(result);

	                if(page_id==0){
	                	mListView.setAdapter(new DataHelper.news_list_adapter(getBaseContext(), R.layout.layout_news_list, mDataContext));
	                	mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

	                        @Override
	                        public void onScrollStateChanged(AbsListView absListView, int i) { }

	                        @Override
	                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	                        	// A further page is requested only when no load is running, at
	                        	// least one full page is listed, the list is not complete, page_id
	                        	// is past 0 and the last row is visible. For example, with 10 rows
	                        	// on screen and 7 visible from row 3, 3 + 7 >= 10 triggers a
	                        	// request with offset 10.
	                        	if(!is_busy && mDataContext.size()>=LOAD_LEVEL && !is_complete){
	                        		if(page_id>0)
	                        		if(totalItemCount != 0) {
	                                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
	                                        
	                                    	new get_news_by_category_task().execute(String.format("%s?cat=%s&offset=%s&top=%s", Const.URL,String.valueOf(selected_category),String.valueOf(mDataContext.size()),String.valueOf(LOAD_LEVEL)));
	                                    }
	                                }
	                            	}

	                        }
	                    });
	                }
	                else{
	                	((ArrayAdapter<news>)mListView.getAdapter()).notifyDataSetChanged();
	                }
	                
	                // page_id becomes the number of pages loaded, rounded up: 10 items give 1, and
	                // 15 items give ceil(1.5), which is 2.
	                page_id =(int)Math.ceil((float) mDataContext.size() / LOAD_LEVEL) ;
	        }else if(result!=null)
	        {
	        	if(mDataContext.size()==0)
	        	no_item.setVisibility(View.VISIBLE);
	            // An empty page means the server has no more items, so scrolling stops requesting
	            // pages.
	            is_complete = true;	
	        	
	        }
	        else if(result==null){
	        	// A failed load shows the no-connection image only when nothing is listed, so
	        	// items already shown stay visible.
	        	if(mDataContext.size()==0)
	        	no_connection.setVisibility(View.VISIBLE);
	        }
	    }
	}
	
	
	/**
	 * Back closes the sliding menu if it is open, and otherwise finishes the activity.
	 */
	@Override
	public void onBackPressed(){
		
		if(menu.isMenuShowing())
		menu.toggle(true);
		else
		finish();
	}
}
