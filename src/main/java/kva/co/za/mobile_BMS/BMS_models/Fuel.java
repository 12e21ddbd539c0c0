/*
 * Holds the fixed tables for a fuel tank model. Config, status and analog points are each kept as
 * parallel arrays of register IDs, byte sizes, labels, units, scale factors and default rows, and
 * there is a list of alarm labels. The nested holder classes give each point's index into those
 * arrays. The static size methods walk the size arrays to count the bytes each exchange takes, so
 * every array in a group must keep the same length and order. All arrays are public, static and
 * not final, so a change made by any caller is seen by every other caller.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Fuel {
    /**
     * Byte count of the config exchange. Each ID takes its value size plus 4 plus a 5-byte header:
     * 48 value bytes plus 9 × 9 = 129.
     */
    public static int config_comms_byte_size(){
        int size=0;
        for(int i=0; i<config_IDs_sizes.length;i++ ){
            size=size + (config_IDs_sizes[i]+4+5);  //+5 is the header len
        }
        return size;
    }
    /**
     * Works like the config count but over the ten status sizes: 14 value bytes plus 10 × 9 = 104.
     * The int is narrowed to byte on return, and a byte holds at most 127. The current 104 fits,
     * but a larger sum would come back negative.
     */
    public static byte status_comms_byte_size(){
        int size=0;
        for(int i=0; i<status_IDs_sizes.length;i++ ){
            size=size + (status_IDs_sizes[i]+4+5);  //+5 is the header len
        }
        return (byte) size;
    }
    /**
     * Each analog value counts three times its size plus one byte. The two 2-byte entries give 7 +
     * 7 = 14, and the fixed 4 and 5 bytes make 23.
     */
    public static int analog_comms_byte_size(){
        int n_bytes=0;
        for(int i=0; i<analog_IDs_sizes.length;i++ ){
            n_bytes=n_bytes + (analog_IDs_sizes[i]*3)+1; //+1 is the header
        }
        n_bytes=n_bytes + 4; //model id and node id
        n_bytes=n_bytes+  4	+1; //+4 is comms post, +1 is header
        return n_bytes;
    }

    /**
     * Walks the same analog size array but counts each value once plus one byte: 3 + 3 + 4 + 5 =
     * 15. Adding an analog entry changes both this result and the analog count above.
     */
    public static int realtime_comms_byte_size(){
        int n_bytes=0;
        for(int i=0; i<analog_IDs_sizes.length;i++ ){
            n_bytes=n_bytes + (analog_IDs_sizes[i]+1); //+1 is the unit id
        }
        n_bytes=n_bytes + 4; //model id and node id
        n_bytes=n_bytes+  4	+1; //+4 is comms post, +1 is header
        return n_bytes;
    }

    /**
     * Each constant is a position in config_IDs, config_IDs_sizes and default_config_values. For
     * example, Capacity = 2 selects ID 21202, size 2, default 1000.
     */
    public static class config_names{
        public final static int Tank_Name=0;
        public final static int Tank_Type=1;
        public final static int Capacity=2;
        public final static int Shape=3;
        public final static int Fed_From=4;
        public final static int Feeds_To=5;
        public final static int Generator_Instance=6;
        public final static int Generator_Controller=7;
        public final static int Low_Fuel_Threshold_per=8;
    }

    /**
     * Positions in the status arrays. For example, LastFillAmount = 3 selects ID 21243, size 1,
     * scale 1, unit litres and default 100.
     */
    public static class status_names{
        public final static int Generator_Last_Run_Usage=0;
        public final static int Generator_Run_Time_Remaining=1;
        public final static int LastTheftAmount=2;
        public final static int LastFillAmount=3;
        public final static int Min_Fuel_Loss_Detect_Threshold=4;
        public final static int LevelPercentageLowerBound=5;
        public final static int LevelPercentageUpperBound=6;
        public final static int GeneratorInstance=7;
        public static final int GeneratorControllerID = 8;
        public final static int Low_Fuel_Threshold_per=9;

    }
    /**
     * One byte count per status point, in status_IDs order. status_comms_byte_size sums these, so
     * editing one entry changes the status exchange length.
     */
    public static byte[] status_IDs_sizes =  {1,1,1,1,2,2,2,1,1,2};// used for comms offset

    public static String[] status_string={
            "Generator Last Run_Usage",
            "Generator Run Time_Remaining",
            "Last Theft Amount" ,
            "Last Fill Amount",
            "Min Fuel Loss Detect Threshold",
            "LevelPercentageLowerBound" ,
            "LevelPercentageUpperBound",
            "GeneratorInstance",
            "GeneratorControllerID",
            "Low Fuel Threshold per"
    };
    /**
     * IDs 21209, 21245 and 21234 also appear in config_IDs, where each is sized 2. Here they are
     * sized 1, 1 and 2, so the two size arrays must be edited separately.
     */
    public static short[] status_IDs={
            21214,
            21240,
            21241,
            21243,
            21248,
            21215,
            21216,
            21209,
            21245,
            21234
    };
    public static	double[] status_scale_factor=new double[]{10,10,1,1,10,10,10,1,1,10};


    public static	String[] status_units= new String[]{
            UC_commons.measure_units.litres,
            UC_commons.measure_units.hours,
            UC_commons.measure_units.litres,
            UC_commons.measure_units.litres,
            UC_commons.measure_units.litres,
            UC_commons.measure_units.litres,
            UC_commons.measure_units.litres,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.percentage};
    /**
     * Each row is {ID, default number, default text} in status_IDs order. The literals box to
     * Integer rather than Short, so matching a row to a short ID needs a numeric comparison, not
     * equals on the boxed values.
     */
    public static Object[][] default_status_values=
            {
                    { 21214, 100, ""},
                    { 21240, 100, ""},
                    { 21241, 0, ""},
                    { 21243, 100, ""},
                    { 21248, 1000, ""},
                    { 21215, 1000, ""},
                    { 21216, 1000, ""},
                    { 21209, 1000, ""},
                    { 21245, 1000, ""},
                    { 21234, 1000, ""}
            };

    /**
     * The 32-byte first entry belongs to Tank_Name, which also has the only config default row
     * with non-empty text. The other eight points take 2 bytes each.
     */
    public static byte[] config_IDs_sizes = new byte[]{32, 2, 2, 2, 2, 2, 2, 2, 2};
    public static short[] config_IDs = new short[]{
            21200, 21201, 21202, 21204,
            21207, 21208, 21209, 21245, 21234
    };
    /**
     * Same {ID, number, text} row shape as the status defaults, in config_IDs order. The 21234 row
     * defaults to 300.
     */
    public static Object[][] default_config_values=
            {
                    { 21200, 0, "Tank name"},
                    { 21201, 0, ""},
                    { 21202, 1000, ""},
                    { 21204, 0, ""},
                    { 21207, 0, ""},
                    { 21208, 0, ""},
                    { 21209, 0, ""},
                    { 21245, 0, ""},
                    { 21234, 300, ""}
            };
    /**
     * Twenty-five labels whose positions match the alarm_names constants 0 to 24. Inserting a
     * label shifts every later index, so both lists must change together.
     */
    public static String[] alarm_names_string= new String[]{
            "Transfer Pump A Failed",
            "Transfer Pump B Failed",
            "Low Fuel",
            "Fuel Loss Detected",
            "Fuel Fill Detected_",
            "Generator Consumed (with amount)"	,
            "Tamper Detected",
            "Water Detected",
            "Flood Detected",
            "Transfer Pump A Not in Auto",
            "Transfer Pump B Not in Auto",
            "Aux Supply A Failed",
            "Aux Supply B Failed",
            "Aux Supply A Contactor Failed",
            "Aux Supply B Contactor Failed",
            "Level Below 30%",
            "Level 30% - 60%",
            "Level 60% - 90%",
            "Level Above 90%",
            "Transfer Pump A Running",
            "Transfer Pump B Running",
            "Flow Detected",
            "Polishing Running",
            "No_Flow_on_Generator_Return",
            "No_Flow_on_Transfer"
    };
    /**
     * The analog arrays share one index, given by analog_names. Index 1 is ID 21212, size 2,
     * unsigned, scale 10, unit litres/hour.
     */
    public static String[] analog_string_names={"Litres In Tank", "Generator Consumption"};
    public static short[] analog_IDs={21203, 21212};
    public static byte[] analog_IDs_sizes= new byte[]{2,2};
    public static byte[] isSigned=new byte[]{0,0};
    public static double[] analog_scale_factor=new double[]{1,10};
    public static String[] analog_units= new String[]{"litres","litres/hour"};




    public static class analog_names{
        public final static int Litres_In_Tank=0;
        public static final int Generator_Consumption = 1;
    }

    public static class alarm_names{
        public final static int Transfer_Pump_A_Failed=0;
        public final static int Transfer_Pump_B_Failed=1;
        public final static int Low_Fuel=2;
        public final static int Fuel_Loss_Detected=3;
        public final static int Fuel_Fill_Detected_=4;
        public final static int Generator_Consumedwith_amount_=5;
        public final static int Tamper_Detected=6;
        public final static int Water_Detected=7;
        public final static int Flood_Detected=8;
        public final static int Transfer_Pump_A_Not_in_Auto=9;
        public final static int Transfer_Pump_B_Not_in_Auto=10;
        public final static int Aux_Supply_A_Failed=11;
        public final static int Aux_Supply_B_Failed=12;
        public final static int Aux_Supply_A_Contactor_Failed=13;
        public final static int Aux_Supply_B_Contactor_Failed=14;
        public final static int Level_Below_30=15;
        public final static int Level_30_60=16;
        public final static int Level_60_90=17;
        public final static int Level_Above_90=18;
        public final static int Transfer_Pump_A_Running=19;
        public final static int Transfer_Pump_B_Running=20;
        public final static int Flow_Detected=21;
        public final static int Polishing_Running=22;
        public final static int No_Flow_on_Generator_Return=23;
        public final static int No_Flow_on_Transfer=24;


    }

}
