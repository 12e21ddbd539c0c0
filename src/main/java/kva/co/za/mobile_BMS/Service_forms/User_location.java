/*
 * Plain record of one user location log entry, with a byte-size count.
 */
package kva.co.za.mobile_BMS.Service_forms;

import java.util.Calendar;

public class User_location {
    public int idnew_bms_users;
    public byte id_work_type;
    public Calendar user_location_date;
    public double user_location_x_long;
    public double user_location_y_lat;
    public int user_location_type_id;
    public String user_location_extra;

    public int getByteCount() {
        int toReturn = 0;
        // For example, extra "abc" gives 32+3+1, plus 1 on return = 37. A null extra throws.
        toReturn = 32 + user_location_extra.length()+1;

        return toReturn + 1;
    }
}
