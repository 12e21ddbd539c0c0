/*
 * Describes the TCO change-over model as parallel static tables: 24 alarm labels indexed by
 * alarm_names, and 14 status entries whose name, scale, unit, ID, byte size and default row share
 * the one position given by status_names. TCO_Options and TCO_Alarm_bits hold small numbered
 * constants, and TCO_Options_String labels the options by the same numbers. Nothing here is
 * computed, so a shared index lines the arrays up only while they all keep the same length and
 * order.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Change_over{

    /**
     * Twenty-four labels, where position n is the alarm whose alarm_names constant equals n, so
     * entry 8 is the Q04 crosslink alarm.
     */
    public static String[] alarm_names_string={
            "TCO not in AUTO", //
            "SPS Bus Failure", //
            "Utility Breaker Failed to Open ", //
            "Utility Breaker Failed to Close ", //
            "Primary Gen Breaker Failed to Open ", //
            "Primary Gen Breaker Failed to Close ", //
            "Secondary Gen Breaker Failed to Open ", //
            "Secondary Gen Breaker Failed to Close ", //
            "Crosslink breaker Q04 Opened", //
            "TCO Emergency Stop", //
            "Primary Generator Failed", //
            "Secondary Generator Failed", //
            "Utility Failure", //
            "Utility On Load", //
            "Primary Generator Feed Ready", //
            "Primary Generator On Load", //
            "Secondary Generator Feed Ready", //
            "Secondary Generator On Load", //
            "Util Meter Failed", //
            "Primary Generator Meter Failed", //
            "Secondary Generator Meter Failed", //
            "SPS Bus Meter Failed", //
            "Preferred Source Running on Generator", //
            "Lead Lag same for Generators" //
    };

    /**
     * Fourteen names in the same order as status_IDs; the trailing comma adds no element.
     */
    public static String[] status_string={
            "LineStates",
            "GeneratorStates",
            "PowerMeterStates",
            "BreakerStateUtilSourceSelect",
            "BreakerStateGeneratorSourceSelect",
            "BreakerStateCrossoverSourceSelect",
            "BreakerStateCrossoverFeed",
            "State",
            "TCO_Options",
            "TCO_Alarm_bits",
            "BreakerInstance_Utility",
            "BreakerInstance_PrimaryGen",
            "BreakerInstance_SecondaryGen",
            "BreakerInstance_CrossFeedSource",
    };
    /**
     * One factor per status, all 1, and the length must stay 14 to line up with status_IDs.
     */
    public static double[] status_scale_factor=		{1,1,1,1,1,1,1,1,1,1,1,1,1,1};
    public static String[] status_units={
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
            UC_commons.measure_units.bits,
    };
    /**
     * IDs do not follow their positions: index 7 is 20008, index 8 is 20014, index 9 is 20027 and
     * index 10 is 20015, so an ID cannot be found by adding a status_names constant to 20000 and
     * has to be looked up here.
     */
    public static short[] status_IDs={20000,20001,20002,20003,20004,20005,20006,20008,20014,20027,20015,20016,20017,20018};
    public static byte[] status_IDs_sizes={1,1,1,1,1,1,1,1,1,1,1,1,1,1};
    /**
     * Positions into all the status arrays, so TCO_Alarm_bits = 9 gives ID 20027, size 1, the bits
     * unit and the default row for 20027.
     */
    public static class status_names{
        public final static int LineStates=0;
        public final static int GeneratorStates=1;
        public final static int PowerMeterStates=2;
        public final static int BreakerStateUtilSourceSelect=3;
        public final static int BreakerStateGeneratorSourceSelect=4;
        public final static int BreakerStateCrossoverSourceSelect=5;
        public final static int BreakerStateCrossoverFeed=6;
        public final static int State=7;
        public final static int TCO_Options=8;
        public final static int TCO_Alarm_bits=9;
        public final static int BreakerInstance_Utility=10;
        public final static int BreakerInstance_PrimaryGen=11;
        public final static int BreakerInstance_SecondaryGen=12;
        public final static int BreakerInstance_CrossFeedSource=13;
    }
    /**
     * Rows are ID, number and text in status_IDs order; LineStates starts at 9 and
     * BreakerStateUtilSourceSelect at 2, every other number is 0, and every text is empty.
     */
    public static Object[][] default_status_values={
            {20000,9,""}, //LineStates
            {20001,0,""}, //GeneratorStates
            {20002,0,""}, //PowerMeterStates
            {20003,2,""}, //BreakerStateUtilSourceSelect
            {20004,0,""}, //BreakerStateGeneratorSourceSelect
            {20005,0,""}, //BreakerStateCrossoverSourceSelect
            {20006,0,""}, //BreakerStateCrossoverFeed
            {20008,0,""}, //State
            {20014,0,""}, //TCO_Options
            {20027,0,""}, //TCO_Alarm_bits
            {20015,0,""}, //BreakerInstance_Utility
            {20016,0,""}, //BreakerInstance_PrimaryGen
            {20017,0,""}, //BreakerInstance_SecondaryGen
            {20018,0,""} //BreakerInstance_CrossFeedSource
    };
    /**
     * Values run from 0 to 23 without gaps, one per label in alarm_names_string, so adding an
     * alarm means appending to both at the same position.
     */
    public static class alarm_names{
        public final static int TCO_not_in_AUTO=0;//0
        public final static int SPS_Bus_Failure=1; //1
        public final static int Utility_Breaker_Failed_to_Open_=2; //2
        public final static int Utility_Breaker_Failed_to_Close_=3; //3
        public final static int Primary_Gen_Breaker_Failed_to_Open_=4; //4
        public final static int Primary_Gen_Breaker_Failed_to_Close_=5; //5
        public final static int Secondary_Gen_Breaker_Failed_to_Open_=6; //6
        public final static int Secondary_Gen_Breaker_Failed_to_Close_=7; //7
        public final static int Crosslink_breaker_Q04_Opened=8; //8
        public final static int TCO_Emergency_Stop=9; //9
        public final static int Primary_Generator_Failed=10; //10
        public final static int Secondary_Generator_Failed=11; //11
        public final static int Utility_Failure=12; //12
        public final static int Utility_On_Load=13; //13
        public final static int Primary_Generator_Feed_Ready=14; //14
        public final static int Primary_Generator_On_Load=15; //15
        public final static int Secondary_Generator_Feed_Ready=16; //16
        public final static int Secondary_Generator_On_Load=17; //17
        public final static int Utility_Meter_Failed=18; //18
        public final static int Primary_Generator_Meter_Failed=19; //19
        public final static int Secondary_Generator_Meter_Failed=20; //20
        public final static int SPS_Bus_Meter_Failed=21; //21
        public final static int Preferred_Source_Running_on_Generator=22; //22
        public final static int Lead_Lag_same_for_Generators=23; //23
    }

    /**
     * Two constants, 0 and 1, with no label array of their own in this class.
     */
    public static class TCO_Alarm_bits{
        public final static int Utility_Failed=0;
        public final static int Generator_Running=1;
    }

    /**
     * Values 0 to 7 match positions in TCO_Options_String, and the eight options are as many as
     * the bits in the one-byte TCO_Options status.
     */
    public static class TCO_Options{
        public final static int Auto_alternate_generators_after_each_run_disabled=0;
        public final static int TCO_Breakers_have_Trip_Signals=1;
        public final static int Solar_As_Secondary_Source=2;
        public final static int No_Crosslink_1_gen_only=3;
        public final static int No_Utility_primary_source_is_also_a_generator=4;
        public final static int No_Q4s=5;
        public final static int Shared_Q3=6;
        public final static int Alarms_only=7;
    }
    /**
     * Labels spell the constant names exactly, so index n of this array names the TCO_Options
     * constant with value n.
     */
    public static String[] TCO_Options_String={
            "Auto_alternate_generators_after_each_run_disabled",
            "TCO_Breakers_have_Trip_Signals",
            "Solar_As_Secondary_Source",
            "No_Crosslink_1_gen_only",
            "No_Utility_primary_source_is_also_a_generator",
            "No_Q4s",
            "Shared_Q3",
            "Alarms_only",
    };

}
