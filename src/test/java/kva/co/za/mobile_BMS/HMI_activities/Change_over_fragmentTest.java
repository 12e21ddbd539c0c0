/*
 * Tests the change-over page. The meter helper taps a power meter, advances the looper past its
 * 500 ms spin, checks that power_meter was started and returns that intent's PM_DATA array.
 * Distribution_fragmentTest reuses meter for the distribution board's meter. Site 88 with a GAMMA
 * user gets Mtn_change_over_fragment instead of the default page.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import kva.co.za.mobile_BMS.Gauge.power_meter;
import kva.co.za.mobile_BMS.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Change_over_fragmentTest extends PageTestBase {

    // Taps a meter; its spin ends by opening the meter's screen
    public static int[] meter(View meter) {
        meter.performClick();
        // idleFor advances the main looper's clock by 500 ms so the delayed start runs; without it
        // no activity is recorded and getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(power_meter.class.getName(), next.getComponent().getClassName());
        return next.getIntArrayExtra("PM_DATA");
    }

    @Test
    public void the_change_over_shows_its_state_and_its_meters_open_the_meter_screen() throws Exception {
        Change_over_fragment page = open_page(USER, 100, 3, Change_over_fragment.class);
        assertEquals("UTILITY: ON LOAD", text(page, R.id.TCO_status));
        assertEquals("Utility Meter A", text(page, R.id.source_1_text));
        // the utility meter with its current limit, then the generators' meters with their ratings
        assertArrayEquals(new int[]{8, 1, 1, 0, 100, 0}, meter(page.getView().findViewById(R.id.power_meter_1)));
        assertArrayEquals(new int[]{8, 1, 1, 0, 1500, 0}, meter(page.getView().findViewById(R.id.power_meter_2)));
        assertArrayEquals(new int[]{8, 1, 2, 0, 1250, 0}, meter(page.getView().findViewById(R.id.power_meter_3)));
        // The alarm-history array has five entries, while each meter's array has six.
        assertArrayEquals(new int[]{3, 1, 1, 0, 1}, started_by(page, R.id.change_over_alarm_history).getIntArrayExtra("PM_DATA"));
    }

    @Test
    public void site_88_gets_its_own_change_over_page() throws Exception {
        Mtn_change_over_fragment page = open_page(GAMMA, 88, 3, Mtn_change_over_fragment.class);
        assertEquals("Mall Gen Meter", text(page, R.id.source_2_text));
        assertEquals(Arrays.asList("TCO not in AUTO"), rows(page, R.id.tco_alarms));
        assertArrayEquals(new int[]{8, 1, 1, 0, 60, 0}, meter(page.getView().findViewById(R.id.power_meter_4)));
        assertArrayEquals(new int[]{3, 1, 1, 0, 1}, started_by(page, R.id.change_over_alarm_history).getIntArrayExtra("PM_DATA"));
    }
}
