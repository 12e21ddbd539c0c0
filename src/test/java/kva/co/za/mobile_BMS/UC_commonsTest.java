package kva.co.za.mobile_BMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.widget.TextView;

import kva.co.za.mobile_BMS.HMI_activities.SensorPageTestBase;
import kva.co.za.mobile_BMS.Models.BMS_client;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UC_commonsTest extends SensorPageTestBase {

    @Test
    public void service_restarted_while_logged_in_reads_the_sites_again_with_the_stored_user() throws Exception {
        log_in("user@acme.example", "secret1");
        // the system restarts the process: nothing loaded, nothing in the statics
        BMS_client.Close_socket();
        UC_commons.bms_client = null;
        UC_commons.sharedPreferences = null;
        UC_commons.client_id = UC_commons.user_id = -1;
        // Only lines sent after this count belong to the restart, so later checks skip everything
        // before it.
        int before = server.received().size();
        Robolectric.buildService(UC_commons.class).create().startCommand(0, 1);
        wait_for("the token to be registered", () -> server.received().stream().skip(before).anyMatch(l -> l.startsWith("17 add_gcm")));
        List<String> sent = server.received().subList(before, server.received().size());
        assertTrue(sent.contains("15 build_client site=65533 3"));
        // The last line sent since the restart must be the registration line, ending in the pinned
        // fields.
        assertTrue(sent.get(sent.size() - 1).endsWith("|11|1|1.0.2.148"));
        assertEquals(2, UC_commons.bms_client.bms_client_site.size());
        assertEquals("Hilltop Exchange", UC_commons.bms_client.bms_client_site.get(1).site_name);
        // the reload read the meter definitions too: the change-over page opens with its meters
        TextView utility = page(open_page(100, 3), 0).findViewById(R.id.source_1_text);
        assertEquals("Utility Meter A", utility.getText().toString());
    }
}
