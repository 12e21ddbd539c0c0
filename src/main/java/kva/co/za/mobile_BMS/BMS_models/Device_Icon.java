/*
 * Holds two config IDs, 200 for the name with size 6 and 201 for the type with size 1, indexed by
 * config_names.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Device_Icon {


    public static Short[] config_IDs = {200, 201};
    public static byte[] config_IDs_sizes = {6, 1};
    public static class config_names {
        public final static int Device_Name = 0;
        public final static int Device_Type =1;
    }
    public static Object[][] default_config_values = {
            {200,0, "Q01"},
            {201,1, ""}

    };
}
