/*
 * Describes a generator model through parallel tables. There are six status points with IDs, byte
 * sizes, labels, units, scale factors and defaults, seven analog points, and twenty-six alarm
 * labels. The nested classes give each point's index into those tables. The single size method
 * builds its count from the status sizes. All arrays are public, static and not final, so any
 * caller can change them for every other caller.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

/// <summary>
/// All model specific parameters go in here.
/// </summary>
public final class Generator  {
    /**
     * Sums over status_IDs_sizes, giving 42 value bytes plus 6 × 9 = 96. The int is narrowed to
     * byte on return, and a byte holds at most 127. A sum above that would come back negative.
     */
    public static byte config_comms_byte_size(){
        int size=0;
        for(int i=0; i<status_IDs_sizes.length;i++ ){
            size=size + (status_IDs_sizes[i]+4+5);  //+5 is the header len
        }
        return (byte) size;
    }

    /**
     * Positions in the status arrays. Generator_Run_Counter = 3 selects ID 20818, which is the
     * single 4-byte entry, with unit seconds and default 100000.
     */
    public static class status_names{
        public final static int EngineType=0;
        public final static int EngineRating=1;
        public final static int GeneratorStatusBits=2;
        public final static int Generator_Run_Counter=3;
        public final static int PowerMeterInstance=4;
        public final static  int PowerMeterControllerID=5;
    }

    /**
     * Index 0 (EngineType) is the 32-byte point. It also has the only default row below with
     * non-empty text.
     */
    public static byte[] status_IDs_sizes =  {32, 2, 2, 4,1,1};// used for comms offset

    /**
     * All six factors are 1, so none of these status values is scaled up or down.
     */
    public static double[] status_scale_factor=new double[]{1,1,1,1,1,1};

    public static short[] status_IDs = new short[]{
            20802,
            20803,
            20805,
            20818,
            20819,
            20825
    };

    public static String[] status_string={
            "EngineType",
            "EngineRating",
            "GeneratorStatusBits",
            "Generator_Run_Counter",
            "PowerMeterInstance",
            "PowerMeterControllerID"
    };
    /**
     * Rows are {ID, number, text} in status_IDs order, with literals boxed as Integer. Matching a
     * row to a short ID needs a numeric comparison rather than equals.
     */
    public static Object[][] default_status_values= new Object[][]{
            { 20802, 65535, "Engine type"},
            { 20803, 1000, ""},
            { 20805, 0, ""},
            { 20818, 100000, ""},
            { 20819, 100000, ""},
            { 20825, 100000, ""}



    };

    public static String[] status_units = {
            UC_commons.measure_units.blank,
            UC_commons.measure_units.kva,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.seconds,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank

    };


    /**
     * These arrays share index order with analog_names. For example, Engine_speed = 5 is ID 20814,
     * 2 bytes, unsigned, scale 1, unit RPM. The last point, 20900, sits outside the 20809 to 20814
     * run of the others.
     */
    public static String[] analog_string_names= new String[] {"Oil Pressure","Coolant Temperature","Oil temperature","Alternator charge voltage",
            "Battery voltage","Engine speed","Fuel Level Percentage"};
    public static short[] analog_IDs={20809,20810,20811,
            20812,20813,20814,20900};
    public static byte[] analog_IDs_sizes= new byte[]{2,2,2,2,2,2,2};
    public static byte[] isSigned=new byte[]{0,0,0,0,0,0,0};
    public static double[] analog_scale_factor=new double[]{10,100,100,10,10,1,10};
    public static String[] analog_units= new String[]{"kPa","°C","°C","V","V","RPM","%"};


    public static class analog_names{
        public final static int Oil_Pressure=0;
        public final static int Coolant_Temperature=1;
        public final static int Oil_temperature=2;
        public final static int Alternator_charge_voltage=3;
        public final static int Battery_voltage=4;
        public final static int Engine_speed=5;
        public final static int Fuel_Level_Percentage=6;
    }
    /**
     * Constants 0 to 25 match positions in alarm_names_string below, which holds 26 labels. The
     * trailing comma after its last label adds no element.
     */
    public static class alarm_names{
        public final static int Low_Oil_Pressure=0;
        public final static int Low_Coolant_Level=1;
        public final static int High_Engine_Temperature=2;
        public final static int Overspeed=3;
        public final static int Emergency_Stop=4;
        public final static int Low_Fuel_Shutdown=5;
        public final static int Not_in_Auto=6;
        public final static int ECU_Not_in_AUTO=7;
        public final static int Running =8;
        public final static int Battery_Changer_Failed=9;
        public final static int Low_fuel=10;
        public final static int Low_bulk_fuel=11;
        public final static int Run_hoursMaintenance=12;
        public final static int Failed_to_Start=13;
        public final static int Common_Alarm=14;
        public final static int Aux_Supply_A_Failed=15;
        public final static int Aux_Supply_B_Failed=16;
        public final static int Aux_Supply_A_Contactor_Failed=17;
        public final static int Aux_Supply_B_Contactor_Failed=18;
        public final static int Communication_Failure=19;
        public final static int Underspeed=20;
        public final static int ECU_Warning=21;
        public final static int Stopped=22;
        public final static int Failed=23;
        public final static int Low_Coolant_Temperature=24;
        public final static int Low_Battery_Voltage=25;
    }

    public static String[] alarm_names_string={
            "Low Oil Pressure",
            "Low Coolant Level",
            "High Engine Temperature",
            "Overspeed",
            "Emergency Stop",
            "Low Fuel Shutdown",
            "Not in Auto",
            "ECU Not in AUTO",
            "Running",
            "Battery Changer Failed",
            "Low fuel",
            "Low bulk fuel",
            "Run hours - Maintenance",
            "Failed to Start",
            "Common Alarm",
            "Aux Supply A Failed",
            "Aux Supply B Failed",
            "Aux Supply A Contactor Failed",
            "Aux Supply B Contactor Failed",
            "Communication Failure",
            "Underspeed",
            "ECU Warning",
            "Stopped",
            "Failed",
            "Low_Coolant_Temperature",
            "Low Battery Voltage",
    };

}
