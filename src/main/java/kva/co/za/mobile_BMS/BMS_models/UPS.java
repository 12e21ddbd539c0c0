/*
 * Describes a UPS as fixed lookup tables. Integer constants in the nested classes name positions,
 * and each position selects one entry in every parallel array of its group. Alarms get a label.
 * Status points and analog readings each get an address, a size, a scale factor and a unit. Status
 * points also get default rows, and analog points get a signed flag. Only array order links these
 * entries, so adding or moving a point means editing every array of its group at the same index.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class UPS {
    /**
     * Values 0 to 24, each the index of the same alarm's label in alarm_names_string.
     */
    public static class alarm_names {
        public static final int Summary                 = 0;
        public static final int Common                  = 1;
        public static final int On_Bypass               = 2;
        public static final int Low_Battery             = 3;

        public static final int AC_Failure               = 4;
        public static final int Battery_Bad              = 5;
        public static final int On_Battery               = 6;
        public static final int Depleted_Battery         = 7;
        public static final int Temperature_Alarm        = 8;
        public static final int Input_Bad                = 9;
        public static final int Output_Bad               = 10;
        public static final int Output_Overload          = 11;

        public static final int Bypass_Bad               = 12;
        public static final int Charger_Failure          = 13;
        public static final int Output_Off               = 14;
        public static final int Fan_Failure              = 15;
        public static final int Fuse_Failure             = 16;
        public static final int Communication_Lost       = 17;
        public static final int Test_in_progress         = 18;
        public static final int Battery_Circuit_Open     = 19;

        public static final int Inverter_Failed          = 20;
        public static final int Rectifier_Failed         = 21;
        public static final int Static_Switch_Lockout    = 22;
        public static final int Major                    = 23;
        public static final int Critical                 = 24;

    }

    /**
     * Twenty-five labels that match the constant names exactly; for example, index 11 gives
     * "Output_Overload".
     */
    public static String[] alarm_names_string = {
            "Summary",
            "Common",
            "On_Bypass",
            "Low_Battery",
            "AC_Failure",
            "Battery_Bad",
            "On_Battery",
            "Depleted_Battery",
            "Temperature_Alarm",
            "Input_Bad",
            "Output_Bad",
            "Output_Overload",
            "Bypass_Bad",
            "Charger_Failure",
            "Output_Off",
            "Fan_Failure",
            "Fuse_Failure",
            "Communication_Lost",
            "Test_in_progress",
            "Battery_Circuit_Open",
            "Inverter_Failed",
            "Rectifier_Failed",
            "Static_Switch_Lockout",
            "Major",
            "Critical"
    };


    /* Base Address: 1428 */
    public static class status_names {
        /**
         * Indices 0 to 3 into the status arrays below. Those arrays hold a fifth entry,
         * UPScapacity at 1457, which has no constant here and is reached as index 4.
         */
        public static final int UPSBatteryState                         = 0;
        public static final int CombinedInverterState               = 1;
        public static final int CombinedRectifierState          = 2;
        public static final int CombinedBypassState          = 3;

    }

    public static String[] status_string = {
        "UPSBatteryState",
        "CombinedInverterState",
        "CombinedRectifierState",
        "CombinedBypassState",
        "UPScapacity"
    };

    /**
     * Written as offsets from 1428 of 0, 25, 26, 27 and 29; no status point here uses offset 28.
     */
    public static short[] status_IDs = {
            (short) 1428,                           // 1428
            (short) (1428 + 25),                    // 1453
            (short) (1428 + 26),                    // 1454
            (short) (1428 + 27),                    // 1455
            (short) (1428 + 29)                     // 1457
    };

    /**
     * The four state points take size 1, and the capacity point at 1457 takes size 2.
     */
    public static byte[] status_IDs_sizes   = {1,1,1,1,2};

    /**
     * All five factors are 2; this class only stores them and has no code that applies them.
     */
    public static double[] status_scale_factor = {2,2,2,2,2};
    /**
     * Rows follow status_IDs order and hold an address, a number and an empty string; the capacity
     * row pairs 1457 with 1000.
     */
    public static Object[][] default_status_values = {
            {1428, 1,""},
            {1453, 2, ""},
            {1454, 2, ""},
            {1455, 1, ""},
            {1457, 1000, ""} // kVA
    };

    /**
     * Bits for the four state points and kVA for capacity, taken from UC_commons constants,
     * whereas analog_units uses literal text.
     */
    public static String[] status_units = {
                UC_commons.measure_units.bits,
                UC_commons.measure_units.bits,
                UC_commons.measure_units.bits,
                UC_commons.measure_units.bits,
                UC_commons.measure_units.kva

    };

    /* Base Address: 1409 */
    public static class analog_names {
        /**
         * Indices 0 to 35 into every analog array. Per analog_IDs, indices 0 to 18 map to 1409 +
         * index, so InputFrequency (3) gives 1412. Indices 19 to 35 map to 1410 + index, so
         * OutputCurrentA (19) gives 1429 and OutputPower (35) gives 1445.
         */
        public static final int InputCurrentA             = 0;
        public static final int InputCurrentB             = 1;
        public static final int InputCurrentC             = 2;
        public static final int InputFrequency            = 3;
        public static final int InputVoltageA             = 4;
        public static final int InputVoltageB             = 5;
        public static final int InputVoltageC             = 6;
        public static final int PF_A                      = 7;
        public static final int PF_B                      = 8;
        public static final int PF_C                      = 9;
        public static final int BypassInputVoltageA       = 10;
        public static final int BypassInputVoltageB       = 11;
        public static final int BypassInputVoltageC       = 12;
        public static final int BypassInputFrequency      = 13;
        public static final int BatteryTimeRemaining      = 14;
        public static final int BatteryVoltage            = 15;
        public static final int BatteryTemperature        = 16;
        public static final int InletAirTemperature       = 17;
        public static final int DCBusCurrent              = 18;
        public static final int OutputCurrentA            = 19;
        public static final int OutputCurrentB            = 20;
        public static final int OutputCurrentC            = 21;
        public static final int OutputFrequency           = 22;
        public static final int OutputVoltageA            = 23;
        public static final int OutputVoltageB            = 24;
        public static final int OutputVoltageC            = 25;
        public static final int OutputPF_A                = 26;
        public static final int OutputPF_B                = 27;
        public static final int OutputPF_C                = 28;
        public static final int Output_Load_A             = 29;
        public static final int Output_Load_B             = 30;
        public static final int Output_Load_C             = 31;
        public static final int MMSOutputApparentPower    = 32;
        public static final int MMSOutputPower            = 33;
        public static final int OutputApparentPower       = 34;
        public static final int OutputPower               = 35;
    }

    /**
     * Labels drop prefixes such as Input, Output and Battery, so "CurrentA" appears at both 0 and
     * 19 and only the index tells them apart.
     */
    public static String[] analog_string_names = {
        "CurrentA", "CurrentB","CurrentC","Frequency","VoltageA","VoltageB","VoltageC","PF_A","PF_B","PF_C","BypassVoltageA","BypassVoltageB","BypassVoltageC","BypassFrequency","TimeRemaining","Voltage","Temperature","InletAirTemperature","DCBusCurrent",
        "CurrentA", "CurrentB","CurrentC","Frequency","VoltageA","VoltageB","VoltageC","PF_A","PF_B","PF_C",
        "LoadA","LoadB","LoadC","MMSApparentPower","MMSPower","ApparentPower","Power"
    };

    // Address 1428 is skipped: it holds the battery state status
    public static short[] analog_IDs = {
            0+1409,1+1409,2+1409,3+1409,4+1409,5+1409,6+1409,7+1409,8+1409,9+1409,10+1409,11+1409,12+1409,13+1409,14+1409,15+1409,16+1409,17+1409,18+1409,
            20+1409,21+1409,22+1409,23+1409,24+1409,25+1409,26+1409,27+1409,28+1409,29+1409,30+1409,31+1409,32+1409,33+1409,34+1409,35+1409,36+1409
    };

    /**
     * Size 2 for all 36 analog points.
     */
    public static byte[] analog_IDs_sizes = {
            2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2
    };

    /**
     * One flag per analog index; all 36 are 0.
     */
    public static byte[] isSigned = {
            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
    };

    /**
     * Factor 10 only at indices 3, 13 and 22, the input, bypass and output frequencies; every
     * other entry is 1.
     */
    public static double[] analog_scale_factor = {
            1,1,1,10,1,1,1,1,1,1,1,1,1,10,1,1,1,1,1,
            1,1,1,10,1,1,1,1,1,1,1,1,1,1,1,1,1
    };

    /**
     * The power-factor entries 7 to 9 and 26 to 28 have no unit, the loads 29 to 31 are
     * percentages, and entries 32 to 35 alternate between kVA and kW.
     */
    public static String[] analog_units = {
            "A","A","A","Hz","V","V","V","","","","V","V","V","Hz","minutes","V","°C","°C","A",
            "A","A","A","Hz","V","V","V","","","","%","%","%","kVA","kW","kVA","kW"
    };
}
