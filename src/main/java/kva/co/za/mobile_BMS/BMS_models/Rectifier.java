/*
 * Describes a rectifier's data points as index-aligned tables: three analog points, twenty-nine
 * alarms and one status, with each nested name class supplying the index into its arrays. Status
 * ID 1914 follows directly after the analog IDs 1911 to 1913.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class Rectifier {

	public static class analog_names {
		public static final int Energy = 0;
		public static final int Voltage = 1;
		public static final int Current = 2;
	}

	public static String[] analog_string_names = {"Energy", "Voltage", "Current"};
	/**
	 * These are aligned by index with analog_names: Energy is ID 1911, four bytes, scale 1, in
	 * kWh; Voltage is 1912 with scale 100, and Current is 1913 with scale 10.
	 */
	public static short[] analog_IDs = {1911, 1912, 1913};
	public static byte[] analog_IDs_sizes = {4, 2, 2};
	public static byte[] isSigned = {0, 0, 0};
	public static double[] analog_scale_factor = {1, 100, 10};
	public static String[] analog_units = {"kWh", "V", "A"};

	public static class alarm_names {
		public static final int Rectifier_failure = 0;
		public static final int Multi_module_failure = 1;
		public static final int Single_module_failure = 2;
		public static final int Low_battery_voltage = 3;
		public static final int AC_failure = 4;
		public static final int Communication_failure = 5;
		public static final int Capacity_40 = 6;
		public static final int Common_alarm = 7;
		public static final int DC_current_high = 8;
		public static final int DC_voltage_low_high = 9;
		public static final int Critical = 10;
		public static final int Urgent = 11;
		public static final int Non_Urgent = 12;
		public static final int Load_share_error = 13;
		public static final int High_temperature = 14;
		public static final int Low_input_voltage = 15;
		public static final int One_line_outside_range = 16;
		public static final int Two_lines_outside_range = 17;
		public static final int Internal_failure = 18;
		public static final int Input_voltage_too_low = 19;
		public static final int Input_voltage_too_high = 20;
		public static final int Fan_failure = 21;
		public static final int PFC_failure = 22;
		/**
		 * These six constants are typed byte rather than int. Their values, 23 to 28, fit, and
		 * they continue the same index sequence into alarm_names_string.
		 */
		public static final byte Battery_Major_Minor = 23;
		public static final byte Battery_Major = 24;
		public static final byte Battery_Minor = 25;
		public static final byte Rectifier_Major_Minor = 26;
		public static final byte Rectifier_Major = 27;
		public static final byte Rectifier_Minor = 28;


	}

	/**
	 * The 29 display strings follow alarm_names order exactly, so inserting an alarm means
	 * shifting every later constant too. The text differs from the constant spelling; for example,
	 * Capacity_40 shows as Capacity 40%.
	 */
	public static String[] alarm_names_string = {"Rectifier failure", "Multi-module failure", "Single-module failure", "Low battery voltage", "AC failure", "Communication failure", "Capacity 40%", "Common alarm",
						     "DC current high", "DC voltage low/high", "Critical", "Urgent", "Non-Urgent", "Load share error", "High temperature", "Low input voltage", "One line outside range",
						     "Two lines outside range", "Internal failure", "Input voltage too low", "Input voltage too high", "Fan failure", "PFC failure",
						     "Battery Major and Minor", "Battery Major", "Battery Minor",
						     "Rectifier Major and Minor", "Rectifier Major", "Rectifier Minor"};

	public static class status_names {
		public static final int RatedCapacity = 0;
	}

	public static String[] status_string = {"RatedCapacity"};
	public static short[] status_IDs = {1914};
	public static byte[] status_IDs_sizes = {2};
	public static double[] status_scale_factor = {1};
	/**
	 * The first element repeats status ID 1914, and the default value is 1000.
	 */
	public static Object[][] default_status_values = {
			{1914, 1000, ""}
	};
	public static String[] status_units = {UC_commons.measure_units.kwh};
}
