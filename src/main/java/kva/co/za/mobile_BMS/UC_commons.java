/*
 * Holds the app's process-wide shared state and lookup data in static members, and also acts as an
 * Android Service whose lifecycle makes sure that state is ready. The static fields carry server
 * endpoints, login and selection state, connection flags, one-byte protocol codes, preference key
 * strings, and a family of parallel arrays indexed by the alarm_types code that give each device
 * type its name, icon, flags, default values, status labels and analog definitions. When the
 * system creates or starts the service, init builds the single BMS_client and loads the default
 * SharedPreferences if either is still null. A start with no sites loaded while the stored login
 * flag is set asks the client to read its sites again. Components without the service instance can
 * call the static init with their own Context before touching bms_client or sharedPreferences, and
 * binding hands back the running instance through LocalBinder.
 */
package kva.co.za.mobile_BMS;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.net.ssl.SSLSocket;

import kva.co.za.mobile_BMS.BMS_models.AC_Power_Meter;
import kva.co.za.mobile_BMS.BMS_models.Battery;
import kva.co.za.mobile_BMS.BMS_models.Battery_Pack;
import kva.co.za.mobile_BMS.BMS_models.Breakers;
import kva.co.za.mobile_BMS.BMS_models.Building_Management;
import kva.co.za.mobile_BMS.BMS_models.Camera;
import kva.co.za.mobile_BMS.BMS_models.Change_over;
import kva.co.za.mobile_BMS.BMS_models.Chiller;
import kva.co.za.mobile_BMS.BMS_models.DC_Loadbank;
import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter;
import kva.co.za.mobile_BMS.BMS_models.DC_Power_Meter_v2;
import kva.co.za.mobile_BMS.BMS_models.Device_Icon;
import kva.co.za.mobile_BMS.BMS_models.Distribution;
import kva.co.za.mobile_BMS.BMS_models.Door;
import kva.co.za.mobile_BMS.BMS_models.Fire;
import kva.co.za.mobile_BMS.BMS_models.Fuel;
import kva.co.za.mobile_BMS.BMS_models.Gas_generator;
import kva.co.za.mobile_BMS.BMS_models.Generator;
import kva.co.za.mobile_BMS.BMS_models.HVAC;
import kva.co.za.mobile_BMS.BMS_models.Inverter;
import kva.co.za.mobile_BMS.BMS_models.Loadbank;
import kva.co.za.mobile_BMS.BMS_models.MPT_bills;
import kva.co.za.mobile_BMS.BMS_models.Mobile_Generator;
import kva.co.za.mobile_BMS.BMS_models.Motion;
import kva.co.za.mobile_BMS.BMS_models.PDU;
import kva.co.za.mobile_BMS.BMS_models.Pepper_spray;
import kva.co.za.mobile_BMS.BMS_models.Rectifier;
import kva.co.za.mobile_BMS.BMS_models.Rotary_UPS;
import kva.co.za.mobile_BMS.BMS_models.Security;
import kva.co.za.mobile_BMS.BMS_models.Site_Management;
import kva.co.za.mobile_BMS.BMS_models.Solar_Panels;
import kva.co.za.mobile_BMS.BMS_models.Temperature_Humidity;
import kva.co.za.mobile_BMS.BMS_models.UPS;
import kva.co.za.mobile_BMS.BMS_models.Universal_Controller;
import kva.co.za.mobile_BMS.BMS_models.Utility;
import kva.co.za.mobile_BMS.BMS_models.Water;
import kva.co.za.mobile_BMS.BMS_models.Weather_station;
import kva.co.za.mobile_BMS.Models.All_site;
import kva.co.za.mobile_BMS.Models.BMS_client;

/**
 * Extends Service so the system can create, start and keep it; almost all members are static, so
 * they exist once per process and are shared by every activity, fragment and the service itself,
 * whether or not a service instance is running.
 */
public class UC_commons extends Service {
    /**
     * Six possible outcomes of a username and password exchange; choose_client and exception are
     * distinct results from the two wrong-credential cases, so a switch over this enum needs its
     * own branch for each of them.
     */
    public enum user_pass_reply {
        no_connection,
        user_wrong,
        pass_wrong,
        success,
        choose_client,
        exception
    }

    /**
     * Four outcomes of a version check; update_required and update_available match the
     * software_update_required and software_update_available flags further down, both of which
     * start false.
     */
    public enum version_reply {
        no_connection,
        update_required,
        update_available,
        version_up_to_date
    }

    /**
     * Three layouts for the site status screen; the trailing comma after the last constant is
     * legal Java, and the current choice is kept in bms_status_views, which starts at Status_list.
     */
    public enum BMS_status_views {
        Status_list,
        Status_SLD,
        Status_map,
    }

    /**
     * Log tag used by the static init when it creates a client; it is non-final, so any
     * reassignment changes the tag for every later log call that reads it.
     */
    public static String TAG = "UC_commons";

    /**
     * Off by default and never switched on in this class, so only outside code can enable it; the
     * Wi-Fi debug host and port fields further down are the endpoint values kept alongside it.
     */
    public static boolean debugWifi = false;

    private static UC_commons singleton;
    /**
     * Neither init overload reads this flag; both create a BMS_client only when the field is null,
     * so getting a fresh client requires setting bms_client back to null before init runs again.
     */
    public static boolean bms_client_need_restart = false;

    /**
     * Process-wide demo flag; init takes its own demo argument and passes that, not this field, to
     * the BMS_client constructor, so the two can disagree.
     */
    public static boolean demo_mode = false;
    /**
     * Starts false; the init overloads decide what to create only from null checks on bms_client
     * and sharedPreferences and never consult this flag.
     */
    public static boolean force_re_init = false;

    /**
     * All three start false, so at startup no attempt is recorded as failed, no server as
     * connected and no TLS handshake as finished.
     */
    public static boolean connection_failed = false;
    public static boolean serverIsConnected = false;
    public static boolean SSL_handshake_done = false;

    /**
     * At most 10 site controllers per BMS client; being a final compile-time constant, its value
     * is inlined into the code that uses it, so changing it means rebuilding that code.
     */
    public static final int bms_client_site_controller_maximum = 10;

    /**
     * Retry count of 3 by default; it is a mutable static, so any code can change it at runtime
     * and every later reader sees the new number.
     */
    public static int Connection_retry = 3;

    /**
     * Android matches notifications to a channel by this id string, so changing the text creates a
     * separate channel instead of renaming the existing one.
     */
    public static String NOTIFICATION_CHANNEL_ID = "mpt_bms_channel_id";
    /**
     * Never assigned in this class, so it keeps the int default of 0; a permission request and the
     * handler for its result pair up only when both use the same value.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION;

    /**
     * Demo endpoint; the host text is identical to UC_SERVER_IP_DEBUG, and the port value equals
     * UC_SERVER_PORT_WIFI_DEBUG.
     */
    public static String UC_SERVER_IP_DEMO = "uc-debug.example";
    public static int UC_SERVER_PORT_DEMO = 30015;

    /**
     * Primary host; its reference is copied into UC_SERVER_IP_RELEASE when the class is
     * initialised, which works because it is declared earlier in the class.
     */
    public static String UC_SERVER_IP_PRIMARY = "uc-primary.example";

    /**
     * Release port; the primary and backup hosts have no port fields of their own here, and the
     * persistent client port below is this value plus one.
     */
    public static int UC_SERVER_PORT_RELEASE = 2415;

    /**
     * Debug host, spelled exactly like the demo host, so selecting either of them reaches the same
     * name.
     */
    public static String UC_SERVER_IP_DEBUG = "uc-debug.example";

    /**
     * Fixed Wi-Fi debug endpoint, kept next to the debugWifi switch; its port matches the demo
     * port.
     */
    public static String UC_SERVER_IP_WIFI_DEBUG = "172.18.110.88";
    public static int UC_SERVER_PORT_WIFI_DEBUG = 30015;

    /**
     * Takes the primary host's String once at class initialisation; since the field holds its own
     * reference to an immutable String, later assigning UC_SERVER_IP_PRIMARY does not change this
     * value.
     */
    public static String UC_SERVER_IP_RELEASE = UC_SERVER_IP_PRIMARY;
    /**
     * Backup release host, distinct from the primary one.
     */
    public static String UC_SERVER_IP_RELEASE_BACKUP = "uc-backup.example";

    /**
     * 2416, one above UC_SERVER_PORT_RELEASE at 2415.
     */
    public static int UC_PERSISTENT_CLIENT_PORT = 2416;

