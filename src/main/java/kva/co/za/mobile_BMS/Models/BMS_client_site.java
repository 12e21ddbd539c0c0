/*
 * Holds the in-memory state of one monitored site and fills it through a request/reply socket
 * protocol that it shares with BMS_client. Each request method builds a little-endian packet: a
 * short site id, an instruction code, one count or flag byte, a payload, and the mpt_end_message
 * int. It sends the packet with BMS_client.Send_data_socket and then calls receive_socket, which
 * fills the shared 512 KB bytesBuffer until the reply ends in that same marker. Each parser checks
 * reply byte 0 and then walks the records until the next four bytes equal the marker. Alarms,
 * configs, statuses and analog values go into per-type nested lists indexed by controller,
 * instance and element; these lists grow on demand, and placeholders fill any gaps. Text
 * notifications are merged into the same alarm lists, the priority counters and highest-priority
 * tables are rebuilt from those lists after they are cleared, and several readers produce
 * simulated data when UC_commons.demo_mode is set.
 */
package kva.co.za.mobile_BMS.Models;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import javax.net.ssl.SSLException;

import kva.co.za.mobile_BMS.BMS_models.AC_Power_Meter;
import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter;
import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter_v2;
import kva.co.za.mobile_BMS.BMS_models.Distribution;
import kva.co.za.mobile_BMS.BMS_models.Generator;
import kva.co.za.mobile_BMS.BMS_models.Rectifier;
import kva.co.za.mobile_BMS.BMS_models.Site_Management;
import kva.co.za.mobile_BMS.BMS_models.Temperature_Humidity;
import kva.co.za.mobile_BMS.BMS_models.UPS;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Util;


/**
 * The constructor only sizes the per-type arrays, and every entry starts out null. The per-type
 * alarm lists and the per-instance priority tables are created by read_site_alarms_struct or
 * demo_mode. count_priorities and read_site_active_alarms index into those tables, so one of those
 * two setup calls has to run first.
 */
public class BMS_client_site {

	public boolean          comms_error =   false;

	//Site basics
	public int              delay_between_db_queries =      1000;
	/**
	 * Stays -1 until it is set. Every request header casts it to short, so only the low 16 bits
	 * reach the server. It is also the key passed to get_site_index and the suffix of the
	 * shared-preferences entry that Clear_notification_mem blanks.
	 */
	public int              id_site         =   -1;
	public String           site_name       =   "";
	public int              id_client   =   -1;
	public float            xpos        =   0.0f;
	public float            ypos        =   0.0f;
	public byte             enabled     =   0;

	//Details
	public String           GSM1_comport=   "";
	public String           GSM2_comport=   "";
	public byte             send_sms    =   0;
	public byte             use_smpp    =   0;
	public byte             send_email  =   0;
	public String           username    =   "";
	public String           password    =   "";
	public String           db_name     =   "";
	public String           IP_address  =   "";

	public ArrayList<String>    building_names;
	public ArrayList<String>    map_names;
	/**
	 * Set to the current time whenever process_received_notification cannot store an incoming
	 * alarm, so it records when the most recent failed merge happened.
	 */
	public Date             last_alarm_update;
	public Date             last_battery_update;
	public Date             last_config_update;
	public Date             last_distribution_update;

	public boolean          alarm_BMS_controllerIDs_init[]  =   new boolean[10];
	public String           connection_string   =   "";
	public boolean          bms_client_site_active[]        =   new boolean[10];
	public Date             bms_client_site_last_active[]   =   new Date[10];
	public Queue<String[]>  notif_user_tobe_added           =   new LinkedList<String[]>();
	public Queue<byte[]>    bms_client_site_alarms_unacknowledged_0   =   new LinkedList<byte[]>();
	/**
	 * Holds one value per alarm type: the highest active priority among the alarms counted for
	 * that type. clear_highest_priority and count_priorities reset it to -2 when that type has
	 * nothing counted yet.
	 */
	public short            alarm_highest_priority_per_alarm_type[];
	/**
	 * Declared volatile, so a write from one thread is seen by every other thread without extra
	 * locking.
	 */
	public volatile boolean               is_busy_notification =   false;
	public Date             alarm_arrived   =   new Date();
	public Date             sms_failure_detected   =   new Date();
	public Date             last_user_added =   new Date();
	public Date             previous_user_added =   new Date();

    /**
     * Holds one active-alarm list per alarm type. A null entry means that type has not appeared in
     * the alarm structure. read_site_alarms_struct and demo_mode replace the whole array, while
     * read_site_active_alarms only empties the existing lists.
     */
    public alarmArrayList               bms_client_site_alarms[];
    /**
     * Indexed [type][controller][instance]. It is grown in step with
     * alarm_highest_priority_per_alarm_instance, so any slot that exists here also exists in that
     * table.
     */
    public alarmInfoArrayList           bms_client_site_alarms_info[];
    /**
     * Replaced wholesale by read_distribution_active_alarms. process_received_notification also
     * adds to it and removes from it one alarm at a time.
     */
    public alarmArrayList               bms_client_site_distribution_alarms    =   new alarmArrayList();
    public alarmArrayList               bms_client_site_battery_alarms         =   new alarmArrayList();
    public analogTypeSpecificList       Temp_humid_current_current_all         =   new analogTypeSpecificList();
    public analogTypeSpecificList       Battery_v1_current_all         =   new analogTypeSpecificList();
    public analogTypeSpecificList       Generator_current_all          =   new analogTypeSpecificList();
    public analogTypeSpecificList       UPS_current_all                =   new analogTypeSpecificList();
	public analogTypeSpecificList       rotary_ups_current_all           =   new analogTypeSpecificList();
    /**
     * Indexed [controller][instance][element] and filled by read_ac_meter. Each reply overwrites
     * only the slots it names, and placeholder objects fill the skipped slots.
     * DC_power_meter_current_all below follows the same pattern for read_dc_meter.
     */
    public analogTypeSpecificList       AC_power_meter_current_all     =   new analogTypeSpecificList();
    public analogTypeSpecificList       DC_power_meter_current_all     =   new analogTypeSpecificList();
    public analogTypeSpecificList       Fuel_current_all               =   new analogTypeSpecificList();
    /**
     * read_TYPE_analog replaces one entry per call with a fresh [controller][instance][element]
     * list. As a result, a failed read leaves that type empty rather than keeping stale values.
     */
    public analogTypeSpecificList       analog_TYPE_avg[];  //One list per alarm type

	/**
	 * Keyed by the caller-chosen history_ID. read_TYPE_analog_history appends rows and never
	 * clears them, so a caller who reuses an id sees the old rows first. Status_history_single and
	 * Alarm_history below follow the same rule.
	 */
	public Map<Integer, ArrayList<BMS_client_site_single_analog>>        Analog_history_single           =   new HashMap<>();
	public Map<Integer, ArrayList<BMS_client_site_status>>        Status_history_single           =   new HashMap<>();
	public Map<Integer, ArrayList<BMS_client_site_alarms_history>>        Alarm_history           =   new HashMap<>();
	public ArrayList<BMS_client_site_analog>        PUE_history           =   new ArrayList<>();
	/**
	 * Indexed [type][controller][instance]. -1 is the reset value, and a higher value means an
	 * active alarm of that priority exists on that instance. Its lists are created alongside
	 * bms_client_site_alarms_info.
	 */
	public alarmInstanceArrayList       alarm_highest_priority_per_alarm_instance[]; //Shorts
	public ArrayList<ArrayList<Byte>>               test    =   new ArrayList<>();
	/**
	 * Indexed [type][controller][instance][element][config index]. Each leaf is Object[]{index,
	 * value, name}. Gaps created during growth hold {-1, -1, "N.A."}.
	 */
	public configArrayList              type_config[];
	/**
	 * Has the same shape as type_config, but gaps hold {-1, -1, "-1"}. process_received_status
	 * only replaces leaves that already exist here.
	 */
	public configArrayList              type_status[];
	/**
	 * Keyed by id_building. read_site_building_info swaps in a new map before every request.
	 */
	public Map<Integer, BMS_building_info>              building_info   =   new HashMap<>();


    /**
     * read_realtime_new replaces this on every call, and it becomes null when a reply has the
     * wrong reply code. Callers must check for null before reading values.
     */
    public BMS_client_site_analog_realtime             Analog_realtime    =   new BMS_client_site_analog_realtime(0);

	/**
	 * Every request in this class shares this one buffer. Each reply overwrites it from byte 0,
	 * which always holds the reply code, or -1 after a failed send or receive. A reply must
	 * therefore be fully parsed before the next request is sent.
	 */
	ByteBuffer              bytesBuffer = ByteBuffer.allocate(524288); //512 KB receive buffer
	/**
	 * receive and recount methods reset these counters and then increment them. count_priorities
	 * and read_site_active_alarms both write them, so the result reflects whichever of the two ran
	 * last.
	 */
	public short            count_alarms_critical_site = 0;
	public short            count_alarms_urgent_site = 0;
	public short            count_alarms_warning_site = 0;
	public short            count_alarms_notification_site = 0;
	public short            count_alarms_commserror_site = 0;
	public short            count_alarms_mpt_only_site =0 ;
	public short            count_alarms_warmup_site =0 ;
	public short            count_alarms_normal_site =0 ;
	public short            count_alarms_total_site =0 ;

	public ArrayList<BMS_client_site_status>              new_status_arrived    =   new ArrayList<>();
	/**
	 * Set to this site's index in the client's site list each time a status notification is
	 * processed for a known site.
	 */
	int status_notif_site_index =   -1;
	/**
	 * Collects alarms from ranked notification batches, while new_alarms_arrived collects unranked
	 * ones. Both lists skip entries equal to one already held, and Clear_notification_mem empties
	 * both.
	 */
	public ArrayList<BMS_client_site_alarms>              new_alarms_arrived_notification    =   new ArrayList<>();
	public ArrayList<BMS_client_site_alarms>              new_alarms_arrived    =   new ArrayList<>();
	int alarm_notif_site_index =   -1;

	/**
	 * Carries on across simulate_read_config calls, so each new Device_icon config entry takes the
	 * next type index in turn.
	 */
	int device_type_count = 0 ;

	/**
	 * Sized by the AC meter names list. Entries stay null until fixed_AC_meter_defintion fills
	 * them, and fixed_AC_meter_defintion also expects a reply code equal to this length.
	 */
	public BMS_Client_site_management   site_pue_ac_meters[]    =   new BMS_Client_site_management[Site_Management.site_pue_ac_meters_names_string.length];
	public BMS_Client_site_management   site_pue_dc_meters[]    =   new BMS_Client_site_management[Site_Management.site_pue_dc_meters_names_string.length];

	/**
	 * Every per-type array gets one slot per name in UC_commons.alarm_types_names_string, so each
	 * alarm type byte must fall inside that range or indexing throws.
	 */
	public BMS_client_site (){

		//Allocate memory immediately
		alarm_highest_priority_per_alarm_type   =   new short[UC_commons.alarm_types_names_string.length];
		bms_client_site_alarms      =   new alarmArrayList[UC_commons.alarm_types_names_string.length];
		bms_client_site_alarms_info =   new alarmInfoArrayList[UC_commons.alarm_types_names_string.length];
		alarm_highest_priority_per_alarm_instance    =   new alarmInstanceArrayList[UC_commons.alarm_types_names_string.length];
		analog_TYPE_avg          = new analogTypeSpecificList[UC_commons.alarm_types_names_string.length];

		type_config         =   new configArrayList[UC_commons.alarm_types_names_string.length];
		type_status         =   new configArrayList[UC_commons.alarm_types_names_string.length];
	}


	/**
	 * Reads one whole reply into bytesBuffer starting at offset 0. It returns the byte count, or 0
	 * on any failure, in which case byte 0 is also set to -1 so the callers' reply-code checks
	 * fail.
	 */
	public int receive_socket (){

		int read_size=0;
		int read_count=0;
		// Byte order is set on every call because every getInt and getShort that callers make on
		// this buffer assumes little-endian.
		bytesBuffer.order(ByteOrder.LITTLE_ENDIAN);
		int last4bytes  =   0;

		try {
			//Read until the last four bytes received are the end-of-message marker
			do {
				// Space left in the 512 KB buffer. A reply that fills the buffer without ending in
				// the marker is treated as a failure rather than overwriting earlier bytes.
				int remaining   =   bytesBuffer.capacity() - read_size;
				if (remaining <= 0) {
					throw new IOException("Receive buffer full before end-of-message marker");
				}
				// Reads at most 1500 bytes per call, written at the current end of the data. A
				// short read simply loops again.
				read_count  =   UC_commons.socket_server.getInputStream().read(bytesBuffer.array(), read_size, Math.min(1500, remaining));
				// A negative count means the stream closed, which is reported through the same
				// exception path as other failures.
				if (read_count < 0) {
					throw new EOFException("Connection closed before end-of-message marker");
				}
				read_size+=read_count;
				// The last four bytes received are checked only once more than four bytes are
				// held. For example, after 1500 and then 6 more bytes arrive, the int at offset
				// 1502 is compared with the marker.
				if (read_size>4){
					last4bytes  =   bytesBuffer.getInt(read_size-4);
				}
			}  while (last4bytes!=UC_commons.request_id.mpt_end_message );
			Log.i("Receive_socket", "read_size_total = "+read_size);
		} catch (Exception ex){
			// This value is used only for the log line. It reads the int four bytes before the
			// last chunk's length, measured from the start of the buffer.
			if (read_count>4) {
				last4bytes = bytesBuffer.getInt(read_count - 4);
			}else {
				last4bytes = -1;
			}
			Log.e("Receive_socket", "Last four terminating-bytes: "+last4bytes+". Receive exception:", ex);
			bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
			read_size = 0;
		}

		// Callers compare this total with a minimum size, such as 9 or 10 bytes, before parsing.
		return read_size;
	}

	/**
	 * Applies pushed status rows to type_status. It returns true when at least one row of 10 or
	 * more fields was applied. The target leaf must already exist, because List.set never grows
	 * the lists, and any parse or index exception propagates to the caller.
	 */
	public boolean process_received_status (String sites_info) {

		String[] lines, line_elements;

		boolean notif_received  =   false;

		// When the site is unknown to the shared client, nothing is parsed and false is returned.
		int site_index = UC_commons.bms_client.get_site_index(this.id_site);
		if (site_index>-1){

			status_notif_site_index =   site_index;

			//Split off rows in table
			lines = sites_info.replace(" ", "").split("\n");
			notif_received  =   false;

			// The rows were split after every space was removed, so the text field in column 7
			// also arrives without spaces.
			for (int i=0; i<lines.length; i++) {

				// The -1 limit keeps trailing empty fields, so a row with an empty last column
				// still counts toward the 10-field minimum.
				line_elements = lines[i].split("\t", -1);
				BMS_client_site_status               temp =   new BMS_client_site_status();

				// Column layout: 0 is a marker expected to be 2, 1-4 are type, controller,
				// instance and element, 5 is the status index, 6 is the analog value, 7 is the
				// text, and 8 is the timestamp. Byte.valueOf throws on non-numeric text or values
				// outside -128..127.
				if (line_elements.length >= 10) {
					// A wrong marker is only logged; the row is still applied.
					if (Byte.valueOf(line_elements[0]) != 2) {
						Log.e("process_received_status", "status_num != 2 : Suppose to be always 2 for status");
					}
					temp.alarm_BMS_type = Byte.valueOf(line_elements[1]);
					temp.alarm_BMS_controller = Byte.valueOf(line_elements[2]);
					temp.alarm_BMS_instance = Byte.valueOf(line_elements[3]);
					temp.alarm_BMS_element = Byte.valueOf(line_elements[4]);
					temp.status_index = Byte.valueOf(line_elements[5]);
					temp.status_analog = Integer.valueOf(line_elements[6]);
					temp.status_string = line_elements[7];
					try {
						// An unparsable timestamp becomes epoch 0 instead of aborting the row.
						temp.status_datetime = UC_commons.timeStampFormatWithoutSpaces.parse(line_elements[8]);
					} catch (Exception e) {
						temp.status_datetime = new Date(0);
					}

					Log.e("process_received_status", "sites_info = \r\n" + sites_info);

					//Replace the status with the latest one for that index
					type_status[temp.alarm_BMS_type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).get(temp.alarm_BMS_element).set(temp.status_index, new Object[]{temp.status_index, temp.status_analog, temp.status_string});

					notif_received = true;
				}
			}
		}

		return notif_received;
	}

	/**
	 * Empties both notification lists and blanks this site's stored notification string. commit()
	 * writes the blank synchronously before the method returns.
	 */
	public void Clear_notification_mem (){
		if (new_alarms_arrived!=null){
			new_alarms_arrived.clear();
		}

		if (new_alarms_arrived_notification!=null){
			new_alarms_arrived_notification.clear();
		}
		UC_commons.sharedPreferences.edit().putString("site_"+id_site, "").commit();

	}

