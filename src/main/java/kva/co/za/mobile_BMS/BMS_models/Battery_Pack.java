/*
 * Describes a battery pack as parallel lookup tables for alarms, analog readings and status items.
 * Each group gives register ids, byte sizes, scale factors, units and names at matching indexes,
 * and nested constant classes name those indexes. analog_comms_byte_size turns the analog sizes
 * into a message length. The status ids are held in astatus_IDs, and status_string and
 * status_string_names list the same seven names.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Battery_Pack
{
    /**
     * 23 names, indexed by alarm_names from 0 to 22.
     */
    public static String [] alarm_names_string    = {"Pack_Over_Charge_Voltage","Battery_Over_Voltage","Cell_Over_Voltage","Battery_Under_Voltage",
            "Pack_Over_Charge_Voltage_Protection","Battery_Over_Voltage_Protection","Cell_Over_Voltage_Protection","Battery_Under_Voltage_Protection","Voltage_Sensing_Fault","Temperature_Sensing_Fault",
            "Charging_Circuit_Fault","Discharging_Circuit_Fault","General_Alarm","Battery_High_Voltage","Battery_Low_Voltage",
            "Battery_High_Temperature","Battery_Low_Temperature","Battery_High_Temp_Charge","Battery_Low_Temp_Charge","Battery_High_Current",
            "Battery_High_Current_Charge","BMS_Internal_Alarm","Cell_Imbalance"} ;
    public static class alarm_names
    {
        public static final int Pack_Over_Charge_Voltage = 0;
        public static final int Battery_Over_Voltage = 1;
        public static final int Cell_Over_Voltage=2;
        public static final int Battery_Under_Voltage = 3;
        public static final int Pack_Over_Charge_Voltage_Protection =4;
        public static final int Battery_Over_Voltage_Protection=5;
        public static final int Cell_Over_Voltage_Protection =6;
        public static final int Battery_Under_Voltage_Protection =7;
        public static final int Voltage_Sensing_Fault =8;
        public static final int Temperature_Sensing_Fault =9;
        public static final int Charging_Circuit_Fault =10;
        public static final int Discharging_Circuit_Fault=11;
        public static final int General_Alarm=12;
        public static final int Battery_High_Voltage=13;
        public static final int Battery_Low_Voltage=14;
        public static final int Battery_High_Temperature =15;
        public static final int Battery_Low_Temperature =16;
        public static final int Battery_High_Temp_Charge =17;
        public static final int Battery_Low_Temp_Charge =18;
        public static final int Battery_High_Current =19;
        public static final int Battery_High_Current_Charge =20;
        public static final int BMS_Internal_Alarm =21;
        public static final int Cell_Imbalance =22;
    }

    public static String [] 	analog_string_names = 	{"SOC", "SOH","Voltage","Current", "Temperature", "Total Discharged"} ;
    /**
     * Only Current carries the value 0x10; the other five entries are 0.
     */
    public static byte[]  		isSigned =  {0,			0,		0,			0x10,		0, 		0} ; //bitfield mapping analog_names[i]
    /**
     * Six analog items in analog_names order; Total Discharged is the only 4-byte value, shown in
     * Ah with scale factor 1.
     */
    public static short []  	analog_IDs =   	{2104,	2105,	2106,		2107,		2108,		2115   };
    public static byte []  		analog_IDs_sizes =   {2,	2,		2,			2,			2,       	4       }    ;
    public static double[]  	analog_scale_factor = {1,		1,		100,		10,		    10,			1 	   };
    public static String [] 	analog_units = 			{"%", 	"%", 	"V",		"A",		"\u00B0C",	"Ah"   };
    /**
     * Its members are compile-time constants, reached through the class name like the other name
     * classes.
     */
    public class analog_names
    {
        public static final int SOC = 0;	public static final int SOH = 1;    public static final int Voltage = 2; public static final int Current = 3;  public static final int Temperature = 4;   public static final int Total_Discharged = 5;
    }
    /**
     * Sums the analog sizes, triples the sum and then adds seven bytes; with sizes 2, 2, 2, 2, 2
     * and 4 this gives 14*3 + 7 = 49. Unlike AC_Power_Meter, it adds no extra byte per item.
     */
    public static int analog_comms_byte_size()
    {
        int total = 0;
        for ( int i = 0; i < analog_IDs_sizes.length; i++)
        {
            total += analog_IDs_sizes[i];
        }
        total = total * 3;
        total += 4;
        total += 3;

        return total;
    }

    public static String [] 	status_string   = {"ChargeVoltageSetpoint","ChargeCurrentLimit","DischargeCurrentLimit","EndOfDischargeVoltage","Type","BMU Version","Capacity"} ;
    public static String [] status_string_names   = {"ChargeVoltageSetpoint","ChargeCurrentLimit","DischargeCurrentLimit","EndOfDischargeVoltage","Type","BMU Version","Capacity"} ;
    public static short []  	astatus_IDs =  			{2100,2101,2102,2103,2112,2113,2114} ;
    public static byte []  		status_IDs_sizes =  	{2,2,2,2,2,2,2} ;
    /**
     * Defaults are {id, value, text} rows; for example, ChargeVoltageSetpoint (id 2100) defaults
     * to 56 and Capacity (id 2114) defaults to 50.
     */
    public static Object [][] 	default_status_values = {{2100,56,""},{2101,50,""},{2102,50,""},{2103,48,""},{2112,0,""},{2113,0,""},{2114,50,""}} ;
    /**
     * The scale factor is 10 for the four voltage and current limits and 1 for Type, BMU Version
     * and Capacity.
     */
    public static double[]  	status_scale_factor =	{10,		   10,		10,		10   ,1,1,1} ;
    public static String[]		status_units =			{UC_commons.measure_units.volts, UC_commons.measure_units.amps, UC_commons.measure_units.amps, UC_commons.measure_units.volts, UC_commons.measure_units.string_value, UC_commons.measure_units.string_value,UC_commons.measure_units.Ah };
    public static class status_names
    {
        public static final int ChargeVoltageSetpoint = 0;	public static final int ChargeCurrentLimit = 1;    public static final int DischargeCurrentLimit = 2; public static final int EndOfDischargeVoltage = 3;  public static final int Type = 4;   public static final int BMU_Version = 5;   public static final int Capacity = 6;
    }
}
