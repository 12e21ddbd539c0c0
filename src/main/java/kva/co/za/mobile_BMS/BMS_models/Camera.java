/*
 * Describes the camera model with empty analog tables, a single placeholder alarm and one text
 * status. The status arrays run in parallel, so status_names.Camera_IP = 0 selects ID 21400, size
 * 100, the blank unit and default row 0, and status_comms_byte_size totals the sizes for the
 * request.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Camera {

    public static String[] analog_string_names={

    };
    public static short[]   analog_IDs=             {};
    public static byte[]    analog_IDs_sizes=       {};
    public static byte[]    isSigned=               {};
    public static double[]  analog_scale_factor=    {};
    public static String[] analog_units={};
    public enum analog_names{

    }

    public static String[] alarm_names_string={"None"};
    public enum alarm_names {
        None

    }

    public static String[] status_string={"Camera_IP"};
    public static double[] status_scale_factor={1.0};
    public static String[] status_units={UC_commons.measure_units.blank};
    public static short[] status_IDs={21400};
    public static byte[] status_IDs_sizes={100};
    public static Object[][] default_status_values={ //ID,Size,Value
            {21400,1,"255.255.255.255"} //Status string
    };
    public class status_names{
        public final static int Camera_IP=0;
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
        // With the single size of 100 the sum is 100 + 9 = 109, which still fits within the byte
        // range that ends at 127.
        return (byte)N0_comms;
    }

}
