/*
 * Holds one customer generator record as public fields. getByteCount adds up a size from those
 * fields: 4 for each int, 8 for each Calendar, 1 for the byte, and each string's length plus one.
 * All fifteen strings must be non-null, or the length calls throw a NullPointerException. With
 * every string empty the total is 37 fixed plus 15, which is 52.
 */
package kva.co.za.mobile_BMS.Service_forms;

import java.util.Calendar;

public class Customer_generator
{
    public int id_customer_generator;
    public int id_service_customer;
    public String generator_make;
    public String generator_type;
    public String generator_serial_number;
    public String engine_make;
    public String engine_model;
    public String engine_serial_number;
    public String alternator_make;
    public String alternator_model;
    public String alternator_serial_number;
    public String change_over_panel;
    public int generator_hours;
    public Calendar date_installed;
    public Calendar date_commisioned;

    public byte stand_alone_or_parallel;

    public String waranty_type;
    public Calendar date_waranty_start;

    public String waranty_period;
    public String location_on_site;
    public String enviromental_notes;
    public String monitoring_status;

    public int getByteCount()
    {
        return 4+4+generator_make.length()+1
                +generator_type.length()+1
                +generator_serial_number.length()+1
                +engine_make.length()+1
                +engine_model.length()+1
                +engine_serial_number.length()+1
                +alternator_make.length()+1
                +alternator_model.length()+1
                +alternator_serial_number.length()+1
                +change_over_panel.length()+1
                +4
                +8
                +8
                +1
                +waranty_type.length()+1
                +8
                +waranty_period.length()+1
                +location_on_site.length()+1
                +enviromental_notes.length()+1
                +monitoring_status.length()+1;


    }
}
