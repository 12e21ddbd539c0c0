/*
 * Battery string tables with six configuration registers that all default to zero, and four analog
 * readings that add SOC and SOH to voltage and temperature. The thirteen alarm names are the same
 * as in Battery. Analog and alarm arrays line up by index, and analog_names and alarm_names give
 * the index of each item.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Battery_V2
{
    public static short []  config_IDs =  			{20400, 20427,20448,20410,20432,20438};
    /**
     * The last id, 20438, takes 4 bytes; the others take one byte each.
     */
    public static byte [] 	config_IDs_sizes = 		{1 ,1,1,1,1,4}	;
    public static Object [][] 	default_config_values = 		{{20400,0,""},{20427,0,""},{20448,0,""},{20410,0,""},{20432,0,""},{20438,0,""}} ;

    public static class config_names
    {
        public static final int Number_of_Strings = 0;  public static final int or_12V_or_2V = 0; public static final int Number_of_Batteries_in_string =0;
        public static final int Battery_alarm_state =0;  public static final int String_state=0;  public static final int Date_Installed =0;
    }

    public static String [] 	analog_string_names = {"Voltage","Temperature","SOC","SOH"} ;
    /**
     * Voltage and temperature keep Battery's ids 20405 and 20406; SOC and SOH use 20430 and 20431,
     * both with scale factor 10.
     */
    public static short [] 	analog_IDs =  		{20405,20406,20430,20431	} ;
    public static byte []  		analog_IDs_sizes =   {2,2,2,2};
    public static double[]  	analog_scale_factor = {100,1,10,10};

    public static byte[]  		isSigned = {0,0,0,0}; //bitfield mapping analog_names[i]
    public static String [] 	analog_units = {"V","\u00B0C","%","%"}; ;

    public static class analog_names
    {
        public static final int Voltage = 0;	public static final int Temperature = 1;	public static final int SOC = 2;	public static final int SOH = 3;
    }

    /**
     * The alarm names and their indexes match Battery's list entry for entry.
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
}
