/*
 * Describes the fire model: eleven alarm labels indexed by alarm_names, and the same two config
 * IDs, sizes and default rows as Device_Icon, indexed by config_names.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Fire {


    /**
     * Position n matches the alarm_names constant with value n, so Common_Alarm = 10 selects
     * "Common Alarm".
     */
    public static String[] alarm_names_string={
            "Fire system fault",
            "Smoke detected",
            "Second stage",
            "First stage",
            "Communication error",
            "Fresh air fault",
            "Fire Detected",
            "Fire Local",
            "Manual mode",
            "Gas Discharged",
            "Common Alarm"
    };
   
    public static class alarm_names{
        public final static int Fire_system_fault=0;
        public final static int Smoke_detected=1;
        public final static int Second_stage=2;
        public final static int First_stage=3;
        public final static int Communication_error=4;
        public final static int Fresh_air_fault=5;
        public final static int Fire_Detected=6;
        public final static int Fire_Local=7;
        public final static int Manual_mode=8;
        public final static int Gas_Discharged=9;
        public final static int Common_Alarm=10;
    }

    public static Short[] config_IDs = {200, 201};
    public static byte[] config_IDs_sizes = {6, 1};
    public static class config_names {
        public final static int Device_Name = 0;
        public final static int Device_Type =1;
    }
    /**
     * Rows are ID, number and text in config_IDs order; 200 defaults to the text Q01 and 201 to
     * the number 1.
     */
    public static Object[][] default_config_values = {
            {200,0, "Q01"},
            {201,1, ""}

    };
}
