/*
 * Names two motion alarms; each alarm_names constant is the index of its string in
 * alarm_names_string.
 */
package kva.co.za.mobile_BMS.BMS_models;

public final class Motion {

	public static class alarm_names{
		public static final int Movement_detect=0;
		public static final int Sensor_fault=1;

	}
	public static String []alarm_names_string={"Movement_detect","Sensor_fault"};
}
