/*
 * Describes a temperature and humidity unit: four alarm names with their indexes, and two analog
 * readings held as parallel arrays. Two methods derive byte counts from the analog sizes.
 */
package kva.co.za.mobile_BMS.BMS_models;

/**
 * Environmental Monitoring and Control.
 *
 */
public final class Temperature_Humidity {
    public static String[] alarm_names_string = {
            "Temperature_High_Low",
            "Sensor_Fault",
            "Humidity_High_Low",
            "None2"
    };

    public static class alarm_names{
        public static final int Temperature_High_Low = 0;
        public static final int Sensor_Fault = 1;
        public static final int Humidity_High_Low = 2;
        public static final int None2 = 3;
    }

    /* analog DATA*/

    /* analog instance numbers */
    public static class analog_names{
        public static final int Temperature = 0;
        public static final int Humidity = 1;
    }

    public static String[] analog_string_names = {
            "Temperature",
            "Humidity"
    };

    public static short[] analog_IDs = {
            1,
            1
    };

    public static byte[] analog_IDs_sizes = {
            2,
            2
    };

    public static byte[] isSigned = {
            0,
            0
    };

    public static double[] analog_scale_factor = {
            100d,
            100d
    };

    public static String[] analog_units = {
            "\u00b0C",
            "%"
    };

    /**
     * Counts 1 plus three times the size for each reading, then adds 9; with both sizes at 2 that
     * gives 7 + 7 + 9 = 23.
     */
    public static int analog_comms_byte_size(){
        int sum = 0;
        for(int i = 0; i<analog_IDs_sizes.length; i++){
            sum += 1 + analog_IDs_sizes[i]*3;
        }
        return sum + 4 + 4 + 1;
    }

    /**
     * Counts 1 plus the size for each reading, then adds 5; with both sizes at 2 that gives 3 + 3
     * + 5 = 11.
     */
    public static int realtime_comms_byte_size(){
        int sum = 0;
        for(int i = 0; i<analog_IDs_sizes.length; i++){
            sum = sum + 1 + analog_IDs_sizes[i];
        }
        return sum + 4 + 1;
    }
}