	/**
	 * Merges pushed alarm rows into the alarm lists. It returns true when a raise or clear was
	 * applied, or when storing a raised alarm failed. Column layout: 0 is the cleared flag (0
	 * raised, 1 cleared), 1-6 are type, controller, instance, element, id and priority, and 7 is
	 * the timestamp.
	 */
	public boolean process_received_notification (String sites_info, boolean ranked){

		//Preprocess the active alarms into memory
		BMS_client_site_alarms temp;
		String[] lines, line_elements;

		boolean notif_received  =   false;

		int site_index = UC_commons.bms_client.get_site_index(this.id_site);
		if (site_index>-1){

			alarm_notif_site_index =   site_index;

			//Split off rows in table
			lines = sites_info.replace(" ", "").split("\n");
			notif_received  =   false;

			// The rows were split after every space was removed, just as in
			// process_received_status.
			for (int i=0; i<lines.length; i++) {

				line_elements = lines[i].split("\t", -1);
				temp = new BMS_client_site_alarms();

				// Seven fields are enough to enter this branch. Column 7 is read inside the try
				// below, so a seven-field row gets an epoch-0 timestamp instead of failing.
				if (line_elements.length>=7) {
					temp.alarm_cleared = Byte.valueOf(line_elements[0]);
					temp.alarm_BMS_type = Byte.valueOf(line_elements[1]);
					temp.alarm_BMS_controller = Byte.valueOf(line_elements[2]);
					temp.alarm_BMS_instance = Byte.valueOf(line_elements[3]);
					temp.alarm_BMS_element = Byte.valueOf(line_elements[4]);
					temp.alarm_BMS_id = Byte.valueOf(line_elements[5]);
					temp.alarm_priority = Byte.valueOf(line_elements[6]);
					try {
						// Any parse failure here, including a missing column, falls back to epoch
						// 0.
						temp.alarm_dateTime = UC_commons.timeStampFormatWithoutSpaces.parse(line_elements[7]);
					} catch (Exception e){
						temp.alarm_dateTime =   new Date(0);
					}

					Log.e("Alarms-notification", "sites_info = \r\n" + sites_info);

					try {
						// A raised alarm first goes into the notification list chosen by ranked.
						// Its per-type list is then created if missing, so the second try block
						// below can add to it.
						if (temp.alarm_cleared == 0) {

							//MPT-only alarms (priority 4) are skipped for other users
							if (UC_commons.user_level != UC_commons.BMS_user_levels.MPT_user && temp.alarm_priority == 4){
								continue;
							}

							// Duplicate checks rely on the alarm class's equals, because that is
							// what ArrayList.contains uses.
							if (!ranked) {
								if (!new_alarms_arrived.contains(temp)) {
									new_alarms_arrived.add(temp);
								}
							}else {
								if (!new_alarms_arrived_notification.contains(temp)){
									new_alarms_arrived_notification.add(temp);
								}
							}

							// Creating the list here matters because the second try block adds to
							// this entry without a null check.
							if (this.bms_client_site_alarms[temp.alarm_BMS_type] == null) {
								this.bms_client_site_alarms[temp.alarm_BMS_type] = new alarmArrayList();
							}

						}else if (temp.alarm_cleared == 1){
							//Remove it

							if (UC_commons.user_level != UC_commons.BMS_user_levels.MPT_user && temp.alarm_priority == 4){
								// As with raised alarms, priority-4 clears are ignored for non-MPT
								// users.
								continue;
							}

							// Cleared alarms are queued as well, so notification lists carry both
							// raises and clears.
							if (!ranked) {
								if (!new_alarms_arrived.contains(temp)) {
									new_alarms_arrived.add(temp);
								}
							}else {
								if (!new_alarms_arrived_notification.contains(temp)){
									new_alarms_arrived_notification.add(temp);
								}
							}
							// Stored active alarms hold alarm_cleared 0, so the flag is set to 0
							// for the removals below to match them in that state. It is set back
							// to 1 afterward, because this same object is already queued in a
							// notification list and must still read as cleared there.
							temp.alarm_cleared = 0;

							//Battery alarms
							if (temp.alarm_BMS_type == UC_commons.alarm_types.Battery) {
								// Removal uses equals, so the stored copy and this new object only
								// need to compare equal; they do not need to be the same instance.
								if (bms_client_site_battery_alarms != null) {
									bms_client_site_battery_alarms.remove(temp);
								}
							}

							//Distribution alarms
							if (temp.alarm_BMS_type == UC_commons.alarm_types.Distribution) {
								if (bms_client_site_distribution_alarms != null) {
									bms_client_site_distribution_alarms.remove(temp);
								}
							}

							// A type that never had an alarm list has nothing to remove, so a null
							// entry is skipped.
							if (this.bms_client_site_alarms[temp.alarm_BMS_type] != null) {
								this.bms_client_site_alarms[temp.alarm_BMS_type].remove(temp);
							}

							temp.alarm_cleared = 1;

							notif_received = true;
							continue;
						} else {
							// Any flag other than 0 or 1 skips the row without setting
							// notif_received. Only value 2 is logged.
							if (temp.alarm_cleared == 2){
								Log.e("type_status", "NOT IMPLEMENTED - temp.alarm_cleared == 2");
							}
							continue;
						}
					} catch (Exception ex) {
						// Reached when, for example, the type byte is outside the per-type array.
						// The row is skipped, and the failure time is recorded.
						last_alarm_update  =   new Date(System.currentTimeMillis());
						Log.e("BMS_site", "Error setting value of alarm: "+this.id_site, ex);
						continue;
					}

					// Only raised alarms reach this block, because the clear and unknown-flag
					// paths above end in continue.
					try {
						if (temp.alarm_BMS_type == UC_commons.alarm_types.Battery) {
							if (!bms_client_site_battery_alarms.contains(temp)) {
								bms_client_site_battery_alarms.add(temp);
							}
						}

						if (temp.alarm_BMS_type == UC_commons.alarm_types.Distribution) {
							if (!bms_client_site_distribution_alarms.contains(temp)) {
								bms_client_site_distribution_alarms.add(temp);
							}
						}

						// The per-type list for the type was created in the block above, so this
						// add cannot hit a null entry.
						if (!this.bms_client_site_alarms[temp.alarm_BMS_type].contains(temp)) {
							this.bms_client_site_alarms[temp.alarm_BMS_type].add(temp);
						}
					} catch (Exception ex) {
						// Unlike the first catch, a storage failure here still reports that
						// something was received.
						notif_received = true;
						last_alarm_update  =   new Date(System.currentTimeMillis());
						Log.e("BMS_site", "Error setting value of alarm: "+this.id_site, ex);
						continue;
					}

					notif_received = true;
				}
			}
		}

		return notif_received;
	}

	/**
	 * Rebuilds the counters and both highest-priority tables from the alarm lists already in
	 * memory, without any socket traffic. The per-instance table must already hold a slot for
	 * every stored alarm's controller and instance, or the exception propagates.
	 */
	public void count_priorities(){
		short temp_highest_priority;
		// Reset first so that priorities from alarms cleared since the last count do not linger in
		// the tables.
		clear_highest_priority();

		//Init counters
		this.count_alarms_critical_site =   0;
		this.count_alarms_urgent_site   =   0;
		this.count_alarms_warning_site  =   0;
		this.count_alarms_notification_site   =   0;
		this.count_alarms_commserror_site   =   0;
		this.count_alarms_mpt_only_site   =   0;
		this.count_alarms_warmup_site   =   0;
		this.count_alarms_normal_site   =   0;


		for (int jj=0; jj<bms_client_site_alarms.length; jj++){
			if (bms_client_site_alarms[jj]!=null){
				// Each type with a list starts again at -2, so any priority of -1 or higher
				// replaces it.
				alarm_highest_priority_per_alarm_type[jj]    =   -2;

				for (int ii=0; ii<bms_client_site_alarms[jj].size(); ii++){
					// Entries still flagged as cleared are ignored both for the tables and for the
					// counts.
					if (bms_client_site_alarms[jj].get(ii).alarm_cleared  ==  0) {

						//Add this priority to the list of highest-priorities
						temp_highest_priority   =   bms_client_site_alarms[jj].get(ii).alarm_priority;


						// Keeps the maximum priority per type, and only MPT users let priority 4
						// count. For example, with stored priorities 1, 3 and 4, a non-MPT user
						// ends with 3 and an MPT user ends with 4.
						if ((temp_highest_priority   >   alarm_highest_priority_per_alarm_type[jj]) &&
								(UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
										temp_highest_priority   !=  4)){

							alarm_highest_priority_per_alarm_type[jj]   =   temp_highest_priority;
						}

						// Applies the same maximum rule per [controller][instance], using the slot
						// addressed by the alarm's own controller and instance bytes.
						if ((temp_highest_priority   >   alarm_highest_priority_per_alarm_instance[jj].get(bms_client_site_alarms[jj].get(ii).alarm_BMS_controller).get(bms_client_site_alarms[jj].get(ii).alarm_BMS_instance))&&
								(UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
										temp_highest_priority   !=  4)){

							alarm_highest_priority_per_alarm_instance[jj].get(bms_client_site_alarms[jj].get(ii).alarm_BMS_controller).set(bms_client_site_alarms[jj].get(ii).alarm_BMS_instance, temp_highest_priority);
						}


						// The counts ignore user level, so count_alarms_mpt_only_site includes
						// every stored priority-4 alarm. The comms-error and warm-up counters are
						// not touched here and stay at 0 after the reset.
						if (temp_highest_priority   ==  -1){           //Normal
							this.count_alarms_normal_site++;
						}else if (temp_highest_priority   ==  3){      //Critical
							this.count_alarms_critical_site++;
						}else if (temp_highest_priority   ==  2){      //Urgent
							this.count_alarms_urgent_site++;
						}else if (temp_highest_priority   ==  1){      //Warning
							this.count_alarms_warning_site++;
						}else if (temp_highest_priority   ==  0){      //Notification
							this.count_alarms_notification_site++;
						}else if (temp_highest_priority   ==  4){      //MPT only
							this.count_alarms_mpt_only_site++;
						}

					}

				}
			}
		}
	}

	/**
	 * Delegates with data version 1, which selects the first-generation analog ID and signedness
	 * tables.
	 */
	public void read_realtime_new (int alarm_type, int alarm_controller, int alarm_instance, int alarm_element){
		read_realtime_new(alarm_type, alarm_controller, alarm_instance, alarm_element, (byte) 1); //1 = first version of realtime
	}

