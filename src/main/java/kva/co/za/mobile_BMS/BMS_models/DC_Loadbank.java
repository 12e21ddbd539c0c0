/*
 * Declares only one placeholder alarm label, None, at index 0.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class DC_Loadbank {


    public static String[] alarm_names_string={
            "None"
    };


    
    public static class alarm_names{
        public final static int None=0;
    }

}