    /**
     * Starts with the demo account name, so code reading it before any other assignment gets that
     * name rather than null.
     */
    public static String Username = "demo";

    /**
     * Starts at -1, outside the 0 to 34 range of alarm_types codes, so a negative value shows that
     * no type has been chosen yet.
     */
    public static byte selected_alarm_type = -1; //used to indicate which type of alarms has been swiped to, so the correct list of alarms can be shown.

    /**
     * Starts at BMS_user_levels.User, which is 2; BMS_user_levels.names[user_level] turns the
     * current value into its label.
     */
    public static int user_level = BMS_user_levels.User;

    public static int user_id = -1; //-1 = unknown user
    public static int client_id = -1; //-1 = unknown client
    /**
     * -1 when nothing is selected; all_clients is keyed by Short, so a lookup must cast, as in
     * all_clients.get((short) selected_client), because a boxed Integer never equals a Short key.
     */
    public static int selected_client = -1;
    /**
     * Empty at start; put and get with a plain int id autobox to Integer and will never match the
     * Short keys, so ids must be cast to short first.
     */
    public static HashMap<Short, ArrayList<All_site>> all_clients = new HashMap<>();

    //used for selecting site when viewing site in a specific client
    public static int selected_site_index = -1;

    /**
     * One static list shared by the whole process, so clearing or refilling it changes what every
     * screen reading it sees.
     */
    public static ArrayList<Alarm_instance_item> selected_alarm_instance_items = new ArrayList<>();
    /**
     * On these Integer lists remove(int) removes by position, not by value; removing the value 3
     * needs remove(Integer.valueOf(3)), while remove(3) drops the fourth element.
     */
    public static ArrayList<Integer> alarm_notification_sites_index = new ArrayList<>();
    public static ArrayList<Integer> alarm_notification_sites_id_alt = new ArrayList<>();
    public static ArrayList<Integer> building_nr_list = new ArrayList<>();

    /**
     * The single client for the process, null until an init overload creates it; onStartCommand
     * dereferences it right after init, so init must always run before any use.
     */
    public static BMS_client bms_client = null;
    /**
     * Loaded lazily by either init overload; any read before the first init call gets null.
     */
    public static SharedPreferences sharedPreferences = null;

    /**
     * Untyped hand-off slot; the reader must cast to the exact type the writer stored, and a
     * mismatched cast throws ClassCastException.
     */
    public static Object transfer_object = null;

    /**
     * Null until something assigns a logo.
     */
    public static Drawable client_logo;

    public static byte Communication_header_bytes = 7; //size of standard communication header

    // holds the scale factor (equivalent to pixel to tile ratio) for the x and y parameters
    public static double xy_pos_sf = 100;

    /**
     * Both refresh periods are final compile-time constants, inlined where they are used, so
     * changing them requires rebuilding the code that reads them.
     */
    public static final int ANALOG_REFRESH_PERIOD = 5000; //5sec
    public static final int ANALOG_REFRESH_PERIOD_POST = 3000; //3sec

    /**
     * 10000 by default and mutable, unlike the final refresh periods above.
     */
    public static int mobile_heartbeat_conn_delay = 10000;

    public static int analog_future_hour = 1; //1hr

    public static int analog_history_past = 7; //7 days

    /**
     * Both start false and line up with the update_required and update_available outcomes of
     * version_reply.
     */
    public static boolean software_update_required = false;
    public static boolean software_update_available = false;
    /**
     * Set to a fixed version string each time the instance init runs; the static init leaves it
     * alone, so it stays null in a process where only the static overload has run.
     */
    public static String software_version;
    public static String newest_version = "";

    public static int priority_access = 4;
    public static int mobile_version = 0;
    /**
     * Starts at -1, separate from enable_local_mobile_client, which starts false.
     */
    public static int status_local_mobile_client = -1;
    public static boolean enable_local_mobile_client = false;

    /**
     * The deprecated Date constructor adds 1900 to the year and counts months from zero, so these
     * arguments give the year 1901, the second month, the first day, 02:01:01, read in the
     * device's default time zone rather than UTC.
     */
    public static Date date_min_value = new Date(1, 1, 1, 2, 1, 1);

    /**
     * Shared formatters, all switched to UTC by the static block; HH is the 24-hour clock while hh
     * with aa is the 12-hour clock with a marker, so 19:05:09 UTC prints as 07:05:09 PM under
     * timeStampFormatShort in an English locale.
     */
    public static final SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * No separator sits between the two-digit day and the 12-hour hour, so the day runs straight
     * into the time and both parsing and formatting depend on the fixed two-digit widths.
     */
    public static final SimpleDateFormat timeStampFormatWithoutSpaces = new SimpleDateFormat("yyyy/MM/ddhh:mm:ssaa");
    public static final SimpleDateFormat timeStampFormatShort = new SimpleDateFormat("hh:mm:ss aa");
    /**
     * Day-first date with slashes, whereas mySQLFormat is year-first with dashes; neither carries
     * a time of day.
     */
    public static final SimpleDateFormat dayCalFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat mySQLFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Same pattern as timeStampFormat but a separate instance.
     */
    public static final SimpleDateFormat mySQLFormat_complete = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // Setting UTC on each formatter makes format and parse independent of the device zone;
        // without it a stored timestamp would shift by the local offset, for example by two hours
        // on a device two hours ahead of UTC.
        timeStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeStampFormatWithoutSpaces.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeStampFormatShort.setTimeZone(TimeZone.getTimeZone("UTC"));
        dayCalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mySQLFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mySQLFormat_complete.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Current status layout, starting with the list view.
     */
    public static BMS_status_views bms_status_views = BMS_status_views.Status_list;

    /**
     * Single process-wide flag, separate from the per-type is_Map array further down.
     */
    public static boolean isMap = false;

    public static boolean once_per_pager_load = true;

    /**
     * User levels as int codes 0 to 2; the same numbers are positions in names, so names[MPT_user]
     * is "MPT_user" and names[User] is "User".
     */
    public static class BMS_user_levels {
        /**
         * These codes are non-final, so reassigning one would break its match with the fixed
         * positions in names.
         */
        public static int MPT_user = 0;
        public static int Client_admin = 1;
        public static int User = 2;
        public static String[] names = new String[]{"MPT_user", "Client_admin", "User"};
    }

    /**
     * Positions 0 to 8 into alarm_priorities_colors, alarm_priorities_text_colors and
     * alarm_priorities_drawable; the first five equal the alarm_priorities codes and the last four
     * do not.
     */
    public static class alarm_priorities_index {
        public static final int Event = 0;
        public static final int Warning = 1;
        public static final int Urgent = 2;
        public static final int Critical = 3;
        public static final int MPT = 4;
        public static final int Cleared = 5;
        public static final int Unknown = 6;
        public static final int Warmup = 7;
        public static final int Warmup_cleared = 8;
    }

    /**
     * Priority codes themselves: 0 to 4 match alarm_priorities_index, but Cleared is -1, Unknown
     * -2, Warmup 100 and Warmup_cleared -100, so these four must be mapped to positions 5 to 8
     * before indexing the colour arrays; using Cleared's -1 directly throws
     * ArrayIndexOutOfBoundsException, while its index 5 gives green.
     */
    public static class alarm_priorities {
        public static final int Event = 0;
        public static final int Warning = 1;
        public static final int Urgent = 2;
        public static final int Critical = 3;
        public static final int MPT = 4;
        public static final int Cleared = -1;
        public static final int Unknown = -2;
        public static final int Warmup = 100;
        public static final int Warmup_cleared = -100;
    }

    /**
     * Device type codes 0 to 34; the per-type arrays below are indexed by them, so adding a type
     * means appending an entry at the same position in each of those arrays.
     */
    public static class alarm_types {
        public static final int Universal_Controller = 0;
        public static final int Utility = 1;
        public static final int Generator = 2;
        public static final int Change_over = 3;
        public static final int Distribution = 4;
        public static final int HVAC = 5;
        public static final int UPS = 6;
        public static final int Rectifier = 7;
        public static final int AC_Power_Meter = 8;
        public static final int DC_Power_Meter = 9;
        public static final int Battery = 10;
        public static final int Mobile_Generator = 11;
        public static final int Building_Management = 12;
        public static final int Fire = 13;
        public static final int Temperature_Humidity = 14;
        public static final int Water = 15;
        public static final int Security = 16;
        public static final int Door = 17;
        public static final int Motion = 18;
        public static final int Inverter = 19;
        public static final int Fuel = 20;
        public static final int Site_Management = 21;
        public static final int Loadbank = 22;
        public static final int Solar_Panels = 23;
        public static final int DC_Loadbank = 24;
        public static final int Battery_Pack = 25;
        public static final int Weather_station = 26;
        public static final int Rotary_UPS = 27;
        public static final int Gas_generator = 28;
        public static final int PDU = 29;
        public static final int Breakers = 30;
        public static final int Pepper_spray = 31;
        public static final int MPT_bills = 32;
        public static final int Camera = 33;
        public static final int Chiller = 34;
    }

