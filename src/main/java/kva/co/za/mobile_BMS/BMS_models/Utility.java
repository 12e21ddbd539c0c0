/*
 * Describes the utility supply as tables. These are three alarm labels indexed by their constants,
 * one breaker status point, and two breaker configuration points whose addresses, sizes and
 * default rows line up by index.
 */
package kva.co.za.mobile_BMS.BMS_models;

/* Base Address: 221 */
public final class Utility {
    public static class alarm_names {
        public static final int Electrical_Mains_Failure = 0;
        public static final int Transformer_temperature_high = 1;
        public static final int Site_on_generator = 2;
    }

    public static String[] alarm_names_string = {
        "Electrical_Mains_Failure",
    "Transformer_temperature_high",
    "Site_on_generator"
    };

    public static class config_names {
        public static final int Breaker_Name = 0;
        public static final int Breaker_Rating_in_Amps = 1;

    }

    public static class status_names {
        public static final int Breaker_state = 0;
    }

    /**
     * 205+16 gives 221, the base address above. This is a boxed Short[], like config_IDs.
     */
    public static Short[] status_IDs = {
            205+16
    };

    public static byte[] status_IDs_sizes   = {1};

    public static Object[][] default_status_values = {
            {205+16, 1,""}
    };


    /**
     * Index 0 maps to 220 with size 6 and default "Q02", and index 1 maps to 222 with size 1 and
     * default 1000.
     */
    public static Short[] config_IDs = {
            220,
            222
    };

    public static byte[] config_IDs_sizes = {
            6,
            1
    };

    public static Object[][] default_config_values = {{
            220,0,"Q02"},
            {222,1000,""}
    };
}
