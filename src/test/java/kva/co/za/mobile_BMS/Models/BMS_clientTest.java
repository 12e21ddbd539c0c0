/*
 * Compares what the app's client loads after login with the rows of the server's data file, which
 * rows(prefix) reads directly. It also checks that a submit which cannot connect returns -1.
 * Network calls run on a thread of their own that is joined before any result is checked. The port
 * is swapped inside that thread and restored after the join, so later tests reach the server
 * again.
 */
package kva.co.za.mobile_BMS.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kva.co.za.mobile_BMS.Service_forms.Mpt_personnel;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;

// The app's own client against the stand-in: what it loads must be what the stand-in's data file holds.
public class BMS_clientTest extends UcTestBase {

    /**
     * Reads every data line that starts with the prefix and splits it on '|'; the -1 limit keeps
     * trailing empty fields so column indexes stay fixed, e.g. "a|b||" gives four fields, not two.
     */
    private static List<String[]> rows(String prefix) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/uc-server/data.txt"))) {
            if (line.startsWith(prefix)) out.add(line.split("\\|", -1));
        }
        return out;
    }

    @Test
    public void a_submit_that_never_reaches_the_server_fails() throws Exception {
        log_in("user@acme.example", "secret1");
        Mpt_personnel technician = new Mpt_personnel();
        technician.mpt_personnel_name = "Sipho";
        technician.mpt_personnel_surname = "Zulu";
        ArrayList<Mpt_personnel> list = new ArrayList<>();
        list.add(technician);
        // ids[0] takes the result of the first submit and ids[1] the second; an array lets the
        // lambda write them.
        long[] ids = new long[2];
        int port = UC_commons.UC_server_port;
        Thread submits = new Thread(() -> {
            ids[0] = UC_commons.bms_client.Submit_Mpt_personel(100, list);
            UC_commons.UC_server_port = 1;     // nothing listens there: the next request is never sent
            ids[1] = UC_commons.bms_client.Submit_Mpt_personel(100, list);
        });
        submits.start();
        submits.join();
        // Restored only after the join, so the submitting thread has finished with the dead port.
        UC_commons.UC_server_port = port;
        // The submit that reaches the server yields a positive id, the one that cannot connect
        // yields -1.
        assertTrue(ids[0] > 0);
        assertEquals(-1, ids[1]);
    }

    @Test
    public void loads_both_sites_with_devices_statuses_alarms_realtime_and_history_from_the_data_file() throws Exception {
        log_in("user@acme.example", "secret1");

        List<BMS_client_site> sites = UC_commons.bms_client.bms_client_site;
        // Only site rows whose third field is "3" are expected among the loaded sites.
        assertEquals(rows("site|").stream().filter(r -> r[2].equals("3")).count(), sites.size());
        for (BMS_client_site site : sites) {
            // Each device row gives type, controller and instance in fields 2 to 4 and the alarm
            // type name in field 5, which must sit at that place in the nested alarm info lists.
            for (String[] d : rows("device|" + site.id_site + "|")) {
                int type = Integer.parseInt(d[2]), cntrl = Integer.parseInt(d[3]), inst = Integer.parseInt(d[4]);
                assertEquals(d[5], site.bms_client_site_alarms_info[type].get(cntrl).get(inst).alarm_type_name);
            }
            int alarms = 0;
            // Alarms are kept in one list per slot, and slots without alarms may be null, so null
            // lists count as none.
            for (ArrayList<BMS_client_site_alarms> list : site.bms_client_site_alarms) if (list != null) alarms += list.size();
            // priority 4 is for MPT users only
            assertEquals(rows("alarm|" + site.id_site + "|").stream().filter(r -> !r[7].equals("4")).count(), alarms);
        }
        BMS_client_site site = sites.get(0);
        assertEquals(100, site.id_site);
        for (String[] s : rows("status|100|2|1|1|0|")) {
            // type_status is indexed by type 2, controller 1, instance 1, then 0, then the status
            // number from field 6; element 1 of the stored entry must equal field 7.
            Object[] status = site.type_status[2].get(1).get(1).get(0).get(Integer.parseInt(s[6]));
            assertEquals(Integer.parseInt(s[7]), status[1]);
        }

        // a realtime value and a history series of the generator (type 2, controller 1, instance 1), read as its page reads them
        Thread reads = new Thread(() -> {
            // Both reads use type 2, controller 1, instance 1 with 0 and 1; the history covers the
            // last 86400000 ms, one day.
            site.read_realtime_new(2, 1, 1, 0, (byte) 1);
            site.read_TYPE_analog_history((byte) 2, (byte) 1, (byte) 1, (byte) 0, (byte) 1,
                    new Date(System.currentTimeMillis() - 86400000L), new Date(), (short) 0, (byte) 1);
        });
        reads.start();
        reads.join();
        String[] realtime = rows("realtime|100|2|1|1|0|").get(0);
        // Realtime values start at field 8 of the data row, one per analog value, and must match
        // exactly (delta 0).
        for (int i = 0; i < site.Analog_realtime.analog_values.length; i++) {
            assertEquals(Double.parseDouble(realtime[8 + i]), site.Analog_realtime.analog_values[i], 0);
        }
        List<String[]> history = rows("history|100|2|1|1|0|1|1|");
        // The history read is kept under key 1; field 11 of each matching row holds the average it
        // must equal, in the same order.
        List<BMS_client_site_single_analog> read = site.Analog_history_single.get(1);
        assertEquals(history.size(), read.size());
        for (int i = 0; i < history.size(); i++) {
            assertEquals(Double.parseDouble(history.get(i)[11]), read.get(i).analog_values_avg, 0);
        }
    }
}