    /**
     * A separate numbering whose values clash with alarm_types: 1 is Utility there but Breakers
     * here, and 13 is Fire there but Device_icon here, so values from the two classes must not be
     * mixed.
     */
    public static class alarm_types_alternative {
        public static final int Breakers = 1;
        public static final int Device_icon = 13;
        public static final int Virtual_meter = 14;
    }

    /**
     * Three fixed positions, 0, 1 and 2, named for a data ID, its value and its string form.
     */
    public static class Config_array_setup {
        public static final int dataID = 0;
        public static final int dataID_value = 1;
        public static final int data_ID_string = 2;
    }

    /**
     * One-byte codes, unique and without gaps from 0 to 80; they are non-final, so they cannot be
     * used as switch case labels, and assigning one would change the code for all readers.
     */
    public static class instruction_code {
        public static byte no_instruction = 0;
        public static byte BMS_heartbeat = 1;
        public static byte version = 2;
        public static byte password = 3;
        public static byte real_time = 4;
        public static byte site_config = 5;
        public static byte test_sms = 6;
        public static byte test_email = 7;
        public static byte add_user = 8;
        public static byte delete_user = 9;
        public static byte send_sms = 10;
        public static byte rename_site = 11;
        public static byte remove_init = 12;
        public static byte alarm_init = 13;
        public static byte client_info = 14;
        public static byte build_client = 15;
        public static byte alarm_struct = 16;
        public static byte add_gcm = 17;
        public static byte active_alarms = 18;
        public static byte site_status = 19;
        public static byte distribution_alarms = 20;
        public static byte battery_alarms = 21;
        public static byte building_info = 22;
        public static byte temperature_humidity = 23;
        public static byte PUE_history = 24;
        public static byte show_ip = 25;
        public static byte distribution_active_alarms = 26;
        public static byte battery_active_alarms = 27;
        public static byte real_time_action = 28;
        public static byte battery_analog_v1 = 29;
        public static byte generator_analog = 30;
        public static byte fuel_analog = 31;
        public static byte mobile_version = 32;
        public static byte change_password = 33;
        public static byte ups_analog = 34;
        public static byte ac_meter_analog = 35;
        public static byte rotary_ups_analog = 36;
        public static byte fuel_alarms = 37;
        public static byte type_analog = 38;
        public static byte replace_esc_user = 39;
        public static byte remove_esc_user = 40;
        public static byte server_time = 41;
        public static byte type_analog_history = 42;
        public static byte type_single_alarm_history = 43;
        public static byte type_single_analog_history = 44;
        public static byte type_single_status_history = 45;
        public static byte type_add_status_history = 46;
        public static byte save_building_name = 47;
        public static byte save_map_translation = 48;
        public static byte save_access_card = 49;
        public static byte comment = 50;
        public static byte add_login_user = 51;
        public static byte generator_service_form = 52;
        public static byte get_generator_service_form = 53;
        public static byte generator_service_time_travel = 54;
        public static byte generator_service_materials = 55;
        public static byte submit_User_location = 56;
        public static byte submit_Generator_service_ii = 57;
        public static byte fetch_Service_customer = 58;
        public static byte submit_Service_customer = 59;
        public static byte submit_Customer_generator = 60;
        public static byte fetch_Customer_generator = 61;
        /**
         * Declared before fetch_Mpt_personnel yet numbered one above it, 63 against 62; the
         * number, not the declaration order, is the code.
         */
        public static byte submit_Mpt_personnel = 63;
        public static byte fetch_Mpt_personnel = 62;
        public static byte fetch_Customer_personnel = 64;
        public static byte submit_Customer_personnel = 65;
        public static byte fetch_Uc_prices = 66;
        public static byte submit_Uc_prices = 67;
        /**
         * Declared in reverse numeric order: submit is 68 and fetch is 69.
         */
        public static byte fetch_Uc_supplier_contact = 69;
        public static byte submit_Uc_supplier_contact = 68;
        public static byte submit_dataID = 70;
        public static byte request_login = 71;
        public static byte query_UC_ssh = 72;
        public static byte resend_login_user_password = 73;
        public static byte delete_login_user_password = 74;
        public static byte read_site_ids = 75;
        public static byte add_desktop_client = 76;
        public static byte fixed_AC_meter_defintion = 77;
        public static byte fixed_DC_meter_defintion = 78;
        public static byte dc_meter_analog = 79;
        public static byte fetch_png = 80;
    }

    /**
     * Function codes are a separate numbering from instruction codes; values jump from 4 to 6 and
     * then from 7 to 44.
     */
    public static class fn_code {
        public static byte analog_data_min_max_avg = 1;
        public static byte state_data = 2;
        public static byte alarms = 3;
        public static byte packaged_data = 4;
        public static byte realtime_analog = 6;
        public static byte realtime_write_dataID = 7;
        public static byte realtime_access_card = 44;
        public static byte realtime_pepper_spray = 45;
    }

    /**
     * Three short ids and one int; mpt_end_message cannot be a short because it is far above
     * 32767, the largest short value.
     */
    public static class request_id {
        public static short BMS_heartbeat = 1;
        public static short BMS_request = 2;
        public static int mpt_end_message = 876543210;
        public static short reply_wrong_site_id = 1001;
    }

    /**
     * Unit suffixes for displayed values; degreeC contains a non-ASCII degree sign, so the source
     * must be compiled with UTF-8 encoding to keep that character intact.
     */
    public static class measure_units {
        public static String blank = "";
        public static String volts = "V";
        public static String amps = "A";
        public static String kva = "kVA";
        public static String W = "W";
        public static String kw = "kW";
        public static String kvar = "kVAR";
        public static String kwh = "kWh";
        public static String litres = "litres";
        public static String litres_per_second = "litres/second";
        public static String percentage = "%";
        public static String degreeC = "°C";
        public static String kPa = "kPa";
        public static String date = "date";
        public static String degree = "degree";
        public static String bits = "bits";
        public static String Rand = "R";
        public static String hours = "hours";
        public static String minutes = "minutes";
        public static String seconds = "seconds";
        public static String VA = "VA";
        public static String hertz = "Hz";
        public static String string_value = "string_value";
        public static String RPM = "RPM";
        public static String kV = "kV";
        public static String Ah = "Ah";
        public static String litres_per_hour = "litres/hour";
    }

    /**
     * Work type codes 0 to 5; id_work_type_string is indexed by them, so Callout, 4, gives
     * "Callout".
     */
    public static class id_work_type {
        public static byte General = 0;
        public static byte Service = 1;
        public static byte Installation = 2;
        public static byte Scheduled_SLA = 3;
        public static byte Callout = 4;
        public static byte Once_off = 5;
        public static String[] id_work_type_string =
                {"General", "Service", "Installation", "Scheduled_SLA", "Callout", "Once_off"};
    }

    /**
     * Job grade codes 0 to 2 with matching display strings at the same positions, so
     * Standard_Technician, 1, gives "Standard Technician".
     */
    public static class id_job_type {
        public static byte Senior_Technician = 0;
        public static byte Standard_Technician = 1;
        public static byte Junior_Technicain = 2;
        public static String[] id_job_type_string =
                {"Senior Technician", "Standard Technician", "Junior Technician"};
    }

    /**
     * Contract codes 0 to 2; the label array reuses the name id_job_type_string, and Other, 2,
     * maps to "Other".
     */
    public static class id_customer_contract {
        public static byte Non_contracted = 0;
        public static byte Contracted = 1;
        public static byte Other = 2;
        public static String[] id_job_type_string =
                {"Non contracted", "Contracted", "Other"};
    }

    /**
     * Graph kinds 0 to 2, a separate numbering from the other code classes.
     */
    public static class graph_type {
        public static int Analog = 0;
        public static int Alarm = 1;
        public static int Status = 2;
    }

