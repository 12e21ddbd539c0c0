/*
 * Holds the fixed descriptions a rotary UPS unit is read and shown by. They come in three groups
 * (statuses, alarms and analog readings), and each group is a set of parallel static arrays.
 * Within a group, one index picks one item across every array, so the name at position i goes with
 * the ID, byte size, scale factor, sign entry and unit at position i. The nested classes hold
 * those indexes as named constants. No method checks that the arrays line up, so every array in a
 * group must be changed together, at the same position, or an index will pair the wrong values.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Rotary_UPS {
    /**
     * Names of the five status items; index i here matches index i of status_IDs,
     * status_IDs_sizes, status_scale_factor, default_status_values, status_units and status_bits,
     * each of which also holds five entries.
     */
    public static String[] status_string = {
            "InductionCouplerStatus",
            "AlternatorStatus",
            "EngineStatus",
            "Mode",
            "Combined_Diesel_Running_State"
    };

    /**
     * Numeric IDs 1051 to 1055 for the statuses, in the order of status_string; they follow on
     * from the last analog ID (1050), so the status and analog groups share no ID.
     */
    public static short[] status_IDs = {
            1051,
            1052,
            1053,
            1054,
            1055,
    };

    /**
     * Byte width of each status value: two for each of the first four statuses and one for
     * Combined_Diesel_Running_State, which is also the only status whose row in status_bits has
     * two labels instead of five.
     */
    public static byte[] status_IDs_sizes = {
            2,
            2,
            2,
            2,
            1
    };

    /**
     * Scale factor per status; every entry is 1, so unlike the analog table no status carries a
     * different scale.
     */
    public static double[] status_scale_factor = {
            1d,
            1d,
            1d,
            1d,
            1d
    };


    /**
     * Named indexes 0 to 3 into the status arrays; there is no constant for position 4,
     * Combined_Diesel_Running_State.
     */
    public static class status_names{
        public static final int InductionCouplerStatus = 0;
        public static final int AlternatorStatus = 1;
        public static final int EngineStatus = 2;
        public static final int Mode = 3;
    }


    /**
     * Starting rows for the five statuses, one per status in the same order; each row is the
     * status ID (matching status_IDs), the integer 0 and an empty string, so any change to
     * status_IDs must be repeated in the first column here.
     */
    public static Object[][] default_status_values = {
            {1051,0,""},
            {1052,0,""},
            {1053,0,""},
            {1054,0,""},
            {1055,0,""}
    };

    /**
     * Every status uses the same bits unit constant from UC_commons, with one entry per status so
     * this array stays as long as status_string.
     */
    public static String[] status_units = {
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits
    };

    /**
     * Text labels per status, one row per status index in the order of status_string. Rows 0 to 2
     * give the same five conditions (running, warning, fault, disabled, ready) for the coupler,
     * the generator and the diesel. Row 3 gives five operating modes and row 4 gives two states.
     * Rows differ in length, so a row's own length is the bound when walking it.
     */
    public static String[][] status_bits = {
            {"Induction coupler Running(Green)",
                    "Induction coupler Warning(Yellow)",
                    "Induction coupler Fault(red)",
                    "Induction coupler Disabled(Blue)",
                    "Induction coupler Ready (Turq)"},
            {"GENERATOR Running",
                    "GENERATOR Warning",
                    "GENERATOR Fault",
                    "GENERATOR Disabled",
                    "GENERATOR Ready"},
            {"Diesel Running",
                    "Diesel Warning",
                    "Diesel Fault",
                    "Diesel Disabled",
                    "Diesel Ready"},
            {"CONDITIONING MODE",
                    "TRANSFER MODE - UTILITY FAIL",
                    "INDEPENDANT MODE - UPS LOAD SUPPLY",
                    "INDEPENDANT MODE - UTLITY RETURN",
                    "CONDITIONING MODE - ENGINE COOLDOWN"},
            {"All rotaries off",
                    "Rotary(ies) running"}
    };





    /**
     * Display names of the 79 rotary UPS alarms, at positions 0 to 78; they run from failures and
     * trips through warnings to plain states such as Q1 Open and Unit_Off. Each position goes with
     * the same number in alarm_names.
     */
    public static String[] alarm_names_string = {
            "Induction Coupling Overload Failure",
            "Diesel Failure",
            "24Vi Converter trip",
            "Generator Meas trip",
            "Decentral Network Error",
            "Generator Over Current",
            "Q2 Trip",
            "DDO Supply Failure",
            "Local I/O Inactivity Failure",
            "DC Supply Failure",
            "Bearing Temperature Too High Diesel End Ind Cpl",
            "Bearing Temperature Too High Generator Side IndCpl",
            "PGM Advantys I/O module failure",
            "Vibration Induction coupling",
            "Freewheel Clutch pressure / temperature failure",
            "Engine Stop by Controller",
            "No-break Overload",
            "Mains Supply (Mcb trip, ..)",
            "Generator Supply (MCB Trip,..)",
            "DC From Mains (MCB Trip,..)",
            "DC From Generator (MCB Trip,..)",
            "Output Measurement (MCB Trip,..)",
            "Diesel Cooling (Integral Trip,.. )",
            "Room Cooling (Integral Trip,.. )",
            "Prelubrication Pump (Integral Trip, Not ready,.. )",
            "IC Vibration detected",
            "Water Temperature Too High",
            "Freewheel Clutch pressure / temperature warning",
            "Diesel Isolation Switch off",
            "Possible diesel start problem",
            "Emergency Stop",
            "Diesel Over Speed",
            "Q1 Trip",
            "Speed-up/AC Overload Induction Coupling",
            "DC Overload Induction Coupling",
            "Intercooler Water Temp High",
            "Motor Control Circuit Breaker (MCB Trip,..)",
            "Control Circuit Breaker (MCB Trip,..)",
            "Output Voltage Failure",
            "Mains Measurement (MCB Trip,..)",
            "Q1 Switching fault",
            "Pre Heating 1 (MCB Trip,..)",
            "Q2 Switching fault",
            "Fuel Pump (Integral Trip,Not Ready,.. )",
            "Room Cooling (Integral Not Ready,.. )",
            "Diesel Cooling (Integral Not Ready,.. )",
            "Reverse Reactive Load",
            "Central Network Error",
            "Black Start Switch Closed",
            "Circuit Breakers Not Standby",
            "Starting Battery Low",
            "Maintenance Required",
            "Backup Battery Low",
            "DDO Supply Warning",
            "Local I/O Inactivity warning",
            "Water Temperature Too Low",
            "Surge arrestor not ready",
            "Water Level Too Low",
            "Intercooler Water Level Too Low",
            "Fuel Level Too Low",
            "Fuel Level Too High",
            "Diesel Oil Level Low",
            "Switch Fault Speed-up/AC to Induction Coupling",
            "Overload Warning",
            "Service Mode",
            "Fuel Leakage Detected",
            "Q1 Open",
            "Q2 Open",
            "Q3 Closed",
            "Diesel_Running",
            "PLC_Startup_Cold_Warm",
            "Generator_Voltage",
            "Generator_Frequency",
            "Mains_Voltage",
            "Mains_Frequency",
            "Diesel_Test_Start",
            "Unit_Off",
            "Unit_Manual_Control",
            "Unit_Test_Control"
    };

    /**
     * Named index for each entry of alarm_names_string, 0 to 78 with no gaps. The identifiers are
     * the display names with spaces and punctuation turned into underscores or dropped. A leading
     * digit is moved (24Vi becomes V24i), since a Java name cannot start with one. Adding an alarm
     * means appending the string and giving the next number here.
     */
    public static class alarm_names{
        public static final int Induction_Coupling_Overload_Failure = 0;
        public static final int Diesel_Failure = 1;
        public static final int V24i_Converter_trip = 2;
        public static final int Generator_Meas_trip = 3;
        public static final int Decentral_Network_Error = 4;
        public static final int Generator_Over_Current = 5;
        public static final int Q2_Trip = 6;
        public static final int DDO_Supply_Failure = 7;
        public static final int Local_I_O_Inactivity_Failure = 8;
        public static final int DC_Supply_Failure = 9;
        public static final int Bearing_Temperature_Too_High_Diesel_End_Ind_Cpl = 10;
        public static final int Bearing_Temperature_Too_High_Generator_Side_IndCpl = 11;
        public static final int PGM_Advantys_I_O_module_failure = 12;
        public static final int Vibration_Induction_coupling = 13;
        public static final int Freewheel_Clutch_pressuretemperature_failure = 14;
        public static final int Engine_Stop_by_Controller = 15;
        public static final int No_break_Overload = 16;
        public static final int Mains_SupplyMcb_trip = 17;
        public static final int Generator_SupplyMCB_Trip = 18;
        public static final int DC_From_MainsMCB_Trip = 19;
        public static final int DC_From_GeneratorMCB_Trip = 20;
        public static final int Output_MeasurementMCB_Trip = 21;
        public static final int Diesel_CoolingIntegral_Trip = 22;
        public static final int Room_CoolingIntegral_Trip = 23;
        public static final int Prelubrication_PumpIntegral_TripNot_ready = 24;
        public static final int IC_Vibration_detected = 25;
        public static final int Water_Temperature_Too_High = 26;
        public static final int Freewheel_Clutch_pressuretemperature_warning = 27;
        public static final int Diesel_Isolation_Switch_off = 28;
        public static final int Possible_diesel_start_problem = 29;
        public static final int Emergency_Stop = 30;
        public static final int Diesel_Over_Speed = 31;
        public static final int Q1_Trip = 32;
        public static final int Speed_up_AC_Overload_Induction_Coupling = 33;
        public static final int DC_Overload_Induction_Coupling = 34;
        public static final int Intercooler_Water_Temp_High = 35;
        public static final int Motor_Control_Circuit_BreakerMCB_Trip = 36;
        public static final int Control_Circuit_BreakerMCB_Trip = 37;
        public static final int Output_Voltage_Failure = 38;
        public static final int Mains_MeasurementMCB_Trip = 39;
        public static final int Q1_Switching_fault = 40;
        public static final int Pre_Heating_1MCB_Trip = 41;
        public static final int Q2_Switching_fault = 42;
        public static final int Fuel_PumpIntegral_Trip_Not_Ready = 43;
        public static final int Room_CoolingIntegral_Not_Ready = 44;
        public static final int Diesel_CoolingIntegral_Not_Ready = 45;
        public static final int Reverse_Reactive_Load = 46;
        public static final int Central_Network_Error = 47;
        public static final int Black_Start_Switch_Closed = 48;
        public static final int Circuit_Breakers_Not_Standby = 49;
        public static final int Starting_Battery_Low = 50;
        public static final int Maintenance_Required = 51;
        public static final int Backup_Battery_Low = 52;
        public static final int DDO_Supply_Warning = 53;
        public static final int Local_I_O_Inactivity_warning = 54;
        public static final int Water_Temperature_Too_Low = 55;
        public static final int Surge_arrestor_not_ready = 56;
        public static final int Water_Level_Too_Low = 57;
        public static final int Intercooler_Water_Level_Too_Low = 58;
        public static final int Fuel_Level_Too_Low = 59;
        public static final int Fuel_Level_Too_High = 60;
        public static final int Diesel_Oil_Level_Low = 61;
        public static final int Switch_Fault_Speed_up_AC_to_Induction_Coupling = 62;
        public static final int Overload_Warning = 63;
        public static final int Service_Mode = 64;
        public static final int Fuel_Leakage_Detected = 65;
        public static final int Q1_Open = 66;
        public static final int Q2_Open = 67;
        public static final int Q3_Closed = 68;
        public static final int Diesel_Running = 69;
        public static final int PLC_Startup_Cold_Warm = 70;
        public static final int Generator_Voltage = 71;
        public static final int Generator_Frequency = 72;
        public static final int Mains_Voltage = 73;
        public static final int Mains_Frequency = 74;
        public static final int Diesel_Test_Start = 75;
        public static final int Unit_Off = 76;
        public static final int Unit_Manual_Control = 77;
        public static final int Unit_Test_Control = 78;
    }


    /**
     * Names of the 29 analog readings: mains values (0 to 7), load values (8 to 16), bus voltages
     * (17 to 19), then diesel speed, coupling current, battery voltage, short-break power and four
     * drive-end and non-drive-end temperatures (20 to 28). Position i matches position i of
     * analog_IDs, analog_IDs_sizes, isSigned, analog_scale_factor and analog_units.
     */
    public static String[] analog_string_names = {
            "Mains_voltage_L1L2",
            "Mains_voltage_L2L3",
            "Mains_voltage_L3L1",
            "Mains_current_L1",
            "Mains_kW",
            "Mains_frequency",
            "Phasediff_mains_to_load",
            "Bus_frequency",
            "Load_voltage_L1L2",
            "Load_voltage_L2L3",
            "Load_voltage_L3L1",
            "Load_current_L1",
            "Load_current_L2",
            "Load_current_L3",
            "Load_kVA",
            "load_kW",
            "load_kVAR",
            "Bus_voltage_L1L2",
            "Bus_voltage_L2L3",
            "Bus_voltage_L3L1",
            "Diesel_rpm",
            "Induction_Coupling_current_AC",
            "Battery_voltage",
            "Shortbreak_kW",
            "shortbreak_kVA",
            "Induction Coupling Drive End Temperature",
            "Induction Coupling Non Drive End Temperature",
            "Generator Drive End Temperature",
            "Generator Non Drive End Temperature"
    };

    /**
     * Named indexes 0 to 28 into the analog arrays, in the same order as analog_string_names; the
     * four names written with spaces there appear here with underscores.
     */
    public static class analog_names{
        public static final int Mains_voltage_L1L2 = 0;
        public static final int Mains_voltage_L2L3 = 1;
        public static final int Mains_voltage_L3L1 = 2;
        public static final int Mains_current_L1 = 3;
        public static final int Mains_kW = 4;
        public static final int Mains_frequency = 5;
        public static final int Phasediff_mains_to_load = 6;
        public static final int Bus_frequency = 7;
        public static final int Load_voltage_L1L2 = 8;
        public static final int Load_voltage_L2L3 = 9;
        public static final int Load_voltage_L3L1 = 10;
        public static final int Load_current_L1 = 11;
        public static final int Load_current_L2 = 12;
        public static final int Load_current_L3 = 13;
        public static final int Load_kVA = 14;
        public static final int load_kW = 15;
        public static final int load_kVAR = 16;
        public static final int Bus_voltage_L1L2 = 17;
        public static final int Bus_voltage_L2L3 = 18;
        public static final int Bus_voltage_L3L1 = 19;
        public static final int Diesel_rpm = 20;
        public static final int Induction_Coupling_current_AC = 21;
        public static final int Battery_voltage = 22;
        public static final int Shortbreak_kW = 23;
        public static final int shortbreak_kVA = 24;
        public static final int Induction_Coupling_Drive_End_Temperature = 25;
        public static final int Induction_Coupling_Non_Drive_End_Temperature = 26;
        public static final int Generator_Drive_End_Temperature = 27;
        public static final int Generator_Non_Drive_End_Temperature = 28;
    }


    /**
     * Analog IDs in reading order. 1009 to 1033 run without gaps for indexes 0 to 24, then the
     * four temperatures at indexes 25 to 28 jump to 1047 to 1050. So an index cannot be turned
     * into an ID by adding 1009, and this table must be used: for example, index 26 gives 1048,
     * not 1035.
     */
    public static short[] analog_IDs = {
            1009,
            1010,
            1011,
            1012,
            1013,
            1014,
            1015,
            1016,
            1017,
            1018,
            1019,
            1020,
            1021,
            1022,
            1023,
            1024,
            1025,
            1026,
            1027,
            1028,
            1029,
            1030,
            1031,
            1032,
            1033,
            1047,
            1048,
            1049,
            1050,
    };


    /**
     * Byte width of each analog value; all 29 entries are 2, summing to 58.
     */
    public static byte[] analog_IDs_sizes = {
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2
    };

    /**
     * Per-reading flag in analog order, either 0 or 16. The value 16 appears only at Mains_kW (4),
     * Load_kVA (14), load_kW (15), load_kVAR (16), Shortbreak_kW (23) and shortbreak_kVA (24), the
     * power readings. Every voltage, current, frequency, speed and temperature has 0.
     */
    public static byte[] isSigned = {
            0,
            0,
            0,
            0,
            16,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            16,
            16,
            16,
            0,
            0,
            0,
            0,
            0,
            0,
            16,
            16,
            0,
            0,
            0,
            0
    };

    /**
     * Scale factor per analog reading: 1000 for every line-to-line voltage (mains 0 to 2, load 8
     * to 10, bus 17 to 19) and 100 for the two frequencies (5 and 7). Every other reading has 10,
     * including currents, power values, phase difference, speed, battery voltage and temperatures.
     */
    public static double[] analog_scale_factor = {
            1000d,
            1000d,
            1000d,
            10d,
            10d,
            100d,
            10d,
            100d,
            1000d,
            1000d,
            1000d,
            10d,
            10d,
            10d,
            10d,
            10d,
            10d,
            1000d,
            1000d,
            1000d,
            10d,
            10d,
            10d,
            10d,
            10d,
            10d,
            10d,
            10d,
            10d
    };

    /**
     * Unit text per analog reading, set out in blank-line groups that follow the name order: mains
     * (8), load (9), bus (3), speed (1), then the remaining 8. The four temperatures use the
     * escape for the degree sign, giving °C.
     */
    public static String[] analog_units = {
            "kV",
            "kV",
            "kV",
            "A",
            "kW",
            "Hz",
            "degrees",
            "Hz",

            "kV",
            "kV",
            "kV",
            "A",
            "A",
            "A",
            "kVA",
            "kW",
            "kVAR",

            "kV",
            "kV",
            "kV",

            "RPM",

            "A",
            "V",
            "kW",
            "kVA",
            "\u00b0C",
            "\u00b0C",
            "\u00b0C",
            "\u00b0C"
    };
}
