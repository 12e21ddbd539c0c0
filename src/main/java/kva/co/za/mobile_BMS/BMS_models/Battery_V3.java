/*
 * Battery tables with the same layout as Battery_V2, but with bank-level analog readings: current,
 * voltage, SOC and SOH under ids 20404, 20409, 20440 and 20441. The configuration ids, sizes and
 * defaults, and the thirteen alarm names, are the same as in Battery_V2. Each analog array lines
 * up with analog_names, so a change to one needs the same change in the others.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Battery_V3
{
    public static short []  config_IDs =  			{20400, 20427,20448,20410,20432,20438};
    public static byte [] 	config_IDs_sizes = 		{1 ,1,1,1,1,4}	;
    public static Object [][] 	default_config_values = 		{{20400,0,""},{20427,0,""},{20448,0,""},{20410,0,""},{20432,0,""},{20438,0,""}} ;

    public static class config_names
    {
        public static final int Number_of_Strings = 0;  public static final int or_12V_or_2V = 0; public static final int Number_of_Batteries_in_string =0;
        public static final int Battery_alarm_state =0;  public static final int String_state=0;  public static final int Date_Installed =0;
    }

    public static String [] 	analog_string_names = {"Bank_current","Bank_voltage","Bank_SOC","Bank_SOH"} ;
    public static short [] 	analog_IDs =  		{20404,20409,20440,20441} ;
    public static byte []  		analog_IDs_sizes =   {2,2,2,2};
    /**
     * Scale factors in analog_names order: 100 for Bank_current, 1 for Bank_voltage, and 10 for
     * SOC and SOH.
     */
    public static double[]  	analog_scale_factor = {100,1,10,10};
    public static byte[]  		isSigned = {0,0,0,0}; //bitfield mapping analog_names[i]
    public static String [] 	analog_units = {"A","V","%","%"}; ;

    public static class analog_names
    {
        public static final int Bank_current = 0;	public static final int Bank_voltage = 1;	public static final int Bank_SOC = 2;	public static final int Bank_SOH = 3;
    }

    /**
     * Indexed by alarm_names from 0 to 12.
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