    /**
     * Display names in alarm_types order, so alarm_types_names_string[alarm_types.Fuel] is "Fuel";
     * entry 26 is the lower-case "weather_station", and string comparisons against it are
     * case-sensitive.
     */
    public static String[] alarm_types_names_string = new String[]{
            "Universal_Controller",
            "Utility",
            "Generator",
            "Change_over",
            "Distribution",
            "HVAC",
            "UPS",
            "Rectifier",
            "AC_Power_Meter",
            "DC_Power_Meter",
            "Battery",
            "Mobile_Generator",
            "Building_Management",
            "Fire",
            "Temperature_Humidity",
            "Water",
            "Security",
            "Door",
            "Motion",
            "Inverter",
            "Fuel",
            "Site_Management",
            "Loadbank",
            "Solar_Panels",
            "DC_Loadbank",
            "Battery_Pack",
            "weather_station",
            "Rotary_UPS",
            "Gas_generator",
            "PDU",
            "Breakers",
            "Pepper_spray",
            "MPT_bills",
            "Camera",
            "Chiller"
    };

    /**
     * Per-type alarm name lists taken from the model classes in alarm_types order; alarm_names
     * further down is built from the same arrays, so both outer arrays share these inner arrays,
     * and editing an element inside one shows through the other.
     */
    public static String[][] alarm_names_per_type = new String[][]{
            Universal_Controller.alarm_names_string,
            Utility.alarm_names_string,
            Generator.alarm_names_string,
            Change_over.alarm_names_string,
            Distribution.alarm_names_string,
            HVAC.alarm_names_string,
            UPS.alarm_names_string,
            Rectifier.alarm_names_string,
            AC_Power_Meter.alarm_names_string,
            DC_Power_Meter.alarm_names_string,
            Battery.alarm_names_string,
            Mobile_Generator.alarm_names_string,
            Building_Management.alarm_names_string,
            Fire.alarm_names_string,
            Temperature_Humidity.alarm_names_string,
            Water.alarm_names_string,
            Security.alarm_names_string,
            Door.alarm_names_string,
            Motion.alarm_names_string,
            Inverter.alarm_names_string,
            Fuel.alarm_names_string,
            Site_Management.alarm_names_string,
            Loadbank.alarm_names_string,
            Solar_Panels.alarm_names_string,
            DC_Loadbank.alarm_names_string,
            Battery_Pack.alarm_names_string,
            Weather_station.alarm_names_string,
            Rotary_UPS.alarm_names_string,
            Gas_generator.alarm_names_string,
            PDU.alarm_names_string,
            Breakers.alarm_names_string,
            Pepper_spray.alarm_names_string,
            MPT_bills.alarm_names_string,
            Camera.alarm_names_string,
            Chiller.alarm_names_string
    };

    /**
     * Busy flags, one per type, all false at start; they are Boolean objects, so unboxing into a
     * boolean works only while no slot has been set to null.
     */
    public static Boolean[] isBusy = new Boolean[]{
            false, // "Universal_Controller",
            false, // "Utility",
            false, // "Generator",
            false, // "Change_over",
            false, // "Distribution",
            false, // "HVAC",
            false, // "UPS",
            false, // "Rectifier",
            false, // "AC_Power_Meter",
            false, // "DC_Power_Meter",
            false, // "Battery",
            false, // "Mobile_Generator",
            false, // "Building_Management",
            false, // "Fire",
            false, // "Temperature_Humidity",
            false, // "Water",
            false, // "Security",
            false, // "Door",
            false, // "motion",
            false, // "Inverter",
            false, // "Fuel",
            false, // "Site_Management",
            false, // "Loadbank",
            false, // "Solar_Panels",
            false, // "DC_Loadbank",
            false, // "Battery_Pack"
            false, // "Weather Station"
            false, // "Rotary UPS"
            false, // "Gas Generator"
            false, // "PDUs"
            false, // "Breakers"
            false, // "Pepper spray"
            false, // "MPT bills"
            false, // "Camera"
            false, // "Chiller"
    };


    /**
     * Per-type disable flags; nine types start disabled: Utility, Mobile_Generator,
     * Building_Management, Inverter, Loadbank, Solar_Panels, DC_Loadbank, Weather_station and
     * Breakers.
     */
    public static Boolean[] disable_type = new Boolean[]{
            false, // "Universal_Controller",
            true, // "Utility",
            false, // "Generator",
            false, // "Change_over",
            false, // "Distribution",
            false, // "HVAC",
            false, // "UPS",
            false, // "Rectifier",
            false, // "AC_Power_Meter",
            false, // "DC_Power_Meter",
            false, // "Battery",
            true, // "Mobile_Generator",
            true, // "Building_Management",
            false, // "Fire",
            false, // "Temperature_Humidity",
            false, // "Water",
            false, // "Security",
            false, // "Door",
            false, // "motion",
            true, // "Inverter",
            false, // "Fuel",
            false, // "Site_Management",
            true, // "Loadbank",
            true, // "Solar_Panels",
            true, // "DC_Loadbank",
            false, // "Battery_Pack"
            true, // "Weather Station"
            false, // "Rotary UPS"
            false, // "Gas Generator"
            false, // "PDUs"
            true, // "Breakers"
            false, // "Pepper spray"
            false, // "MPT bills"
            false, // "Camera"
            false, // "Chiller"
    };


    /**
     * Icon resource per type in alarm_types order; some types share an image: Battery_Pack uses
     * the battery icon, Breakers the distribution icon, and MPT_bills the pepper_spray icon.
     */
    public static int[] drawable_int = new int[]{
            R.drawable.universal_controller, // "Universal_Controller",
            R.drawable.utility, // "Utility",
            R.drawable.generator, // "Generator",
            R.drawable.change_over, // "Change_over",
            R.drawable.distribution, // "Distribution",
            R.drawable.hvac, // "HVAC",
            R.drawable.ups, // "UPS",
            R.drawable.rectifier, // "Rectifier",
            R.drawable.ac_power_meter, // "AC_Power_Meter",
            R.drawable.dc_power_meter, // "DC_Power_Meter",
            R.drawable.battery, // "Battery",
            R.drawable.mobile_generator, // "Mobile_Generator",
            R.drawable.building_management, // "Building_Management",
            R.drawable.fire, // "Fire",
            R.drawable.temperature_humidity, // "Temperature_Humidity",
            R.drawable.water, // "Water",
            R.drawable.security, // "Security",
            R.drawable.door, // "Door",
            R.drawable.motion, // "motion",
            R.drawable.inverter, // "Inverter",
            R.drawable.fuel, // "Fuel",
            R.drawable.site_management, // "Site_Management"
            R.drawable.ac_loadbank, // "Loadbank",
            R.drawable.solar, // "Solar_Panels",
            R.drawable.dc_loadbank, // "DC_Loadbank",
            R.drawable.battery, // "Battery_Pack"
            R.drawable.weather_station, // "Weather Station"
            R.drawable.rotary_ups, // "Rotary UPS"
            R.drawable.gas_generator, // "Gas Generator"
            R.drawable.pdu, // "PDUs"
            R.drawable.distribution, // "Breakers"
            R.drawable.pepper_spray, // "Pepper spray"
            R.drawable.pepper_spray, // "MPT bills"
            R.drawable.camera, // "Camera"
            R.drawable.chiller, // "Chiller"
    };

    /**
     * Per-type map flags; true for Fire, Temperature_Humidity, Water, Security, Door, Motion, PDU,
     * Pepper_spray and Camera, false for the rest.
     */
    public static Boolean[] is_Map = new Boolean[]{
            false, // "Universal_Controller",
            false, // "Utility",
            false, // "Generator",
            false, // "Change_over",
            false, // "Distribution",
            false, // "HVAC",
            false, // "UPS",
            false, // "Rectifier",
            false, // "AC_Power_Meter",
            false, // "DC_Power_Meter",
            false, // "Battery",
            false, // "Mobile_Generator",
            false, // "Building_Management",
            true, // "Fire",
            true, // "Temperature_Humidity",
            true, // "Water",
            true, // "Security",
            true, // "Door",
            true, // "motion",
            false, // "Inverter",
            false, // "Fuel",
            false, // "Site_Management",
            false, // "Loadbank",
            false, // "Solar_Panels",
            false, // "DC_Loadbank",
            false, // "Battery_Pack"
            false, // "Weather Station"
            false, // "Rotary UPS"
            false, // "Gas Generator"
            true, // "PDUs"
            false, // "Breakers"
            true, // "Pepper spray"
            false, // "MPT bills"
            true, // "Camera"
            false, // "Chiller"
    };

