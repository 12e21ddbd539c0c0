/*
 * Holds status tables for three billing thresholds (water, electricity and phone) and no analog
 * points. The status arrays are parallel by index, and status_comms_byte_size derives a byte count
 * from their widths.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class MPT_bills {

		public enum analog_names{

		}
		public static String []analog_string_names={};
		public static  short []analog_IDs={};
		public static  byte [] analog_IDs_sizes={};
		public static  byte [] isSigned={};
		public static  double [] analog_scale_factor={};
		public static  String [] analog_units={};


		public class alarm_names{
			public static final int Water_threshold=0;
			public static final int Electricity_threshold=1;
			public static final int Phone_threshold=2;

		}
		public static String []alarm_names_string={"Water_threshold","Electricity_threshold","Phone_threshold"};

		/**
		 * Enum ordinals 0 to 2 follow the same order as status_string and the status ID arrays.
		 */
		public enum status_names{
			Water(),
			Electricity(),
			Phone();


		}
		public static String []status_string={"Water","Electricity","Phone"};
		public static  double []status_scale_factor={100,100,100};

		public static  String []status_units={UC_commons.measure_units.Rand,UC_commons.measure_units.Rand,UC_commons.measure_units.Rand};


		public static  short []status_IDs={0x5334 ,0x5335 ,0x5336};
		public static  byte []status_IDs_sizes={4,4,4};
		public static  Object[][]default_status_values={};
		/**
		 * Each status adds its width plus nine, so three four-byte entries give 3*13 = 39. The
		 * byte cast keeps only the low eight bits, so a total above 127 would come out negative.
		 */
		public static byte status_comms_byte_size()
		{   int size=0;
			for( int i=0;i<MPT_bills.status_IDs_sizes.length;i++)
			{
				size+=MPT_bills.status_IDs_sizes[i]+4+5;
			}

			return (byte) size;
		}
}
