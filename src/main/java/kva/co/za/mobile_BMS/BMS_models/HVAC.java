/*
 * Describes an HVAC model with three status points and eight analog points. Each group is held in
 * parallel arrays of IDs, sizes, units, scale factors and defaults, and there are thirty-eight
 * alarm labels. The nested classes give each point's index into those arrays. The status and
 * analog IDs interleave to cover 1209 through 1219, with no ID in both lists. The single size
 * method counts analog bytes only.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

/// <summary>
/// All model specific parameters go in here.
/// </summary>
public final class HVAC {

    /**
     * Each of the eight 2-byte analog entries counts 2 × 3 + 1 = 7 bytes, which gives 56. The
     * fixed 4 and 5 bytes bring the total to 65.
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
     * Positions in the status arrays. For example, Temperature_Set_Point = 1 is ID 1213, size 2,
     * unit degreeC, default 0.
     */
    public static class status_names{
        public final static int HVAC_state=0;
        public final static int Temperature_Set_Point=1;
        public final static int Compressor_States=2;

    }
    public static String[] status_string=new String[]{"HVAC_state","Temperature_Set_Point","Compressor_States"};
    /**
     * 1209, 1213 and 1218 fill the gaps between the analog IDs, so a new ID in this range is
     * already taken by one list or the other.
     */
    public static short[] status_IDs={1209,1213,1218};

    public static byte[] status_IDs_sizes=new byte[]{2,2,2};
    public static String[] status_units=new String[]{UC_commons.measure_units.percentage,UC_commons.measure_units.degreeC,UC_commons.measure_units.degreeC};
    /**
     * Rows are {ID, number, text} with IDs boxed as Integer, in status_IDs order. Every row
     * defaults to 0 with empty text.
     */
    public static Object[][] default_status_values= new Object[][]{
            {1209, 0, ""},
            {1213, 0, ""},
            {1218, 0, ""}
    };
    /**
     * All three factors are 1, so status values are taken without scaling.
     */
    public static double[] status_scale_factor=new double[]{1,1,1};//1 - no scaling needed


    /**
     * Eight analog points share one index across these arrays and analog_names. For example,
     * AirFlow = 4 is ID 1215, 2 bytes, scale 10, unit litres_per_hour.
     */
    public static String[] analog_string_names={"Return_Humidity","Supply_Temperature","Return_Temperature","Free_Cooling_Demand","AirFlow","Circuit 1 Pressure","Circuit 2 Pressure","AmbientTemperature"};
    public static short[] analog_IDs={1210,1211,1212,1214,1215,1216,1217,1219};
    public static byte[] analog_IDs_sizes= new byte[]{2,2,2,2,2,2,2,2};
    public static double[] analog_scale_factor= new double[]{10,10,10,10,10,10,10,10};
    public static String[] analog_units= new String[]{UC_commons.measure_units.percentage,UC_commons.measure_units.degreeC,UC_commons.measure_units.degreeC,UC_commons.measure_units.percentage,UC_commons.measure_units.litres_per_hour,UC_commons.measure_units.kPa,UC_commons.measure_units.kPa,UC_commons.measure_units.degreeC};
    /**
     * One flag per analog point, all 0 here. Its length must match the other analog arrays.
     */
    public static byte[] isSigned=new byte[]{0,0,0,0,0,0,0,0};


    public static class analog_names{
        public final static int Return_Humidity=0;
        public final static int Supply_Temperature=1;
        public final static int Return_Temperature=2;
        public final static int Free_Cooling_Demand=3;
        public final static int AirFlow=4;
        public final static int Circuit_1_Pressure=5;
        public final static int Circuit_2_Pressure=6;
        public final static int AmbientTemperature=7;

    }

    /**
     * Constants 0 to 37 match positions in alarm_names_string. For example,
     * C2_Inverter_Compressor_Alarm = 24 selects "C2 Inverter Compressor Alarm". Inserting a label
     * shifts every later constant.
     */
    public static class alarm_names{
        public final static int Critical=0;
        public final static int Non_critical=1;
        public final static int Over_supply_temperature=2;
        public final static int Over_return_temperature=3;
        public final static int Under_supply_temperature=4;
        public final static int Under_return_temperature=5;
        public final static int Over_humidity=6;
        public final static int Under_humidity=7;
        public final static int Free_cool_fault=8;
        public final static int Communication_failure=9;
        public final static int Fan_hours_maintenance=10;
        public final static int Compressor_hours_maintenance=11;
        public final static int Compressor_Running=12;
        public final static int Common_Alarm=13;
        public final static int Filter_Change_Alarm=14;
        public final static int Phase_Failure_Alarm=15;
        public final static int Fire_Smoke_Alarm=16;
        public final static int Leak_Detect_Alarm=17;
        public final static int Overheat_Cutoff_Alarm=18;
        public final static int C1_Compressor_1_Alarm=19;
        public final static int C1_Compressor_2_Alarm=20;
        public final static int C1_Inverter_Compressor_Alarm=21;
        public final static int C2_Compressor_1_Alarm=22;
        public final static int C2_Compressor_2_Alarm=23;
        public final static int C2_Inverter_Compressor_Alarm=24;
        public final static int C1_Compressor_1_Maintenance_Alarm=25;
        public final static int C1_Compressor_2_Maintenance_Alarm=26;
        public final static int C1_Inverter_Compressor_Maintenance_Alarm=27;
        public final static int C2_Compressor_1_Maintenance_Alarm=28;
        public final static int C2_Compressor_2_Maintenance_Alarm=29;
        public final static int C2_Inverter_Compressor_Maintenance_Alarm=30;
        public final static int Free_cooling_active=31;
        public final static int HVAC_Failed=32;
        public final static int Temperature_Sensor_Failed=33;
        public final static int Over_Temperature=34;
        public final static int Fire_Lockout=35;
        public final static int HVAC_Running=36;
        public final static int System_Fault=37;



    }


    /**
     * Thirty-eight labels, one per alarm_names constant, with text kept as written, including
     * underscores in some entries.
     */
    public static String[] alarm_names_string= new String[]{"Critical",
            "Non_critical",
            "Over_supply_temperature",
            "Over_return_temperature",
            "Under_supply_temperature",
            "Under_return_temperature",
            "Over_humidity",
            "Under_humidity",
            "Free_cool_fault",
            "Communication_failure",
            "Fan_hours_maintenance",
            "Compressor_hours_maintenance",
            "Compressor Running",
            "Common Alarm",
            "Filter Change Alarm",
            "Phase Failure Alarm",
            "Fire/Smoke Alarm",
            "Leak Detect Alarm",
            "Overheat Cutoff Alarm",
            "C1 Compressor 1 Alarm",
            "C1 Compressor 2 Alarm",
            "C1 Inverter Compressor Alarm",
            "C2 Compressor 1 Alarm",
            "C2 Compressor 2 Alarm",
            "C2 Inverter Compressor Alarm",
            "C1 Compressor 1 Maintenance Alarm",
            "C1 Compressor 2 Maintenance Alarm",
            "C1 Inverter Compressor Maintenance Alarm",
            "C2 Compressor 1 Maintenance Alarm",
            "C2 Compressor 2 Maintenance Alarm",
            "C2 Inverter Compressor Maintenance Alarm",
            "Free cooling active",
            "HVAC Failed",
            "Temperature Sensor Failed",
            "Over Temperature",
            "Fire Lockout",
            "HVAC Running",
            "System Fault"
    };




}
