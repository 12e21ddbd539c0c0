/*
 * Holds the minimum, maximum and average analog values of each type for one controller, instance
 * and element over a period.
 */
package kva.co.za.mobile_BMS.Models;

import java.util.Date;

public class BMS_client_site_analog {

    public byte alarm_BMS_controller;
    public byte alarm_BMS_instance;
    public byte alarm_BMS_element;
    public double[] analog_values_min;
    public double[] analog_values_max;
    public double[] analog_values_avg;
    public int analog_period;
    public Date analog_datetime;
    public int _analog_type_count = 0;

    /**
     * The three arrays are sized by the count, one slot per analog type.
     */
    public BMS_client_site_analog(int analog_type_count) {
        _analog_type_count = analog_type_count;
        analog_values_min = new double[_analog_type_count];
        analog_values_max = new double[_analog_type_count];
        analog_values_avg = new double[_analog_type_count];
    }
}
