/*
 * Describes the breaker model as static tables: six alarm labels with matching index constants,
 * one status ID and two config IDs, each with byte sizes and default rows. Index constants pick
 * positions in these arrays, not IDs.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Breakers {



    public static class config_names{

        public final static int Breaker_Name=0;
        public final static int Breaker_Rating_in_Amps = 1;        
    }

    public static String[] alarm_names_string={
        "Tripped",
        "Open",
        "Closed",
        "AlarmedOpen",
        "AlarmedClosed",
        "AlarmedTripped",
    };
    
    public static class alarm_names{        
        public final static int Tripped=0;
        public final static int Open = 1;
        public final static int Closed = 2;
        public final static int AlarmedOpen = 3;
        public final static int AlarmedClosed =4;
        public final static int AlarmedTripped=5;
    }    

    public static Short[]   status_IDs =               {221};
    public static byte[]    status_IDs_sizes =         {1};
    public static class status_names{
        public final static int Breaker_state=0;
    }
    public static Object[][] default_status_values={
        {221,1,""},
    };

    /**
     * config_names indexes this array and its parallel sizes and default rows, so
     * Breaker_Rating_in_Amps = 1 picks ID 222, size 1 and the default number 1000.
     */
    public static Short[]   config_IDs =               {220,222};
    public static byte[]    config_IDs_sizes =         {6,1};
    public static Object[][] default_config_values={
        {220,0,"Q02"},
        {222,1000,""},
    };
}
