package kva.co.za.mobile_BMS;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for the reply parsers and the pages.
 */
public class Util {

    public static Object[] getString(int offset, ByteBuffer buf) {
        return getString(offset, buf.array());
    }

    /**
     * Reads the zero-terminated string at the absolute offset. Returns {String, Integer bytes
     * consumed}, the count including the terminator, so the next field starts at offset + [1].
     */
    public static Object[] getString(int offset, byte[] buf) {
        int end = offset;
        while (buf[end] != 0) end++;
        return new Object[]{new String(buf, offset, end - offset), end - offset + 1};
    }

    public static Date addDays(Date d, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }
}
