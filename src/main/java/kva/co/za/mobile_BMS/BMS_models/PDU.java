/*
 * Describes a power distribution unit as parallel tables: six analog points share indexes across
 * the name, ID, width, sign, scale and unit arrays, plus one alarm and one status. The config
 * tables are empty.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class PDU {

		public static class config_names{
		}

		public static Short []config_IDs={};
		public static byte []config_IDs_sizes={};


		public static class analog_names{
			public static final int PowerW=0;
			public static final int Energy=1;
			public static final int PowerVA=2;
			public static final int PowerFactor=3;
			public static final int Voltage=4;
			public static final int Current=5;

		}
		public static String [] analog_string_names={"PowerW","Energy","PowerVA","PowerFactor","Voltage","Current"};
		/**
		 * IDs run consecutively from 0x5E6. Energy at 0x5E7 is the only four-byte point and has
		 * scale 10, while PowerW, PowerVA and PowerFactor use 100.
		 */
		public static short []analog_IDs={0x5E6 ,0x5E7 ,0x5E8 ,0x5E9 ,0x5EA ,0x5EB};
		public static byte [] analog_IDs_sizes={2,4,2,2,2,2};
		public static byte [] isSigned={0,0,0,0,0,0};
		public static double [] analog_scale_factor={100,10,100,100,1,10};
		public static String [] analog_units={UC_commons.measure_units.kw,UC_commons.measure_units.kwh,UC_commons.measure_units.kva,UC_commons.measure_units.blank,UC_commons.measure_units.volts,UC_commons.measure_units.amps};

		public static class alarm_names{
			public static final int Overload=0;

		}
		public static String []alarm_names_string={"Overload"};

		public static class status_names{
			public static final int Energy=0;

		}
		public static String []status_string={"Energy"};
		public static double []status_scale_factor={10};
		public static  String []status_units={UC_commons.measure_units.kwh};
		/**
		 * The single status entry reuses the Energy analog ID 0x5E7 with the same four-byte width
		 * and scale 10.
		 */
		public static short []status_IDs={0x5E7};
		public static byte []status_IDs_sizes={4};
		/**
		 * The row's first element, 1511, is 0x5E7 in decimal and matches status_IDs; the default
		 * value is 1000.
		 */
		public static Object[][]default_status_values={{1511,1000,""}};
}