    /**
     * Default config tables per type, null where a type has none; seven slots are filled, the
     * Utility slot takes Breakers' defaults and the Fire slot takes Device_Icon's, so a lookup by
     * type code must check for null before indexing further.
     */
    public static Object[][][] default_config_values = new Object[][][]{
            null, // Universal Controller
            Breakers.default_config_values, // Utility
            null, // Generator
            null, // Changeover
            Distribution.default_config_values, // Distribution
            null, // HVAC
            null, // UPS
            null, // rectifier
            AC_Power_Meter.default_config_values, //AC Power Meter
            null, // DC Power Meter
            Battery.default_config_values, // Battery
            null, // Mobile generator
            null, // Building management
            Device_Icon.default_config_values, // Fire
            null, // Temperature_Humidity
            null, // Water
            null, // Security
            null, // Door
            null, // Motion
            null, // Inverter
            Fuel.default_config_values, // Fuel
            Site_Management.default_config_values, // Site_Management
            null, // Loadbank
            null, // Solar_Panels
            null, // DC_Loadbank
            null, // Battery_Pack
            null, // "Weather Station"
            null, // "Rotary UPS"
            null, // "Gas Generator"
            null, // "PDUs"
            null, // "Breakers"
            null, // "Pepper spray"
            null, // "MPT bills"
            null, // "Camera"
            null, // "Chiller"
    };

    /**
     * Default status tables per type; the Utility slot again takes Breakers' values, and
     * Distribution and DC_Power_Meter are null here although Distribution has config defaults.
     */
    public static Object[][][] default_status_values = new Object[][][]{
            Universal_Controller.default_status_values, // Universal Controller
            Breakers.default_status_values, // Utility
            Generator.default_status_values, // Generator
            Change_over.default_status_values, // Changeover
            null, // Distribution
            HVAC.default_status_values, // HVAC
            UPS.default_status_values, // UPS
            Rectifier.default_status_values, // rectifier
            AC_Power_Meter.default_status_values, // AC Power Meter
            null, // DC Power Meter
            Battery.default_status_values, // Battery
            null, // Mobile generator
            null, // Building management
            null, // Fire
            null, // Temperature_Humidity
            null, // Water
            null, // Security
            null, // Door
            null, // Motion
            null, // Inverter
            Fuel.default_status_values, // Fuel
            null, // Site_Management
            null, // Loadbank
            null, // Solar_Panels
            null, // DC_Loadbank
            Battery_Pack.default_status_values, // Battery_Pack
            null, // "Weather Station"
            Rotary_UPS.default_status_values, // "Rotary UPS"
            null, // "Gas Generator"
            PDU.default_status_values, // "PDUs"
            null, // "Breakers"
            null, // "Pepper spray"
            MPT_bills.default_status_values, // "MPT bills"
            null, // "Camera"
            Chiller.default_status_values, // "Chiller"
    };

    /**
     * Status scale factors per type; this array and the two after it are null at the same
     * positions, so a type has scale factors, labels and units together or none of them, while
     * index 1 is null here even though default_status_values holds Breakers' values there.
     */
    public static double[][] status_sf_per_type = new double[][]{
            Universal_Controller.status_scale_factor,
            null,
            Generator.status_scale_factor,
            Change_over.status_scale_factor,
            null,
            HVAC.status_scale_factor,
            UPS.status_scale_factor,
            Rectifier.status_scale_factor,
            AC_Power_Meter.status_scale_factor,
            null,
            Battery.status_scale_factor,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            Fuel.status_scale_factor,
            null,
            null,
            null,
            null,
            Battery_Pack.status_scale_factor,
            null,  // "Weather station"
            Rotary_UPS.status_scale_factor,
            null, // "Gas Generator"
            PDU.status_scale_factor,
            null, // "Breakers"
            null, // "Pepper spray"
            MPT_bills.status_scale_factor,
            null, // "Camera"
            Chiller.status_scale_factor,
    };

    /**
     * Status labels per type, null at the same positions as status_sf_per_type.
     */
    public static String[][] status_per_type = new String[][]{
            Universal_Controller.status_string,
            null,
            Generator.status_string,
            Change_over.status_string,
            null,
            HVAC.status_string,
            UPS.status_string,
            Rectifier.status_string,
            AC_Power_Meter.status_string,
            null,
            Battery.status_string,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            Fuel.status_string,
            null,
            null,
            null,
            null,
            Battery_Pack.status_string,
            null,  // "Weather station"
            Rotary_UPS.status_string,
            null, // "Gas Generator"
            PDU.status_string,
            null, // "Breakers"
            null, // "Pepper spray"
            MPT_bills.status_string,
            null, // "Camera"
            Chiller.status_string,

    };

    /**
     * Status units per type, matching the labels above slot for slot at the outer level.
     */
    public static String[][] status_units_per_type = new String[][]{
            Universal_Controller.status_units,
            null,
            Generator.status_units,
            Change_over.status_units,
            null,
            HVAC.status_units,
            UPS.status_units,
            Rectifier.status_units,
            AC_Power_Meter.status_units,
            null,
            Battery.status_units,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            Fuel.status_units,
            null,
            null,
            null,
            null,
            Battery_Pack.status_units,
            null,  // "Weather station"
            Rotary_UPS.status_units,
            null, // "Gas Generator"
            PDU.status_units,
            null, // "Breakers"
            null, // "Pepper spray"
            MPT_bills.status_units,
            null, // "Camera"
            Chiller.status_units,

    };

    /**
     * Background colour per priority, indexed by alarm_priorities_index; for example Urgent, 2,
     * gives orange and Warmup_cleared, 8, gives green.
     */
    public static int[] alarm_priorities_colors = new int[]{
            R.color.lightblue,    //event
            R.color.yellow,       //warning
            R.color.orange,       //urgent
            R.color.red,          //critical
            R.color.darkred,          //MPT
            R.color.green,        //cleared
            R.color.grey,       //unknown
            R.color.purple,        //Pre-warning
            R.color.green         //Pre-cleared
    };

    /**
     * Text colour for the same index: black on the event, warning and urgent backgrounds, white on
     * the other six.
     */
    public static int[] alarm_priorities_text_colors = new int[]{
            R.color.black,    //event
            R.color.black,       //warning
            R.color.black,       //urgent
            R.color.white,          //critical
            R.color.white,          //MPT
            R.color.white,        //cleared
            R.color.white,       //unknown
            R.color.white,        //Pre-warning
            R.color.white         //Pre-cleared
    };

    /**
     * Drawable per priority index; unlike the colour array, MPT and pre-warning both use the red
     * drawable here.
     */
    public static int[] alarm_priorities_drawable = new int[]{
            R.drawable.blue,    //event
            R.drawable.yellow,       //warning
            R.drawable.orange,       //urgent
            R.drawable.red,          //critical
            R.drawable.red,          //MPT
            R.drawable.green,        //cleared
            R.drawable.grey,       //unknown
            R.drawable.red,       //Pre-warning
            R.drawable.green        //Pre-cleared
    };

    /**
     * First-version analog ID size tables per type, null where a type has no analog definitions;
     * scalefactor_per_type, analog_names_per_type, analog_units_per_type and isSigned_per_type are
     * null at exactly the same positions, so the five tables are looked up together by one type
     * code.
     */
    public static byte[][] analog_IDs_per_type = new byte[][]{ //defines which types to do what on
            null,                                   //Universal_Controller    0
            null,                                   //Utility                 1
            Generator.analog_IDs_sizes,             //Generator               2
            null,                                   //Change_over             3
            null,                                   //Distribution            4
            HVAC.analog_IDs_sizes,                  //HVAC                    5
            UPS.analog_IDs_sizes,                   //UPS                     6
            Rectifier.analog_IDs_sizes,             //Rectifier               7
            AC_Power_Meter.analog_IDs_sizes,        //AC_Power_Meter          8
            DC_Power_Meter.analog_IDs_sizes,        //DC_Power_Meter          9
            Battery.analog_IDs_sizes,               //Battery                 10
            null,                                   //Mobile_Generator        11
            null,                                   //Building_Management     12
            null,                                   //Fire                    13
            Temperature_Humidity.analog_IDs_sizes,  //Temperature_Humidity    14
            null,                                   //Water                   15
            null,                                   //Security                16
            null,                                   //Door                    17
            null,                                   //Motion                  18
            null,                                   //Inverter                19
            Fuel.analog_IDs_sizes,                  //Fuel                    20
            Site_Management.analog_IDs_sizes,       //Site_Management         21
            null,                                   //Loadbank                22
            null,                                   //Solar_Panels            23
            null,                                   //DC_Loadbank             24
            Battery_Pack.analog_IDs_sizes,          //Battery_Pack            25
            null,                                   //Weather_station         26
            Rotary_UPS.analog_IDs_sizes,            //Rotary_UPS              27
            Gas_generator.analog_IDs_sizes,         //Gas_generator           28
            PDU.analog_IDs_sizes,         //PDU           29
            null,         //Breakers           30
            null,         //Pepper_spray           31
            null,         //MPT_bills          32
            null,         //Camera          33
            Chiller.analog_IDs_sizes,
    };

