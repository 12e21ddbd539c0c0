/*
 * Holds four door alarm labels, and each alarm_names constant is its label's position, from
 * Door_open = 0 to Tamper_Detect = 3.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Door {


    public static String[] alarm_names_string={
            "Door_open",
            "Door_un_locked",
            "Sensor_fault",
            "Tamper_Detect"
    };

    public static class alarm_names{
        public final static int Door_open=0;
        public final static int Door_un_locked=1;
        public final static int Sensor_fault=2;
        public final static int Tamper_Detect=3;
    }
}
