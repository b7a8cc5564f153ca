package ir.telrolio.sanjesh.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import ir.telrolio.sanjesh.model.news;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps downloaded images in the app's cache folder, one file per address, so an image seen once
 * shows again without a connection.
 */
public class ImageCacheHelper {

    static File cache_dir;

    /**
     * Must run before LoadDrawable, which builds its files under cache_dir. mkdirs changes nothing
     * if the folder already exists.
     */
    public static void Init(Context context){
        cache_dir = new File(context.getCacheDir(), "images");
        cache_dir.mkdirs();
    }

    /**
     * Shows the image whose address is the view's tag: from the cache when held there, else
     * downloaded off the UI thread and stored in the cache.
     */
    public static void LoadDrawable(ImageView view){
        // The file name is the address's hashCode in hex; a hashCode of -1, for example, gives the
        // name "ffffffff".
        final File file = new File(cache_dir, Integer.toHexString(view.getTag().toString().hashCode()));
        if(file.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        // DownloadImageTask takes news items; only post_image, the address, is set here.
        news item = new news();
        item.post_image = view.getTag().toString();
        new HttpHelper.DownloadImageTask(view){
            @Override
            protected Bitmap doInBackground(news... urls) {
                Bitmap bitmap = super.doInBackground(urls);
                // Written beside the cache file and then renamed, so no reader sees half a file.
                File part = new File(file.getPath() + ".part");
                // A null bitmap writes nothing, so the next call for this address downloads again.
                if(bitmap != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(part);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        part.renameTo(file);
                    } catch (Exception e) {
                        // On a failed write the partial file is removed, and the bitmap is still
                        // returned and shown.
                        part.delete();
                    }
                }
                return bitmap;
            }
        }.execute(item);
    }
}
