/*
 * Declares one alarm, None, whose constant 0 indexes alarm_names_string.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Mobile_Generator {

		public static class alarm_names{
			public static final int None=0;

		}
		public static String []alarm_names_string={"None"};

}
