/*
 * Describes an AC power meter as parallel lookup tables for analog readings, configuration items
 * and status items. Within each group, arrays at the same index give the register id, its byte
 * size, scale factor, unit and name, and nested constant classes name those indexes. Alarm names
 * are listed by alarm index. The size methods sum the per-item byte sizes into total message
 * lengths, so any item added to one array needs matching entries in every array of its group.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class AC_Power_Meter
{
    /**
     * All 14 analog arrays run in analog_names order; for example, index 7 (Frequency) is id 316,
     * 2 bytes, scale factor 100 and unit Hz.
     */
    public static short []    analog_IDs =  {    309,   310,      311,     312,      313,       314,       315,       316,          318,           319,        320,          321,        322,            323 };
    public static byte []  analog_IDs_sizes =   {2,       2,        2,       2,         2,        2,            2,        2,             2,             2,          2,             4,        2,              2} ;
    public static double[]  analog_scale_factor = {100,	 100,	    100,      10,       10,      10,             10,       100,           10,             10,     1000,            10,	    100,            100};
    /**
     * Only Apparent_power, Active_power and Power_factor carry the value 0x10; the other entries
     * are 0.
     */
    public static byte[]  isSigned         = {0,       0,         0,        0,        0,          0,            0,          0,             0x10,               0x10,     0x10,                0,      0,              0};
    public static String [] analog_units    = {"V",	 "V",    "V",	     "A",	  "A",	   "A",	          "A",      "Hz",          "kVA",              "kW",     "",                "kWh",	 "%", "%"} ;
    public static String [] analog_string_names  = {"L1_Voltage","L2_Voltage","L3_Voltage", "L1_Current", "L2_Current","L3_Current", "Neutral_current","Frequency","Apparent_power","Active_power","Power_factor", "Energy","Vrms_harmonics", "Irms_harmonics" } ;

    public static class analog_names
    {
        public static final int L1_Voltage = 0;			     public static final int L2_Voltage = 1;			public static final int L3_Voltage = 2;
        public static final int L1_Current = 3;     		 public static final int L2_Current = 4;            public static final int L3_Current = 5;
        public static final int Neutral_current = 6;         public static final int Frequency = 7;             public static final int Apparent_power = 8;
        public static final int Active_power = 9;			 public static final int Power_factor = 10; 		public static final int Energy = 11;
        public static final int Vrms_harmonics = 12;         public static final int Irms_harmonics = 13;
    }
    /**
     * Each analog item counts three copies of its value plus one byte, and then nine bytes are
     * added. With the sizes shown, thirteen of 2 and one of 4 (30 in all), this gives 3*30 + 14 +
     * 9 = 113.
     */
    public static int analog_comms_byte_size()
    {
        int total = 0;
        for ( int i = 0; i < analog_IDs_sizes.length; i++)
        {
            total += analog_IDs_sizes[i] * 3 + 1;
        }

        total += 4;
        total += 4;
        total += 1;

        return total;
    }
    /**
     * Each item counts its value once plus one byte, and then nine more bytes are added; with the
     * sizes shown, 30 + 14 + 9 = 53.
     */
    public static int realtime_comms_byte_size()
    {
        int total = 0;
        for ( int i = 0; i < analog_IDs_sizes.length; i++)
        {
            total += analog_IDs_sizes[i] + 1;
        }

        total += 4;
        total += 4;
        total += 1;

        return total;
    }

    /**
     * Config ids 400 to 410 follow config_names order, and their defaults are given as {id, value,
     * text} rows.
     */
    public static short []  config_IDs =  {    400,      401,       402,      403,      404,       405,       406,       407,       408,            409,           410 };
    public static byte []   config_IDs_sizes =   {4,        2,       2,         2,        2,		   2,         1,         1,         2,              2,             1} ;
    public static Object [][] default_config_values =  {{400, 0, ""}, {401, 0, ""} ,{402, 0, ""} ,{403, 0, ""} ,{404, 0, ""} ,{405, 0, ""} ,{406, 0, ""} ,{407, 0, ""} ,{408, 0, ""} ,{409, 0, ""} ,{410, 0, ""} } ;
    public static class config_names
    {
        public static final int CTConfig = 0; 		         public static final int VoltageUpperThreshold = 1;			public static final int VoltageLowerThreshold = 2;
        public static final int CurrentUpperThreshold = 3;	 public static final int FrequencyUpperThreshold = 4;		public static final int FrequencyLowerThreshold = 5;
        public static final int CurrentAndPowerMultiplier = 6;public static final int CurrentAndPowerDenominator = 7;		public static final int UpperCriticalVoltage = 8;
        public static final int LowerCriticalVoltage = 9; 	 public static final int TemperatureSensorType = 10;
    }

    /**
     * Each config item adds its own size plus nine bytes, so here 11*9 + 21 = 120. The total is
     * cast to byte, so it must stay at or below 127 to be read back as a positive length.
     */
    public static byte config_comms_byte_size()
    {
        int total = 0;
        for ( int i = 0; i < config_IDs_sizes.length; i++)
        {
            total += 4;
            total += config_IDs_sizes[i];
            total += 5;
        }
        return ((byte) total);
    }

    /**
     * The names follow alarm_names indexes 0 to 7.
     */
    public static String [] alarm_names_string    = {"Bus_Healthy","Over_Voltage","Under_Voltage","Over_Current","Over_Frequency","Under_Frequency","Phases_rotated","Communication Failed" } ;

    public static class alarm_names
    {
        public static final int Bus_Healthy = 0;                 public static final int Over_Voltage = 1;                 public static final int Under_Voltage = 2;
        public static final int Over_Current = 3;         public static final int Over_Frequency = 4;                 public static final int Under_Frequency = 5;
        public static final int Phases_rotated = 6;             public static final int Communication_Failed = 7;
    }

    /**
     * The single status item uses id 403, the same id as config item CurrentUpperThreshold, with
     * scale factor 10 and amp units.
     */
    public static String[] status_string =  {"CurrentUpperThreshold"};
    public static short []  status_IDs =    {403   };
    public static byte [] status_IDs_sizes = {2 };
    public static double[]  status_scale_factor ={10 };
    public static Object [][] default_status_values =  {{403, 0, ""}} ;
    public static String [] status_units    = {UC_commons.measure_units.amps} ;

    public enum status_names
    {
        CurrentUpperThreshold
    }
}
