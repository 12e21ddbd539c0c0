/*
 * Opens the site id page after the MPT login and checks the next free site and client ids and the
 * client list. It also checks the combined list of clients with their sites and the toast a tapped
 * row shows. login_mpt, text and received come from the generator form test by static import, and
 * received sees only requests sent since that login.
 */
package kva.co.za.mobile_BMS;

import static kva.co.za.mobile_BMS.Service_forms.Generator_service_pageTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewSiteIDTest extends UcTestBase {

    /**
     * Collects every item the list's adapter holds, so the whole list can be compared as one
     * string.
     */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i));
        return rows;
    }

    @Test
    public void shows_the_clients_the_next_ids_and_the_sites() throws Exception {
        // the ids the app has read stay in statics; none yet, as in a new process
        UC_commons.all_clients.clear();
        UC_commons.highest_site_id = 0;
        UC_commons.highest_client_id = 0;
        login_mpt();
        // Nothing in the app starts the page: it is started by its intent
        NewSiteID page = Robolectric.buildActivity(NewSiteID.class, new Intent(RuntimeEnvironment.getApplication(), NewSiteID.class)).setup().get();
        // The ids arrive in the background, so the test waits for the site id text before reading
        // the rest.
        wait_for("the next ids", () -> text(page, R.id.txt_next_site_id).equals("Next site_id: 301"));
        assertEquals("Next client_id: 9", text(page, R.id.txt_next_client_id));
        ListView list = (ListView) page.findViewById(R.id.id_list);
        assertEquals("[Acme Telecom (id:3), Beta Mining (id:5), Gamma Retail (id:7), Delta Ports (id:8)]", rows(list).toString());
        // Row 2 is the third client, and its toast shows id 7.
        list.performItemClick(null, 2, 2);
        assertEquals("client_id: 7", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.btn_view_sites).performClick();
        assertEquals("Sites", text(page, R.id.txt_list_name));
        assertEquals("[Acme Telecom (id:3), Riverside Data Centre (id: 100), Hilltop Exchange (id: 101), Beta Mining (id:5), Shaft 2 Plant (id: 120), Shaft 3 Plant (id: 121), Smelter (id: 122), "
                + "Gamma Retail (id:7), Mall Substation (id: 88), Delta Ports (id:8), Harbour Depot (id: 300)]",
                rows(list).toString());
        // In the site view each client row is followed by its sites, so row 5 is a site of the
        // client with id 5 and the toast gives that client's id.
        list.performItemClick(null, 5, 5);
        assertEquals("client_id: 5", ShadowToast.getTextOfLatestToast());
        // The id query goes out with site 65533, not one of the listed sites.
        assertEquals("75 read_site_ids site=65533", received("75 "));
    }
}