	/**
	 * Fetches the latest value of every analog ID for one device into a new Analog_realtime.
	 * Version 2 picks the _v2 tables, and a type with no ID table yields zero values. In demo mode
	 * the values are generated instead, at indices that assume the type's ID table is long enough.
	 */
	public void read_realtime_new (int alarm_type, int alarm_controller, int alarm_instance, int alarm_element, byte dataversion){
		int analog_ID_count;
		byte is_signed[];

		if (dataversion  == 2)
		{
			if (UC_commons.analog_IDs_per_type_v2[alarm_type]!=null){
				analog_ID_count   =   UC_commons.analog_IDs_per_type_v2[alarm_type].length;
			}
			else{
				analog_ID_count   =   0;
			}
			is_signed   =   UC_commons.isSigned_per_type_v2[alarm_type];
		}
		else
		{
			if (UC_commons.analog_IDs_per_type[alarm_type]!=null){
				analog_ID_count   =   UC_commons.analog_IDs_per_type[alarm_type].length;
			}
			else{
				analog_ID_count   =   0;
			}
			is_signed   =   UC_commons.isSigned_per_type[alarm_type];
		}
		// A fresh object sized to the chosen ID count is created before any I/O, so values from an
		// earlier device never remain.
		Analog_realtime = new BMS_client_site_analog_realtime(analog_ID_count);


		if (!UC_commons.demo_mode) {
			try {

				try {

					BMS_client.Open_socket();
					// 17 bytes: 2 for the site id, 1 for the instruction code, 1 count byte, 4
					// shorts for type, controller, instance and element, 1 version byte, and 4 for
					// the terminator.
					ByteBuffer bb = ByteBuffer.allocate(17);
					bb.order(ByteOrder.LITTLE_ENDIAN);
					short id_site = (short) this.id_site;
					bb.putShort(id_site);
					bb.put(UC_commons.instruction_code.real_time);
					bb.put((byte) 6);
					bb.putShort((short) alarm_type);
					bb.putShort((short) alarm_controller);
					bb.putShort((short) alarm_instance);
					bb.putShort((short) alarm_element);
					bb.put(dataversion);   //Version of realtime to use
					bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


					BMS_client.Send_data_socket(bb.array());
					receive_socket();


				} catch (Exception ex) {
					Log.e("read_realtime_new", "(site: " + site_name + ") Socket: Send or receive exception:", ex);
					// Forcing byte 0 to -1 guarantees the reply-code check below fails, so
					// Analog_realtime becomes null.
					bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
					BMS_client.Close_socket();
				}

				//Process data
				byte device_response_code;
				int bytesBuffer_pointer=0;
				int analog_temp;            //Use int, so that it can contain both signed and unsigned values


				device_response_code    =   bytesBuffer.get(0);
				// The reply code must equal the ID count plus 5. For example, 14 analog IDs
				// require code 19; anything else is treated as a wrong packet.
				if (device_response_code   ==  analog_ID_count+5){

					// Byte 1 is 1 when the device is reported connected; any other value means not
					// connected.
					if (bytesBuffer.get(1) == 1){
						Analog_realtime.connected   =   true;
					}else{
						Analog_realtime.connected   =   false;
					}

					bytesBuffer_pointer =   2;
					analog_temp =   bytesBuffer.getInt(bytesBuffer_pointer);    //Timestamp
					// The timestamp is whole seconds. Casting to long before multiplying by 1000
					// keeps the millisecond value from overflowing int.
					Analog_realtime.analog_datetime =   new Date((long)analog_temp * 1000);
					bytesBuffer_pointer+=4;


					// Value ii is a 4-byte int at offset 6 + 4*ii. For example, ii = 2 is read
					// from bytes 14-17.
					for(int ii=0; ii<analog_ID_count; ii++){

						analog_temp =   bytesBuffer.getInt(bytesBuffer_pointer);
						bytesBuffer_pointer+=4;

						// Integer.MIN_VALUE marks a missing reading and becomes NaN so that
						// displays can tell it apart from zero.
						if (analog_temp ==  Integer.MIN_VALUE){
							Analog_realtime.analog_values[ii]   =   Double.NaN;
						}else{
							// When the flag is 16, the value is cut to its low 16 bits and
							// sign-extended; for example, 0x0000FFFF becomes -1. A flag of 32, or
							// any other value, keeps the full int.
							if (is_signed[ii] ==  16){
								Analog_realtime.analog_values[ii]   =   (short) analog_temp;
							}else if (is_signed[ii] ==  32){
								Analog_realtime.analog_values[ii]   =   analog_temp;
							}else{
								Analog_realtime.analog_values[ii]   =   analog_temp;
							}
						}
					}

				} else {

					//Packet is wrong...if any one is wrong, no point to continue
					Analog_realtime =   null;
				}
			} catch (Exception ex){
				// This outer catch covers errors while parsing the reply. Analog_realtime keeps
				// whatever was filled in before the exception.
				Log.e("read_realtime_new", "Send or receive exception:" + ex + "\r\n, TYPE = " + alarm_type + ", " +
						" CNTRL = " + alarm_controller + ", " +
						" INST = " + alarm_instance + ", " +
						" ELEM = " + alarm_element + ", " +
						"count = " + 0);
				BMS_client.Close_socket();
			}
		} else {

			//Simulated values

			this.Analog_realtime.connected = true;
			// Demo data is stamped with the current time and always reports connected.
			this.Analog_realtime.analog_datetime = new Date();


			// Three random draws are shared across fields, so related fields, such as the three
			// values built from randN1, move together.
			Random rand = new Random();
			double  randN1 = rand.nextDouble();
			double  randN2 = rand.nextDouble();
			double  randN3 = rand.nextDouble();

			// The type-8 branch writes indices 0-5 and 7-13. Each value is a plausible raw figure
			// multiplied by that index's AC_Power_Meter scale factor, so it looks like a scaled
			// device reading.
			if (alarm_type == 8) {

				this.Analog_realtime.analog_values[3]  =   (500+ 100*randN1 )* AC_Power_Meter.analog_scale_factor[3];
				this.Analog_realtime.analog_values[4]  =   (600+ 200*randN2 )* AC_Power_Meter.analog_scale_factor[4];
				this.Analog_realtime.analog_values[5]  =   (700+ 300*randN3 )* AC_Power_Meter.analog_scale_factor[5];

				this.Analog_realtime.analog_values[0]  =   (220+ 10*randN1 )* AC_Power_Meter.analog_scale_factor[0];
				this.Analog_realtime.analog_values[1]  =   (225+ 15*randN2 )* AC_Power_Meter.analog_scale_factor[1];
				this.Analog_realtime.analog_values[2]  =   (230+ 20*randN3 )* AC_Power_Meter.analog_scale_factor[2];

				this.Analog_realtime.analog_values[10]  =   (0.8+ 0.1*randN1 )* AC_Power_Meter.analog_scale_factor[10];
				// Index 8 is derived rather than random: 3 × (index 3 unscaled × index 0 unscaled)
				// / 1000, then scaled. For example, 550 and 225 give 3 × 550 × 225 / 1000 =
				// 371.25.
				this.Analog_realtime.analog_values[8]   =   (AC_Power_Meter.analog_scale_factor[8] * 3 * ((this.Analog_realtime.analog_values[3]/AC_Power_Meter.analog_scale_factor[3]) * (this.Analog_realtime.analog_values[0]/AC_Power_Meter.analog_scale_factor[0]))/1000);
				// Index 9 multiplies index 8, still scaled, by the unscaled index 10. For example,
				// 371.25 × 0.85 ≈ 315.56 in index 8's units.
				this.Analog_realtime.analog_values[9]    =   this.Analog_realtime.analog_values[8] * this.Analog_realtime.analog_values[10]/AC_Power_Meter.analog_scale_factor[10];

				this.Analog_realtime.analog_values[7]  =   (50+ 0.1*randN1 )* AC_Power_Meter.analog_scale_factor[7];

				this.Analog_realtime.analog_values[13]  =   (10+ 1*randN1 )* AC_Power_Meter.analog_scale_factor[13];
				this.Analog_realtime.analog_values[12]  =   (3+ 0.2*randN1 )* AC_Power_Meter.analog_scale_factor[12];
				this.Analog_realtime.analog_values[11]  =   (10000+ 200*randN1 )* AC_Power_Meter.analog_scale_factor[11];


			} else if (alarm_type == 2) {
				this.Analog_realtime.analog_values[4]  =   (11+ 2*randN1 )* Generator.analog_scale_factor[4];
				// Index 3 carries the same underlying number as index 4, converted from scale
				// factor 4 to scale factor 3.
				this.Analog_realtime.analog_values[3]  =   this.Analog_realtime.analog_values[4]/Generator.analog_scale_factor[4] * Generator.analog_scale_factor[3];

				this.Analog_realtime.analog_values[1]  =   (30+ randN1*70 )* Generator.analog_scale_factor[1];
				this.Analog_realtime.analog_values[2]  =   (30+ randN2*70 )* Generator.analog_scale_factor[2];
				this.Analog_realtime.analog_values[0]  =   (30+ randN3*70 )* Generator.analog_scale_factor[0];

				this.Analog_realtime.analog_values[5]  =   (1499+ 2*randN1 )* Generator.analog_scale_factor[5];

				this.Analog_realtime.analog_values[6]  =   (0+ 100*randN1 )* Generator.analog_scale_factor[6];

			} else if (alarm_type == 7) {
				//Rectifier
				this.Analog_realtime.analog_values[1]  =   (48+ 5*randN1 )* Rectifier.analog_scale_factor[1];
				// In the rectifier branch, indices 0 and 2 use the same base and the same draw, so
				// they differ only by scale factor.
				this.Analog_realtime.analog_values[2]  =   (1000+ 100*randN1 )* Rectifier.analog_scale_factor[2];
				this.Analog_realtime.analog_values[0]  =   (1000+ 100*randN1 )* Rectifier.analog_scale_factor[0];

			} else if (alarm_type == 6) {
				//UPS

				this.Analog_realtime.analog_values[3]  =   (49+ randN1 )* UPS.analog_scale_factor[3];
				// The UPS branch writes indices 0-35. Groups of three usually take randN1, randN2
				// and randN3 so that the phases differ slightly.
				this.Analog_realtime.analog_values[13]  =   (49+ randN1 )* UPS.analog_scale_factor[13];
				this.Analog_realtime.analog_values[22]  =   (49+ randN1 )* UPS.analog_scale_factor[22];

				this.Analog_realtime.analog_values[0]  =   (200+ 10*randN1 )* UPS.analog_scale_factor[0];
				this.Analog_realtime.analog_values[1]  =   (200+ 10*randN2 )* UPS.analog_scale_factor[1];
				this.Analog_realtime.analog_values[2]  =   (200+ 10*randN3 )* UPS.analog_scale_factor[2];

				this.Analog_realtime.analog_values[19]  =   (190+ 10*randN1 )* UPS.analog_scale_factor[19];
				this.Analog_realtime.analog_values[20]  =   (190+ 10*randN2 )* UPS.analog_scale_factor[20];
				this.Analog_realtime.analog_values[21]  =   (190+ 10*randN3 )* UPS.analog_scale_factor[21];

				this.Analog_realtime.analog_values[4]  =   (230+ 5*randN1 )* UPS.analog_scale_factor[4];
				this.Analog_realtime.analog_values[5]  =   (230+ 5*randN2 )* UPS.analog_scale_factor[5];
				this.Analog_realtime.analog_values[6]  =   (230+ 5*randN3 )* UPS.analog_scale_factor[6];

				this.Analog_realtime.analog_values[23]  =   (230+ 5*randN1 )* UPS.analog_scale_factor[23];
				this.Analog_realtime.analog_values[24]  =   (230+ 5*randN2 )* UPS.analog_scale_factor[24];
				this.Analog_realtime.analog_values[25]  =   (230+ 5*randN3 )* UPS.analog_scale_factor[25];

				this.Analog_realtime.analog_values[10]  =   (230+ 5*randN1 )* UPS.analog_scale_factor[10];
				this.Analog_realtime.analog_values[11]  =   (230+ 5*randN1 )* UPS.analog_scale_factor[11];
				this.Analog_realtime.analog_values[12]  =   (230+ 5*randN1 )* UPS.analog_scale_factor[12];

				this.Analog_realtime.analog_values[29]  =   (43+ 5*randN1 )* UPS.analog_scale_factor[29];
				this.Analog_realtime.analog_values[30]  =   (43+ 5*randN1 )* UPS.analog_scale_factor[30];
				this.Analog_realtime.analog_values[31]  =   (43+ 5*randN1 )* UPS.analog_scale_factor[31];

				this.Analog_realtime.analog_values[33]  =   (120+ 5*randN1 )* UPS.analog_scale_factor[33];
				this.Analog_realtime.analog_values[32]  =   (129+ 5*randN1 )* UPS.analog_scale_factor[32];
				this.Analog_realtime.analog_values[35]  =   (120+ 5*randN1 )* UPS.analog_scale_factor[35];
				this.Analog_realtime.analog_values[34]  =   (129+ 5*randN1 )* UPS.analog_scale_factor[34];

				this.Analog_realtime.analog_values[16]  =   (25+ 5*randN1 )* UPS.analog_scale_factor[16];
				this.Analog_realtime.analog_values[15]  =   (480+ 5*randN1 )* UPS.analog_scale_factor[15];
				this.Analog_realtime.analog_values[14]  =   (10+ 5*randN1 )* UPS.analog_scale_factor[14];
				this.Analog_realtime.analog_values[18]  =   (90+ 5*randN1 )* UPS.analog_scale_factor[18];
				this.Analog_realtime.analog_values[17]  =   (25+ 5*randN1 )* UPS.analog_scale_factor[17];


				this.Analog_realtime.analog_values[7]  =   (0.99+ 0.01*randN1 )* UPS.analog_scale_factor[7];
				this.Analog_realtime.analog_values[8]  =   (0.99+ 0.01*randN1 )* UPS.analog_scale_factor[8];
				this.Analog_realtime.analog_values[9]  =   (0.99+ 0.01*randN1 )* UPS.analog_scale_factor[9];

				this.Analog_realtime.analog_values[26]  =   (0.95+ 0.05*randN1 )* UPS.analog_scale_factor[26];
				this.Analog_realtime.analog_values[27]  =   (0.95+ 0.05*randN1 )* UPS.analog_scale_factor[27];
				this.Analog_realtime.analog_values[28]  =   (0.95+ 0.05*randN1 )* UPS.analog_scale_factor[28];

			} else {

				// Every other type gets unscaled random values in the range 0-100 for types 10 and
				// 14, and 0-1000 otherwise, one per analog ID.
				if ((alarm_type==10) || (alarm_type == 14)){
                    for (int ii=0; ii<analog_ID_count; ii++) {
                        // A new Random per value suffices here because the values are only for
                        // display in demo mode.
                        double randomeVal	=  100*new Random().nextDouble();
                        this.Analog_realtime.analog_values[ii]  =   randomeVal;
                    }
                }else {
                    for (int ii = 0; ii < analog_ID_count; ii++) {
                        double randomeVal = 1000 * new Random().nextDouble();
                        this.Analog_realtime.analog_values[ii] = randomeVal;
                    }
                }
			}
		}
	}


	//Returns true on failure
	public Boolean realtime_action (byte action_ID, byte alarm_BMS_type, byte alarm_BMS_controller){

		// Returns false on success, meaning reply code 1 with byte 1 equal to 1. It returns true
		// for any other reply or on an exception, and the socket is closed only in the exception
		// case.
		Boolean action_reply  = false;

		try {

			BMS_client.Open_socket();
			// 11 bytes: 2 for the site id, 1 for the instruction code, 1 count byte, 3 action
			// bytes, and 4 for the terminator.
			ByteBuffer bb = ByteBuffer.allocate(11);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short id_site = (short) this.id_site;
			bb.putShort(id_site);
			bb.put(UC_commons.instruction_code.real_time_action);
			bb.put((byte) 3);
			bb.put(action_ID);
			bb.put(alarm_BMS_type);
			bb.put(alarm_BMS_controller);
			bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


			BMS_client.Send_data_socket(bb.array());
			receive_socket();


			//Process data
			byte device_response_code;

			device_response_code    =   bytesBuffer.get(0);
			// A failed receive has already set byte 0 to -1, so it lands in the failure branch
			// here without a separate check.
			if (device_response_code   ==  1){

				if (bytesBuffer.get(1) ==  1){
					action_reply	=	false;
				}else{
					action_reply	=	true;
				}

			} else {

				//Packet is wrong
				action_reply	=	true;
			}
		} catch (Exception ex){
			Log.e("realtime_action", "Send or receive exception:", ex);
			BMS_client.Close_socket();
			action_reply	=	true;
		}

		return action_reply;
	}

    //Returns true on failure
    public Boolean Realtime_write_dataID (byte alarm_BMS_type, byte alarm_BMS_controller, byte alarm_BMS_instance, short analog_ID, byte data_length, byte data_new[]){

        // Returns false only when the reply code is 1 and the status byte is 1. A null data_new
        // throws inside the try and comes back as true.
        Boolean action_reply  = false;

        try {

            BMS_client.Open_socket();
            // 14 fixed bytes (2 site id, 1 code, 1 count, 3 device bytes, 2 analog ID, 1 length, 4
            // terminator) plus the payload. For example, a 2-byte payload needs 16 bytes.
            ByteBuffer bb = ByteBuffer.allocate(14 + data_new.length);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            short id_site = (short) this.id_site;
            bb.putShort(id_site);
            bb.put(UC_commons.instruction_code.submit_dataID);
            bb.put((byte) 6);


            bb.put(alarm_BMS_type);
            bb.put(alarm_BMS_controller);
            bb.put(alarm_BMS_instance);

            bb.putShort(analog_ID);
            // The length byte is sent exactly as given, and it is not compared with
            // data_new.length.
            bb.put(data_length);
            bb.put(data_new);


            bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


            BMS_client.Send_data_socket(bb.array());
            receive_socket();


            //Process data
            byte device_response_code;

            device_response_code    =   bytesBuffer.get(0);
            if (device_response_code   ==  1){

                if (bytesBuffer.get(1) ==  1){
                    action_reply	=	false;
                }else{
                    action_reply	=	true;
                }

            } else {

                //Packet is wrong
                action_reply	=	true;
            }
        } catch (Exception ex){
            Log.e("Realtime_write_dataID", "Send or receive exception:", ex);
            BMS_client.Close_socket();
            action_reply	=	true;
        }

        return action_reply;
    }

	/**
	 * Rebuilds the whole site from simulated data: the alarm structure, building, config and
	 * status for each device slot, then four active battery alarms and the AC meter mapping. The
	 * counters are not reset first, so calling it again adds to them.
	 */
	public void demo_mode(){
		bms_client_site_alarms      =   new alarmArrayList[UC_commons.alarm_types_names_string.length];
		bms_client_site_alarms_info =   new alarmInfoArrayList[UC_commons.alarm_types_names_string.length];
		alarm_highest_priority_per_alarm_instance    =   new alarmInstanceArrayList[UC_commons.alarm_types_names_string.length];
		// alarm_highest_priority_per_alarm_type keeps its constructor array. Only its values are
		// reset here, while the per-instance table was just reallocated empty.
		clear_highest_priority();
		for (int typedata=0; typedata<UC_commons.alarm_types_names_string.length; typedata++) {

			//Init variables
			int 	min_controller	=	1;
			int		max_controller	=	1;
			int 	min_inst		=	1;
			int		max_inst		=	1;
			int		elem_count		=	1;

			// Controller range 1..max. Types 0, 3 and 8 simulate two controllers; every other type
			// has one.
			if (typedata == 0 || typedata == 3 ||  typedata == 8) {
				max_controller  =   2;
			}

			// Instance ranges: types 4 and 8 use 1-4, types 1, 13 and 30 use up to 16, and types 1
			// and 13 also start at 0, giving 17 instances.
			if (typedata == 4 || typedata == 8) {
				max_inst		=	4;
			} else if (typedata == 13 || typedata == 1 || typedata == 30) {
				max_inst		=	16;
			}

			if (typedata == 13 || typedata == 1) {
				min_inst		=	0;
			}

			if (typedata == 4) {
				elem_count		=	4;
			}

			// For example, type 4 with one controller, four instances and four elements makes 16
			// passes, and type 8 makes 2 × 4 = 8 passes with one element each.
			for (int controller=min_controller; controller<max_controller+1; controller++) {
				for (int instance=min_inst; instance<max_inst+1; instance++) {
					for (int element=0; element<elem_count; element++) {
						// Disabled types get no alarm structure or building, but still receive
						// config and status entries below.
						if (!UC_commons.disable_type[typedata]) {

							//Add dummy alarm info
							simulate_read_alarm_struct((byte) typedata, controller, instance, element);

							// Every pass stores the same building under key 1, so the map ends
							// with that single entry.
							simulate_read_building_info();
						}

						//Add dummy config info
						simulate_read_config ((byte) typedata, controller, instance, element);

						//Add dummy status info
						simulate_read_status ((byte) typedata, controller, instance, element);

					}
				}
			}
		}

		//Add dummy active alarms
		simulate_active_alarms();

		//Add dummy fixed AC meter definitions
		fixed_AC_meter_defintion();
	}

    /**
     * Builds one placeholder building with unit stretch and zero offsets, which is enough for map
     * code to run in demo mode.
     */
    private void simulate_read_building_info (){
		BMS_building_info   temp;

		temp   =   new BMS_building_info();
		temp.id_building   =   1;
		temp.building_name   =   "Building name";
		temp.map_name   =   "Map name";
		temp.map_strecth_X   =   1;
		temp.map_strecth_Y   =   1;
		temp.map_offset_X   =   0;
		temp.map_offset_Y   =   0;

		building_info.put(1, temp);

	}

