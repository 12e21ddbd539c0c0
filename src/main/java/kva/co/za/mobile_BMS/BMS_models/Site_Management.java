package kva.co.za.mobile_BMS.BMS_models;

/**
 * Site-level tables: alarm texts, PUE meter name lists, configuration points and a single PUE
 * analog point. Within each group the arrays share indexes with their index-constant class.
 */
public final class Site_Management {
    public static String[] alarm_names_string = {
            "PUE_10_difference",

            "Power_usage_10_difference"
    };

    public static class alarm_names{
        public static final int PUE_10_difference = 0;
        public static final int Power_usage_10_difference = 1;
    }

    //site_pue_ac_meters
    //site_pue_dc_meters

    public static String[] site_pue_ac_meters_names_string = {
            "SPS_A_pm",
            "SPS_B_pm",
            "Mecahnical_A_pm",
            "Mecahnical_B_pm",
            "UPS_A_input_pm",
            "UPS_B_input_pm",
            "UPS_A_output_pm",
            "UPS_B_output_pm",
            "RECT_A_input_pm",
            "RECT_B_input_pm",
            "GENERATOR_A_output_pm",
            "GENERATOR_B_output_pm",
            "Utility_A_pm",
            "Utility_B_pm"
    };

    /**
     * Indexes 0 to 13 into site_pue_ac_meters_names_string. Within each meter pair, the A side
     * comes before the B side.
     */
    public static class site_pue_ac_meters_names{
        public static final int SPS_A_pm = 0;
        public static final int SPS_B_pm = 1;
        public static final int Mecahnical_A_pm = 2;
        public static final int Mecahnical_B_pm = 3;
        public static final int UPS_A_input_pm = 4;
        public static final int UPS_B_input_pm = 5;
        public static final int UPS_A_output_pm = 6;
        public static final int UPS_B_output_pm = 7;
        public static final int RECT_A_input_pm = 8;
        public static final int RECT_B_input_pm = 9;
        public static final int GENERATOR_A_output_pm = 10;
        public static final int GENERATOR_B_output_pm = 11;
        public static final int Utility_A_pm = 12;
        public static final int Utility_B_pm = 13;
    }

    /**
     * DC meters: the battery pair comes before the load pair.
     */
    public static String[] site_pue_dc_meters_names_string = {
            "RECT_A_battery_pm",
            "RECT_B_battery_pm",
            "RECT_A_load_pm",
            "RECT_B_load_pm"
    };

    /**
     * Indexes 0 to 3 into site_pue_dc_meters_names_string.
     */
    public static class site_pue_dc_meters_names{
        public static final int RECT_A_battery_pm = 0;
        public static final int RECT_B_battery_pm = 1;
        public static final int RECT_A_load_pm = 2;
        public static final int RECT_B_load_pm = 3;
    }

