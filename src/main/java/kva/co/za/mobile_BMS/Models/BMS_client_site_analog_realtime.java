/*
 * Holds the latest analog readings of one controller, instance and element, together with their
 * time and connection state; each constructor adds one to the shared static count.
 */
package kva.co.za.mobile_BMS.Models;

import java.util.Date;

public class BMS_client_site_analog_realtime {

    public byte alarm_BMS_controller;
    public byte alarm_BMS_instance;
    public byte alarm_BMS_element;

    public double[] analog_values;
    public int _analog_type_count = 0;
    public Date analog_datetime;
    public static int count_total_alarms = 0;
    public Boolean connected;

    /**
     * Starts disconnected, with the time set to the epoch and all readings at zero.
     */
    public BMS_client_site_analog_realtime(int analog_type_count) {
        count_total_alarms++;
        _analog_type_count = analog_type_count;
        analog_datetime = new Date(0);
        connected = false;
        analog_values = new double[_analog_type_count];
    }
    public BMS_client_site_analog_realtime(byte alarm_BMS_controller, byte alarm_BMS_instance, byte alarm_BMS_element, Boolean connected, Date analog_datetime, double[] _analog_values, int _analog_type_count) {
        count_total_alarms++;
        this.alarm_BMS_controller = alarm_BMS_controller;
        this.alarm_BMS_instance = alarm_BMS_instance;
        this.alarm_BMS_element = alarm_BMS_element;
        this.connected = connected;
        this.analog_datetime = analog_datetime;
        this._analog_type_count = _analog_type_count;
        // A negative count gives an empty array and the copy loop below does not run; otherwise
        // _analog_values needs at least that many entries.
        analog_values = new double[Math.max(_analog_type_count, 0)];

        for (int i=0;i < _analog_type_count ;i++ ){
            analog_values[i] = _analog_values[i];
        }
    }
}
