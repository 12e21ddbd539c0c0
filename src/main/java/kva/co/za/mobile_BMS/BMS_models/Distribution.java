package kva.co.za.mobile_BMS.BMS_models;

public final class Distribution {

    /**
     * Distribution_fragment shows 2 as a red open breaker, 3, 7 and 8 as an open and 4 as a
     * closed breaker coloured by priority; the others only colour the breaker's details.
     */
    public static String[] alarm_names_string={
        "Communication_Failed",
        "Supply_Failed",
        "Breaker_Tripped",
        "Breaker_Open",
        "Breaker_Closed",
        "Overload",
        "Earth_Leakage",
        "Breaker_Failed_to_Close",
        "Breaker_Opened_Unexpectedly",
    };

    /**
     * The config fields of one element, i.e. one column of the board. Meter_type (0 = AC meters,
     * else DC) and Column_count are read from element 0 only. Device_element indexes type 13,
     * Breaker_element type 1, the meter fields types 8 and 9.
     */
    public static Object[][] default_config_values={
        {230,0,"Meter_type"},
        {231,4,"Column_count"},
        {232,0,"Column_type"},
        {233,0,"Device_element"},
        {234,0,"Breaker_element"},
        {235,1,"AC_meter_instance"},
        {236,1,"DC_meter_instance"},
        {237,1,"DC_meter_controller"},
        {238,1,"AC_meter_controller"},
    };

    /**
     * Demo values [config row][instance-1][element] for the demo's instances 1-4 with elements 0-3.
     */
    public static int[][][] distribution_mem={
        {{0,0,0,0},{0,0,0,0},{0,0,0,0},{1,1,1,1}},
        {{4,4,4,4},{4,4,4,4},{4,4,4,4},{4,4,4,4}},
        {{1,3,4,10},{5,2,8,9},{6,7,3,0},{1,4,5,10}},
        {{1,2,3,4},{5,6,7,8},{9,10,11,12},{13,14,15,16}},
        {{1,2,3,4},{5,6,7,8},{9,10,11,12},{13,14,15,16}},
        {{1,2,3,4},{1,2,3,4},{1,2,3,4},{1,2,3,4}},
        {{1,1,1,1},{1,1,1,1},{1,1,1,1},{1,1,1,1}},
        {{1,1,1,1},{1,1,1,1},{1,1,1,1},{1,1,1,1}},
        {{1,1,2,2},{1,1,2,2},{1,1,2,2},{1,1,2,2}},
    };
}
