/*
 * Names four water and diesel detection alarms, where each constant from 0 to 3 indexes its label
 * in alarm_names_string.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Water {
    public static class alarm_names {
        public static final int Water_detected = 0;
        public static final int Sensor_fault = 1;
        public static final int Water_Diesel_Detected = 2;
        public static final int Diesel_Detected = 3;

    }

    public static String[] alarm_names_string = {
        "Water_detected",
        "Sensor_fault",
        "Water_Diesel_Detected",
        "Diesel_Detected"
    };

}
