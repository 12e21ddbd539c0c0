/*
 * Defines one alarm, Pepper_spray_released, at index 0. The config and status name constants have
 * no entries in their ID and size arrays, which are all empty.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Pepper_spray {

		public static Short []config_IDs={};
		public static byte []config_IDs_sizes={};

		public static class config_names{
			public static final int Breaker_Name=0;
			public static final int Breaker_Rating_in_Amps=1;
		}


		public static Short []status_IDs={};
		public static byte []status_IDs_sizes={};


		public static class status_names{
			public static final int Breaker_state=0;
		}
		public static class alarm_names{
			public static final int Pepper_spray_released=0;

		}
		public static String []alarm_names_string={"Pepper_spray_released"};
}