    /**
     * Mirrors one record of read_site_alarms_struct: it builds the info entry and grows the info
     * and priority tables to cover the given controller and instance. The element argument is not
     * used.
     */
    private void simulate_read_alarm_struct(int alarmType, int alarmCntrl, int alarmInst, int alarmElem) {
        BMS_client_site_alarms_info temp;

        temp = new BMS_client_site_alarms_info();
        temp.alarm_type_name = UC_commons.alarm_types_names_string[alarmType];


        // Places every simulated device at the same coordinates in building 1.
        temp.xpos = 5000;
        temp.ypos = 5000;
        temp.building_number = 1;


        // A single_alarm_type_monitor of -1 accepts every type; any other value keeps only that
        // type.
        if ((UC_commons.single_alarm_type_monitor == -1) || (UC_commons.single_alarm_type_monitor == alarmType)) {
            if (this.bms_client_site_alarms[alarmType] == null) {
                this.bms_client_site_alarms[alarmType] = new alarmArrayList();
                this.bms_client_site_alarms_info[alarmType] = new alarmInfoArrayList();
                this.alarm_highest_priority_per_alarm_instance[alarmType] = new alarmInstanceArrayList();
            }


            // The info and priority tables are grown together, so any [controller][instance] valid
            // in one is valid in the other. Missing controllers get empty lists.
            while (alarmCntrl + 1 > this.bms_client_site_alarms_info[alarmType].size()) {
                bms_client_site_alarms_info[alarmType].add(new ArrayList<BMS_client_site_alarms_info>());
                alarm_highest_priority_per_alarm_instance[alarmType].add(new ArrayList<Short>());
            }

            // New instance slots get a blank info object and priority -1. For example, instance 3
            // on an empty controller creates slots 0-3.
            while (alarmInst + 1 > this.bms_client_site_alarms_info[alarmType].get(alarmCntrl).size()) {
                bms_client_site_alarms_info[alarmType].get(alarmCntrl).add(new BMS_client_site_alarms_info());
                alarm_highest_priority_per_alarm_instance[alarmType].get(alarmCntrl).add((short) -1);
            }

            // Overwrites the slot for this exact instance. Lower slots keep whatever was already
            // there.
            bms_client_site_alarms_info[alarmType].get(alarmCntrl).set(alarmInst, temp);
        }
    }

	/**
	 * Fills one device's config leaves from the defaults table, where column 1 holds the value and
	 * column 2 the name. Two types override the value, and gaps created during growth hold {-1,
	 * -1, "N.A."}.
	 */
	private void simulate_read_config (int alarm_BMS_type, int alarm_BMS_controller, int alarm_BMS_instance, int alarm_BMS_element) {

		byte    config_index    =   0;
		int     config_value    =   -1;
		String  config_name    =   "";

		// A type with no defaults row gets no config at all, so its type_config entry may stay
		// null.
		if (UC_commons.default_config_values[alarm_BMS_type]!=null) {

			for (int config_value_counter=0;config_value_counter < UC_commons.default_config_values[alarm_BMS_type].length; config_value_counter++) {

				config_index    =   (byte)config_value_counter;
				config_name      =   (String) UC_commons.default_config_values[alarm_BMS_type][config_value_counter][2];
				config_value    =   (int) UC_commons.default_config_values[alarm_BMS_type][config_value_counter][1];

				// Distribution values come from a simulated memory table. The instance is reduced
				// by 1 because simulated distribution instances start at 1, for example instance 4
				// reads row 3.
				if (alarm_BMS_type   ==  UC_commons.alarm_types.Distribution) {
					config_value    =   Distribution.distribution_mem[config_value_counter][alarm_BMS_instance-1][alarm_BMS_element];
				}else if (alarm_BMS_type   ==  UC_commons.alarm_types_alternative.Device_icon) {
					// Cycles through type indices. With N type names, successive entries get 0, 1,
					// … N-1, then 0 again.
					config_value	= device_type_count % UC_commons.alarm_types_names_string.length;
					device_type_count++;
				}

				// The four loops grow each nesting level just far enough for the target index. For
				// example, config index 3 in an empty element list first adds placeholders 0-3.
				if (type_config[alarm_BMS_type]==null){
					type_config[alarm_BMS_type]   =   new configArrayList();
				}
				while (alarm_BMS_controller + 1 > type_config[alarm_BMS_type].size()) {
					type_config[alarm_BMS_type].add(new ArrayList<ArrayList<ArrayList<Object[]>>>());
				}

				while (alarm_BMS_instance + 1 > type_config[alarm_BMS_type].get(alarm_BMS_controller).size()) {
					type_config[alarm_BMS_type].get(alarm_BMS_controller).add(new ArrayList<ArrayList<Object[]>>());
				}

				while (alarm_BMS_element + 1 > type_config[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).size()) {
					type_config[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).add(new ArrayList<Object[]>());
				}

				while (config_index + 1 > type_config[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).get(alarm_BMS_element).size()) {
					type_config[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).get(alarm_BMS_element).add(new Object[]{-1, -1, "N.A."});
				}

				// The leaf is written as {index, value, name}, the same layout site_config writes
				// from network replies.
				type_config[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).get(alarm_BMS_element).set(config_index, new Object[]{config_index, config_value, config_name});

			}
		}
	}


    /**
     * Same as simulate_read_config but drawing on the default status table and writing
     * type_status. Gap leaves hold {-1, -1, "-1"}, and no value overrides apply.
     */
    private void simulate_read_status (int alarm_BMS_type, int alarm_BMS_controller, int alarm_BMS_instance, int alarm_BMS_element) {
        byte config_index    =   0;
        int config_value    =   -1;
        String config_name    =   "";

		// A type with no default statuses is left untouched.
		if (UC_commons.default_status_values[alarm_BMS_type]!=null) {

				for (int status_value_counter=0;status_value_counter < UC_commons.default_status_values[alarm_BMS_type].length; status_value_counter++) {

					config_index    =   (byte)status_value_counter;
					config_name      =   (String) UC_commons.default_status_values[alarm_BMS_type][status_value_counter][2];
					config_value    =   (int) UC_commons.default_status_values[alarm_BMS_type][status_value_counter][1];

					if (type_status[alarm_BMS_type]==null){
						type_status[alarm_BMS_type]   =   new configArrayList();
					}
					while (alarm_BMS_controller + 1 > type_status[alarm_BMS_type].size()) {
						type_status[alarm_BMS_type].add(new ArrayList<ArrayList<ArrayList<Object[]>>>());
					}

					while (alarm_BMS_instance + 1 > type_status[alarm_BMS_type].get(alarm_BMS_controller).size()) {
						type_status[alarm_BMS_type].get(alarm_BMS_controller).add(new ArrayList<ArrayList<Object[]>>());
					}

					while (alarm_BMS_element + 1 > type_status[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).size()) {
						type_status[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).add(new ArrayList<Object[]>());
					}

					while (config_index + 1 > type_status[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).get(alarm_BMS_element).size()) {
						type_status[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).get(alarm_BMS_element).add(new Object[]{-1, -1, "-1"});
					}

					type_status[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance).get(alarm_BMS_element).set(config_index, new Object[]{config_index, config_value, config_name});

				}
		}
    }


	/**
	 * Sets every type to -2 and every existing per-instance slot to -1, while keeping the list
	 * sizes. The next scan therefore rebuilds maxima without disturbing the slot layout that later
	 * indexing relies on.
	 */
	private void clear_highest_priority(){
		for (int type=0; type<UC_commons.alarm_types_names_string.length; type++) {
			alarm_highest_priority_per_alarm_type[type] = -2;
			// Types that were never in the alarm structure have no per-instance table and are
			// skipped.
			if (alarm_highest_priority_per_alarm_instance[type] != null) {
				for (int ii = 0; ii < alarm_highest_priority_per_alarm_instance[type].size(); ii++) {
					for (int jj = 0; jj < alarm_highest_priority_per_alarm_instance[type].get(ii).size(); jj++) {
						alarm_highest_priority_per_alarm_instance[type].get(ii).set(jj, (short) -1);
					}
				}
			}
		}
	}

	/**
	 * Adds four active type-10 alarms on controller 1, instance 1: priorities 0-3, ids 3 down to
	 * 0, and elements 10-13. It updates the tables and counters as a network read would. The
	 * per-instance slot [10][1][1] must already exist.
	 */
	private void simulate_active_alarms(){

		for (int priority=0; priority < 4; priority++) {

			BMS_client_site_alarms   temp =   new BMS_client_site_alarms();

			temp.alarm_BMS_type       =   (byte) 10;
			temp.alarm_BMS_controller =   (byte) 1;
			temp.alarm_BMS_instance   =   (byte) 1;
			temp.alarm_BMS_id         =   (byte)(3-priority);
			temp.alarm_priority       =   (byte)(priority);
			temp.alarm_dateTime       =   new Date(0);
			temp.alarm_cleared        =   0;
			temp.alarm_BMS_element    =   (byte)(10+priority);


            if ((UC_commons.single_alarm_type_monitor == -1) || (UC_commons.single_alarm_type_monitor == temp.alarm_BMS_type)) {
                try{

                    if (this.bms_client_site_alarms[temp.alarm_BMS_type] == null) {
                        this.bms_client_site_alarms[temp.alarm_BMS_type] = new alarmArrayList();
                    }

                    // Non-MPT users never store priority 4. With priorities 0-3 all four alarms
                    // are stored.
                    if ((UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
                            temp.alarm_priority   !=  4)) {
                        this.bms_client_site_alarms[temp.alarm_BMS_type].add(temp);
                    }
                } catch (Exception ex){
                    // A priority of -2 never beats any table value, since the type-level reset is
                    // -2 and the instance-level reset is -1. It also matches no counter branch, so
                    // a failed alarm is ignored in both.
                    temp.alarm_priority   =   -2;

                }


                //Add this priority to the list of highest-priorities
                if ((alarm_highest_priority_per_alarm_type[temp.alarm_BMS_type] < temp.alarm_priority) && (temp.alarm_priority < 100) &&
                        (UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
                                temp.alarm_priority   !=  4)) {
                    // The < 100 test keeps priority 100 out of the tables, so it only affects the
                    // warm-up and normal counters.
                    alarm_highest_priority_per_alarm_type[temp.alarm_BMS_type] = (short) temp.alarm_priority;
                }

                // Instance-level maximum for [type][controller][instance]. For example, after all
                // four demo alarms the slot [10][1][1] holds 3.
                if ((alarm_highest_priority_per_alarm_instance[temp.alarm_BMS_type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance) < temp.alarm_priority) && (temp.alarm_priority < 100) &&
                        (UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
                                temp.alarm_priority   !=  4)) {
                    alarm_highest_priority_per_alarm_instance[temp.alarm_BMS_type].get(temp.alarm_BMS_controller).set(temp.alarm_BMS_instance, (short)temp.alarm_priority);
                }

                //Communication error alarm of type 0
                if ((temp.alarm_BMS_type == 0) && (temp.alarm_BMS_id == 0)) {
                    // This only counts type 0 with id 0. The demo alarms are type 10, so this
                    // counter stays unchanged here.
                    this.count_alarms_commserror_site++;
                }

                if (temp.alarm_priority == 3) {
                    this.count_alarms_critical_site++;
                } else if (temp.alarm_priority == 2) {
                    this.count_alarms_urgent_site++;
                } else if (temp.alarm_priority == 1) {
                    this.count_alarms_warning_site++;
                } else if (temp.alarm_priority == 0) {
                    this.count_alarms_notification_site++;
                } else if (temp.alarm_priority == 4) {
                    // Already inside the priority-4 branch, so this test is true only for MPT
                    // users.
                    if ((UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
                            temp.alarm_priority   !=  4)) {
                        this.count_alarms_mpt_only_site++;
                    }
                } else if (temp.alarm_priority == 100) {
                    // Priority 100 counts as both a warm-up and a normal alarm, which lets
                    // read_site_active_alarms subtract it later.
                    this.count_alarms_warmup_site++;
                    this.count_alarms_normal_site++;
                }
            }
		}
	}

	/**
	 * Requests the device list for the site and rebuilds bms_client_site_alarms_info and the empty
	 * per-type alarm and priority lists from it. The three arrays are replaced before any I/O, so
	 * a failed call still leaves the site without its previous alarm data. It returns true on
	 * success or on an empty reply.
	 */
	public boolean read_site_alarms_struct (){
		boolean							generic_bool	=	false;
		int								received_size	=	0;
		BMS_client_site_alarms_info      		temp;
		byte alarm_BMS_type=-1, alarm_BMS_controller=-1;
		int alarm_BMS_instance=-1;
		int count = 0;

		//Redim arrays
		this.bms_client_site_alarms =   new alarmArrayList[UC_commons.alarm_types_names_string.length];
		// This and the per-instance table start all-null. Only types named in the reply get lists.
		this.bms_client_site_alarms_info =  new alarmInfoArrayList[UC_commons.alarm_types_names_string.length];
		this.alarm_highest_priority_per_alarm_instance  =   new alarmInstanceArrayList[UC_commons.alarm_types_names_string.length];

		try {

			BMS_client.Open_socket();
			// 8 bytes: 2 for the site id, 1 for the code, 1 zero count byte, and 4 for the
			// terminator.
			ByteBuffer bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short id_site = (short)this.id_site;
			bb.putShort( id_site);
			bb.put( UC_commons.instruction_code.alarm_struct );
			bb.put((byte) 0 );
			bb.putInt(UC_commons.request_id.mpt_end_message );	//Request terminator


			BMS_client.Send_data_socket(bb.array());
			received_size	=	receive_socket();
			// A receive that failed inside receive_socket does not throw; byte 0 is -1, and the
			// code check below rejects it.
			generic_bool	=	true;

		} catch (Exception ex){
			Log.e("read_site_alarms_struct", "(site: "+site_name+") Socket: Send or receive exception:", ex);
			BMS_client.Close_socket();
			generic_bool	=	false;
		}

		if (!generic_bool) {
			return false;
		}

		try {

			byte current_bytebuffer_code =  bytesBuffer.get(0);

			// Reply code 0 means the site has no devices. This counts as success and leaves the
			// freshly emptied arrays.
			if (current_bytebuffer_code == 0) {
				//No records
				return true;
			}

			// Records follow only under reply code 7, and at least 9 bytes are needed before any
			// parsing.
			if (current_bytebuffer_code != 7 || received_size < 9) {
				Log.e("read_site_alarms_struct", "(site: "+this.site_name+") Not enough/wrong data received");
				return false;
			}

			//Read all struct values into memory
			boolean keep_reading = true;
			// Record layout: type, controller, instance (1 byte each), a string, x and y as signed
			// shorts, then one building byte. The pointer starts after the reply code.
			int bytesBuffer_pointer = 1;

			while (keep_reading) {

				temp = new BMS_client_site_alarms_info();

				alarm_BMS_type = bytesBuffer.get(bytesBuffer_pointer);
				bytesBuffer_pointer++;
				alarm_BMS_controller = bytesBuffer.get(bytesBuffer_pointer);
				bytesBuffer_pointer++;
				// Masking with 0xFF reads the instance as 0-255. For example, 200 arrives as byte
				// -56 and is masked back to 200.
				alarm_BMS_instance = bytesBuffer.get(bytesBuffer_pointer) & 0xFF;   //unsigned 8-bit value
				bytesBuffer_pointer++;

				// Util.getString returns the decoded text in slot 0 and the number of bytes it
				// consumed in slot 1, which is used to step past the string.
				Object[]    string_read_data	=	Util.getString(bytesBuffer_pointer, bytesBuffer);

				temp.alarm_type_name    =   (String)string_read_data[0];
				bytesBuffer_pointer+=(int)string_read_data[1];

				// Signed shorts, so the coordinates range from -32768 to 32767.
				temp.xpos =   bytesBuffer.getShort(bytesBuffer_pointer);
				bytesBuffer_pointer+=2;

				temp.ypos =   bytesBuffer.getShort(bytesBuffer_pointer);
				bytesBuffer_pointer+=2;

				temp.building_number    =   bytesBuffer.get(bytesBuffer_pointer);
				bytesBuffer_pointer+=1;

				if (this.site_name.equals("Brazzaville")) {
				}


				// Records for other types are still read past when one type is being monitored, so
				// the pointer stays aligned.
				if ((UC_commons.single_alarm_type_monitor == -1) || (UC_commons.single_alarm_type_monitor == alarm_BMS_type)) {

					// The first record of a type creates all three of its lists together, which
					// keeps the info and priority tables the same shape.
					if (this.bms_client_site_alarms[alarm_BMS_type] ==  null){
						this.bms_client_site_alarms[alarm_BMS_type]   =   new alarmArrayList();
						this.bms_client_site_alarms_info[alarm_BMS_type]   =   new alarmInfoArrayList();
						this.alarm_highest_priority_per_alarm_instance[alarm_BMS_type]   =   new alarmInstanceArrayList();
					}

					// Missing controllers get empty lists. Both the info and priority lists grow
					// together so later per-instance priority lookups succeed.
					while (alarm_BMS_controller + 1 > this.bms_client_site_alarms_info[alarm_BMS_type].size()) {
						bms_client_site_alarms_info[alarm_BMS_type].add(new ArrayList<BMS_client_site_alarms_info>());
						alarm_highest_priority_per_alarm_instance[alarm_BMS_type].add(new ArrayList<Short>());
					}

					while (alarm_BMS_instance + 1 > this.bms_client_site_alarms_info[alarm_BMS_type].get(alarm_BMS_controller).size()) {
						bms_client_site_alarms_info[alarm_BMS_type].get(alarm_BMS_controller).add(new BMS_client_site_alarms_info());
						alarm_highest_priority_per_alarm_instance[alarm_BMS_type].get(alarm_BMS_controller).add((short) -1);
					}

					bms_client_site_alarms_info[alarm_BMS_type].get(alarm_BMS_controller).set(alarm_BMS_instance, temp);
				}

				// Used only in the error log, to show how many records were parsed before a
				// failure.
				count++;

				// The loop has no other exit. A reply missing the marker reads on until an index
				// exception, which the catch below turns into false.
				if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
					keep_reading = false;
				}
			}

		} catch (Exception ex) {
			Log.e("read_site_alarms_struct", "(site: "+this.site_name+") Reading to memory errors: "+ex+"\r\n, alarm_BMS_type  = "+alarm_BMS_type+
					", alarm_BMS_controller = "+alarm_BMS_controller+
					", alarm_BMS_instance = "+alarm_BMS_instance+
					", count ="+count);
			// Any parse failure closes the shared socket and reports failure. Entries parsed
			// before the failure stay in memory.
			BMS_client.Close_socket();
			return false;
		}

