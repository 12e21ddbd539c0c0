/*
 * Lists the alarm labels for a gas generator model, with alarm_names constants giving each label's
 * position from 0 to 39. Its analog tables are all present but empty. Because of that,
 * analog_comms_byte_size counts only its fixed bytes. The arrays are public, static and not final,
 * so any caller can replace them for every other caller.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Gas_generator {
    /**
     * Forty labels. The trailing comma after the last one adds no element, so the length is 40 and
     * index 39 is "Engine Stopped".
     */
    public static String[] alarm_names_string = new String[]{
            "Cooling Water Pump 1 Failure",
            "Cooling Water Pump 2 Failure",
            "Engine Cooling Water Low",
            "Emergency Stop",
            "Red Alarm",
            "Yellow Alarm",
            "Heating Water Low",
            "Gen CB Failure",
            "Gen CB Failed to Open",
            "Gen CB Failed to Close",
            "Mains CB Failure",
            "Mains CB Failed to Open",
            "Mains CB Failed to Close",
            "Overload",
            "Unbalanced Load",
            "Fire Alarm",
            "Gas Detector Alarm",
            "Air Conditioner Failure",
            "Room Air Fan Failure",
            "Starter Battery Undervoltage",
            "Emergency Cooler Pump Failure",
            "Low Pressure Gas Tank",
            "Emergency Cooling Water Low",
            "Lube Oil Pressure Low",
            "Exhaust A Temperature High",
            "Exhaust B Temperature High",
            "Lube Oil Temperature High",
            "Intake Air Temperature High",
            "Coolant Pressure Low",
            "Crank Case Pressure High",
            "Coolant Temperature High",
            "Coolant Pressure High",
            "Coolant Temperature High Before Engine",
            "Not In Auto",
            "Generator Circuit Breaker is OFF",
            "Mains Circuit Breaker is OFF",
            "Mains Parallel Operation Active",
            "Island Operation Active",
            "Engine Running",
            "Engine Stopped",
    };
    /**
     * The six analog arrays are all empty and share one index. A new point must go into each of
     * them at the same position, and into analog_names, so their lengths stay equal.
     */
    public static String[] analog_string_names= new String[] {

    };
    public static short[] analog_IDs={

    };
    public static byte[] analog_IDs_sizes= new byte[]{

    };
    public static double[] analog_scale_factor=new double[]{

    };
    public static String[] analog_units= new String[]{

    };
    public static byte[] isSigned=new byte[]{

    };
    /**
     * With the size array empty the loop never runs, so the result is just 4 + 4 + 1 = 9 bytes.
     * Each added 2-byte analog entry would add 2 × 3 + 1 = 7.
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
     * Holds no constants, in line with the empty analog arrays.
     */
    public static class analog_names{

    }

    /**
     * Each constant is the position of its text in alarm_names_string. For example, Fire_Alarm =
     * 15 selects "Fire Alarm". Inserting a label shifts every later constant.
     */
    public static class alarm_names{
        public final static int Cooling_Water_Pump_1_Failure=0;
        public final static int Cooling_Water_Pump_2_Failure=1;
        public final static int Engine_Cooling_Water_Low=2;
        public final static int Emergency_Stop=3;
        public final static int Red_Alarm=4;
        public final static int Yellow_Alarm=5;
        public final static int Heating_Water_Low=6;
        public final static int Gen_CB_Failure=7;
        public final static int Gen_CB_Failed_to_Open=8;
        public final static int Gen_CB_Failed_to_Close=9;
        public final static int Mains_CB_Failure=10;
        public final static int Mains_CB_Failed_to_Open=11;
        public final static int Mains_CB_Failed_to_Close=12;
        public final static int Overload=13;
        public final static int Unbalanced_Load=14;
        public final static int Fire_Alarm=15;
        public final static int Gas_Detector_Alarm=16;
        public final static int Air_Conditioner_Failure=17;
        public final static int Room_Air_Fan_Failure=18;
        public final static int Starter_Battery_Undervoltage=19;
        public final static int Emergency_Cooler_Pump_Failure=20;
        public final static int Low_Pressure_Gas_Tank=21;
        public final static int Emergency_Cooling_Water_Low=22;
        public final static int Lube_Oil_Pressure_Low=23;
        public final static int Exhaust_A_Temperature_High=24;
        public final static int Exhaust_B_Temperature_High=25;
        public final static int Lube_Oil_Temperature_High=26;
        public final static int Intake_Air_Temperature_High=27;
        public final static int Coolant_Pressure_Low=28;
        public final static int Crank_Case_Pressure_High=29;
        public final static int Coolant_Temperature_High=30;
        public final static int Coolant_Pressure_High=31;
        public final static int Coolant_Temperature_High_Before_Engine=32;
        public final static int Not_In_Auto=33;
        public final static int Generator_Circuit_Breaker_is_OFF=34;
        public final static int Mains_Circuit_Breaker_is_OFF=35;
        public final static int Mains_Parallel_Operation_Active=36;
        public final static int Island_Operation_Active=37;
        public final static int Engine_Running=38;
        public final static int Engine_Stopped=39;


    }


}