    /**
     * Indexes into config_IDs, config_IDs_sizes and default_config_values. Constant i selects the
     * entry at position i in each of them; for example, Utility_A_Power_Meter_instance_number = 24
     * selects ID 20638.
     */
    public static class config_names{
        public static final int SPS_A_Power_Meter_instance_number = 0;
        public static final int SPS_A_Power_Meter_Controller_ID = 1;
        public static final int SPS_B_Power_Meter_instance_number = 2;
        public static final int SPS_B_Power_Meter_Controller_ID = 3;
        public static final int Instance_numbers_of_A_side_UPS_input_Power_Meters = 4;
        public static final int Instance_number_of_A_side_UPS_output_Power_Meter = 5;
        public static final int Controller_ID_of_A_side_UPS_output_Power_Meters = 6;
        public static final int Instance_numbers_of_B_side_UPS_input_Power_Meters = 7;
        public static final int Instance_number_of_B_side_UPS_output_Power_Meter = 8;
        public static final int Controller_ID_of_B_side_UPS_output_Power_Meters = 9;
        public static final int Instance_number_of_A_side_Mechanical_Load_Power_Meter = 10;
        public static final int Controller_ID_of_A_side_Mechanical_Load_Power_Meter = 11;
        public static final int Instance_number_of_B_side_Mechanical_Load_Power_Meter = 12;
        public static final int Controller_ID_of_B_side_Mechanical_Load_Power_Meter = 13;
        public static final int Instance_number_of_the_Rectifier_A_Input_Power_Meter = 14;
        public static final int Controller_ID_of_the_Rectifier_A_Input_Power_Meter = 15;
        public static final int Instance_number_of_the_Shunt_meter_for_Rectifier_A_load = 16;
        public static final int Instance_number_of_the_Shunt_meter_for_Rectifier_A_battery = 17;
        public static final int Controller_ID_of_the_Rectifier_A_Shunt_Meters = 18;
        public static final int Instance_number_of_the_Rectifier_B_Input_Power_Meter = 19;
        public static final int Controller_ID_of_the_Rectifier_B_Input_Power_Meter = 20;
        public static final int Instance_number_of_the_Shunt_meter_for_Rectifier_B_load = 21;
        public static final int Instance_number_of_the_Shunt_meter_for_Rectifier_B_battery = 22;
        public static final int Controller_ID_of_the_Rectifier_B_Shunt_Meters = 23;
        public static final int Utility_A_Power_Meter_instance_number = 24;
        public static final int Utility_A_Power_Meter_Controller_ID = 25;
        public static final int Utility_B_Power_Meter_instance_number = 26;
        public static final int Utility_B_Power_Meter_Controller_ID = 27;
        public static final int Generator_A_Power_Meter_instance_number = 28;
        public static final int Generator_A_Power_Meter_Controller_ID = 29;
        public static final int Generator_B_Power_Meter_instance_number = 30;
        public static final int Generator_B_Power_Meter_Controller_ID = 31;
    }

    /**
     * IDs run 20600 to 20623 for indexes 0 to 23, then 20638 to 20645 for indexes 24 to 31. Past
     * index 23 an ID is not 20600 plus the index.
     */
    public static short[] config_IDs = {
            (short) 20600,	// SPS A	Power Meter		Unit Instance Number
            (short) 20601,	// SPS A	Power Meter		Controller ID
            (short) 20602,	// SPS B	Power Meter		Unit Instance Number
            (short) 20603,	// SPS B	Power Meter		Controller ID
            (short) 20604,	// input Power Meters	Unit Instance Number
            (short) 20605,	// output Power Meter	Instance Number
            (short) 20606,	// output Power Meters	Controller ID
            (short) 20607,	// input Power Meters	Instance Number
            (short) 20608,	// output Power Meter	Instance Number
            (short) 20609,	// output Power Meters	Controller ID
            (short) 20610,	// mechanical LOAD Power Meter		Instance Number
            (short) 20611,	// mechanical LOAD Power Meter		Controller ID
            (short) 20612,	// mechanical LOAD Power Meter		Instance Number
            (short) 20613,	// mechanical LOAD Power Meter		Controller ID
            (short) 20614,	// input Power Meter	Instance Number
            (short) 20615,	// input Power Meter	Controller ID
            (short) 20616,	// load   Power Meter	Instance Number
            (short) 20617,	// battery Power Meter	Instance Number
            (short) 20618,	// load   Power Meters	Controller ID
            (short) 20619,	// input Power Meter	Instance Number
            (short) 20620,	// input Power Meter	Controller ID
            (short) 20621,	// load   Power Meter	Instance Number
            (short) 20622,	// battery Power Meter	Instance Number
            (short) 20623,	// load   Power Meters	Controller ID
            (short) 20638,	// utility Power Meter	Instance Number
            (short) 20639,	// utility Power Meters	Controller ID
            (short) 20640,	// utility Power Meter	Instance Number
            (short) 20641,	// utility Power Meters	Controller ID
            (short) 20642,	// generator Power Meter	Instance Number
            (short) 20643,	// generator Power Meters	Controller ID
            (short) 20644,	// generator Power Meter	Instance Number
            (short) 20645 	// generator Power Meters	Controller ID
    };

