/*
 * Holds one news item's fields, plus a bitmap that is filled in after its image downloads.
 */
package ir.telrolio.sanjesh.model;

import android.graphics.Bitmap;

public class news {
    public int pid;
    public String post_title;
    public String post_content;
    public String post_url;
    public String post_image;
    public String post_date;
    public Bitmap post_image_bitmap;
}
