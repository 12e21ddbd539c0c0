/*
 * Describes a DC meter with two analog readings and two status values in parallel arrays indexed
 * by analog_names and status_names. Each of the three size methods totals per-ID bytes from a
 * sizes array and adds fixed overhead.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class DC_Power_Meter {

    public static String[] alarm_names_string={
            "Bus_Healthy",
            "Over_Voltage",
            "Under_Voltage",
            "Over_Current"
    };

    public static class alarm_names{
        public final static int Bus_Healthy=0;
        public final static int Over_Voltage=1;
        public final static int Under_Voltage=2;
        public final static int Over_Current=3;
    }

    public static String[] analog_string_names= {
            "Voltage",
            "Current"
    };

    public static class analog_names{
        public final static int Voltage=0;
        public final static int Current=1;
    }

    public static short[]   analog_IDs={610,616};
    public static byte[]    analog_IDs_sizes={2,2};
    public static byte[]    isSigned=       {0,16};
    public static double[]  analog_scale_factor={100.0,10.0};
    public static String[] analog_units={"V","A"};

    /**
     * Each ID adds three times its size plus one, then 2 + 2 and 4 + 1 are added, so two 2-byte
     * values give 7 + 7 + 4 + 5 = 23.
     */
    public static int analog_comms_byte_size(){
        int N0_comms=0;
        for(int id=0;id<analog_IDs_sizes.length;id++){
            N0_comms+=analog_IDs_sizes[id]*3+1;
        }
        N0_comms+=2+2;//type,nsamples
        N0_comms+=4+1;
        return N0_comms;
    }

    /**
     * For sizes 2 and 2 this is 3 + 3 + 4 + 5 = 15.
     */
    public static int realtime_comms_byte_size(){
        int N0_comms=0;
        for(int id=0;id<analog_IDs_sizes.length;id++){
            N0_comms+=analog_IDs_sizes[id]+1; //size+value
        }
        N0_comms+=2+2;//type,nsamples
        N0_comms+=4+1;
        return N0_comms;
    }


    public static String[] status_String={
            "DC_meter_version",
            "Max_dc_meter_current"
    };

    public static class status_names{
        public final static int DC_meter_version=0;
        public final static int Max_dc_meter_current=1;
    }
    public static double[] status_scale_factor={1.0,1.0};
    public static String[] status_units={"","A"};
    public static short[] status_IDs={618,613};
    public static byte[] status_IDs_sizes={1,2};
    /**
     * Rows hold only a value, in status_IDs order with no ID or size column: 1 for
     * DC_meter_version and 1000 for Max_dc_meter_current.
     */
    public static Object[][] default_status_values={
            {1},
            {1000},
    };
    /**
     * Sizes 1 and 2 give (1 + 9) + (2 + 9) = 21, returned as a byte.
     */
    public static byte status_comms_byte_size(){
        int N0_comms=0;
        for(int id=0;id<status_IDs_sizes.length;id++){
            N0_comms+=status_IDs_sizes[id];
            N0_comms+=4+5;
        }
        return (byte)N0_comms;
    }
}
