/*
 * Holds room alarm labels, and each alarm_names constant is the position of its label, so
 * Room_over_humidity = 1 selects "Room_over_humidity" even though it is declared first.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Building_Management{


    public static class alarm_names{
        public final static int Room_over_humidity =1;
        public final static int Room_over_temperature=0;
        public final static int Room_under_humidity=3;
        public final static int Room_under_temperature=2;
    }

    public static String[] alarm_names_string={
        "Room_over_temperature",
        "Room_over_humidity",
        "Room_under_temperature",
        "Room_under_humidity",

    };

}
