/*
 * Decides whether an app-private file may serve as a cache, reads such a file back as text, and
 * renders news items as list rows. MustBeCached and IsCached inspect the same private file path,
 * and GetStringFromPrivateFile then reads that file's contents as UTF-8. The nested adapter builds
 * one row per item, fills in its title, date and thumbnail, and opens the detail screen with the
 * item's pid when the row's button is tapped.
 */
package ir.telrolio.sanjesh.helper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import ir.telrolio.json.ConnectionHelper;
import ir.telrolio.sanjesh.NewsDetailActivity;
import ir.telrolio.sanjesh.R;
import ir.telrolio.sanjesh.ui.PersianTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class DataHelper {

    /**
     * Returns true when the file exists and is either at most 30 minutes old (30*60*1000 =
     * 1,800,000 ms) or no connection is available. A missing file or any exception gives false.
     * For example, a file written 40 minutes ago counts only while offline.
     */
    public static boolean MustBeCached(Context context,String fileName){
        boolean result = false;
        try {
            File file = context.getFileStreamPath(fileName);
            if (file.exists()) {
                final long diff = new Date().getTime() - file.lastModified();
                if (diff <= 30*60*1000 || !ConnectionHelper.IsConnectionAvailable(context)) {
                    result = true;
                }
            }
        }
        catch(Exception e){
        }
        return result;
    }

    /**
     * Checks existence only, whatever the file's age; any exception gives false.
     */
    public static boolean IsCached(Context context,String fileName){
        boolean result = false;
        try {
            File file = context.getFileStreamPath(fileName);
            if (file.exists()) {
                result = true;
            }
        }
        catch(Exception e){
        }
        return result;
    }

    /**
     * Every line read gets a newline appended, so the text always ends with one. Returns null when
     * the file can't be opened or read.
     */
    public static String GetStringFromPrivateFile(Context context,String fileName){
        String result = null;
        try {

            StringBuilder sb = new StringBuilder();

            InputStream is = context.openFileInput(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
            is.close();
            return sb.toString();
        }
        catch(IOException e){
        }
        return result;
    }

    /**
     * Keeps its own reference to the list given to the constructor, and getView reads items from
     * that reference.
     */
    public static class news_list_adapter extends ArrayAdapter<ir.telrolio.sanjesh.model.news> {
        ArrayList<ir.telrolio.sanjesh.model.news> news;
        int layoutId;

        public news_list_adapter(Context context, int resource, ArrayList<ir.telrolio.sanjesh.model.news> objects) {
            super(context, resource, objects);
            news = objects;
            layoutId = resource;
        }

        /**
         * Inflates a fresh row on every call without reusing convertView.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater =  (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View row = layoutInflater.inflate(layoutId, parent, false);
            final ImageView thumb = (ImageView) row.findViewById(R.id.imageView3);
            final PersianTextView title = (PersianTextView) row.findViewById(R.id.view4);
            final PersianTextView date = (PersianTextView) row.findViewById(R.id.view5);

            ImageButton detail_button = (ImageButton) row.findViewById(R.id.img4);
            // Copied into a final local so the click listener opens the detail screen for this
            // row's item.
            final int pid = news.get(i).pid;
            detail_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(row.getContext(),NewsDetailActivity.class);
                    i.putExtra("pid",pid);
                    row.getContext().startActivity(i);
                }
            });
            // Titles of 75 or more characters are cut to their first 75 characters plus " ...",
            // while a 74-character title is shown whole.
            title.setText( news.get(i).post_title.length() < 75 ? news.get(i).post_title : news.get(i).post_title.subSequence(0,75)+" ..." );
            date.setText(news.get(i).post_date);
            // The URL is attached as the view's tag before the view is passed to
            // ImageCacheHelper.LoadDrawable.
            thumb.setTag(news.get(i).post_image);
            ImageCacheHelper.LoadDrawable(thumb);
            return row;
        }
    }

}
