/*
 * Holds one status reading of a controller and instance: its index, text, analog value, time, type
 * and element.
 */
package kva.co.za.mobile_BMS.Models;

import java.util.Date;

public class BMS_client_site_status {

    public byte alarm_BMS_controller;
    public byte alarm_BMS_instance;
    public byte status_index;
    public Date status_datetime;
    public String status_string;
    public int status_analog;
    public byte alarm_BMS_type;
    public byte alarm_BMS_element;

}