    // v2 device definitions, indexed by alarm type
    public static byte[][] analog_IDs_per_type_v2 = new byte[][]{ //defines which types to do what on
            null,   //Universal_Controller    0
            null,   //Utility                 1
            null,   //Generator               2
            null,   //Change_over             3
            null,   //Distribution            4
            null,   //HVAC                    5
            null,   //UPS                     6
            null,   //Rectifier               7
            null,   //AC_Power_Meter          8
            DC_Power_Meter_v2.analog_IDs_sizes,   //DC_Power_Meter          9
            null,   //Battery                 10
            null,   //Mobile_Generator        11
            null,   //Building_Management     12
            null,   //Fire                    13
            null,   //Temperature_Humidity    14
            null,   //Water                   15
            null,   //Security                16
            null,   //Door                    17
            null,   //Motion                  18
            null,   //Inverter                19
            null,   //Fuel                    20
            null,   //Site_Management         21
            null,   //Loadbank                22
            null,   //Solar_Panels            23
            null,   //DC_Loadbank             24
            null,   //Battery_Pack            25
            null,    //Weather_station         26
            null,    //Rotary_UPS              27
            null,    //Gas_generator              28
            null,    //PDU              29
            null,    //Breakers              30
            null,    //Pepper_spray              31
            null,    //MPT_bills              32
            null,    //Camera              33
            null,    //Chiller              34
    };

    /**
     * Analog scale factors per type, with the same null positions as analog_IDs_per_type.
     */
    public static double[][] scalefactor_per_type = new double[][]{ //defines which types to do what on
            null,                                      //Universal_Controller  0
            null,                                      //Utility               1
            Generator.analog_scale_factor,             //Generator             2
            null,                                      //Change_over           3
            null,                                      //Distribution          4
            HVAC.analog_scale_factor,                  //HVAC                  5
            UPS.analog_scale_factor,                   //UPS                   6
            Rectifier.analog_scale_factor,             //Rectifier             7
            AC_Power_Meter.analog_scale_factor,        //AC_Power_Meter        8
            DC_Power_Meter.analog_scale_factor,        //DC Power Meter        9
            Battery.analog_scale_factor,               //Battery               10
            null,                                      //Mobile_Generator      11
            null,                                      //Building_Management   12
            null,                                      //Fire                  13
            Temperature_Humidity.analog_scale_factor,  //Temperature_Humidity  14
            null,                                      //Water                 15
            null,                                      //Security              16
            null,                                      //Door                  17
            null,                                      //Motion                18
            null,                                      //Inverter              19
            Fuel.analog_scale_factor,                  //Fuel                  20
            Site_Management.analog_scale_factor,       //Site_Management       21
            null,                                      //Loadbank              22
            null,                                      //Solar_Panels          23
            null,                                      //DC_Loadbank           24
            Battery_Pack.analog_scale_factor,          //Battery_Pack          25
            null,                                      //Weather_station       26
            Rotary_UPS.analog_scale_factor,            //Rotary_UPS            27
            Gas_generator.analog_scale_factor,         //Gas_generator            28
            PDU.analog_scale_factor,         //PDU            29
            null,                                      //Breakers            30
            null,                                      //Pepper_spray            31
            null,                                      //MPT_bills           32
            null,                                      //Camera            33
            Chiller.analog_scale_factor,
    };

    /**
     * Second-version scale factors; as in the other _v2 tables, only index 9, DC_Power_Meter, is
     * filled, from DC_Power_Meter_v2, and every other slot is null, so a type other than 9 finds
     * nothing here.
     */
    public static double[][] scalefactor_per_type_v2 = new double[][]{ //defines which types to do what on
            null,   //Universal_Controller    0
            null,   //Utility                 1
            null,   //Generator               2
            null,   //Change_over             3
            null,   //Distribution            4
            null,   //HVAC                    5
            null,   //UPS                     6
            null,   //Rectifier               7
            null,   //AC_Power_Meter          8
            DC_Power_Meter_v2.analog_scale_factor,   //DC Power Meter          9
            null,   //Battery                 10
            null,   //Mobile_Generator        11
            null,   //Building_Management     12
            null,   //Fire                    13
            null,   //Temperature_Humidity    14
            null,   //Water                   15
            null,   //Security                16
            null,   //Door                    17
            null,   //Motion                  18
            null,   //Inverter                19
            null,   //Fuel                    20
            null,   //Site_Management         21
            null,   //Loadbank                22
            null,   //Solar_Panels            23
            null,   //DC_Loadbank             24
            null,   //Battery_Pack            25
            null,    //Weather_station         26
            null,    //Rotary_UPS              27
            null,    //Gas_generator              28
            null,    //PDU              29
            null,    //Breakers              30
            null,    //Pepper_spray              31
            null,    //MPT_bills              32
            null,    //Camera              33
            null,    //Chiller              34
    };

    /**
     * Analog value names per type, null where analog_IDs_per_type is null.
     */
    public static String[][] analog_names_per_type = new String[][]{
            null,                                   //Universal_Controller   0
            null,                                   //Utility                1
            Generator.analog_string_names,          //Generator              2
            null,                                   //Change_over            3
            null,                                   //Distribution           4
            HVAC.analog_string_names,               //HVAC                   5
            UPS.analog_string_names,                //UPS                    6
            Rectifier.analog_string_names,          //Rectifier              7
            AC_Power_Meter.analog_string_names,     //AC_Power_Meter         8
            DC_Power_Meter.analog_string_names,     //DC_Power_Meter         9
            Battery.analog_string_names,            //Battery                10
            null,                                   //Mobile_Generator       11
            null,                                   //Building_Management    12
            null,                                   //Fire                   13
            Temperature_Humidity.analog_string_names, //Temperature_Humidity 14
            null,                                   //Water                  15
            null,                                   //Security               16
            null,                                   //Door                   17
            null,                                   //Motion                 18
            null,                                   //Inverter               19
            Fuel.analog_string_names,               //Fuel                   20
            Site_Management.analog_string_names,    //Site_Management        21
            null,                                   //Loadbank               22
            null,                                   //Solar_Panels           23
            null,                                   //DC_Loadbank            24
            Battery_Pack.analog_string_names,       //Battery_Pack           25
            null,                                   //Weather_station        26
            Rotary_UPS.analog_string_names,         //Rotary_UPS             27
            Gas_generator.analog_string_names,      //Gas_generator             28
            PDU.analog_string_names,      //PDU             29
            null,      //Breakers             30
            null,      //Pepper_spray             31
            null,      //MPT_bills            32
            null,      //Camera             33
            Chiller.analog_string_names,
    };

    // v2 device definitions, indexed by alarm type
    public static String[][] analog_names_per_type_v2 = new String[][]{
            null,   //Universal_Controller   0
            null,   //Utility                1
            null,   //Generator              2
            null,   //Change_over            3
            null,   //Distribution           4
            null,   //HVAC                   5
            null,   //UPS                    6
            null,   //Rectifier              7
            null,   //AC_Power_Meter         8
            DC_Power_Meter_v2.analog_string_names,   //DC_Power_Meter         9
            null,   //Battery                10
            null,   //Mobile_Generator       11
            null,   //Building_Management    12
            null,   //Fire                   13
            null,   //Temperature_Humidity 14
            null,   //Water                  15
            null,   //Security               16
            null,   //Door                   17
            null,   //Motion                 18
            null,   //Inverter               19
            null,   //Fuel                   20
            null,   //Site_Management        21
            null,   //Loadbank               22
            null,   //Solar_Panels           23
            null,   //DC_Loadbank            24
            null,   //Battery_Pack           25
            null,   //Weather_station      26
            null,   //Rotary_UPS      27
            null,   //Gas_generator      28
            null,   //PDU      29
            null,   //Breakers      30
            null,   //Pepper_spray      31
            null,   //MPT_bills             32
            null,   //Camera      33
            null,   //Chiller      34
    };