		return true;
	}

	public boolean read_site_building_info (){

		// The map is replaced before the request, so a failure leaves it empty.
		building_info   =   new HashMap<>();

		int received_size=0;
		boolean generic_bool=false;
		BMS_building_info   temp;

		try {

			BMS_client.Open_socket();
			ByteBuffer bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short id_site = (short)this.id_site;
			bb.putShort(id_site);
			bb.put( UC_commons.instruction_code.building_info );
			bb.put((byte) 1 );
			bb.putInt(UC_commons.request_id.mpt_end_message );	//Request terminator

			BMS_client.Send_data_socket(bb.array());
			// received_size is checked against 10 below before any record is read.
			received_size	=	receive_socket();
			generic_bool	=	true;
		} catch (Exception ex){
			Log.e("read_site_building_info", "(site: "+this.site_name+") Socket: Send or receive exception:", ex);
			BMS_client.Close_socket();
			generic_bool	=	false;
		}

		if (!generic_bool) {
			return false;
		}

		try {

			byte current_bytebuffer_code =   bytesBuffer.get(0);

			// Codes 6 and 7 both carry records, and at least 10 bytes are required. Code 0 means
			// no buildings and returns true with an empty map. Any other code, or a short reply,
			// returns false.
			if ((current_bytebuffer_code != 6 && current_bytebuffer_code != 7) || received_size < 10) {
				if (current_bytebuffer_code != 0) {
					Log.e("read_site_building_info", "(site: "+this.site_name+") Not enough/wrong data received");
					return false;
				}
				Log.e("read_site_building_info", "(site: "+this.site_name+"), 0 values");
			} else {

				Object[]    string_parsing_list;
				boolean keep_reading    =   true;
				// Record layout after the optional id: building name string, map name string, then
				// four signed shorts for stretch X/Y and offset X/Y.
				int bytesBuffer_pointer =   1;

				while (keep_reading) {

					temp		=  new BMS_building_info();

					//Code 7 includes the building id
					if (current_bytebuffer_code == (byte)7) {
						// Only code 7 carries the 4-byte id. Under code 6 every record keeps the
						// default id of a new BMS_building_info, so each record replaces the
						// previous one under that key.
						temp.id_building	= bytesBuffer.getInt(bytesBuffer_pointer);
						bytesBuffer_pointer+=4;
					}

					// Each string advances the pointer by the byte count Util.getString reports.
					string_parsing_list =   Util.getString(bytesBuffer_pointer, bytesBuffer);
					temp.building_name      =   (String)string_parsing_list[0];
					bytesBuffer_pointer+=(int)string_parsing_list[1];

					string_parsing_list =   Util.getString(bytesBuffer_pointer, bytesBuffer);
					temp.map_name      =   (String)string_parsing_list[0];
					bytesBuffer_pointer+=(int)string_parsing_list[1];

					temp.map_strecth_X         =   bytesBuffer.getShort(bytesBuffer_pointer);
					bytesBuffer_pointer+=2;

					temp.map_strecth_Y         =   bytesBuffer.getShort(bytesBuffer_pointer);
					bytesBuffer_pointer+=2;

					temp.map_offset_X         =   bytesBuffer.getShort(bytesBuffer_pointer);
					bytesBuffer_pointer+=2;

					temp.map_offset_Y         =   bytesBuffer.getShort(bytesBuffer_pointer);
					bytesBuffer_pointer+=2;

					// A repeated id replaces the earlier entry, so the map holds the last record
					// received for each id.
					building_info.put(temp.id_building,temp);

					// The marker check runs after each record, just as in the other readers.
					if (bytesBuffer.getInt(bytesBuffer_pointer)  ==  UC_commons.request_id.mpt_end_message) {
						keep_reading=false;
					}
				}
			}

			return true;

		} catch (Exception ex) {
			Log.e("read_site_building_info", "(site: "+this.site_name+") Reading to memory errors: ", ex);
			BMS_client.Close_socket();
			return false;
		}
	}

    /**
     * Replaces the active alarms of every type with the server's list and rebuilds the counters
     * and highest-priority tables on the way. A reply of code 0 keeps the existing alarm lists and
     * notifications and returns true. The per-instance slots must already exist from
     * read_site_alarms_struct.
     */
    public boolean read_site_active_alarms (){

		int received_size=0;
		boolean generic_bool=false;
		BMS_client_site_alarms   temp;
		int bytesBuffer_pointer=-1;
		byte current_bytebuffer_code	=	-1;

		//Init counters
		count_alarms_critical_site =   0;
		count_alarms_urgent_site   =   0;
		count_alarms_warning_site  =   0;
		count_alarms_notification_site   =   0;
		count_alarms_commserror_site   =   0;
		count_alarms_mpt_only_site   =   0;
		// For example, if the last read left normal at 5 with 2 warm-ups, it restarts at 3 and
		// this read's warm-ups are added back below.
		count_alarms_normal_site   -=   count_alarms_warmup_site;	//keep the server's count, less the last read's warm-ups
		count_alarms_warmup_site   =   0;


		// Cleared before the request, so the tables show nothing rather than stale values if the
		// read fails.
		clear_highest_priority();


		try {

			BMS_client.Open_socket();
			ByteBuffer bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short id_site = (short)this.id_site;
			bb.putShort( id_site);
			bb.put( UC_commons.instruction_code.active_alarms );
			bb.put((byte) 0 );
			bb.putInt(UC_commons.request_id.mpt_end_message );	//Request terminator


			BMS_client.Send_data_socket(bb.array());
			received_size	=	receive_socket();

			generic_bool    =   true;

		} catch (Exception ex){
			Log.e("read_site_active_alarms", "(site: "+this.site_name+") Socket: Send or receive exception:", ex);
			BMS_client.Close_socket();
			generic_bool    =   false;
		}

		if (!generic_bool) {
			return false;
		}

		try {
			current_bytebuffer_code =   bytesBuffer.get(0);

			// Any non-empty reply clears this site's notification lists and the client's alternate
			// notification store, even if the validity check below then rejects the reply.
			if (current_bytebuffer_code != 0) {
				Clear_notification_mem();
				BMS_client.Clear_alt_notification_mem(this.id_site);

				// Records follow only under code 7, and at least 10 bytes are needed, which is one
				// full record.
				if (current_bytebuffer_code != 7 || received_size < 10) {
					Log.e("read_site_active_alarms", "(site: "+this.site_name+") Not enough/wrong data received");
					return false;
				}

				//Empty old alarms from alarms struct
				for (int ii = 0; ii < UC_commons.alarm_types_names_string.length; ii++) {
					// Lists are emptied but kept, so their entries in the per-type array and the
					// matching info tables stay valid.
					if (bms_client_site_alarms[ii] != null) {
						bms_client_site_alarms[ii].clear();
					}
				}

				boolean keep_reading    =   true;
				// Each record is 10 bytes: type, controller, instance, element (skipped), id,
				// priority, then 4 bytes of seconds. Records therefore start at 1, 11, 21 and so
				// on.
				bytesBuffer_pointer =   1;

				while (keep_reading) {
					temp    =   new BMS_client_site_alarms();

					temp.alarm_BMS_type  =   bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;
					temp.alarm_BMS_controller    =   bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;
					// Read signed here, unlike the struct reader. An instance above 127 becomes
					// negative and the per-instance lookup throws, which fails the whole read.
					temp.alarm_BMS_instance = bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;

					//Element byte, not used
					bytesBuffer_pointer++;

					temp.alarm_BMS_id	=	bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;

					temp.alarm_priority     =   bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;

					// The long cast happens before multiplying by 1000, so large second counts do
					// not overflow.
					temp.alarm_dateTime =   new Date(((long)(bytesBuffer.getInt(bytesBuffer_pointer)))*1000);		//Seconds to ms
					bytesBuffer_pointer+=4;

					// Every alarm from this list is active, so the flag is set to 0 to match the
					// entries that count_priorities counts.
					temp.alarm_cleared  =   0;


					if ((UC_commons.single_alarm_type_monitor == -1) || (UC_commons.single_alarm_type_monitor == temp.alarm_BMS_type)) {

						// If storing fails, the priority is set to -2, so the updates below
						// neither raise a table value nor increment a counter.
						try {
							if (this.bms_client_site_alarms[temp.alarm_BMS_type] ==  null){
								this.bms_client_site_alarms[temp.alarm_BMS_type]   =   new alarmArrayList();
							}

							// Non-MPT users never store priority-4 alarms, so those alarms stay
							// invisible in the lists for them.
							if ((UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
									temp.alarm_priority   !=  4)){
								if (!this.bms_client_site_alarms[temp.alarm_BMS_type].contains(temp)) {
									this.bms_client_site_alarms[temp.alarm_BMS_type].add(temp);
								}
							}
						} catch (Exception ex){
							temp.alarm_priority   =   -2;
						}


						//Add this priority to the list of highest-priorities
						if ((alarm_highest_priority_per_alarm_type[temp.alarm_BMS_type] < temp.alarm_priority) && (temp.alarm_priority < 100) && (
								UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
										temp.alarm_priority   !=  4)) {
							// The type-level maximum ignores warm-up priority 100, and ignores
							// priority 4 for non-MPT users.
							alarm_highest_priority_per_alarm_type[temp.alarm_BMS_type] = (short) temp.alarm_priority;
						}

						// The instance-level maximum uses the same rule. It requires the
						// [controller][instance] slot from read_site_alarms_struct; a missing slot
						// throws and the whole read returns false.
						if ((alarm_highest_priority_per_alarm_instance[temp.alarm_BMS_type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance) < temp.alarm_priority) && (temp.alarm_priority < 100) && (
								UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
										temp.alarm_priority   !=  4)) {
							alarm_highest_priority_per_alarm_instance[temp.alarm_BMS_type].get(temp.alarm_BMS_controller).set(temp.alarm_BMS_instance, (short) temp.alarm_priority);
						}

						//Communication error alarm of type 0
						if ((temp.alarm_BMS_type == 0) && (temp.alarm_BMS_id == 0)) {
							// Comms errors are counted in addition to the priority counters, so
							// one alarm can increment two counters.
							count_alarms_commserror_site ++;
						}

						if (temp.alarm_priority    ==  3){
							count_alarms_critical_site++;
						}else if (temp.alarm_priority    ==  2){
							count_alarms_urgent_site++;
						}else if (temp.alarm_priority    ==  1){
							count_alarms_warning_site++;
						}else if (temp.alarm_priority    ==  0){
							count_alarms_notification_site++;
						}else if (temp.alarm_priority    ==  4){
							// Inside the priority-4 branch, so only MPT users' counts include
							// these alarms.
							if (UC_commons.user_level ==  UC_commons.BMS_user_levels.MPT_user ||
									temp.alarm_priority   !=  4) {
								count_alarms_mpt_only_site++;
							}
						} else if (temp.alarm_priority == 100){
							// Warm-ups are added to normal here and subtracted again at the start
							// of the next read, so normal keeps its base value between reads.
							count_alarms_warmup_site++;
							count_alarms_normal_site++;
						}
					}


					// The loop ends only at the marker. A truncated reply ends in an exception
					// instead, which is handled by the outer catch.
					if (bytesBuffer.getInt(bytesBuffer_pointer) ==  UC_commons.request_id.mpt_end_message){
						keep_reading = false;
					}
				}
			}

			generic_bool    =   true;

		} catch (Exception ex) {
			// A parse error leaves the lists holding the records stored so far, with the counters
			// matching only those records.
			Log.e("read_site_active_alarms", "(site: "+this.site_name+") Reading to memory errors: ", ex);
			BMS_client.Close_socket();
			generic_bool    =   false;
		}

		return generic_bool;
	}


	/**
	 * Reads every config value of every device on the site into type_config. It returns true when
	 * the reply is valid or has code 0, which changes nothing, and false otherwise. Leaves that
	 * are not in the reply keep their previous values.
	 */
	public boolean site_config (){

		int received_size=0;
		boolean generic_bool=false;

		try {
			BMS_client.Open_socket();
			ByteBuffer bb = ByteBuffer.allocate(9);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short id_site = (short)this.id_site;
			bb.putShort( id_site);
			bb.put( UC_commons.instruction_code.site_config );
			bb.put((byte) 1 );
			// -1 asks the server for all subsites in one reply.
			bb.put((byte) -1 );   //All subsites
			bb.putInt(UC_commons.request_id.mpt_end_message );	//Request terminator


			BMS_client.Send_data_socket(bb.array());
			received_size	=	receive_socket();
			generic_bool    =   true;

		} catch (Exception ex){
			Log.e("site_config", "(site: "+this.site_name+") Socket: Send or receive exception:", ex);
			BMS_client.Close_socket();
			generic_bool    =   false;
		}

		if (!generic_bool) {
			return false;
		}

		byte type_index=-1;
		byte controller_index=-1;
		int instance_index=-1;
		int element_index=-1;
		byte config_index=-1;

		Object[]    string_parsing_info;
		String config_name;
		byte current_bytebuffer_code=-1;
		int bytesBuffer_pointer=-1;
		int config_value=-1;

		try {
			current_bytebuffer_code =   bytesBuffer.get(0);

			if (current_bytebuffer_code != 0) {

				// Records follow only under code 7, and at least 10 bytes are needed before
				// parsing.
				if (current_bytebuffer_code != 7 || received_size < 10) {
					Log.e("site_config", "(site: "+this.site_name+") Not enough/wrong data received");
					return false;
				}

				//Read all config values into memory
				boolean keep_reading    =   true;
				// Record layout: type, controller, unsigned instance, unsigned element, config
				// index, then a 4-byte value and a name string.
				bytesBuffer_pointer =   1;

				while (keep_reading) {

					type_index   =   bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;

					controller_index =   bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;

					// Instance and element are masked to 0-255, while controller and config index
					// stay signed bytes, so values above 127 for those two make the indexing below
					// throw.
					instance_index =   bytesBuffer.get(bytesBuffer_pointer) & 0xFF;   //unsigned 8-bit value
					bytesBuffer_pointer++;

					element_index   =   bytesBuffer.get(bytesBuffer_pointer) & 0xFF;   //unsigned 8-bit value
					bytesBuffer_pointer++;

					config_index    =   bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;


					config_value    =   bytesBuffer.getInt(bytesBuffer_pointer);
					bytesBuffer_pointer+=4;

					string_parsing_info  = Util.getString(bytesBuffer_pointer, bytesBuffer);
					config_name  =   (String)string_parsing_info[0];
					bytesBuffer_pointer+=(int)string_parsing_info[1];

					// Growth is the same as in simulate_read_config. For example, a first record
					// for config index 3 creates placeholders 0-2 as {-1, -1, "N.A."} before
					// setting slot 3.
					if (type_config[type_index]==null){
						type_config[type_index]   =   new configArrayList();
					}
					while (controller_index + 1 > type_config[type_index].size()) {
						type_config[type_index].add(new ArrayList<ArrayList<ArrayList<Object[]>>>());
					}

					while (instance_index + 1 > type_config[type_index].get(controller_index).size()) {
						type_config[type_index].get(controller_index).add(new ArrayList<ArrayList<Object[]>>());
					}

					while (element_index + 1 > type_config[type_index].get(controller_index).get(instance_index).size()) {
						type_config[type_index].get(controller_index).get(instance_index).add(new ArrayList<Object[]>());
					}

					while (config_index + 1 > type_config[type_index].get(controller_index).get(instance_index).get(element_index).size()) {
						type_config[type_index].get(controller_index).get(instance_index).get(element_index).add(new Object[]{-1, -1, "N.A."});
					}

					// The stored index is the byte read from the reply, so leaf[0] always equals
					// its own position.
					type_config[type_index].get(controller_index).get(instance_index).get(element_index).set(config_index, new Object[]{config_index, config_value, config_name});


					// The loop has no other exit. A reply missing the marker throws, and the catch
					// below returns false.
					if (bytesBuffer.getInt(bytesBuffer_pointer) ==  UC_commons.request_id.mpt_end_message){
						keep_reading = false;
					}
				}
			}

			generic_bool    =   true;

		} catch (Exception ex) {
			Log.e("site_config", "(site: "+this.site_name+") Reading to memory errors: ", ex);
			BMS_client.Close_socket();
			generic_bool    =   false;
		}

		return generic_bool;
	}



	/**
	 * Returns the reply strings joined with newlines, or an empty string when the reply code is
	 * not 1. This parsing has no catch, so a malformed reply throws to the caller.
	 */
	public String show_ip(int fakeValue){

		try {

			BMS_client.Open_socket();
			// 8 bytes: 2 for the site id, 1 for the code, 1 zero count byte, and 4 for the
			// terminator.
			ByteBuffer bb = ByteBuffer.allocate(8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short id_site = (short)this.id_site;
			bb.putShort(id_site);
			bb.put( UC_commons.instruction_code.show_ip);
			bb.put((byte) 0 );
			bb.putInt(UC_commons.request_id.mpt_end_message);


			BMS_client.Send_data_socket(bb.array());
			receive_socket();

		} catch (Exception ex){
			Log.e("site_status", "Send request exception:", ex);
			// With byte 0 forced to -1, the code check below skips parsing and an empty string is
			// returned.
			bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
			BMS_client.Close_socket();
		}

		Object[]          string_parsing_list;
		int          bytesBuffer_pointer=-1;
		String gotIPs="";

		if (bytesBuffer.get(0) == 1) {
			boolean keep_reading    =   true;
			bytesBuffer_pointer =   1;

			while (keep_reading) {

				string_parsing_list =   Util.getString(bytesBuffer_pointer, bytesBuffer);

				// A newline goes between strings only. For example, two strings "a" and "b" give
				// "a\nb", with no trailing newline.
				gotIPs +=   (gotIPs.isEmpty() ? "" : "\n") + ((String) string_parsing_list[0]);
				bytesBuffer_pointer+=(int)string_parsing_list[1];

				if (bytesBuffer.getInt(bytesBuffer_pointer)  ==  UC_commons.request_id.mpt_end_message){
					keep_reading = false;
				}
			}
		}

		return gotIPs;
	}



	/**
	 * Refreshes type_status for one device type from the server, or in demo mode appends a
	 * placeholder status. It returns true on success or on an empty reply. Leaves that are not in
	 * the reply keep their previous values.
	 */
	public boolean read_site_states (final short device_type){

		if (UC_commons.demo_mode) {
			int ii	=	0;
			while (ii < UC_commons.selected_cntrl_list.size()){

				int jj	=	0;
				while (jj < UC_commons.selected_inst_list.size()){

					// In demo mode a placeholder is appended to element 0 of every selected
					// controller and instance. Those slots must already exist, for example from
					// demo_mode.
					type_status[device_type].get(UC_commons.selected_cntrl_list.get(ii)).get(UC_commons.selected_inst_list.get(jj)).get(0).add(new Object[]{-1, -1, "-1"});

					jj++;
				}

				ii++;
			}

			return true;

		} else {

			int received_size = 0;
			boolean generic_bool = false;

			try {
				BMS_client.Open_socket();
				// 9 bytes: 2 for the site id, 1 for the code, 1 count byte, 1 device type byte,
				// and 4 for the terminator.
				ByteBuffer bb = ByteBuffer.allocate(9);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				short id_site = (short) this.id_site;
				bb.putShort(id_site);
				bb.put(UC_commons.instruction_code.site_status);
				bb.put((byte) 1);
				// Casting to byte keeps only the low 8 bits of the type.
				bb.put((byte) device_type);   //Device type to poll for
				bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator


				BMS_client.Send_data_socket(bb.array());
				received_size = receive_socket();
				generic_bool = true;
			} catch (Exception ex) {
				Log.e("read_site_states", "(site: " + site_name + ") Socket: Send or receive exception:", ex);
				BMS_client.Close_socket();
				generic_bool = false;
			}

			if (!generic_bool) {
				return false;
			}

			int count = 0;
			byte type_index = -1;
			byte controller_index = -1;
			int instance_index	=	-1;
			int element_index	=	-1;
			byte  config_index	=	-1;
			Object[]    string_parsing_info;
			String status_name;
			byte current_bytebuffer_code = -1;
			int bytesBuffer_pointer = -1;
			int status_analog = -1;

			try {
				current_bytebuffer_code = bytesBuffer.get(0);

				// Code 0 means there is nothing new, which counts as success.
				if (current_bytebuffer_code == 0) {
					//No status updates sent
					return true;
				}

				// Records follow only under code 7, and at least 9 bytes are needed.
				if (current_bytebuffer_code != 7 || received_size < 9) {
					Log.e("read_site_states", "(site: "+site_name+") Not enough/wrong data received");
					return false;
				}

				boolean keep_reading = true;
				bytesBuffer_pointer = 1;
				count = 0;


				while (keep_reading) {

					// The record layout matches site_config: type, controller, unsigned instance,
					// unsigned element, index, 4-byte value, and text.
					type_index	=	bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;

					controller_index = bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;

					instance_index = bytesBuffer.get(bytesBuffer_pointer) & 0xff;   //unsigned 8-bit value
					bytesBuffer_pointer++;

					element_index = bytesBuffer.get(bytesBuffer_pointer) & 0xff;   //unsigned 8-bit value
					bytesBuffer_pointer++;

					config_index = bytesBuffer.get(bytesBuffer_pointer);
					bytesBuffer_pointer++;


					status_analog = bytesBuffer.getInt(bytesBuffer_pointer);
					bytesBuffer_pointer += 4;

					string_parsing_info = Util.getString(bytesBuffer_pointer, bytesBuffer);
					status_name = (String) string_parsing_info[0];
					bytesBuffer_pointer += (int) string_parsing_info[1];


					//Process into status structure
					count += 1;

					// The reply may contain types other than the requested one, and each goes into
					// its own type_status entry.
					if (type_status[type_index]==null){
						type_status[type_index]   =   new configArrayList();
					}
					while (controller_index + 1 > type_status[type_index].size()) {
						type_status[type_index].add(new ArrayList<ArrayList<ArrayList<Object[]>>>());
					}

					while (instance_index + 1 > type_status[type_index].get(controller_index).size()) {
						type_status[type_index].get(controller_index).add(new ArrayList<ArrayList<Object[]>>());
					}

					while (element_index + 1 > type_status[type_index].get(controller_index).get(instance_index).size()) {
						type_status[type_index].get(controller_index).get(instance_index).add(new ArrayList<Object[]>());
					}

					// Gaps are filled with {-1, -1, "-1"}, the same placeholder
					// process_received_status expects to find before replacing a leaf.
					while (config_index + 1 > type_status[type_index].get(controller_index).get(instance_index).get(element_index).size()) {
						type_status[type_index].get(controller_index).get(instance_index).get(element_index).add(new Object[]{-1, -1, "-1"});
					}

					type_status[type_index].get(controller_index).get(instance_index).get(element_index).set(config_index, new Object[]{config_index, status_analog, status_name});


					if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
						keep_reading = false;
					}
				}

			} catch (Exception ex) {
				// The log includes the last indices read and the number of records processed, to
				// help locate the failing record.
				Log.e("read_site_states", "(site: " + site_name + ") Reading to memory errors: " + ex.toString() +
						"\r\n, alarm_BMS_type = " + type_index +
						", alarm_BMS_controller = " + controller_index +
						", alarm_BMS_instance = " + instance_index +
						", alarm_BMS_element = " + element_index +
						", config_index = " + config_index +
						", count = " + count);
				BMS_client.Close_socket();
				return false;
			}

			return true;
		}
	}




	/**
	 * Replaces bms_client_site_distribution_alarms from the server. Code 0 empties the list, code
	 * 8 rebuilds it, and any other code leaves it unchanged. In demo mode nothing is done, and
	 * parse errors reach the caller because parsing has no catch.
	 */
	public void read_distribution_active_alarms (){

        if (!UC_commons.demo_mode) {

            int bytesBuffer_pointer = -1;
            byte current_bytebuffer_code = -1;
            BMS_client_site_alarms temp;

            try {

                BMS_client.Open_socket();
                ByteBuffer bb = ByteBuffer.allocate(8);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.distribution_active_alarms);
                bb.put((byte) 0);
                bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


                BMS_client.Send_data_socket(bb.array());
                receive_socket();

            } catch (Exception ex) {
                Log.e("distribution_alarms", "Send or receive exception:", ex);
                bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
                BMS_client.Close_socket();
            }

            // After a failed exchange byte 0 is -1, which matches neither branch, so the list
            // keeps its previous contents.
            current_bytebuffer_code = bytesBuffer.get(0);


            if (current_bytebuffer_code == 0) {
                bms_client_site_distribution_alarms.clear();
            }

            // Each record is 11 bytes: skipped type byte, controller, instance, element, id,
            // priority, 4 bytes of seconds, and cleared flag.
            if (current_bytebuffer_code == (byte) 8) {
                boolean keep_reading = true;
                bytesBuffer_pointer = 1;


                bms_client_site_distribution_alarms.clear();
                while (keep_reading) {
                    temp = new BMS_client_site_alarms();

                    // The type is always set to 4 here, whatever the skipped byte holds.
                    temp.alarm_BMS_type = (byte) 4;

                    //Type byte, not used
                    bytesBuffer_pointer++;

                    temp.alarm_BMS_controller = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;
                    temp.alarm_BMS_instance = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;
                    temp.alarm_BMS_element = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    temp.alarm_BMS_id = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    temp.alarm_priority = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    // Multiplying by a long promotes the whole product to long. Int arithmetic
                    // would overflow above 2,147,483 seconds.
                    temp.alarm_dateTime = new Date(bytesBuffer.getInt(bytesBuffer_pointer) * (long) 1000);
                    bytesBuffer_pointer += 4;

                    // Unlike read_site_active_alarms, the cleared flag comes from the reply, so
                    // this list can contain cleared entries.
                    temp.alarm_cleared = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    // No duplicate check is needed, because the list was cleared just before the
                    // loop.
                    bms_client_site_distribution_alarms.add(temp);


                    if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                        keep_reading = false;
                    }
                }
            }
        }
	}


	/**
	 * Same protocol and rules as read_distribution_active_alarms, but fills
	 * bms_client_site_battery_alarms and fixes the type at 10. In demo mode it rebuilds the four
	 * alarms that simulate_active_alarms uses.
	 */
	public void read_battery_active_alarms (){
        if (!UC_commons.demo_mode) {
            try {

                BMS_client.Open_socket();
                ByteBuffer bb = ByteBuffer.allocate(8);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.battery_active_alarms);
                bb.put((byte) 0);
                bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


                BMS_client.Send_data_socket(bb.array());
                receive_socket();

            } catch (Exception ex) {
                Log.e("read_battery_alarms", "Send or receive exception:", ex);
                bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
                BMS_client.Close_socket();
            }

            byte current_bytebuffer_code = bytesBuffer.get(0);


            // Code 0 empties the list, code 8 rebuilds it, and any other code, including the -1
            // failure marker, leaves it unchanged.
            if (current_bytebuffer_code == 0) {
                bms_client_site_battery_alarms.clear();
            }

            if (current_bytebuffer_code == (byte) 8) {
                boolean keep_reading = true;
                int bytesBuffer_pointer = 1;


                bms_client_site_battery_alarms.clear();
                BMS_client_site_alarms temp;
                while (keep_reading) {
                    temp = new BMS_client_site_alarms();

                    temp.alarm_BMS_type = (byte) 10;

                    //Type byte, not used
                    bytesBuffer_pointer++;

                    temp.alarm_BMS_controller = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;
                    temp.alarm_BMS_instance = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;
                    temp.alarm_BMS_element = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    temp.alarm_BMS_id = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    temp.alarm_priority = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    // The long operand makes the multiplication run in 64 bits.
                    temp.alarm_dateTime = new Date(bytesBuffer.getInt(bytesBuffer_pointer) * (long) 1000);
                    bytesBuffer_pointer += 4;

                    temp.alarm_cleared = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    bms_client_site_battery_alarms.add(temp);


                    if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                        keep_reading = false;
                    }
                }
            }
        } else {
            // Cleared first so that repeated demo calls always leave exactly four alarms.
            bms_client_site_battery_alarms.clear();
            for (int priority = 0; priority < 4; priority++) {
                BMS_client_site_alarms temp;
                temp = new BMS_client_site_alarms();

                temp.alarm_BMS_type = (byte) 10;
                temp.alarm_BMS_controller = (byte) 1;
                temp.alarm_BMS_instance = (byte) 1;
                temp.alarm_BMS_id = (byte) (3-priority);
                temp.alarm_priority = (byte) (priority);
                temp.alarm_dateTime = new Date(0);
                temp.alarm_cleared = 0;
                temp.alarm_BMS_element = (byte) (10 + priority);

                bms_client_site_battery_alarms.add(temp);
            }
        }
	}

    //Returns true on failure
    public boolean read_ac_meter (int analog_ID_first, int analog_ID_last){

        // Returns false on success. The reply code must equal the AC meter ID count plus 4. Each
        // record covers one meter and overwrites only its [controller][instance][element] slot.
        // Parsing has no catch, so a malformed valid-coded reply throws to the caller.
        try {

            BMS_client.Open_socket();
            // 12 bytes: 2 for the site id, 1 for the code, 1 count byte, the first and last analog
            // IDs as shorts, and 4 for the terminator.
            ByteBuffer bb = ByteBuffer.allocate(12);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            short id_site = (short)this.id_site;
            bb.putShort(id_site);
            bb.put( UC_commons.instruction_code.ac_meter_analog );
            bb.put((byte) 2 );
            bb.putShort((short)analog_ID_first);
            bb.putShort((short)analog_ID_last);
            bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


            BMS_client.Send_data_socket(bb.array());
            receive_socket();

        } catch (Exception ex){
            Log.e("read_UPS_analog", "Send or receive exception:", ex);
            bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
            BMS_client.Close_socket();
        }

        // The record length does not depend on the requested ID range: every record always carries
        // one short per entry in AC_Power_Meter.analog_IDs.
        if (bytesBuffer.get(0) == AC_Power_Meter.analog_IDs.length + 4) {

            BMS_client_site_analog temp;
            int temp_int;
            boolean keep_reading = true;
            int bytesBuffer_pointer = 1;

            while (keep_reading) {

                // Record layout: controller, instance, element, 4 bytes of seconds, then one
                // 2-byte value per analog ID.
                temp = new BMS_client_site_analog(AC_Power_Meter.analog_IDs.length);

                temp.alarm_BMS_controller = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                temp.alarm_BMS_instance = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                temp.alarm_BMS_element = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                temp.analog_datetime = new Date((long) bytesBuffer.getInt(bytesBuffer_pointer) * 1000);
                bytesBuffer_pointer += 4;

                for (int ii = 0; ii < AC_Power_Meter.analog_IDs.length; ii++) {
                    temp_int = bytesBuffer.getShort(bytesBuffer_pointer);
                    //The first three values are unsigned
                    if (ii == 0 || ii == 1 || ii == 2) {
                        // The first three values are unsigned. For example, raw 0xFFFF becomes
                        // 65535 instead of -1.
                        temp_int &= 0xFFFF;
                    }
                    temp.analog_values_avg[ii] = temp_int;
                    bytesBuffer_pointer += 2;
                }

                // Skipped slots are filled with empty placeholder objects, which hold no values.
                while (temp.alarm_BMS_controller + 1 > this.AC_power_meter_current_all.size()) {
                    AC_power_meter_current_all.add(new ArrayList<ArrayList<BMS_client_site_analog>>());
                }

                while (temp.alarm_BMS_instance + 1 > this.AC_power_meter_current_all.get(temp.alarm_BMS_controller).size()) {
                    AC_power_meter_current_all.get(temp.alarm_BMS_controller).add(new ArrayList<BMS_client_site_analog>());
                }
                while (temp.alarm_BMS_element + 1 > this.AC_power_meter_current_all.get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).size()) {
                    AC_power_meter_current_all.get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).add(new BMS_client_site_analog(0));
                }

                // Only this slot is replaced, so meters missing from this reply keep their
                // previous readings.
                this.AC_power_meter_current_all.get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).set(temp.alarm_BMS_element, temp);

                if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                    keep_reading = false;
                }
            }

            // Returns false on success and true on failure, matching the "Returns true on failure"
            // convention above.
            return false;
        }

        return true;
    }

    //Returns true on failure
    public boolean read_dc_meter (int analog_ID_first, int analog_ID_last, byte Version){

        // Same as read_ac_meter but for DC meters. The version byte picks which ID list sets the
        // record length, and every value is read as a signed short.
        try {

            BMS_client.Open_socket();
            // 13 bytes: read_ac_meter's 12 plus the version byte.
            ByteBuffer bb = ByteBuffer.allocate(13);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            short id_site = (short)this.id_site;
            bb.putShort(id_site);
            bb.put( UC_commons.instruction_code.dc_meter_analog );
            bb.put((byte) 3 );
            bb.putShort((short)analog_ID_first);
            bb.putShort((short)analog_ID_last);
            bb.put(Version);   //Version of the DC power meter
            bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


            BMS_client.Send_data_socket(bb.array());
            receive_socket();

        } catch (Exception ex){
            Log.e("read_UPS_analog", "Send or receive exception:", ex);
            bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
            BMS_client.Close_socket();
        }

        byte current_bytebuffer_code = bytesBuffer.get(0);
        int received_Size;
        // Version 2 selects DC_Power_Meter_v2's ID count, and any other version selects
        // DC_Power_Meter's.
        if (Version == 2)
        {
            received_Size   =   DC_Power_Meter_v2.analog_IDs.length;
        }
        else
        {
            received_Size   =   DC_Power_Meter.analog_IDs.length;
        }


        // The reply code must equal the chosen ID count plus 4. For example, 10 IDs require code
        // 14.
        if (current_bytebuffer_code ==  received_Size + 4) {

            BMS_client_site_analog temp;
            boolean keep_reading = true;
            int bytesBuffer_pointer = 1;


            while (keep_reading) {

                temp = new BMS_client_site_analog(received_Size);

                temp.alarm_BMS_controller = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                temp.alarm_BMS_instance = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                temp.alarm_BMS_element = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                temp.analog_datetime = new Date((long) bytesBuffer.getInt(bytesBuffer_pointer) * 1000);
                bytesBuffer_pointer += 4;

                for (int ii = 0; ii < received_Size; ii++) {
                    // There is no unsigned handling here, so raw 0xFFFF reads as -1.
                    temp.analog_values_avg[ii] = bytesBuffer.getShort(bytesBuffer_pointer);
                    bytesBuffer_pointer += 2;
                }

                while (temp.alarm_BMS_controller + 1 > this.DC_power_meter_current_all.size()) {
                    DC_power_meter_current_all.add(new ArrayList<ArrayList<BMS_client_site_analog>>());
                }

                while (temp.alarm_BMS_instance + 1 > this.DC_power_meter_current_all.get(temp.alarm_BMS_controller).size()) {
                    DC_power_meter_current_all.get(temp.alarm_BMS_controller).add(new ArrayList<BMS_client_site_analog>());
                }
                while (temp.alarm_BMS_element + 1 > this.DC_power_meter_current_all.get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).size()) {
                    DC_power_meter_current_all.get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).add(new BMS_client_site_analog(0));
                }

                this.DC_power_meter_current_all.get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).set(temp.alarm_BMS_element, temp);


                if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                    keep_reading = false;
                }
            }

            return false;
        } else {
            return true;
        }
    }


	//Returns true on failure
	public boolean read_TYPE_analog(final byte type){

        // Replaced before any I/O, so a failed or empty read leaves this type with no entries
        // rather than stale ones.
        analog_TYPE_avg[type] =   new analogTypeSpecificList();

        if (!UC_commons.demo_mode) {
            try {

                BMS_client.Open_socket();
                // 9 bytes: 2 for the site id, 1 for the code, 1 count byte, 1 type byte, and 4 for
                // the terminator.
                ByteBuffer bb = ByteBuffer.allocate(9);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.type_analog);
                bb.put((byte) 1);
                bb.put(type);   //Device type to poll for
                bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator


                BMS_client.Send_data_socket(bb.array());
                receive_socket();

            } catch (Exception ex) {
                Log.e("read_TYPE_analog", "Send or receive exception:", ex);
                bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
                BMS_client.Close_socket();
            }

            byte current_bytebuffer_code = bytesBuffer.get(0);
            // The reply code must equal the type's analog ID count plus 5. For example, 4 IDs
            // require code 9.
            if (current_bytebuffer_code == UC_commons.analog_IDs_per_type[type].length + 5) {

                int bytesBuffer_pointer = 1;
                int temp_int = 0;
                BMS_client_site_analog temp;
                boolean keep_reading = true;

                while (keep_reading) {
                    // Each record is 11 + 6 × count bytes: controller, instance, element, 4 bytes
                    // of seconds, 4 bytes of period, then min, max and avg shorts per ID. For
                    // example, 4 IDs give 35 bytes.
                    temp = new BMS_client_site_analog(UC_commons.analog_IDs_per_type[type].length);

                    temp.alarm_BMS_controller = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    temp.alarm_BMS_instance = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    temp.alarm_BMS_element = bytesBuffer.get(bytesBuffer_pointer);
                    bytesBuffer_pointer++;

                    temp.analog_datetime = new Date((long) bytesBuffer.getInt(bytesBuffer_pointer) * 1000);
                    bytesBuffer_pointer += 4;

                    temp.analog_period = bytesBuffer.getInt(bytesBuffer_pointer);
                    bytesBuffer_pointer += 4;

                    for (int analog_ii = 0; analog_ii < UC_commons.analog_IDs_per_type[type].length; analog_ii++) {

                        temp_int = bytesBuffer.getShort(bytesBuffer_pointer);
                        bytesBuffer_pointer += 2;

                        // -32768 marks a missing value and becomes NaN. The max and avg fields
                        // below use the same rule.
                        if (temp_int ==  -32768){
                            temp.analog_values_min[analog_ii]   =   Double.NaN;
                        }else{
                            temp.analog_values_min[analog_ii]   =   temp_int;
                        }


                        temp_int = bytesBuffer.getShort(bytesBuffer_pointer);
                        bytesBuffer_pointer += 2;

                        if (temp_int ==  -32768){
                            temp.analog_values_max[analog_ii]   =   Double.NaN;
                        }else{
                            temp.analog_values_max[analog_ii]   =   temp_int;
                        }


                        temp_int = bytesBuffer.getShort(bytesBuffer_pointer);
                        bytesBuffer_pointer += 2;

                        if (temp_int ==  -32768){
                            temp.analog_values_avg[analog_ii]   =   Double.NaN;
                        }else{
                            temp.analog_values_avg[analog_ii]   =   temp_int;
                        }
                    }

                    // Growth is the same as for the meter lists: skipped controllers and instances
                    // get empty lists, and skipped elements get empty placeholder objects.
                    while (temp.alarm_BMS_controller + 1 > this.analog_TYPE_avg[type].size()) {
                        this.analog_TYPE_avg[type].add(new ArrayList<ArrayList<BMS_client_site_analog>>());
                    }

                    while (temp.alarm_BMS_instance + 1 > this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).size()) {
                        this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).add(new ArrayList<BMS_client_site_analog>());
                    }

                    while (temp.alarm_BMS_element + 1 > this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).size()) {
                        this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).add(new BMS_client_site_analog(0));
                    }

                    this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).set(temp.alarm_BMS_element, temp);

                    if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                        keep_reading = false;
                    }
                }
                // Returns false on success. A malformed but valid-coded reply has no catch and
                // throws to the caller.
                return false;
            } else {
                return true;    //Error on load
            }

        } else {

            BMS_client_site_analog temp;
            // Demo mode fills controller 1, instance 1, starting at element 0, with a one-second
            // period.
            temp = new BMS_client_site_analog(UC_commons.analog_IDs_per_type[type].length);

            temp.analog_datetime = new Date();
            temp.analog_period = 1;
            temp.alarm_BMS_controller = 1;
            temp.alarm_BMS_instance = 1;
            temp.alarm_BMS_element = 0;

            double min_value;
            double max_value;
            double avg_value;

            int alaram_element_limit = 1;

            //Battery: element count taken from the site config
            if (type == 10){
                // For battery type 10, the element count is the value (column 1) of config index 2
                // on element 0 of controller 1, instance 1, in the selected site's type_config.
                // That leaf must exist.
                alaram_element_limit = (Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_config[10].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).get(0).get(2)[1];
            }

            // The do/while creates at least element 0, even when the limit is 0 or less.
            do {

                for (int ii = 0; ii < UC_commons.analog_IDs_per_type[type].length; ii++) {
                    //Generate dummy values between range
                    min_value = 10 * UC_commons.scalefactor_per_type[type][ii];
                    // The values sit in narrow bands scaled per ID. For example, with a scale
                    // factor of 10, min falls between 100 and 101, max between 300 and 301, and
                    // avg between 200 and 201.
                    max_value = 30 * UC_commons.scalefactor_per_type[type][ii];
                    avg_value = 20 * UC_commons.scalefactor_per_type[type][ii];

                    Random rand = new Random();
                    temp.analog_values_min[ii] = min_value + ((rand.nextDouble() / 10) * UC_commons.scalefactor_per_type[type][ii]);
                    temp.analog_values_max[ii] = max_value + ((rand.nextDouble() / 10) * UC_commons.scalefactor_per_type[type][ii]);
                    temp.analog_values_avg[ii] = avg_value + ((rand.nextDouble() / 10) * UC_commons.scalefactor_per_type[type][ii]);
                }

                while (temp.alarm_BMS_controller + 1 > this.analog_TYPE_avg[type].size()) {
                    this.analog_TYPE_avg[type].add(new ArrayList<ArrayList<BMS_client_site_analog>>());
                }

                while (temp.alarm_BMS_instance + 1 > this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).size()) {
                    this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).add(new ArrayList<BMS_client_site_analog>());
                }

                while (temp.alarm_BMS_element + 1 > this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).size()) {
                    this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).add(new BMS_client_site_analog(0));
                }

                this.analog_TYPE_avg[type].get(temp.alarm_BMS_controller).get(temp.alarm_BMS_instance).set(temp.alarm_BMS_element, temp);
                // The next element copies the identifiers and period, and its values are drawn on
                // the next pass.
                BMS_client_site_analog temp_next = new BMS_client_site_analog(UC_commons.analog_IDs_per_type[type].length);
                temp_next.analog_datetime = temp.analog_datetime;
                temp_next.analog_period = temp.analog_period;
                temp_next.alarm_BMS_controller = temp.alarm_BMS_controller;
                temp_next.alarm_BMS_instance = temp.alarm_BMS_instance;
                temp_next.alarm_BMS_element = temp.alarm_BMS_element;
                temp_next.alarm_BMS_element++;
                temp = temp_next;

            } while (temp.alarm_BMS_element < alaram_element_limit);

            // Demo data always reports success.
            return false;    //dummy data no error
        }
    }

    public boolean read_TYPE_analog_history (byte type, byte controller, byte instance, byte element, byte history_ID, Date from_date, Date to_date, short period_sec){
        // Delegates with version 1, which uses the first-generation analog ID table for the size
        // check.
        return read_TYPE_analog_history(type, controller, instance, element, history_ID, from_date, to_date, period_sec, (byte)1);
    }

    //Returns true on failure
    public boolean read_TYPE_analog_history (byte type, byte controller, byte instance, byte element, byte history_ID, Date from_date, Date to_date, short period_sec, byte version){

        // Requests one analog ID's history between two times, sampled by period_sec, and appends
        // the rows to Analog_history_single under history_ID. It returns true on failure. The list
        // for history_ID is created even when the reply is rejected.
        Log.i("read_TYPE_analog", "Starting read_TYPE_analog_history()");

        boolean result;

        if (!UC_commons.demo_mode) {
            try {

                BMS_client.Open_socket();
                // 32 bytes: 2 for the site id, 1 for the code, 1 count byte, 5 device and ID
                // bytes, two 8-byte second counts, a 2-byte period, 1 version byte, and 4 for the
                // terminator.
                ByteBuffer bb = ByteBuffer.allocate(32);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.type_single_analog_history);
                bb.put((byte) 9);
                bb.put(type);
                bb.put(controller);
                bb.put(instance);
                bb.put(element);
                bb.put(history_ID);
                // Dates are sent as whole seconds in 8-byte longs, so any milliseconds are
                // truncated.
                bb.putLong(from_date.getTime() / 1000);
                bb.putLong(to_date.getTime() / 1000);
                bb.putShort(period_sec);
                bb.put(version);
                bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator


                BMS_client.Send_data_socket(bb.array());
                receive_socket();

            } catch (Exception ex) {
                Log.e("read_TYPE_analog", "Send or receive exception:", ex);
                bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
                BMS_client.Close_socket();
            }

            byte current_bytebuffer_code = bytesBuffer.get(0);

            // Version 2 uses the _v2 ID table; any other version uses the first table.
            int size = version == 2 ? UC_commons.analog_IDs_per_type_v2[type].length : UC_commons.analog_IDs_per_type[type].length;

            if (!Analog_history_single.containsKey((int) history_ID)) {
                Analog_history_single.put((int) history_ID, new ArrayList<BMS_client_site_single_analog>());
            }

            // The reply code must equal the type's ID count plus 1. For example, 12 IDs require
            // code 13.
            if (current_bytebuffer_code != size + 1) {
                result = true;
            } else {

                BMS_client_site_single_analog temp;
                int bytesBuffer_pointer = 1;
                boolean keep_reading = true;
                int count = 0;
                short temp_to_validate;

                while (keep_reading) {

                    temp = new BMS_client_site_single_analog();

                    // Each row is 10 bytes: 4 bytes of seconds, then min, max and avg shorts, with
                    // -32768 becoming NaN.
                    temp.analog_datetime = new Date((long) bytesBuffer.getInt(bytesBuffer_pointer) * 1000);
                    bytesBuffer_pointer += 4;

                    temp_to_validate = bytesBuffer.getShort(bytesBuffer_pointer);
                    bytesBuffer_pointer += 2;
                    if (temp_to_validate ==  -32768){
                        temp.analog_values_min   =   Double.NaN;
                    }else{
                        temp.analog_values_min   =   temp_to_validate;
                    }

                    temp_to_validate = bytesBuffer.getShort(bytesBuffer_pointer);
                    bytesBuffer_pointer += 2;
                    if (temp_to_validate ==  -32768){
                        temp.analog_values_max   =   Double.NaN;
                    }else{
                        temp.analog_values_max   =   temp_to_validate;
                    }

                    temp_to_validate = bytesBuffer.getShort(bytesBuffer_pointer);
                    bytesBuffer_pointer += 2;
                    if (temp_to_validate ==  -32768){
                        temp.analog_values_avg   =   Double.NaN;
                    }else{
                        temp.analog_values_avg   =   temp_to_validate;
                    }

                    // Rows are appended, so repeated calls with the same history_ID accumulate
                    // rows.
                    Analog_history_single.get((int) history_ID).add(temp);

                    count++;

                    if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                        keep_reading = false;
                    }
                }

                Log.e("analog_history", "History : "+count);

                result = false;
            }
        } else {
            // Demo mode appends ten rows one second apart, starting now, with min in 100-200, max
            // in 300-400, and avg in 200-300.
            if (!Analog_history_single.containsKey((int) history_ID)) {
                Analog_history_single.put((int) history_ID, new ArrayList<BMS_client_site_single_analog>());
            }

            Date DateTime = new Date();
            for (int ii = 0; ii < 10; ii++) {
                BMS_client_site_single_analog temp = new BMS_client_site_single_analog();

                temp.analog_datetime = new Date(DateTime.getTime() + ii * 1000);
                Random rand = new Random();
                temp.analog_values_min = 100 + rand.nextDouble() * 100;
                temp.analog_values_max = 300 + rand.nextDouble() * 100;
                temp.analog_values_avg = 200 + rand.nextDouble() * 100;

                Analog_history_single.get((int) history_ID).add(temp);
            }

            result = false;
        }

        Log.i("read_TYPE_analog", "Ending read_TYPE_analog_history()");
        return result;
    }




    //Returns true on failure
    public boolean read_TYPE_status_history (byte type, byte controller, byte instance, byte element, byte history_ID, Date from_date, Date to_date){
        // Same pattern as read_TYPE_analog_history, but for status history: the reply code must be
        // 3, and rows are appended to Status_history_single under history_ID. It returns true on
        // failure, and parsing has no catch.
        if (!UC_commons.demo_mode) {

            try {

                BMS_client.Open_socket();
                // 29 bytes: 2 for the site id, 1 for the code, 1 count byte, 5 device and ID
                // bytes, two 8-byte second counts, and 4 for the terminator.
                ByteBuffer bb = ByteBuffer.allocate(29);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.type_single_status_history);
                bb.put((byte) 7);
                bb.put(type);
                bb.put(controller);
                bb.put(instance);
                bb.put(element);
                bb.put(history_ID);
                bb.putLong(from_date.getTime() / 1000);
                bb.putLong(to_date.getTime() / 1000);
                bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator


                BMS_client.Send_data_socket(bb.array());
                receive_socket();

            } catch (Exception ex) {
                Log.e("read_TYPE_analog", "Send or receive exception:", ex);
                bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
                BMS_client.Close_socket();
            }

            byte current_bytebuffer_code = bytesBuffer.get(0);
            BMS_client_site_status temp;

            if (!Status_history_single.containsKey((int) history_ID)) {
                Status_history_single.put((int) history_ID, new ArrayList<BMS_client_site_status>());
            }

            if (current_bytebuffer_code == 3) {

                int bytesBuffer_pointer = 1;
                boolean keep_reading = true;
                int count = 0;
                Object[] string_parsing_list;

                while (keep_reading) {

                    temp = new BMS_client_site_status();

                    // Row layout: 4 bytes of seconds, a 4-byte status value, then a text string.
                    temp.status_datetime = new Date((long) bytesBuffer.getInt(bytesBuffer_pointer) * 1000);
                    bytesBuffer_pointer += 4;

                    //Status value
                    temp.status_analog = bytesBuffer.getInt(bytesBuffer_pointer);
                    bytesBuffer_pointer += 4;

                    string_parsing_list = Util.getString(bytesBuffer_pointer, bytesBuffer);
                    temp.status_string = (String) string_parsing_list[0];
                    bytesBuffer_pointer += (int) string_parsing_list[1];

                    Status_history_single.get((int) history_ID).add(temp);

                    count++;

                    if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                        keep_reading = false;
                    }
                }

                Log.e("analog_history", "History : "+count);

                return false;
            }

            // Any reply code other than 3 is a failure, but the empty list for history_ID stays in
            // the map.
            return true;

        }else {
            if (!Status_history_single.containsKey((int) history_ID)) {
                Status_history_single.put((int) history_ID, new ArrayList<BMS_client_site_status>());
            }

            Date DateTime;
            DateTime = new Date();
            // Demo mode appends ten rows one second apart with values from 100 to 199 and no text.
            for (int ii = 0; ii < 10; ii++) {
                BMS_client_site_status temp = new BMS_client_site_status();

                temp.status_datetime = new Date(DateTime.getTime() + ii * 1000);
                Random rand = new Random();
                temp.status_analog = (int) (100 + (rand.nextDouble() * 100));

                Status_history_single.get((int) history_ID).add(temp);

            }

            return false;
        }
    }

    //Returns true on failure
    public boolean add_TYPE_status_history (byte type, byte controller, byte instance, byte element, byte history_ID, Date from_date, long status_analog, String status_string){

        // Writes one status entry to the server's history. It returns false only when the reply
        // code is 1. A null status_string throws inside the try and comes back as true.
        try {

            BMS_client.Open_socket();
            // Size is text bytes + 1 zero terminator + 25 fixed bytes (2 site id, 1 code, 1 count,
            // 5 device and ID bytes, 8 time, 8 value) + 4 marker. For example, "OK" needs 32
            // bytes.
            ByteBuffer bb = ByteBuffer.allocate(status_string.getBytes().length + 1 + 25 + 4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            short id_site = (short) this.id_site;
            bb.putShort(id_site);
            bb.put(UC_commons.instruction_code.type_add_status_history);
            bb.put((byte) 8);
            bb.put(type);
            bb.put(controller);
            bb.put(instance);
            bb.put(element);
            bb.put(history_ID);
            bb.putLong(from_date.getTime() / 1000);

            // The status value is sent as a full 8-byte long, unlike the 4-byte values this class
            // reads back.
            bb.putLong(status_analog);

            // getBytes() uses the platform default charset. The buffer size above is computed from
            // the same call, so the two lengths always match.
            bb.put(status_string.getBytes());

            bb.put((byte) 0);                   //String terminator
            bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator


            BMS_client.Send_data_socket(bb.array());
            receive_socket();

        } catch (Exception ex) {
            Log.e("read_TYPE_analog", "Send or receive exception:", ex);
            bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
            BMS_client.Close_socket();
        }

        if (bytesBuffer.get(0) ==  1){
            Log.e("status_added", "status added");
            return false;
        }else{
            return true;
        }
    }

    //Returns true on failure
    public boolean read_TYPE_alarm_history (byte type, byte controller, byte instance, byte element, byte history_ID, Date from_date, Date to_date){
        // Reads trigger and clear times for one device's alarm and appends them to Alarm_history
        // under history_ID. The reply code must be 3. Unlike the other history readers, any parse
        // exception is caught and returned as true.
        if (!UC_commons.demo_mode) {

            try {

                BMS_client.Open_socket();
                // 29 bytes, with the same layout as the status history request.
                ByteBuffer bb = ByteBuffer.allocate(29);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.type_single_alarm_history);
                bb.put((byte) 7);
                bb.put(type);
                bb.put(controller);
                bb.put(instance);
                bb.put(element);
                bb.put(history_ID);
                bb.putLong(from_date.getTime() / 1000);
                bb.putLong(to_date.getTime() / 1000);
                bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator


                BMS_client.Send_data_socket(bb.array());
                receive_socket();

            } catch (Exception ex) {
                Log.e("read_TYPE_analog", "Send or receive exception:", ex);
                bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
                BMS_client.Close_socket();
            }

            try {
                byte current_bytebuffer_code = bytesBuffer.get(0);
                BMS_client_site_alarms_history temp;

                if (!Alarm_history.containsKey((int) history_ID)) {
                    Alarm_history.put((int) history_ID, new ArrayList<BMS_client_site_alarms_history>());
                }

                if (current_bytebuffer_code == 3) {

                    int bytesBuffer_pointer = 1;
                    boolean keep_reading = true;

                    while (keep_reading) {

                        temp = new BMS_client_site_alarms_history();

                        // Each row is 9 bytes: 4 bytes of trigger seconds, 4 bytes of clear
                        // seconds, and a one-byte cleared flag.
                        temp.alarm_trigger_time = new Date((long) bytesBuffer.getInt(bytesBuffer_pointer) * 1000);
                        bytesBuffer_pointer += 4;

                        temp.alarm_cleared_time = new Date((long) bytesBuffer.getInt(bytesBuffer_pointer) * 1000);
                        bytesBuffer_pointer += 4;

                        temp.alarm_cleared = bytesBuffer.get(bytesBuffer_pointer);
                        bytesBuffer_pointer += 1;

                        Alarm_history.get((int) history_ID).add(temp);

                        if (bytesBuffer.getInt(bytesBuffer_pointer) == UC_commons.request_id.mpt_end_message) {
                            keep_reading = false;
                        }
                    }

                    Log.e("alarm_history", "Points: " + Alarm_history.size());

                    return false;
                }

                // A wrong reply code returns true, leaving an empty list for history_ID in the
                // map.
                return true;

            } catch (Exception ex) {
                ex.printStackTrace();
                return true;
            }

        } else {
            // Demo mode appends ten rows one second apart. Trigger and clear times are equal, and
            // the cleared flag is chosen at random.
            if (!Alarm_history.containsKey((int) history_ID)) {
                Alarm_history.put((int) history_ID, new ArrayList<BMS_client_site_alarms_history>());
            }

            Date DateTime = new Date();
            for (int ii = 0; ii < 10; ii++) {
                BMS_client_site_alarms_history temp = new BMS_client_site_alarms_history();
                Random rand = new Random();
                // ii is an int, so ii × 1000 stays well within range for ten rows.
                long offset = ii * 1000;

                temp.alarm_trigger_time = new Date(DateTime.getTime() + offset);
                temp.alarm_cleared_time = new Date(DateTime.getTime() + offset);
                if (rand.nextBoolean()) {
                    temp.alarm_cleared = 1;
                } else {
                    temp.alarm_cleared = 0;
                }

                Alarm_history.get((int) history_ID).add(temp);
            }

            return false;
        }
    }

	/**
	 * Replaces PUE_history with the min, max and avg of the site management value over a time
	 * range. Only element 0 of each row is filled. The reply code must be 4, and any other code
	 * returns with the previous history intact.
	 */
	public void read_PUE (Date from_date, Date to_date) {

        if (!UC_commons.demo_mode) {
            try {

                BMS_client.Open_socket();
                // 24 bytes: 2 for the site id, 1 for the code, 1 count byte, two 8-byte second
                // counts, and 4 for the terminator.
                ByteBuffer bb = ByteBuffer.allocate(24);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.PUE_history);
                bb.put((byte) 2);

                bb.putLong(from_date.getTime() / 1000);
                bb.putLong(to_date.getTime() / 1000);
                bb.putInt(UC_commons.request_id.mpt_end_message);   //Request terminator


                BMS_client.Send_data_socket(bb.array());
                receive_socket();

            } catch (Exception ex) {
                Log.e("read_battery_alarms", "Send or receive exception:", ex);
                bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
                BMS_client.Close_socket();
            }

            byte current_bytebuffer_code = bytesBuffer.get(0);

			if (current_bytebuffer_code !=  4){
				return;
			}

            short temp_short    =   0;
            BMS_client_site_analog         temp;
            int bytesBuffer_pointer = 1;

            // Cleared only after the code check passes, so a failed read keeps the last good
            // history.
            PUE_history.clear();
            // A do/while reads at least one 10-byte row (4 bytes of seconds and three shorts)
            // before the first marker check.
            do {

                temp = new BMS_client_site_analog(Temperature_Humidity.analog_IDs.length);

                temp.analog_datetime = new Date((long) (bytesBuffer.getInt(bytesBuffer_pointer)) * 1000);
                bytesBuffer_pointer += 4;

                temp_short = bytesBuffer.getShort(bytesBuffer_pointer);
                // Each raw short is divided by Site_Management's first scale factor to give a
                // display value.
                temp.analog_values_min[0] = temp_short / Site_Management.analog_scale_factor[0];
                bytesBuffer_pointer += 2;

                temp_short = bytesBuffer.getShort(bytesBuffer_pointer);
                temp.analog_values_max[0] = temp_short / Site_Management.analog_scale_factor[0];
                bytesBuffer_pointer += 2;

                temp_short = bytesBuffer.getShort(bytesBuffer_pointer);
                temp.analog_values_avg[0] = temp_short / Site_Management.analog_scale_factor[0];
                bytesBuffer_pointer += 2;

                // The row arrays are sized by Temperature_Humidity's ID count, but only index 0 is
                // used.
                PUE_history.add(temp);

            } while (bytesBuffer.getInt(bytesBuffer_pointer) != UC_commons.request_id.mpt_end_message);

        }else {
            // Demo rows are one second apart, with min in 1-2, max in 3-4, and avg in 2-3.
            PUE_history.clear();

            Date DateTime;
            DateTime = new Date();

			for(int ii=0; ii<10; ii++) {
				BMS_client_site_analog temp = new BMS_client_site_analog(Temperature_Humidity.analog_IDs.length);
                Random rand = new Random();
				temp.analog_datetime = new Date(DateTime.getTime() + ii * 1000);

                temp.analog_values_min[0]   =   1+rand.nextDouble();
                temp.analog_values_max[0]   =   3+rand.nextDouble();
                temp.analog_values_avg[0]   =   2+rand.nextDouble();


                PUE_history.add(temp);

            }
        }
	}


    //Returns true on failure
    public boolean fixed_AC_meter_defintion() {
        // Loads the controller and instance of each fixed AC meter used for PUE. It returns true
        // on failure. The reply code must equal the number of meter slots, and each slot takes two
        // bytes in order, followed by the marker.
        if (!UC_commons.demo_mode) {
            try {

                BMS_client.Open_socket();
                // 8 bytes: 2 for the site id, 1 for the code, 1 zero count byte, and 4 for the
                // terminator.
                ByteBuffer bb = ByteBuffer.allocate(8);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.fixed_AC_meter_defintion);
                bb.put((byte) 0);
                bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator

                BMS_client.Send_data_socket(bb.array());
                receive_socket();
            } catch (Exception ex) {
                Log.e("fixed_AC_meter_def", "Send or receive exception:", ex);
                BMS_client.Close_socket();
                return true;
            }

            byte current_bytebuffer_code = bytesBuffer.get(0);
            // Rejecting a wrong count here means a partial mapping is never written.
            if (current_bytebuffer_code != site_pue_ac_meters.length) {
                return true;
            }

            int bytesBuffer_pointer = 1;

            for (int index = 0; index < site_pue_ac_meters.length; index++) {

                //Recreate struct if needed
                if (site_pue_ac_meters[index] == null) {
                    // Existing entries are reused, and only missing ones are created.
                    site_pue_ac_meters[index] = new BMS_Client_site_management();
                }

                site_pue_ac_meters[index].pm_controller = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                site_pue_ac_meters[index].pm_instance = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;
            }

            // The marker must follow the last pair immediately. If it does not, the method fails,
            // although the pairs already written remain.
            if (bytesBuffer.getInt(bytesBuffer_pointer) != UC_commons.request_id.mpt_end_message) {
                Log.e("fixed_AC_meter_def", "endOfRequest missing!");
                return true;
            }
        } else {
            //Demo: the A meters on simulated controller 1, the B meters on 2, instances 1 to 4
            for (int index = 0; index < site_pue_ac_meters.length; index++) {
                site_pue_ac_meters[index] = new BMS_Client_site_management();
                // Alternates controllers 1 and 2 by index, matching the two controllers demo_mode
                // gives type 8.
                site_pue_ac_meters[index].pm_controller = 1 + index % 2;
                // Instances step 1-4 every two indices and wrap. For example, index 0 gives 1/1,
                // index 1 gives 2/1, index 2 gives 1/2, index 7 gives 2/4, and index 8 gives 1/1
                // again.
                site_pue_ac_meters[index].pm_instance = 1 + (index / 2) % 4;
            }
        }
        // Demo mode also reports success.
        return false;
    }


    //Returns true on failure
    public boolean fixed_DC_meter_defintion() {
        // Same protocol as fixed_AC_meter_defintion but for site_pue_dc_meters. In demo mode it
        // does nothing and returns false, so the DC entries stay as they were, initially null.
        if (!UC_commons.demo_mode) {
            try {

                BMS_client.Open_socket();
                ByteBuffer bb = ByteBuffer.allocate(8);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                short id_site = (short) this.id_site;
                bb.putShort(id_site);
                bb.put(UC_commons.instruction_code.fixed_DC_meter_defintion);
                bb.put((byte) 0);
                bb.putInt(UC_commons.request_id.mpt_end_message);    //Request terminator

                BMS_client.Send_data_socket(bb.array());
                receive_socket();
            } catch (Exception ex) {
                Log.e("fixed_DC_meter_def", "Send or receive exception:", ex);
                BMS_client.Close_socket();
                return true;
            }

            byte current_bytebuffer_code = bytesBuffer.get(0);
            // The reply code must equal the number of DC meter slots.
            if (current_bytebuffer_code != site_pue_dc_meters.length) {
                return true;
            }

            int bytesBuffer_pointer = 1;

            // Two bytes per slot, controller then instance, starting right after the reply code.
            for (int index = 0; index < site_pue_dc_meters.length; index++) {

                //Recreate struct if needed
                if (site_pue_dc_meters[index] == null) {
                    site_pue_dc_meters[index] = new BMS_Client_site_management();
                }

                site_pue_dc_meters[index].pm_controller = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;

                site_pue_dc_meters[index].pm_instance = bytesBuffer.get(bytesBuffer_pointer);
                bytesBuffer_pointer++;
            }

            // A missing marker fails the call, but the pairs already written remain.
            if (bytesBuffer.getInt(bytesBuffer_pointer) != UC_commons.request_id.mpt_end_message) {
                Log.e("fixed_DC_meter_def", "endOfRequest missing!");
                return true;
            }
        }
        return false;
    }

    //Performs no verification
    public final void verify(String sHost, X509Certificate cert) throws SSLException {
    }

    /**
     * Named aliases for the nested generic lists. This one is indexed [controller][instance] and
     * holds device info.
     */
    public static class alarmInfoArrayList extends ArrayList<ArrayList<BMS_client_site_alarms_info>> {}

    /**
     * A flat list of active alarms for one type. Its contains and remove calls rely on the alarm
     * class's equals.
     */
    public static class alarmArrayList extends ArrayList<BMS_client_site_alarms> {}

    /**
     * Indexed [controller][instance][element] and holds analog readings, with empty placeholder
     * objects filling gaps.
     */
    public static class analogTypeSpecificList extends ArrayList<ArrayList<ArrayList<BMS_client_site_analog>>> {}

    public static class alarmTypeSpecificList extends ArrayList<ArrayList<ArrayList<ArrayList<BMS_client_site_alarms>>>> {}

    /**
     * Indexed [controller][instance] and holds the highest active priority, reset to -1.
     */
    public static class alarmInstanceArrayList extends ArrayList<ArrayList<Short>> {}

    /**
     * Indexed [controller][instance][element][index], with leaves of Object[]{index, value, name}.
     * It is used for both config and status.
     */
    public static class configArrayList extends ArrayList<ArrayList<ArrayList<ArrayList<Object[]>>>> {}
}
