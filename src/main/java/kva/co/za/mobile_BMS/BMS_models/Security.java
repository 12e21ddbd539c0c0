/*
 * Lists the four access-control and security alarms by display name, with nested constants giving
 * each one its position, 0 to 3, in that array.
 */
package kva.co.za.mobile_BMS.BMS_models;

/**
 * Access Control and Security.
 *
 */

public final class Security {
    public static String[] alarm_names_string = {
            "Disarmed",
            "Intruder_detect",
            "Panic_Button",
            "Electric_Fence_Alarm"
    };

    public static class alarm_names{
        public static final int Disarmed= 0;
        public static final int Intruder_detect = 1;
        public static final int Panic_Button = 2;
        public static final int Electric_Fence_Alarm = 3;
    }
}
