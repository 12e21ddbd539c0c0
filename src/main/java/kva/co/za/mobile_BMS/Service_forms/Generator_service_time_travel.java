/*
 * Holds one time or travel line. It has no strings, so getByteCount is always 4+1+8+8+4+4+4 = 33,
 * with each Calendar counted as 8.
 */
package kva.co.za.mobile_BMS.Service_forms;

import java.util.Calendar;

public class Generator_service_time_travel {
    public int id_service_form;
    public byte gen_service_type;
    public Calendar gen_service_travel_date_to;
    public Calendar gen_service_travel_date_from;
    public float gen_service_travel_hours_km;
    public float gen_service_rate;
    public float gen_service_price;

    public int getByteCount(){
        return 4 + 1 + 8 + 8 + 4 + 4 + 4;
    }
}
