/*
 * Declares a single alarm, "None", at position 0, with a matching named constant.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Solar_Panels {
    public static String[] alarm_names_string = {
            "None"
    };

    public static class alarm_names{
        public static final int None = 0;
    }
}
