/*
 * Holds an alarm's map position, building and type name; each construction adds one to the shared
 * static count.
 */
package kva.co.za.mobile_BMS.Models;

public class BMS_client_site_alarms_info {
    public int xpos;
    public int ypos;
    public byte building_number;
    public String alarm_type_name;
    public static int count_total_alarms = 0;

    public BMS_client_site_alarms_info() {
        count_total_alarms++;
    }

}
