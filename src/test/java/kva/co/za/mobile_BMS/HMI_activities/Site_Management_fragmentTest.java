/*
 * Checks the PUE page of site 100. The page opens with the trend drawn from seven history entries.
 * It refuses a from date after the end date and a to date before the start date. It then redraws
 * for the range yesterday to today. pick_date drives the picker dialog and idles the main looper
 * so the page's listeners have run before the field text is read; day formats the same day offset
 * with the app's day format, so the expected text matches what the page writes.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Site_Management_fragmentTest extends SensorPageTestBase {

    @Test
    public void pue_page_draws_the_history_and_redraws_it_for_the_dates_picked_refusing_from_after_to() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        // Opens the pages for site 100 with the argument 21 and takes the one at index 0.
        View page = page(open_page(100, 21), 0);
        assertEquals("Displaying trend", text(page, R.id.pue_status));
        assertEquals(7, UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).PUE_history.size());

        // A from date one day ahead lies after the end date the page starts with, so the field
        // shows the refusal instead of a date.
        pick_date(page.findViewById(R.id.date_from_text), 1);
        assertEquals("Select a date earlier than the end date", text(page, R.id.date_from_text));
        // Yesterday is accepted as the start; a to date two days back falls before it and is
        // refused, and today is then accepted.
        pick_date(page.findViewById(R.id.date_from_text), -1);
        pick_date(page.findViewById(R.id.date_to_text), -2);
        assertEquals("Select a date later than the start date", text(page, R.id.date_to_text));
        pick_date(page.findViewById(R.id.date_to_text), 0);
        String yesterday = day(-1), today = day(0);
        assertEquals(yesterday, text(page, R.id.date_from_text));
        assertEquals(today, text(page, R.id.date_to_text));

        // Counts the requests received so far, so only those caused by the draw click are
        // inspected.
        int mark = server.received().size();
        page.findViewById(R.id.button_trend_draw).performClick();
        wait_for("the trend", () -> "Displaying trend".equals(text(page, R.id.pue_status)));
        List<String> sent = server.received().subList(mark, server.received().size());
        // Splitting on spaces gives command number, name, site and two bounds in epoch seconds;
        // multiplying by 1000 turns each bound into the milliseconds Date expects.
        String[] request = sent.get(0).split(" ");
        assertEquals("24 PUE_history site=100", request[0] + " " + request[1] + " " + request[2]);
        assertEquals(yesterday, UC_commons.dayCalFormat.format(new Date(Long.parseLong(request[3]) * 1000)));
        assertEquals(today, UC_commons.dayCalFormat.format(new Date(Long.parseLong(request[4]) * 1000)));
        // After the redraw the history again holds seven entries.
        assertEquals(7, UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).PUE_history.size());
    }

    // Taps the date field and sets the picker to today plus the given days
    private static void pick_date(View field, int days) {
        // The click opens the picker, which getLatestDialog then returns as the newest dialog.
        field.performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // OK runs the page's date listener, and idling the main looper lets whatever it posted
        // finish before the caller reads the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the same calendar offset as pick_date, so day(-1) gives yesterday in the form the field
     * displays it.
     */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return UC_commons.dayCalFormat.format(c.getTime());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
