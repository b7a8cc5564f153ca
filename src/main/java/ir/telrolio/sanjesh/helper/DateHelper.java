/*
 * Formats dates as strings with Android DateFormat patterns and parses strings back with
 * SimpleDateFormat in the default locale. Parsing returns null on any failure, including text that
 * doesn't match the pattern.
 */
package ir.telrolio.sanjesh.helper;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static String GetCurrentDateString(String format){
      return DateFormat.format(format, new java.util.Date()).toString();
    }
    public static String GetStringFromDate(Date d,String format){
        return DateFormat.format(format, d).toString();
    }
    public static Date GetDateFromString(String d,String format){
        Date result = null;
        try{
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            result = formatter.parse(d);
        }
        catch (Exception e){}
        return result;
    }

}
