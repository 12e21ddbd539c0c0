/*
 * Describes a battery string as parallel lookup tables for configuration, analog and status items,
 * holding register ids, byte sizes, scale factors, units, default values and names. Nested
 * constant classes give the index of each item. Alarm names are listed by alarm index, and the
 * string_state constants index the matching text in string_state_string. Entries at the same index
 * across a group's arrays belong together, so those arrays must be kept in step.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Battery
{
    public static short []  config_IDs =  			{20400, 20427,20448};
    public static byte [] 	config_IDs_sizes = 		{1 ,1,1}	;
    /**
     * Defaults are {id, value, text} rows in config_IDs order; 0x1E sets 30 batteries per string,
     * and the other two items default to 1.
     */
    public static Object [][] 	default_config_values = 		{{20400,0x1,""},{20427,0x1,""},{20448,0x1E,""}} ;

    public static class config_names
    {
        public static final int Number_of_Strings = 0;  public static final int or_12V_or_2V = 1; public static final int Number_of_Batteries_in_string =2;
    }

    public static String [] 	analog_string_names = {"Voltage","Temperature"} ;
    public static short [] 	analog_IDs =  		{20405,20406	} ;
    public static byte []  		analog_IDs_sizes =   {2,2};
    public static double[]  	analog_scale_factor = {100,1};

    public static byte[]  		isSigned = {0,0}; //bitfield mapping analog_names[i]

    public static String [] 	analog_units = {"V","\u00B0C"}; ;

    public static class analog_names
    {
        public static final int Voltage = 0;	public static final int Temperature = 1;
    }

    /**
     * Thirteen names, matched one to one by alarm_names indexes 0 to 12.
     */
    public static String[] alarm_names_string = {"Low Voltage","High Voltage","High Temperature","High Temperature Variance","Voltage Sensing Fault","Temperature Sensing Fault","High Ambient Temperature","Discharge Voltage near EODV","High Voltage Variance","Float Current High","Float Voltage High","Float Voltage Low","String Current High Variance"};

    public static class alarm_names
    {
        public static final int Low_Voltage = 0;
        public static final int High_Voltage = 1;
        public static final int High_Temperature = 2;
        public static final int High_Temperature_Variance = 3;
        public static final int Voltage_Sensing_Fault = 4;
        public static final int Temperature_Sensing_Fault =5;
        public static final int High_Ambient_Temperature =6;
        public static final int Discharge_Voltage_near_EODV =7;
        public static final int High_Voltage_Variance =8;
        public static final int Float_Current_High = 9;
        public static final int Float_Voltage_High =10;
        public static final int Float_Voltage_Low =11;
        public static final int String_Current_High_Variance=12;
    }

    public static String [] 	status_string =   {"String_State","Number_of_Discharges","Algorithm_Version","DatesInstalled","Measured_Capacities","Total_Discharged","CellCount"} ;
    public static class status_names
    {
        public static final int String_State = 0;  public static final int Number_of_Discharges = 1;  public static final int Algorithm_Version = 2;  public static final int DatesInstalled = 3;
        public static final int Measured_Capacities = 4;  public static final int Total_Discharged = 5;  public static final int CellCount = 6;
    }
    public static class string_state
    {
       /**
        * Bank state k reads as string_state_string[k]; for example, bank_charging = 2 gives
        * "bank_charging".
        */
       public static final int bank_disconnected = 0;   public static final int bank_float = 1; public static final int bank_charging = 2; public static final int bank_discharging = 3;
    } public static String []string_state_string = {"bank_disconnected","bank_float","bank_charging","bank_discharging"};
    /**
     * Seven one-byte status ids in status_names order, each with scale factor 1. The units array
     * marks how each value is shown, such as bits for String_State and date for DatesInstalled.
     */
    public static short []  	status_IDs =  		{20432,20443,20426,20438,20452,20442,20419};
    public static byte []  		status_IDs_sizes =   {1,1,1,1,1,1,1	} ;
    public static double[]  	status_scale_factor = {1,1,1,1,1,1,1};
    public static Object[][]   	default_status_values =    {{20432,0x0,""},{20443,0x0,""},{20426,0x0,""},{20438,0x0,""},{20452,0x0,""},{20442,0x0,""},{20419,0x0,""}} ;
    public static String[]		status_units =			{UC_commons.measure_units.bits, UC_commons.measure_units.blank, UC_commons.measure_units.string_value, UC_commons.measure_units.date, UC_commons.measure_units.string_value, UC_commons.measure_units.string_value, UC_commons.measure_units.blank };
}