    /**
     * Analog units per type, following the same null pattern as the names.
     */
    public static String[][] analog_units_per_type = new String[][]{
            null,                                   //Universal_Controller   0
            null,                                   //Utility                1
            Generator.analog_units,                 //Generator              2
            null,                                   //Change_over            3
            null,                                   //Distribution           4
            HVAC.analog_units,                      //HVAC                   5
            UPS.analog_units,                       //UPS                    6
            Rectifier.analog_units,                 //Rectifier              7
            AC_Power_Meter.analog_units,            //AC_Power_Meter         8
            DC_Power_Meter.analog_units,            //DC_Power_Meter         9
            Battery.analog_units,                   //Battery                10
            null,                                   //Mobile_Generator       11
            null,                                   //Building_Management    12
            null,                                   //Fire                   13
            Temperature_Humidity.analog_units,      //Temperature_Humidity   14
            null,                                   //Water                  15
            null,                                   //Security               16
            null,                                   //Door                   17
            null,                                   //Motion                 18
            null,                                   //Inverter               19
            Fuel.analog_units,                      //Fuel                   20
            Site_Management.analog_units,           //Site_Management        21
            null,                                   //Loadbank               22
            null,                                   //Solar_Panels           23
            null,                                   //DC_Loadbank            24
            Battery_Pack.analog_units,              //Battery_Pack           25
            null,                                   //"Weather Station"      26
            Rotary_UPS.analog_units,                //Rotary_UPS      27
            Gas_generator.analog_units,             //Gas_generator      28
            PDU.analog_units,             //PDU      29
            null,             //Breakers      30
            null,             //Pepper_spray      31
            null,             //MPT_bills             32
            null,             //Camera      33
            Chiller.analog_units,
    };

    // v2 device definitions, indexed by alarm type
    public static String[][] analog_units_per_type_v2 = new String[][]{
            null,   //Universal_Controller   0
            null,   //Utility                1
            null,   //Generator              2
            null,   //Change_over            3
            null,   //Distribution           4
            null,   //HVAC                   5
            null,   //UPS                    6
            null,   //Rectifier              7
            null,   //AC_Power_Meter         8
            DC_Power_Meter_v2.analog_units,   //DC_Power_Meter         9
            null,   //Battery                10
            null,   //Mobile_Generator       11
            null,   //Building_Management    12
            null,   //Fire                   13
            null,   //Temperature_Humidity   14
            null,   //Water                  15
            null,   //Security               16
            null,   //Door                   17
            null,   //Motion                 18
            null,   //Inverter               19
            null,   //Fuel                   20
            null,   //Site_Management        21
            null,   //Loadbank               22
            null,   //Solar_Panels           23
            null,   //DC_Loadbank            24
            null,   //Battery_Pack           25
            null,   //"Weather Station"      26
            null,   //Rotary_UPS      27
            null,   //Gas_generator      28
            null,   //PDU      29
            null,   //Breakers      30
            null,   //Pepper_spray      31
            null,   //MPT_bills             32
            null,   //Camera      33
            null,   //Chiller      34

    };

    /**
     * Per-type signedness tables for analog values, null at the same positions as the other
     * first-version analog tables.
     */
    public static byte[][] isSigned_per_type = new byte[][]{
            null,                           //Universal_Controller  0
            null,                           //Utility               1
            Generator.isSigned,             //Generator             2
            null,                           //Change_over           3
            null,                           //Distribution          4
            HVAC.isSigned,                  //HVAC                  5
            UPS.isSigned,                   //UPS                   6
            Rectifier.isSigned,             //Rectifier             7
            AC_Power_Meter.isSigned,        //AC Power Meter        8
            DC_Power_Meter.isSigned,        //DC Power Meter        9
            Battery.isSigned,               //Battery               10
            null,                           //Mobile_Generator      11
            null,                           //Building_Management   12
            null,                           //Fire                  13
            Temperature_Humidity.isSigned,  //Temperature_Humidity  14
            null,                           //Water                 15
            null,                           //Security              16
            null,                           //Door                  17
            null,                           //Motion                18
            null,                           //Inverter              19
            Fuel.isSigned,                  //Fuel                  20
            Site_Management.isSigned,       //Site_Management       21
            null,                           //Loadbank              22
            null,                           //Solar_Panels          23
            null,                           //DC_Loadbank           24
            Battery_Pack.isSigned,          //Battery_pack          25
            null,                           //"Weather Station"     26
            Rotary_UPS.isSigned,            //Rotary_UPS            27
            Gas_generator.isSigned,         //Gas_generator            28
            PDU.isSigned,         //PDU            29
            null,         //Breakers            30
            null,         //Pepper_spray            31
            null,         //MPT_bills           32
            null,         //Camera            33
            Chiller.isSigned,         //Chiller            34

    };

    // v2 device definitions, indexed by alarm type
    public static byte[][] isSigned_per_type_v2 = new byte[][]{
            null,   //Universal_Controller  0
            null,   //Utility               1
            null,   //Generator             2
            null,   //Change_over           3
            null,   //Distribution          4
            null,   //HVAC                  5
            null,   //UPS                   6
            null,   //Rectifier             7
            null,   //AC Power Meter        8
            DC_Power_Meter_v2.isSigned,   //DC Power Meter        9
            null,   //Battery               10
            null,   //Mobile_Generator      11
            null,   //Building_Management   12
            null,   //Fire                  13
            null,   //Temperature_Humidity  14
            null,   //Water                 15
            null,   //Security              16
            null,   //Door                  17
            null,   //Motion                18
            null,   //Inverter              19
            null,   //Fuel                  20
            null,   //Site_Management       21
            null,   //Loadbank              22
            null,   //Solar_Panels          23
            null,   //DC_Loadbank           24
            null,   //Battery_pack          25
            null,   //"Weather Station"     26
            null,   //Rotary_UPS            27
            null,   //Gas_generator            28
            null,   //PDU            29
            null,   //Breakers            30
            null,   //Pepper_spray            31
            null,   //MPT_bills             32
            null,   //Camera            33
            null,   //Chiller              34

    };

    /**
     * 65 display names for indices 0 to 64; entry n reads "Site n" except at a few indices, such
     * as 31, 43 and 57, which carry a descriptive name instead.
     */
    public static String[] site_names = new String[]{ //List of sites.
            "Site 0", "Site 1", "Site 2", "Site 3", "Site 4",
            "Site 5", "Site 6", "Site 7", "Site 8", "Site 9", "Site 10",
            "Site 11", "Site 12", "Site 13", "Site 14", "Site 15", "Site 16", "Site 17",
            "Site 18", "Site 19", "Site 20", "Site 21",
            "Site 22", "Site 23", "Site 24", "Site 25", "Site 26",
            "Site 27", "Site 28", "Site 29",
            "Site 30", "Test Center", "Site 32",
            "Site 33", "Site 34", "Site 35",
            "Site 36", "Site 37", "Site 38", "Site 39",
            "Site 40", "Test Center - BTS", "Site 42", "Head Office",
            "Site 44", "Site 45", "Site 46",
            "Site 47", "Site 48", "RnD Building",
            "Site 50", "Site 51", "Site 52",
            "Site 53", "Site 54", "Site 55",
            "Site 56", "None", "Site 58", "Site 59", "Site 60",
            "Site 61", "Site 62", "Site 63", "Site 64"
    };

    /**
     * Key strings for stored values; data saved under a key can only be found again with the exact
     * same string, so renaming a key makes values stored under the old name unreachable.
     */
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String USER_ID = "USER_ID";
    public static final String USER_LEVEL = "USER_LEVEL";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String USERNAME = "USERNAME";
    public static final String REMEMBER = "REMEMBER";
    public static final String PASSWORD = "PASSWORD";
    public static final String SITE_ID = "SITE_ID";
    public static final String ACCEPTED_PRIVACY_POLICY = "ACCEPTED_PRIVACY_POLICY";
    /**
     * Keys for a stored server host and port, separate from the hard-coded endpoint fields above.
     */
    public static final String UC_SERVER_IP = "UC_SERVER_IP";
    public static final String UC_SERVER_PORT = "UC_SERVER_PORT";
    public static final String DEMO = "DEMO";
    public static final String PM_DATE_TO = "PM_DATE_TO";
    public static final String PM_DATE_FROM = "PM_DATE_FROM";
    public static final String PM_DATA = "PM_DATA";

