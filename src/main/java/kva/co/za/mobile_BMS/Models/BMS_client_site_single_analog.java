/*
 * Holds one minimum, maximum and average analog value, with its time, for a controller, instance
 * and element.
 */
package kva.co.za.mobile_BMS.Models;

import java.util.Date;

public class BMS_client_site_single_analog {

    public byte alarm_BMS_controller;
    public byte alarm_BMS_instance;
    public byte alarm_BMS_element;
    public double analog_values_min;
    public double analog_values_max;
    public double analog_values_avg;
    public Date analog_datetime;

}
