/*
 * Holds one past occurrence of an alarm, with its trigger time, clear time and cleared state.
 */
package kva.co.za.mobile_BMS.Models;

import java.util.Date;

public class BMS_client_site_alarms_history {
    public Date alarm_trigger_time;
    public Date alarm_cleared_time;
    public byte alarm_cleared;

    public BMS_client_site_alarms_history()
    { }

    /**
     * The trigger time comes first in the arguments, even though the cleared time is assigned
     * first.
     */
    public BMS_client_site_alarms_history(Date TimeTriggered,Date TimeCleared, byte alarm_cleared)
    { this.alarm_cleared_time = TimeCleared;
        this.alarm_trigger_time = TimeTriggered;
        this. alarm_cleared =alarm_cleared;
    }

}