    /**
     * More key strings; LOGGED_IN is the one this class reads, as a boolean preference that
     * defaults to false when missing.
     */
    public static final String ALARM_UPDATE = "ALARM_UPDATE";
    public static final String ALARM_UPDATE_ALT = "ALARM_UPDATE_ALT";
    public static final String MAP_UPDATE = "MAP_UPDATE";
    public static final String CLEAR_NOTIF = "CLEAR_NOTIF";
    public static final String STATUS_UPDATE = "STATUS_UPDATE";
    public static final String CONNECTION_STATUS = "CONNECTION_STATUS";
    public static final String LOGGED_IN = "LOGGED_IN";
    public static final String GCM_TOKEN = "GCM_TOKEN";
    public static final String ENABLE_NOTIFICATIONS = "ENABLE_NOTIFICATIONS";
    public static final String UC_PRICE_CODE = "UC_PRICE_CODE";
    public static final String SHOW_FUEL_STATUS = "SHOW_FUEL_STATUS";
    public static boolean show_fuel_status = true;

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_ERRORS = "registrationErrors";
    /**
     * Request code 9000; a result handler recognises the matching reply only by comparing against
     * this same value.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static boolean isDestroyed = false;
    public static boolean sentToken = false;

    public static boolean enable_notifications = false;
    public static int highest_client_id;
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static String gcm_token = "";
    /**
     * Starts false and is separate from bms_client being non-null, which is the only thing init
     * checks.
     */
    public static boolean bms_client_running = false;


    /**
     * Received and sent counters starting at 0; as ints they wrap to negative once they pass
     * Integer.MAX_VALUE.
     */
    public static int data_Rx = 0;
    public static int data_Tx = 0;

    /**
     * Active server host and port, null and 0 until assigned, unlike the preset endpoint fields
     * above.
     */
    public static String UC_server_IP;
    public static int UC_server_port;

    /**
     * Holds 0 until assigned, as does highest_client_id.
     */
    public static int highest_site_id;

    /**
     * 32767 is Short.MAX_VALUE, so this id still fits the Short keys of all_clients.
     */
    public static int MPT_user_client_id = 32767;
    /**
     * 65534 and 65533 are above Short.MAX_VALUE, so they are kept as int; cast to short they would
     * become -2 and -3.
     */
    public static int BMS_simulation_site_id = 65534;
    public static int Undefined_site_id = 65533;

    public static String UC_server_version = "";

    /**
     * Offset between server and device clocks, 0 until set.
     */
    public static long serverTimeDifference;

    public static String show_ip = "0.0.0.0";

    public static int single_site_monitoring = 0;

    public static boolean alarm_update = false;
    public static boolean alarm_update_alt = false;

    /**
     * Null until assigned, so code using it must check for null first.
     */
    public static GPSTracker gpsTracker;

    /**
     * TLS socket, null at start; SSL_handshake_done is kept with the other connection flags above.
     */
    public static SSLSocket socket_server = null;

    public static boolean alarm_update_is_alarm = false;

    /**
     * Starts at -1, outside the 0 to 34 range of type codes.
     */
    public static byte single_alarm_type_monitor = -1; // Needed by alarm_pager_fragment

    public static String mpt_salt = "SALT_PLACEHOLDER";

    public static String mpt_ssl_thumbprint = "3c0c9d66cd6fde12f86140ed77148c605277dcae";

    /**
     * On these Short lists remove(int) removes by position; removing a value needs a Short
     * argument, as in remove(Short.valueOf((short) 3)).
     */
    public static ArrayList<Short> selected_cntrl_list = new ArrayList<>();

    public static ArrayList<Short> selected_inst_list = new ArrayList<>();

    /**
     * Same inner arrays in the same order as alarm_names_per_type; replacing a whole slot in one
     * outer array does not change the other.
     */
    public static String[][] alarm_names = new String[][]{
            Universal_Controller.alarm_names_string,
            Utility.alarm_names_string,
            Generator.alarm_names_string,
            Change_over.alarm_names_string,
            Distribution.alarm_names_string,
            HVAC.alarm_names_string,
            UPS.alarm_names_string,
            Rectifier.alarm_names_string,
            AC_Power_Meter.alarm_names_string,
            DC_Power_Meter.alarm_names_string,
            Battery.alarm_names_string,
            Mobile_Generator.alarm_names_string,
            Building_Management.alarm_names_string,
            Fire.alarm_names_string,
            Temperature_Humidity.alarm_names_string,
            Water.alarm_names_string,
            Security.alarm_names_string,
            Door.alarm_names_string,
            Motion.alarm_names_string,
            Inverter.alarm_names_string,
            Fuel.alarm_names_string,
            Site_Management.alarm_names_string,
            Loadbank.alarm_names_string,
            Solar_Panels.alarm_names_string,
            DC_Loadbank.alarm_names_string,
            Battery_Pack.alarm_names_string,
            Weather_station.alarm_names_string,
            Rotary_UPS.alarm_names_string,
            Gas_generator.alarm_names_string,
            PDU.alarm_names_string,
            Breakers.alarm_names_string,
            Pepper_spray.alarm_names_string,
            MPT_bills.alarm_names_string,
            Camera.alarm_names_string,
            Chiller.alarm_names_string,
    };

    /**
     * Created once per service instance and returned by onBind for every binding.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Spreads the 16 bits of a short into a Boolean array, slot i holding bit i, least significant
     * bit first.
     */
    public static Boolean[] convert_Int16_to_bool(short int16) {
        Boolean[] result = new Boolean[16];

        // The short is sign-extended to int before masking, but only bits 0 to 15 are tested, so
        // the sign has no effect; 5, binary 101, gives true at slots 0 and 2, and -1 gives true in
        // all 16 slots.
        for (int i = 0; i < 16; i++)
            if ((int16 & (1 << i)) != 0) {
                result[i] = true;
            } else {
                result[i] = false;
            }

        // Each slot has been filled with true or false, so the array holds no nulls.
        return result;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any start or bind callback, so bms_client and sharedPreferences exist from
        // the first use of the service.
        init(false);
    }

    /**
     * The intent is not used, which matters because after a sticky restart the system may pass
     * null for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated after onCreate; both steps are null-guarded, so this second call normally only
        // rewrites software_version.
        init(false);
        // Reloads sites only when the client holds none and the stored LOGGED_IN flag is true; a
        // missing key counts as false, so an install that never logged in never triggers a read.
        if(bms_client.bms_client_site.size() ==0 && sharedPreferences.getBoolean(LOGGED_IN,false)){
            bms_client.read_sites();
        }
        // START_STICKY asks the system to recreate the service after killing it, which runs this
        // path again and brings the site list back.
        return START_STICKY;
    }

    /**
     * Binder for clients in the same process; getService hands out the live service object itself.
     */
    public class LocalBinder extends Binder {
        public UC_commons getService() {
            // Return this instance so clients can call public methods
            return UC_commons.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Instance-side setup used by the lifecycle callbacks; it takes the application context, so
     * the preferences are not tied to any short-lived component.
     */
    public void init(boolean demo) {
        // Overwritten on every call, even when nothing else needs creating.
        software_version = "1.0.2.148";

        // Only the first call's demo argument takes effect; later calls with a different value
        // keep the existing client.
        if(bms_client == null)
        {
            bms_client = new BMS_client(demo);
        }

        if(sharedPreferences == null)
        {
            // Default preferences for the app package.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
    }

    /**
     * Static setup for callers that hold a Context but not the service; it performs the same
     * null-guarded creation but leaves software_version untouched.
     */
    public static void init(Context context, boolean demo) {
        if(bms_client == null)
        {
            // Logged at error level each time a client is created along this path.
            Log.e(TAG, "init: init");
            bms_client = new BMS_client(demo);
        }

        if(sharedPreferences == null)
        {
            // Default preferences belong to the package, so an activity context yields the same
            // preferences as the application context.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    // Looks up a drawable resource id by its name
    public static final int getID(String resourceName) {
        // Uses reflection on the generated R.drawable class to find a public static field with
        // that name and read its int value; "battery" yields the same value as R.drawable.battery.
        try {
            Field idField = R.drawable.class.getField(resourceName);
            return idField.getInt(null);
        } catch (Exception e) {
            // Any failure, including an unknown name, is logged and returned as -1, so callers
            // must check for -1 before using the result as a resource id.
            Log.e("MyTag", "Failure to get drawable id.", e);
            return -1;
        }
    }
}
