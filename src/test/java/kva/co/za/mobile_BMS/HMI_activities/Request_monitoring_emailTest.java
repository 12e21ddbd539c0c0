/*
 * Opens the UPS page of site 101, which has no analog values and lists an offer to request them.
 * Tapping the first row starts nothing. Tapping the offer opens a chooser that wraps an email with
 * the request subject.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;

import org.junit.Test;

public class Request_monitoring_emailTest extends SensorPageTestBase {

    @Test
    public void ups_without_values_offers_an_email_requesting_them() throws Exception {
        log_in_skipping_map("user@acme.example", "secret1");
        TabMain tab = open_page(101, 6);
        ListView input = page(tab, 0).findViewById(R.id.ups_analog_input);
        assertEquals("Request this feature", input.getAdapter().getItem(1));
        input.performItemClick(input.getChildAt(0), 0, 0);
        // The first row is a plain entry, so tapping it starts no activity.
        assertEquals(null, shadowOf(tab).getNextStartedActivity());
        input.performItemClick(input.getChildAt(1), 1, 1);
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Request monitoring feature: UPS", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
