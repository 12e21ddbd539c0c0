/*
 * Describes the controller itself as lookup tables. Alarm constants index alarm_names_string.
 * Status constants index six parallel arrays that give each point a label, a scale factor, a unit,
 * an absolute address, a size and a default row. Status addresses are listed in name order rather
 * than address order, and Side_A_B adds a small set of codes. Entries are linked only by position,
 * so every array of a group must change together.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Universal_Controller {
    /**
     * Values run from 0x00 to 0x14 with no gaps, even though 0x05 and 0x06 are declared after
     * 0x0C. The value, not the declaration order, is the index into alarm_names_string.
     */
    public static class alarm_names {
        public static final int Remote_Monitoring_Connection_Lost = 0x00;
        public static final int HMI_Communication_Failure = 0x01;
        public static final int SMS_failure = 0x02;
        public static final int Administrative_access= 0x03;
        public static final int Controller_restart_startup = 0x04;

        public static final int Input_Board_Comms_Failure = 0x07;
        public static final int Relay_Board_Comms_Failure = 0x08;
        public static final int Shunt_Card_Comms_Failure = 0x09;
        public static final int Commissioning_Mode_Enabled = 0x0A;
        public static final int HMI_Charger_Failed = 0x0B;
        public static final int Alarm_Notifications_Disabled = 0x0C; // Notifications disabled


        public static final int SD_Card_Missing = 0x05;
        public static final int SD_Card_Nearly_Full = 0x06;
        public static final int UC_Power_Source_1_Failed = 0x0D;
        public static final int UC_Power_Source_2_Failed = 0x0E;
        public static final int UC_Power_Source_3_Failed = 0x0F;
        public static final int Temperature_Sensor_Fault = 0x10;
        public static final int Micro_Controller_Fault = 0x11;
        public static final int Uninitialised_Undefined_Alarm = 0x12;
        public static final int IP_Forwarding = 0x13;
        public static final int Alarms_out_of_sync = 0x14;

    }

    /**
     * Twenty-one labels in numeric alarm order. Indices 0 to 17 repeat the constant names, but 18
     * to 20 use spaces or a slash, so text lookups must use these strings rather than the constant
     * names.
     */
    public static String[] alarm_names_string = {
            "Remote_Monitoring_Connection_Lost",
            "HMI_Communication_Failure",
            "SMS_failure",
            "Administrative_access",
            "Controller_restart_startup",
            "SD_Card_Missing",
            "SD_Card_Nearly_Full",
            "Input_Board_Comms_Failure",
            "Relay_Board_Comms_Failure",
            "Shunt_Card_Comms_Failure",
            "Commissioning_Mode_Enabled",
            "HMI_Charger_Failed",
            "Alarm_Notifications_Disabled",
            "UC_Power_Source_1_Failed",
            "UC_Power_Source_2_Failed",
            "UC_Power_Source_3_Failed",
            "Temperature_Sensor_Fault",
            "Micro_Controller_Fault",
            "Uninitialised/Undefined Alarm",
            "IP Forwarding",
            "Alarms out of sync"
    };

    /* Base Address: 101 */
    public static class status_names {
        /**
         * Indices 0x00 to 0x0C into the 13-entry status arrays below.
         */
        public static final int Site_name               = 0x00;
        public static final int MiddlewareVersion       = 0x01;
        public static final int New_Life_Options        = 0x02;
        public static final int Door_access             = 0x03;
        public static final int Micro_MAC               = 0x04;
        public static final int Controller_Function     = 0x05;
        public static final int Side_A_B                = 0x06;
        public static final int UC_Hardware_Version     = 0x07;
        public static final int Location_Longitude      = 0x08;
        public static final int Location_Latitude       = 0x09;
        public static final int UC_Active_Alarm_Count   = 0x0A;
        public static final int NMC_IP_forwarding       = 0x0B;
        public static final int uC_firmware_version     = 0x0C;

    }
    public static String[] status_string = {
            "Site name",
            "Middleware Version",
            "New Life Options",
            "Door access",
            "Micro MAC",
            "Controller Function",
            "Side A or B",
            "UC Hardware Version",
            "Location Longitude",
            "Location Latitude",
            "UC Active Alarm Count",
            "NMC_IP_forwarding",
            "uC_firmware_version"
    };
    /**
     * All 13 factors are 1, and every unit below is blank.
     */
    public static double[] status_scale_factor = {1,1,1,1,1,1,1,1,1,1,1,1,1};

    public static String[] status_units = {
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank,
            UC_commons.measure_units.blank
    };

    /**
     * Addresses are not sorted. Micro_MAC (index 4) is at 116, while New_Life_Options (index 2) is
     * at 212, so 101 is simply the first entry rather than an offset origin.
     */
    public static short[] status_IDs = {
            101,122,212,213,116,126,127,143,145,146,217,218,123
    };

    /**
     * Sizes follow the same order, ranging from 1 up to 32 for the site name at 101 and the MAC at
     * 116.
     */
    public static byte[] status_IDs_sizes = {
            32,4,1,3,32,1,1,1,4,4,2,1,12
    };

    /**
     * Rows repeat status_IDs order with an address, a number and a string. The site name,
     * New_Life_Options and MAC rows carry 65535, and only the site name and MAC rows have text.
     */
    public static Object [][] default_status_values = {
            {101,65535,"Demo_mode site"},
            {122,0,""},
            {212,65535,""},
            {213,0,""},
            {116,65535,"AA:BB:CC:DD:EE:FF"},
            {126,0,""},
            {127,0,""},
            {143,0,""},
            {145,0,""},
            {146,0,""},
            {217,0,""},
            {218,0,""},
            {123,0,""}
    };

    /**
     * Codes 0 to 3 that share the name of status point Side_A_B, which is at index 6, address 127,
     * with size 1.
     */
    public static class Side_A_B{
        public static final int Undefined = 0;
        public static final int Side_A = 1;
        public static final int Side_B = 2;
        public static final int Side_C = 3;
    }
}
