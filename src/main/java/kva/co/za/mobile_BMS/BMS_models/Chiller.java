/*
 * Describes the chiller model as index-aligned static tables: 13 alarm labels, five two-byte
 * unsigned analog readings, six component state labels and two two-byte status values. Each names
 * class gives positions into its arrays, and status_comms_byte_size totals the status sizes plus a
 * fixed per-ID overhead. The ID comments beside the analog and status labels match the order of
 * analog_IDs and status_IDs.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Chiller{



    /**
     * Thirteen labels, where position n matches the alarm_names constant with value n, from 0 to
     * 12.
     */
    public static String[] alarm_names_string={
            "Chiller Failed" ,//0
            "Compressor Failed", //1
            "Supply Water Temp", //2
            "Pump failed", //3
            "Water Flow Failed",//4
            "High Pressure Fault",//5
            "Low Pressure Fault",//6
            "CHW_Outlet_Temperature_High",//7
            "CHW_Outlet_Temperature_Low",//8
            "CHW_Inlet_Temperature_High",//9
            "CHW_Inlet_Temperature_Low",//10
            "Outside_Temperature_High",//11
            "Outside_Temperature_Low",//12
    };
    public class alarm_names {
        public final static int Chiller_Failed=0;
        public final static int Compressor_Failed=1;
        public final static int Supply_Water_Temp=2;
        public final static int Pump_failed=3;
        public final static int Water_Flow_Failed=4;
        public final static int High_Pressure_Fault=5;
        public final static int Low_Pressure_Fault=6;
        public final static int CHW_Outlet_Temperature_High=7;
        public final static int CHW_Outlet_Temperature_Low=8;
        public final static int CHW_Inlet_Temperature_High=9;
        public final static int CHW_Inlet_Temperature_Low=10;
        public final static int Outside_Temperature_High=11;
        public final static int Outside_Temperature_Low=12;
    }

    public static String[] analog_string_names={
            "CHW_Outlet_Temperature",//21511
            "CHW_Inlet_Temperature",//21512
            "Fan_Circuit_1_Demand",//21513
            "Fan_Circuit_2_Demand",//21514
            "Outside_Air_Temperature"//21515
    };
    /**
     * Five consecutive IDs from 21511 to 21515, each with size 2, isSigned 0 and scale factor 10.0
     * at the same position in the parallel arrays.
     */
    public static short[] analog_IDs=           {21511,21512,21513,21514,21515};
    public static byte[] analog_IDs_sizes=      {2,2,2,2,2};
    public static byte[] isSigned=              {0,0,0,0,0};
    public static double[] analog_scale_factor= {10.0,10.0,10.0,10.0,10.0};
    /**
     * Three temperature readings in degrees C and two fan demands as percentages, in analog_IDs
     * order.
     */
    public static String[] analog_units={
            UC_commons.measure_units.degreeC,UC_commons.measure_units.degreeC,
            UC_commons.measure_units.percentage,UC_commons.measure_units.percentage,
            UC_commons.measure_units.degreeC
    };
    /**
     * Outside_Air_Temperature = 4 selects ID 21515 and the degreeC unit in the last slot.
     */
    public class analog_names{
        public final static int CHW_Outlet_Temperature=0;
        public final static int CHW_Inlet_Temperature=1;
        public final static int Fan_Circuit_1_Demand=2;
        public final static int Fan_Circuit_2_Demand=3;
        public final static int Outside_Air_Temperature=4;
    }


    /**
     * No ID or size array belongs to these six labels in this class; chiller_states gives their
     * positions.
     */
    public static String[] chiller_states_string={
            "Compressor_1_Status",//0
            "Compressor_2_Status",//1
            "Circulating_Pump_1_Status",//2
            "Circulating_Pump_2_Status",//3
            "Free_Cooling_Pump_Status",//4
            "Chiller_Status",//5
    };

    public class chiller_states{
        public final static int Compressor_1_Status=0;
        public final static int Compressor_2_Status=1;
        public final static int Circulating_Pump_1_Status=2;
        public final static int Circulating_Pump_2_Status=3;
        public final static int Free_Cooling_Pump_Status=4;
        public final static int Chiller_Status=5;
    }



    public static String[] status_string={
            "ChillerState",//21509
            "CHW Outlet Temp Setpoint",//21510
    };
    /**
     * ChillerState keeps factor 1.0 with no unit, while the setpoint uses 10.0 with degrees C, the
     * same factor as the analog temperatures.
     */
    public static double[] status_scale_factor={1.0,10.0};
    public static String[] status_units={UC_commons.measure_units.blank,UC_commons.measure_units.degreeC};
    public static short[] status_IDs={21509,21510};
    public static byte[] status_IDs_sizes={2,2};
    /**
     * Rows are ID, number and text in status_IDs order, all starting at 0 with empty text.
     */
    public static Object[][] default_status_values={ //ID,Size,Value
            {21509,0,""}, //ChillerState
            {21510,0,""}, //CHW Outlet Temp Setpoint
    };
    public class status_names{
        public final static int ChillerState=0;
        public final static int CHW_Outlet_Temp_Setpoint=1;

    }



    /**
     * Estimated number of bytes of comms requested for the status values:
     * each value's size plus 4+5 bytes of overhead per ID.
     */
    public static byte status_comms_byte_size(){
        int N0_comms=0;
        for(int id=0;id<status_IDs_sizes.length;id++){
            N0_comms+=status_IDs_sizes[id];
            N0_comms+=4+5;
        }
        // Two IDs of size 2 give (2 + 9) + (2 + 9) = 22.
        return (byte)N0_comms;
    }

}
