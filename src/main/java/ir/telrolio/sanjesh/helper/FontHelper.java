/*
 * Loads two typefaces from the app's assets on first request, matching by file name and ignoring
 * case, and keeps them. Any other name returns the yekan typeface, which is null if it was never
 * loaded.
 */
package ir.telrolio.sanjesh.helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {
    static Typeface yekan;
    static Typeface droid;

    public static Typeface get(Context context,String name){
        if(yekan == null && name.compareToIgnoreCase("BYekan.ttf") == 0)
            yekan = Typeface.createFromAsset(context.getAssets(), name);
        else if(droid == null && name.compareToIgnoreCase("DroidArabicNaskh.ttf")  == 0)
            droid = Typeface.createFromAsset(context.getAssets(), name);
        return (name.compareToIgnoreCase("BYekan.ttf") == 0) ? yekan : ((name.compareToIgnoreCase("DroidArabicNaskh.ttf") == 0) ? droid: yekan);
    }
}
