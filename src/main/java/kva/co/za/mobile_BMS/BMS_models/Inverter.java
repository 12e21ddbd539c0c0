/*
 * Names the four inverter alarms; each constant in alarm_names is the index of its text in
 * alarm_names_string.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Inverter {

		public static class alarm_names{
			public static final int Common_alarm=0;
			public static final int Source_1_fail=1;
			public static final int Source_2_fail=2;
			public static final int Load_current_high=3;

		}
		public static String []alarm_names_string={"Common_alarm","Source_1_fail","Source_2_fail","Load_current_high"};

}
