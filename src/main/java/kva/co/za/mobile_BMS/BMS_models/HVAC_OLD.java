/*
 * Describes one HVAC unit's data points as parallel lookup tables, where each analog or status
 * entry is one index shared across the name, ID, byte-size, scale, unit and sign arrays. The
 * nested name classes give those indexes names, and the alarm constants likewise index
 * alarm_names_string. analog_comms_byte_size derives a frame length from the analog size table, so
 * it changes whenever that table does.
 */
package kva.co.za.mobile_BMS.BMS_models;

import kva.co.za.mobile_BMS.UC_commons;

public final class HVAC_OLD {

	/**
	 * These constants index every analog array below, so adding a point means extending all six
	 * arrays at the same position.
	 */
	public static class analog_names {
		public static final int Return_Humidity=0;
		public static final int Supply_Temperature=1;
		public static final int Return_Temperature=2;
	}
	public static String []analog_string_names={"Return_Humidity","Supply_Temperature","Return_Temperature"};
	/**
	 * Point IDs, byte widths and scale factors line up by index; for example, Supply_Temperature
	 * is ID 1211, two bytes wide, scale 10, in degrees Celsius.
	 */
	public static short []analog_IDs={1210,1211,1212};
	public static byte [] analog_IDs_sizes={2,2,2};
	public static double [] analog_scale_factor={10,10,10};
	public static String [] analog_units={"%","\u00b0C","\u00b0C"};
	public static byte [] isSigned={0,0,0};
	/**
	 * Each analog point adds three times its byte width plus one, and then a fixed nine bytes are
	 * added. With three two-byte points that is 3*7+4+5 = 30.
	 */
	public static int analog_comms_byte_size(){
		int size=0;
		for( int i=0;i<analog_IDs_sizes.length;i++)
		{
			size+=analog_IDs_sizes[i]*3+1;
		}
		// fixed frame overhead
		size+=4 ;
		size+=4+1;
		return size;

	}

	public static class alarm_names{
		public static final int Critical=0;
		public static final int Non_critical=1;
		public static final int Over_supply_temperature=2;
		public static final int Over_return_temperature=3;
		public static final int Under_supply_temperature=4;
		public static final int Under_return_temperature=5;
		public static final int Over_humidity=6;
		public static final int Under_humidity=7;
		public static final int Free_cool_fault=8;
		public static final int Communication_failure=9;
		public static final int Fan_hours_maintenance=10;
		public static final int Compressor_hours_maintenance=11;
		public static final int Compressor_Running=12;
		public static final int Common_Alarm=13;
		public static final int Filter_Change_Alarm=14;
		public static final int Phase_Failure_Alarm=15;
		public static final int Fire_Smoke_Alarm=16;
		public static final int Leak_Detect_Alarm=17;
		public static final int Overheat_Cutoff_Alarm=18;
		public static final int C1_Compressor_1_Alarm=19;
		public static final int C1_Compressor_2_Alarm=20;
		public static final int C1_Inverter_Compressor_Alarm=21;
		public static final int C2_Compressor_1_Alarm=22;
		public static final int C2_Compressor_2_Alarm=23;
		public static final int C2_Inverter_Compressor_Alarm=24;
		public static final int C1_Compressor_1_Maintenance_Alarm=25;
		public static final int C1_Compressor_2_Maintenance_Alarm=26;
		public static final int C1_Inverter_Compressor_Maintenance_Alarm=27;
		public static final int C2_Compressor_1_Maintenance_Alarm=28;
		public static final int C2_Compressor_2_Maintenance_Alarm=29;
		public static final int C2_Inverter_Compressor_Maintenance_Alarm=30;
		public static final int Free_cooling_active=31;
	}
	/**
	 * Entries are ordered to match alarm_names, 0 through 31. Later entries use spaced display
	 * text rather than the constant's spelling, so lookups must go by index, not by name.
	 */
	public static String []alarm_names_string={"Critical","Non_critical","Over_supply_temperature","Over_return_temperature","Under_supply_temperature","Under_return_temperature","Over_humidity","Under_humidity","Free_cool_fault","Communication_failure","Fan_hours_maintenance","Compressor_hours_maintenance","Compressor Running","Common Alarm","Filter Change Alarm","Phase Failure Alarm","Fire/Smoke Alarm","Leak Detect Alarm","Overheat Cutoff Alarm",
	"C1 Compressor 1 Alarm","C1 Compressor 2 Alarm","C1 Inverter Compressor Alarm","C2 Compressor 1 Alarm","C2 Compressor 2 Alarm","C2 Inverter Compressor Alarm","C1 Compressor 1 Maintenance Alarm","C1 Compressor 2 Maintenance Alarm","C1 Inverter Compressor Maintenance Alarm","C2 Compressor 1 Maintenance Alarm","C2 Compressor 2 Maintenance Alarm","C2 Inverter Compressor Maintenance Alarm","Free cooling active"};

	public static class status_names{
		public static final int HVAC_state=0;
	};
	public static String []status_string={"HVAC_state"};
	public static short []status_IDs={1209};
	public static byte []status_IDs_sizes={2};
	public static double []status_scale_factor={1};
	/**
	 * There is one row per status point; the first element repeats the ID in status_IDs (1209) and
	 * the second is 0.
	 */
	public static Object [][]default_status_values={
			{1209,0,""}
	};
	public static String []status_units={UC_commons.measure_units.bits};

	
}