    /**
     * Every configuration point is 1 byte: 32 entries, one per config_IDs entry.
     */
    public static byte[] config_IDs_sizes = {
            (byte) 1,//	SPS A	Power Meter		Unit Instance Number
            (byte) 1,//	SPS A	Power Meter		Controller ID
            (byte) 1,//	SPS B	Power Meter		Unit Instance Number
            (byte) 1,//	SPS B	Power Meter		Controller ID
            (byte) 1,//	input Power Meters	Unit Instance Number
            (byte) 1,//	output Power Meter	Instance Number
            (byte) 1,//	output Power Meters	Controller ID
            (byte) 1,//	input Power Meters	Instance Number
            (byte) 1,//	output Power Meter	Instance Number
            (byte) 1,//	output Power Meters	Controller ID
            (byte) 1,//	mechanical LOAD Power Meter		Instance Number
            (byte) 1,//	mechanical LOAD Power Meter		Controller ID
            (byte) 1,//	mechanical LOAD Power Meter		Instance Number
            (byte) 1,//	mechanical LOAD Power Meter		Controller ID
            (byte) 1,//	input Power Meter	Instance Number
            (byte) 1,//	input Power Meter	Controller ID
            (byte) 1,//	load   Power Meter	Instance Number
            (byte) 1,//	battery Power Meter	Instance Number
            (byte) 1,//	load   Power Meters	Controller ID
            (byte) 1,//	input Power Meter	Instance Number
            (byte) 1,//	input Power Meter	Controller ID
            (byte) 1,//	load   Power Meter	Instance Number
            (byte) 1,//	battery Power Meter	Instance Number
            (byte) 1,//	load   Power Meters	Controller ID
            (byte) 1,//	utility Power Meter	Instance Number
            (byte) 1,//	utility Power Meters	Controller ID
            (byte) 1,//	utility Power Meter	Instance Number
            (byte) 1,//	utility Power Meters	Controller ID
            (byte) 1,//	generator Power Meter	Instance Number
            (byte) 1,//	generator Power Meters	Controller ID
            (byte) 1,//	generator Power Meter	Instance Number
            (byte) 1 //	generator Power Meters	Controller ID
    };

    /**
     * One row per configuration point, in config_IDs order: the ID, then 0, then an empty string.
     * The ID in each row must match config_IDs at the same index.
     */
    public static Object[][] default_config_values = {
            {20600,0,""},
            {20601,0,""},
            {20602,0,""},
            {20603,0,""},
            {20604,0,""},
            {20605,0,""},
            {20606,0,""},
            {20607,0,""},
            {20608,0,""},
            {20609,0,""},
            {20610,0,""},
            {20611,0,""},
            {20612,0,""},
            {20613,0,""},
            {20614,0,""},
            {20615,0,""},
            {20616,0,""},
            {20617,0,""},
            {20618,0,""},
            {20619,0,""},
            {20620,0,""},
            {20621,0,""},
            {20622,0,""},
            {20623,0,""},
            {20638,0,""},
            {20639,0,""},
            {20640,0,""},
            {20641,0,""},
            {20642,0,""},
            {20643,0,""},
            {20644,0,""},
            {20645,0,""}
    };

    public static int config_comms_byte_size(){
        int sum = 0;
        for(int config_IDs_size : config_IDs_sizes){
            // Each entry adds its own size plus 4 and 5 more bytes. With every size at 1, that is
            // 10 per entry.
            sum = sum + config_IDs_size + 4 + 5;
        }
        return sum;
    }

    /* analog DATA*/

    /* analog instance numbers */
    public static class analog_names{
        /**
         * Index of the single PUE point in the analog arrays below.
         */
        public static final int PUE_value = 0;
    }

    public static String[] analog_string_names = {
            "PUE"
    };


    /**
     * The analog arrays here each hold one element and are parallel by index with
     * analog_string_names.
     */
    public static short[] analog_IDs = {
            (short) 20632,
    };

    public static byte[] analog_IDs_sizes = {
            2,
    };

    /**
     * This is the same value, 16, that Rotary_UPS sets on its kW, kVA and kVAR points.
     */
    public static byte[] isSigned = {
            16
    };

    public static double[] analog_scale_factor = {
            1000d
    };

    public static String[] analog_units = {
            "ratio"
    };

    /**
     * Byte count for the analog block: the sum of analog_IDs_sizes times 3, plus 5 and 4. With the
     * one 2-byte point: 2*3 + 5 + 4 = 15.
     */
    public static int analog_comms_byte_size(){
        int sum = 0;
        for(int analog_IDs_size : analog_IDs_sizes){
            sum = sum + analog_IDs_size;
        }
        return sum*3+5+4;
    }
}
