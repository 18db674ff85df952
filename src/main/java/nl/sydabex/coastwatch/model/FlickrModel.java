/*
 * Holds a photo bitmap and its date, taking the date in seconds and giving it back as a short date
 * string in the Dutch locale.
 */
package nl.sydabex.coastwatch.model;

import android.graphics.Bitmap;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class FlickrModel {

    public Bitmap photo;
    private Date date;

    /**
     * setDate must run first, since date stays null until then.
     */
    public String getDate() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,
                new Locale("nl", "NL"));
        return df.format(date);
    }

    public void setDate(long timestamp) {
        if (date == null) {
            date = new Date();
        }
        // Seconds become milliseconds, so 60 becomes 60,000; later calls reuse the same Date
        // object.
        date.setTime(timestamp * 1000);
    }

}
