/*
 * Downloads a news item's image in the background and shows it in an ImageView. doInBackground
 * fetches only the first item's post_image URL, stores the decoded bitmap on that item and returns
 * it. onPostExecute then sets the bitmap on the view on the UI thread. A failed download leaves
 * the bitmap null, which clears the view's image.
 */
package ir.telrolio.sanjesh.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import ir.telrolio.sanjesh.model.news;

import java.io.InputStream;
import java.net.URL;

public class HttpHelper {

    public static class DownloadImageTask extends AsyncTask<news, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(news... items) {
            String urldisplay = items[0].post_image;
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
            }
            items[0].post_image_bitmap = bitmap;
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
