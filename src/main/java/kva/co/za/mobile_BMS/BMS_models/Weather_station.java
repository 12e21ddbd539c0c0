/*
 * Defines a single alarm, None, whose constant 0 indexes its only label.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Weather_station {
    public static class alarm_names {
        public static final int None = 0;

    }

    public static String[] alarm_names_string = {
            "None"
    };
}
