/*
 * Implements the client side of a little-endian binary request and reply protocol over one TLS
 * socket held in UC_commons, and handles pushed alarm messages and the Android notifications built
 * from them. Most requests consist of a short site id, an instruction byte, an argument-count
 * byte, the arguments (strings zero-terminated) and a four-byte end marker. Open_socket must run
 * before Send_data_socket, and Receive_socket then reads the reply into the static bytesBuffer
 * until the same marker ends it. The parsers read byte 0 of bytesBuffer as a status code and walk
 * the rest with a running offset, record by record, until the next four bytes equal the marker.
 * send_bms_request leaves the socket open for reuse, while the Submit, Fetch and write methods
 * close it in finally before parsing, so bytesBuffer is the only state their reply leaves behind;
 * Connect_to_client drives startup, and alarm_notification routes pushed text to a loaded site or
 * to this class's per-site alternative stores.
 */
package kva.co.za.mobile_BMS.Models;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivity;
import kva.co.za.mobile_BMS.Activities.MainActivity;
import kva.co.za.mobile_BMS.AeSimpleSHA1;
import kva.co.za.mobile_BMS.AuthSSLX509TrustManager;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.Service_forms.Customer_generator;
import kva.co.za.mobile_BMS.Service_forms.Customer_personnel;
import kva.co.za.mobile_BMS.Service_forms.Generator_service;
import kva.co.za.mobile_BMS.Service_forms.Generator_service_materials;
import kva.co.za.mobile_BMS.Service_forms.Generator_service_time_travel;
import kva.co.za.mobile_BMS.Service_forms.Mpt_personnel;
import kva.co.za.mobile_BMS.Service_forms.Service_customer;
import kva.co.za.mobile_BMS.Service_forms.User_location;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.Uc_services.Uc_prices;
import kva.co.za.mobile_BMS.Uc_services.Uc_supplier_contact;
import kva.co.za.mobile_BMS.Util;

public class BMS_client {
    private static final String TAG = "BMS_client";
    /**
     * Per-instance counter that the constructor raises from 0, so every newly built client holds
     * 1.
     */
    public int count_sites = 0;
    /**
     * Sites of the current client as filled by the build_client reply or by demo_mode. Positions
     * in this list are the site indexes that get_site_index returns and that alarm_notification
     * uses to reach a site.
     */
    public ArrayList<BMS_client_site> bms_client_site = new ArrayList<>();
    /**
     * Client records from the client_info reply, keyed by client id. That reply handler clears the
     * map, maps key 0 to null, and only then adds the received entries.
     */
    public HashMap<Short, kva.co.za.mobile_BMS.Models.BMS_client_info> bms_client_info = new HashMap<>();
    /**
     * Names of enabled clients mapped to their ids, kept in name order by the TreeMap. Only
     * records whose enabled byte is exactly 1 are added.
     */
    public TreeMap<String, Integer> enabled_clients = new TreeMap<>();
    /**
     * Login flag reloaded from the LOGGED_IN preference at the start of every Connect_to_client
     * run.
     */
    boolean logged_in;
    /**
     * When true, read_sites returns without starting the background connection sequence.
     */
    boolean gui_starting = false;

    /**
     * Reply buffer shared by every instance and every request. Receive_socket fills it from index
     * 0 and may swap in a larger one, and the parsers read it afterwards, so a reply stays valid
     * only until the next request starts. Byte 0 always holds the reply status, or -1 after a
     * failed exchange.
     */
    static ByteBuffer bytesBuffer = ByteBuffer.allocate(32767);

    /**
     * Alarms from pushed notifications for sites not present in bms_client_site, listed per site
     * id. alarm_notification builds its text from these lists, and Clear_alt_notification_mem
     * empties one site's list.
     */
    public Map<Integer, ArrayList<BMS_client_site_alarms>> new_alarms_arrived_notification_alt = new HashMap<>();
    /**
     * Per-site store of the same shape, filled by process_received_notification when its
     * notification flag is false instead of true.
     */
    public Map<Integer, ArrayList<BMS_client_site_alarms>> new_alarms_arrived_alt = new HashMap<>();

    /**
     * Stores the GUI flag that read_sites checks before it launches Connect_to_client.
     */
    public BMS_client(boolean gui_starting) {
        this.gui_starting = gui_starting;
        count_sites++;
    }

    /**
     * Makes up to Connection_retry + 1 attempts to leave a usable TLS socket in
     * UC_commons.socket_server. With no socket, it builds one from a TLS context using
     * AuthSSLX509TrustManager, connects with a 5000 ms timeout and forces the handshake. A socket
     * that is closed, unconnected or unbound is closed and rebuilt. An existing usable socket is
     * left as it is, so consecutive send_bms_request calls share one connection. Example: with
     * Connection_retry 2, attempts 0, 1 and 2 run, and only the exception from attempt 2 reaches
     * the caller.
     */
    public static void Open_socket() throws Exception {
        bytesBuffer.put(0, (byte) -1);   //Invalidate the last reply code, so a failed request reads as one
        for (int i = 0; i < UC_commons.Connection_retry + 1; i++){
            try {
                // This is the first use, or Close_socket has set the reference to null.
                if (UC_commons.socket_server == null){
                    TrustManager[] tmArray = { new AuthSSLX509TrustManager() };
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, tmArray, null);
                    UC_commons.socket_server = (SSLSocket) sc.getSocketFactory().createSocket();

                    InetSocketAddress remoteAddr = new InetSocketAddress(UC_commons.UC_server_IP, UC_commons.UC_server_port);
                    UC_commons.socket_server.connect(remoteAddr, 5000);

                    // Starting the handshake here makes certificate or protocol errors surface
                    // inside the retry loop, not on the first write of a request.
                    UC_commons.socket_server.startHandshake();
                    return;
                }
                else if (UC_commons.socket_server.isClosed() ||  !UC_commons.socket_server.isConnected() || !UC_commons.socket_server.isBound()){
                    UC_commons.socket_server.close();

                    TrustManager[] tmArray = { new AuthSSLX509TrustManager() };
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, tmArray, null);
                    UC_commons.socket_server = (SSLSocket) sc.getSocketFactory().createSocket();
                    // Marks the replacement socket as not yet handshaken in the shared flag.
                    UC_commons.SSL_handshake_done = false;

                    new InetSocketAddress(UC_commons.UC_server_IP, UC_commons.UC_server_port);

                    UC_commons.socket_server.startHandshake();
                    return;
                }
            } catch (Exception e) {
                // Drops the broken socket so that the next attempt starts again from the null
                // branch.
                Close_socket();
                Log.e("Open_socket", "Open_socket retry " + i + " exception:", e);
                // Only the last attempt rethrows. Earlier failures fall through to the next
                // iteration.
                if (i >= UC_commons.Connection_retry) throw e;
            }
        }
    }
    /**
     * Closes the shared socket and sets it to null so that the next Open_socket builds a fresh
     * one. Close errors are only logged. A second call is harmless because it finds null.
     */
    public static void Close_socket(){
        try{
            if (UC_commons.socket_server != null){
                UC_commons.socket_server.close();
                UC_commons.socket_server = null;
            }
        } catch (Exception e) {
            Log.e("Close_socket", "Close_socket exception:", e);
        }
    }
    /**
     * Reads one reply from the shared socket into bytesBuffer, starting at index 0, and returns
     * the number of bytes stored. Data arrives in chunks until the last four bytes received, read
     * little-endian, equal mpt_end_message. The marker stays in the buffer, and the parsers' end
     * checks rely on finding it there. On any exception byte 0 becomes -1 so the reply reads as a
     * failure, and the count stored so far is still returned.
     */
    public int Receive_socket(){

        // ByteBuffer.allocate produces big-endian buffers, so the order is set here. The marker
        // check and every parser that later reads this buffer depend on little-endian order.
        bytesBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int read_size_total = 0;
        int read_end_bytes = 0;
        // Scratch array for a single read call; its bytes are copied into bytesBuffer after each
        // read.
        byte[] readBuffer = new byte[32767];
        int read_size = 0;
        try {
            // Read until the last four bytes hold the end-of-message marker
            while (true) {
                read_size = UC_commons.socket_server.getInputStream().read(readBuffer);
                // Growth step: the new capacity is double the old one or the exact amount needed,
                // whichever is larger, and the bytes already read are kept. Example: capacity
                // 32767 with 30000 bytes stored and 5000 arriving needs 35000, so the new capacity
                // is max(65534, 35000) = 65534.
                if (read_size_total + read_size > bytesBuffer.capacity()) {
                    ByteBuffer grown = ByteBuffer.allocate(Math.max(bytesBuffer.capacity() * 2, read_size_total + read_size));
                    grown.order(ByteOrder.LITTLE_ENDIAN);
                    System.arraycopy(bytesBuffer.array(), 0, grown.array(), 0, read_size_total);
                    // Replacing the static field means the parsers read the grown buffer. Its
                    // order is set first because a fresh allocation is big-endian.
                    bytesBuffer = grown;
                }
                // New bytes are appended after those already stored, so the reply stays contiguous
                // from index 0.
                System.arraycopy(readBuffer, 0, bytesBuffer.array(), read_size_total, read_size);
                read_size_total = read_size_total + read_size;
                // The marker is tested after every chunk, so a marker split across two reads is
                // still found once its last byte arrives. Only totals above four bytes are tested.
                if (read_size_total > 4) read_end_bytes = bytesBuffer.getInt(read_size_total-4);
                if (read_end_bytes == UC_commons.request_id.mpt_end_message) break;
            }
            Log.i("Receive_socket", "read_size_total = " + read_size_total);
        } catch (Exception e) {
            read_end_bytes = read_size > 4 ? bytesBuffer.getInt(read_size-4) : -1;
            Log.e("Receive_socket", "Last four terminating-bytes: " + read_end_bytes + ". Receive exception:", e);
            bytesBuffer.put(0, (byte) -1);   //Invalidate the reply code
        }
        return read_size_total;
    }
    /**
     * Writes the whole request and flushes it. Any failure is rethrown as a plain Exception that
     * carries only the original's text, so callers see neither the original type nor its stack
     * trace.
     */
    public static void Send_data_socket(byte[] sendBytes) throws Exception{
        try {
            UC_commons.socket_server.getOutputStream().write(sendBytes);
            UC_commons.socket_server.getOutputStream().flush();
        } catch (Exception e) {
            throw new Exception(e.toString());
        }
    }

    /**
     * Asks the server for its version text, compares it with the version written into this method,
     * and sets the UC_commons update flags. Returns no_connection when the request throws or when
     * send_bms_request reports failure with false. Otherwise the reply is split at a comma into
     * the newest app version and the server version.
     */
    public UC_commons.version_reply check_version(){
        // Starts from an up-to-date answer and clears the shared version fields, so a failed check
        // leaves no stale values behind.
        UC_commons.version_reply reply = UC_commons.version_reply.version_up_to_date;
        UC_commons.software_update_required = false;
        UC_commons.software_update_available = false;
        UC_commons.UC_server_version = "";
        UC_commons.newest_version = "";
        Object[] return_array = new Object[0];
        try {
            return_array = send_bms_request(UC_commons.instruction_code.version, null);
            // send_bms_request returns {false} when its own try block fails, which is how a
            // transport error reaches this method.
            if (return_array.length > 0 && Boolean.FALSE.equals(return_array[0])) return UC_commons.version_reply.no_connection;
        } catch (Exception e) {
            return UC_commons.version_reply.no_connection;
        }
        try {
            // Any parse error lands in the catch below and is treated as a required update.
            // Examples are a reply without a comma, a part that is not a number, or fewer than
            // four version parts.
            String[] reply_versions = ((String) return_array[0]).split(",");
            UC_commons.newest_version = reply_versions[0];
            String[] newest_version = UC_commons.newest_version.split("\\.");
            UC_commons.UC_server_version = reply_versions[1];
            String[] current_version = "1.0.2.148".split("\\.");
            if (Integer.parseInt(current_version[0]) < Integer.parseInt(newest_version[0])){
                UC_commons.software_update_required = true;
                reply = UC_commons.version_reply.update_required;
            } else if (Integer.parseInt(current_version[1]) < Integer.parseInt(newest_version[1])){
                UC_commons.software_update_required = true;
                reply = UC_commons.version_reply.update_required;
            } else if (Integer.parseInt(current_version[2]) < Integer.parseInt(newest_version[2])){
                UC_commons.software_update_required = true;
                reply = UC_commons.version_reply.update_required;
            } else if (Integer.parseInt(current_version[3]) < Integer.parseInt(newest_version[3])){
                UC_commons.software_update_available = true;
                reply = UC_commons.version_reply.update_available;
            }
        } catch (Exception e) {
            UC_commons.software_update_required = true;
            reply = UC_commons.version_reply.update_required;
        }
        return reply;
    }
    
    /**
     * Builds, sends and parses one request chosen by instruction_code. Each branch casts the
     * positions of objects that it needs as arguments. The socket opened by Open_socket stays open
     * afterwards for the next call. What comes back differs by branch: parsed fields, {true} or
     * {false}, null for some rejected replies, or an empty array when a branch sets no result. Any
     * exception anywhere in the method yields {false}.
     */
    public Object[] send_bms_request(final byte instruction_code, final Object[] objects){
        Object[] result = new Object[0];
        try {
            Log.e("send_bms_request", "instruction_code: " + instruction_code);
            ByteBuffer buffer;
            Open_socket();
            if (instruction_code == UC_commons.instruction_code.password){
                short id_new_bms_users = (short) objects[0];
                String password = (String) objects[1];

                // Layout: site id short, instruction, argument count 4, user id short, password
                // bytes, zero, a byte 1, end marker. Example: a three-byte password needs 2 + 1 +
                // 1 + 2 + 3 + 1 + 1 + 4 = 15 bytes, exactly what is written.
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Short.SIZE / Byte.SIZE) + password.getBytes().length + 1 + 1 + (Integer.SIZE / Byte.SIZE));
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 4);
                buffer.putShort(id_new_bms_users);
                buffer.put(password.getBytes());
                buffer.put((byte) 0); //terminating zero
                buffer.put((byte) 1);
            } else if (instruction_code == UC_commons.instruction_code.request_login){
                String login_user_password = (String) objects[0];

                // The total equals what is written, 10 bytes plus the text length. The int term
                // covers the end marker, and the single bytes cover the instruction, count,
                // terminator and trailing 1.
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + (Integer.SIZE / Byte.SIZE) + 1 + login_user_password.getBytes().length + 1 + 1);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 2);
                buffer.put(login_user_password.getBytes());
                buffer.put((byte) 0); //terminating zero
                buffer.put((byte) 1);
            } else if (instruction_code == UC_commons.instruction_code.version){
                // Nine bytes: site id, instruction, count 1, one argument byte 1, and the end
                // marker.
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + 1 + (Integer.SIZE / Byte.SIZE));
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 1);
                buffer.put((byte) 1);
            } else if (instruction_code == UC_commons.instruction_code.client_info){
                // Requests without arguments are eight bytes: site id, instruction, count 0 and
                // end marker. The read_site_ids and show_ip branches below use the same shape.
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Integer.SIZE / Byte.SIZE));
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 0);
            } else if (instruction_code == UC_commons.instruction_code.read_site_ids){
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Integer.SIZE / Byte.SIZE));
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 0);
            } else if (instruction_code == UC_commons.instruction_code.add_gcm){
                String gcm_token = (String) objects[0];
                // Lengths come from getBytes in bytes, plus one for the zero terminator, so
                // multi-byte characters are counted as they are sent.
                int gcm_token_length = gcm_token.getBytes().length + 1 /*termination*/;
                String api_release = android.os.Build.VERSION.RELEASE;
                int api_level = android.os.Build.VERSION.SDK_INT;
                // Device description sent to the server, for example "API: 28 (9)" for SDK level
                // 28 on release 9.
                String api_level_string = "API: " + api_level + " (" + api_release + ")";
                int api_level_string_length = api_level_string.getBytes().length + 1 /*termination*/;

                // Allocation terms in order: site id, instruction, count, end marker, token with
                // terminator, client id short, API text with terminator, user id short,
                // notification flag byte, version text plus terminator.
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Integer.SIZE / Byte.SIZE) + gcm_token_length + (Short.SIZE / Byte.SIZE) + api_level_string_length + (Short.SIZE / Byte.SIZE) + (Byte.SIZE / Byte.SIZE) + UC_commons.software_version.length() + 1 /*termination*/);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 6); //Number of arguments
                buffer.put(gcm_token.getBytes());
                buffer.put((byte) 0); //terminating zero
                // objects[1] and objects[2] arrive boxed as Integer and are unboxed before
                // narrowing to short, so a value above 32767 wraps to a negative short.
                buffer.putShort((short) (int) objects[1]);
                buffer.put(api_level_string.getBytes());
                buffer.put((byte) 0); //terminating zero
                buffer.putShort((short) (int) objects[2]);
                // The notification setting goes out as a single byte: 1 when enabled, 0 otherwise.
                if ((boolean) objects[3]) buffer.put((byte) 1); else buffer.put((byte) 0);
                buffer.put(UC_commons.software_version.getBytes());
                buffer.put((byte) 0); //terminating zero
            } else if (instruction_code == UC_commons.instruction_code.show_ip){
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Integer.SIZE / Byte.SIZE));
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Unlike the other requests in this method, the site id here comes from the
                // caller, as a boxed Short in objects[0].
                buffer.putShort((short)objects[0]);
                buffer.put(instruction_code);
                buffer.put((byte) 0);
            } else if (instruction_code == UC_commons.instruction_code.build_client){
                // The client id is sent as a short, so only its low 16 bits reach the server.
                int client_id = (int)objects[0];

                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Short.SIZE / Byte.SIZE) + (Integer.SIZE / Byte.SIZE));
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 1);
                buffer.putShort((short) client_id);
                Log.e("read_sites", "UC_commons.client_id: " + UC_commons.client_id + ", " + client_id);
            } else if (instruction_code == UC_commons.instruction_code.change_password){
                String new_password = (String) objects[1];
                // The new password is prefixed with the user name before hashing. Only the hex
                // text of the SHA-256 digest is sent, zero-terminated.
                String salt_new_password = UC_commons.Username + new_password;

                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // The digest input is encoded explicitly as UTF-8, while the other strings in
                // these requests use the platform default of getBytes().
                byte messageDigest[] = md.digest(salt_new_password.getBytes("UTF-8"));
                String SHA256 = AeSimpleSHA1.bytesToHexString(messageDigest);

                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Integer.SIZE / Byte.SIZE) + (Short.SIZE / Byte.SIZE) + SHA256.getBytes().length + 1);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 2);
                buffer.putShort((short) objects[0]); //User id
                buffer.put(SHA256.getBytes());
                buffer.put((byte) 0); //Terminating
            } else if (instruction_code == UC_commons.instruction_code.comment){
                // objects[0] is the user id as a Short and objects[1] the comment text. The layout
                // matches change_password, with the text in place of the hash.
                String comment = (String) objects[1];

                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Integer.SIZE / Byte.SIZE) + (Short.SIZE / Byte.SIZE) + comment.getBytes().length + 1);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 2);
                buffer.putShort((short) objects[0]); //User id
                buffer.put(comment.getBytes());
                buffer.put((byte) 0); //Terminating
            } else if (instruction_code == UC_commons.instruction_code.resend_login_user_password){
                String login_user_password = (String) objects[0];

                // A single argument: the zero-terminated text from objects[0].
                buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + (Integer.SIZE / Byte.SIZE) + login_user_password.getBytes().length + 1);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putShort((short) UC_commons.Undefined_site_id);
                buffer.put(instruction_code);
                buffer.put((byte) 1);
                buffer.put(login_user_password.getBytes());
                buffer.put((byte) 0); //terminating zero
            } else {
                // An unrecognised instruction code sends only the end marker: four bytes with no
                // header.
                buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
            }
            // Every branch reserves four bytes for this marker, which ends the request on the
            // wire.
            buffer.putInt(UC_commons.request_id.mpt_end_message);

            Send_data_socket(buffer.array());
            // The byte count returned by Receive_socket is not used; the outcome is judged from
            // the status byte and the parsed fields alone.
            Receive_socket();

            byte firstByte = bytesBuffer.get(0);
            if (firstByte == 255) return new Object[]{true};
            if (instruction_code == UC_commons.instruction_code.version){
                if(firstByte == 1){
                    int javaInt = 1;
                    // Util.getString returns the string at the given offset together with a byte
                    // count in element 1. The other branches add that count to the offset to reach
                    // the next field; the version reply holds just this one string.
                    Object[] reply_version = Util.getString(javaInt, bytesBuffer);
                    result = new Object[]{(String) reply_version[0]};
                } else return new Object[]{true};
            } else if (instruction_code == UC_commons.instruction_code.password){
                // Status 3 carries the user id, a hash string and a password type byte.
                if (firstByte == 3){
                    int javaInt = 1;

                    // The user id is a signed short at offset 1, directly after the status byte.
                    short string_site_id_new_bms_users = bytesBuffer.getShort(javaInt);
                    javaInt += Short.SIZE / Byte.SIZE;

                    Object[] string_array = Util.getString(javaInt, bytesBuffer);
                    javaInt += (int) string_array[1];
                    String string_SHA256 = (String) string_array[0];

                    // The password type byte follows the string immediately and is read from the
                    // backing array at the advanced offset.
                    byte byte_password_type = bytesBuffer.array()[javaInt];

                    result = new Object[]{string_site_id_new_bms_users, string_SHA256, byte_password_type};
                } else if (firstByte == 4 || firstByte == 5){
                    int javaInt = 1;

                    short string_site_id_new_bms_users = bytesBuffer.getShort(javaInt);
                    javaInt += Short.SIZE / Byte.SIZE;

                    Object[] string_array1 = Util.getString(javaInt, bytesBuffer);
                    javaInt += (int) string_array1[1];
                    String string_SHA256 = (String) string_array1[0];

                    byte byte_password_type = bytesBuffer.array()[javaInt];
                    javaInt++;

                    // Stored globally because the build_client branch later uses it to keep only
                    // the monitored site, with 0 meaning every site.
                    short bms_single_site_level = bytesBuffer.getShort(javaInt);
                    UC_commons.single_site_monitoring = bms_single_site_level;
                    javaInt += Short.SIZE / Byte.SIZE;

                    if (firstByte == 5){
                        byte bms_single_alarm_type = bytesBuffer.get(javaInt);
                        UC_commons.single_alarm_type_monitor = bms_single_alarm_type;
                    }
                    result = new Object[]{string_site_id_new_bms_users, string_SHA256, byte_password_type};
                } else {
                    // Any other status yields null, so callers must check for null before indexing
                    // the result.
                    return null;
                }
            } else if (instruction_code == UC_commons.instruction_code.request_login){
                // Status 6 layout: user id, security level, zero-terminated login name, password
                // type, single-site level, single alarm type. The last two are copied into
                // UC_commons before the result is built.
                if(firstByte == 6){
                    int javaInt = 1;
                    short new_bms_users_id = bytesBuffer.getShort(javaInt);
                    javaInt += Short.SIZE / Byte.SIZE;

                    short user_security_level = bytesBuffer.getShort(javaInt);
                    javaInt += Short.SIZE / Byte.SIZE;

                    Object[] string_retun = Util.getString(javaInt, bytesBuffer);

                    int javanr_users = (int) string_retun[1];
                    javaInt += javanr_users;

                    String login_name = (String) string_retun[0];

                    byte password_type = bytesBuffer.array()[javaInt];
                    javaInt++;

                    short bms_single_site_level = bytesBuffer.getShort(javaInt);
                    UC_commons.single_site_monitoring = bms_single_site_level;
                    javaInt += Short.SIZE / Byte.SIZE;

                    byte bms_single_alarm_type = bytesBuffer.get(javaInt);
                    UC_commons.single_alarm_type_monitor = bms_single_alarm_type;

                    // Result order is user id, security level, login name, password type; the two
                    // monitoring values are returned only through UC_commons.
                    result = new Object[]{new_bms_users_id, user_security_level, login_name, password_type};
                } else {
                    return null;
                }
            } else if (instruction_code == UC_commons.instruction_code.client_info){
                if(firstByte == 3){
                    int javaInt = 1;
                    // Both collections are rebuilt from scratch, so clients missing from this
                    // reply disappear from them.
                    this.enabled_clients.clear();
                    this.bms_client_info.clear();
                    // Key 0 is reserved with a null value before the received records are added.
                    this.bms_client_info.put((short)0, null);
                    // Each record is an id short, a zero-terminated name and an enabled byte. The
                    // marker is checked only after a record has been read, so the loop always
                    // reads at least one record.
                    do{
                        kva.co.za.mobile_BMS.Models.BMS_client_info bms_client_info = new kva.co.za.mobile_BMS.Models.BMS_client_info();
                        bms_client_info.id_client = bytesBuffer.getShort(javaInt);
                        javaInt += Short.SIZE / Byte.SIZE;

                        Object[] string_array = Util.getString(javaInt, bytesBuffer);
                        javaInt += (int) string_array[1];
                        bms_client_info.Client_name = (String) string_array[0];

                        bms_client_info.enabled = bytesBuffer.get(javaInt);
                        javaInt++;

                        // Only an enabled byte of 1 puts the client into enabled_clients; every
                        // record still goes into bms_client_info.
                        if (bms_client_info.enabled == 1) this.enabled_clients.put(bms_client_info.Client_name, bms_client_info.id_client);

                        this.bms_client_info.put((short) bms_client_info.id_client, bms_client_info);

                        if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message) break;
                    } while (true);
                    result = new Object[]{true};
                } else {
                    return new Object[]{true};
                }
            } else if (instruction_code == UC_commons.instruction_code.read_site_ids){
                // Status 3 here fills UC_commons.all_clients instead of fields of this object.
                // result stays the empty array, so a successful read returns a zero-length array.
                if(firstByte == 3){
                    int javaInt = 1;
                    // Record layout: client id short, site id short, zero-terminated site name.
                    do{
                        All_site all_site = new All_site();
                        all_site.client_id = bytesBuffer.getShort(javaInt);
                        javaInt += Short.SIZE / Byte.SIZE;
                        all_site.site_id = bytesBuffer.getShort(javaInt);
                        javaInt += Short.SIZE / Byte.SIZE;
                        Object[] string_array = Util.getString(javaInt, bytesBuffer);
                        all_site.site_name = (String) string_array[0];
                        javaInt += (int) string_array[1];

                        // A site id raises highest_site_id only when it is above the current
                        // maximum and below BMS_simulation_site_id, so ids at or above that bound
                        // never count.
                        if (all_site.site_id > UC_commons.highest_site_id && all_site.site_id < UC_commons.BMS_simulation_site_id) UC_commons.highest_site_id = all_site.site_id;
                        if (all_site.client_id > UC_commons.highest_client_id) UC_commons.highest_client_id = all_site.client_id;

                        // Sites are grouped by client id. A missing group is created first, and
                        // existing groups are appended to rather than cleared here.
                        if (!UC_commons.all_clients.containsKey(all_site.client_id)) UC_commons.all_clients.put(all_site.client_id, new ArrayList<All_site>());
                        UC_commons.all_clients.get(all_site.client_id).add(all_site);

                        if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message) break;
                    } while (true);
                } else {
                    return new Object[]{true};
                }
            } else if (instruction_code == UC_commons.instruction_code.add_gcm){
                if(firstByte == 1){
                    // Status 1 returns the single byte after the status, boxed as a Byte.
                    // Connect_to_client checks for that type before storing it as mobile_version.
                    result = new Object[]{bytesBuffer.get(1)};
                } else {
                    return null;
                }
            } else if (instruction_code == UC_commons.instruction_code.show_ip){
                // Status 1 carries a single zero-terminated address string at offset 1.
                if(firstByte == 1){
                    int javaInt = 1;
                    Object[] string_array = Util.getString(javaInt, bytesBuffer);
                    String Ip_address = (String) string_array[0];
                    result = new Object[]{Ip_address};
                } else {
                    return null;
                }
            } else if (instruction_code == UC_commons.instruction_code.build_client){
                // Status 0 is a refusal and yields {false}; status 7 carries the site list; any
                // other status also yields {false}.
                if(firstByte == 0){
                    result = new Object[]{false};
                } else if(firstByte == 7){
                    // The site list is replaced, not merged with earlier contents.
                    this.bms_client_site.clear();
                    int javaInt = 1;
                    // Record layout: site id short, zero-terminated name, x and y floats, enabled
                    // byte, and total and normal alarm counts as shorts.
                    do{
                        BMS_client_site bms_client_site = new BMS_client_site();
                        // Masking reads the id as unsigned, so the bytes 0xFFFF give 65535 rather
                        // than -1.
                        bms_client_site.id_site = bytesBuffer.getShort(javaInt) & 0xFFFF;
                        // The client id comes from the request argument, not from the reply
                        // record.
                        bms_client_site.id_client = (int) objects[0];
                        javaInt += Short.SIZE / Byte.SIZE;
                        Object[] string_array = Util.getString(javaInt, bytesBuffer);
                        javaInt += (int) string_array[1];
                        bms_client_site.site_name = (String) string_array[0];
                        bms_client_site.xpos = bytesBuffer.getFloat(javaInt);
                        javaInt += Float.SIZE / Byte.SIZE;
                        bms_client_site.ypos = bytesBuffer.getFloat(javaInt);
                        javaInt += Float.SIZE / Byte.SIZE;
                        bms_client_site.enabled = bytesBuffer.get(javaInt);
                        javaInt++;
                        bms_client_site.count_alarms_total_site = bytesBuffer.getShort(javaInt);
                        javaInt += (Short.SIZE / Byte.SIZE);
                        bms_client_site.count_alarms_normal_site = bytesBuffer.getShort(javaInt);
                        javaInt += (Short.SIZE / Byte.SIZE);
                        // One slot per alarm type name. The slots start null and are left for the
                        // later per-site reads to fill.
                        bms_client_site.bms_client_site_alarms = new BMS_client_site.alarmArrayList[UC_commons.alarm_types_names_string.length];

                        // A single_site_monitoring of 0 keeps every site; any other value keeps
                        // only the site with that id. All records are still read so that the
                        // offset reaches the marker.
                        if (UC_commons.single_site_monitoring == 0 || UC_commons.single_site_monitoring == bms_client_site.id_site){
                            this.bms_client_site.add(bms_client_site);
                            Log.i("build_client", "Site :" + bms_client_site.site_name + ", xpos: " + bms_client_site.xpos + ", ypos: " + bms_client_site.ypos);
                        }
                        if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message) break;
                    } while (true);
                    result = new Object[]{true};
                } else {
                    return new Object[]{false};
                }
            } else if (instruction_code == UC_commons.instruction_code.change_password){
                result = firstByte==0?new Object[]{false}:new Object[]{true};
            } else if (instruction_code == UC_commons.instruction_code.comment){
                result = firstByte==0?new Object[]{false}:new Object[]{true};
            } else if (instruction_code == UC_commons.instruction_code.resend_login_user_password){
                // Status 0 yields {true}. Any other status returns the short at offset 1 and the
                // bytes at offsets 3 and 4.
                if(firstByte == 0){
                    return new Object[]{true};
                } else {
                    result = new Object[]{bytesBuffer.getShort(1), bytesBuffer.get(3), bytesBuffer.get(4)};
                }
            }

        } catch (Exception e) {
            Log.e("send_bms_request", "Sending or Reading request exception:", e);
            // Every failure, from socket setup to a read past the buffer end, collapses into
            // {false}. check_version reads this as no connection, and Connect_to_client treats it
            // as a failed build.
            result = new Object[]{false};
        }
        return result;
    }
    
    /**
     * Replaces the site list with a single simulated site under BMS_simulation_site_id, with a
     * fixed position and fixed counts. It then lets each site of the global UC_commons.bms_client
     * fill in its own demo data; when this object is that global client, that includes the site
     * just added.
     */
    public void demo_mode(){
        bms_client_site.clear();
        BMS_client_site bms_client_site = new BMS_client_site();
        bms_client_site.id_site = UC_commons.BMS_simulation_site_id;
        bms_client_site.site_name = "Demo Mode";
        bms_client_site.xpos = 25;
        bms_client_site.ypos = -25;
        bms_client_site.enabled = 1;
        bms_client_site.count_alarms_total_site = 0;
        bms_client_site.count_alarms_normal_site = 100;
        bms_client_site.bms_client_site_alarms = new BMS_client_site.alarmArrayList[UC_commons.alarm_types_names_string.length];
        this.bms_client_site.add(bms_client_site);
        for (int i = 0; i < UC_commons.bms_client.bms_client_site.size(); i++){
            UC_commons.bms_client.bms_client_site.get(i).demo_mode();
        }
    }
    /**
     * Linear search for site_id in bms_client_site that returns its position. Returns -1 when the
     * id is absent or the list is null.
     */
    public int get_site_index(int site_id){
        if (bms_client_site != null){
            for (int i = 0; i < bms_client_site.size(); i++){
                if (site_id == bms_client_site.get(i).id_site) return i;
            }
        }
        return -1;
    }
    /**
     * Parses pushed alarm text for one site into one of the two alternative stores, chosen by
     * notification. Returns the highest priority among the alarms it kept, or -100 when none was
     * kept. The site's list is created on first use and then appended to across calls.
     */
    public int process_received_notification(String received_data, boolean notification, int received_site_id){
        if (notification){
            if (!this.new_alarms_arrived_notification_alt.containsKey(received_site_id)) this.new_alarms_arrived_notification_alt.put(received_site_id, new ArrayList<BMS_client_site_alarms>());
        } else {
            if (!this.new_alarms_arrived_alt.containsKey(received_site_id)) this.new_alarms_arrived_alt.put(received_site_id, new ArrayList<BMS_client_site_alarms>());
        }

        // All spaces are removed before splitting, so each line is a set of tab-separated fields
        // with no padding. This is why the timestamp is parsed with the spaceless format.
        String[] alarmLine = received_data.replace(" ","").split("\n");
        byte priority = -100;
        for (int i = 0; i < alarmLine.length; i++){
            // The -1 limit keeps empty trailing fields, so a line ending in a tab still counts its
            // last empty field toward the seven required.
            String[] alarmRow = alarmLine[i].split("\t",-1);
            BMS_client_site_alarms new_alarm = new BMS_client_site_alarms();
            // Field order: cleared flag, type, controller, instance, element, alarm id, priority,
            // timestamp. Shorter lines are skipped. A non-numeric value among the first seven
            // fields throws NumberFormatException out of this method, because these parses sit
            // outside the try.
            if (alarmRow.length >= 7){
                new_alarm.alarm_cleared = Byte.valueOf(alarmRow[0]);
                new_alarm.alarm_BMS_type = Byte.valueOf(alarmRow[1]);
                new_alarm.alarm_BMS_controller = Byte.valueOf(alarmRow[2]);
                new_alarm.alarm_BMS_instance = Byte.valueOf(alarmRow[3]);
                new_alarm.alarm_BMS_element = Byte.valueOf(alarmRow[4]);
                new_alarm.alarm_BMS_id = Byte.valueOf(alarmRow[5]);
                new_alarm.alarm_priority = Byte.valueOf(alarmRow[6]);
                // A missing eighth field or an unparsable timestamp falls back to the epoch,
                // Date(0), instead of dropping the alarm.
                try {
                    new_alarm.alarm_dateTime = UC_commons.timeStampFormatWithoutSpaces.parse(alarmRow[7]);
                } catch (Exception e) {
                    new_alarm.alarm_dateTime = new Date(0);
                }
                try{
                    // Priority 4 alarms are only shown to MPT users
                    if (new_alarm.alarm_cleared == 0){ //New alarm must be added
                        // Raised and cleared alarms are treated alike: both are stored and both
                        // count toward the returned priority. Example: kept alarms with priorities
                        // 2 and 3 return 3. A lone priority 4 alarm for a user below MPT_user
                        // level is dropped, so -100 is returned. Cleared values other than 0 and 1
                        // are ignored.
                        if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || new_alarm.alarm_priority != 4){
                            if (new_alarm.alarm_priority > priority) priority = new_alarm.alarm_priority;
                            if (!notification){
                                this.new_alarms_arrived_alt.get(received_site_id).add(new_alarm);
                            }
                            else this.new_alarms_arrived_notification_alt.get(received_site_id).add(new_alarm);
                        }
                    } else if (new_alarm.alarm_cleared == 1){ //Previous alarm must be cleared

                        if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || new_alarm.alarm_priority != 4){
                            if (new_alarm.alarm_priority > priority) priority = new_alarm.alarm_priority;
                            if (!notification){
                                this.new_alarms_arrived_alt.get(received_site_id).add(new_alarm);
                            }
                            else this.new_alarms_arrived_notification_alt.get(received_site_id).add(new_alarm);
                        }
                    }
                } catch (Exception e){
                    Log.e("BMS_site", "Error setting value of alarm: " + received_site_id, e);
                }
            }
        }
        return priority;
    }

    /**
     * Looks up the name by type, then by id. Indexes outside the table throw
     * ArrayIndexOutOfBoundsException.
     */
    public String get_alarm_name(byte Alarm_type, byte Alarm_id){
        return UC_commons.alarm_names[Alarm_type][Alarm_id];
    }

    /**
     * Starts the background connection sequence unless the GUI is starting.
     */
    public void read_sites(){
        if (!gui_starting) new Connect_to_client().execute(new String[0]);
    }

    /**
     * Startup sequence run through AsyncTask so that its socket calls happen off the main thread
     * in doInBackground. The pre, progress and post hooks do nothing.
     */
    public class Connect_to_client extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Connection and user settings are reloaded from SharedPreferences on every run.
            // Defaults: the primary server address and release port, client id -1 when unset, user
            // id 0, and notifications enabled.
            logged_in = UC_commons.sharedPreferences.getBoolean("LOGGED_IN", false);
            Log.e("BMS_client","Connect_to_client, logged_in: " + logged_in);

            UC_commons.UC_server_IP = UC_commons.sharedPreferences.getString("UC_SERVER_IP", UC_commons.UC_SERVER_IP_PRIMARY);
            UC_commons.UC_server_port = UC_commons.sharedPreferences.getInt("UC_SERVER_PORT", UC_commons.UC_SERVER_PORT_RELEASE);
            UC_commons.client_id = UC_commons.sharedPreferences.getInt("CLIENT_ID", -1);
            UC_commons.user_id = UC_commons.sharedPreferences.getInt("USER_ID", 0);
            UC_commons.user_level = UC_commons.sharedPreferences.getInt("USER_LEVEL", UC_commons.BMS_user_levels.User);
            UC_commons.gcm_token = UC_commons.sharedPreferences.getString("GCM_TOKEN", "");
            UC_commons.enable_notifications = UC_commons.sharedPreferences.getBoolean("ENABLE_NOTIFICATIONS", true);

            // The sequence stops with an empty result unless the version check answered up-to-date
            // or update available and no required update was flagged.
            UC_commons.version_reply reply = UC_commons.bms_client.check_version();
            if ((reply != UC_commons.version_reply.update_available && reply != UC_commons.version_reply.version_up_to_date) || UC_commons.software_update_required){
                return "";
            }

            // Builds the site list for the stored client id. Element 0 of the build_client reply
            // is a Boolean on every path, including failure, so the cast below holds.
            Object[] return_array = UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.build_client, new Object[] {UC_commons.client_id});
            boolean init_bms_client = (boolean) return_array[0];
            if (init_bms_client){
                // Each site loads its alarm structure, configuration, building info, states, three
                // kinds of active alarms and both meter definitions. This happens in that order
                // and one site at a time, all on this worker thread.
                for (int i = 0; i < UC_commons.bms_client.bms_client_site.size(); i++){
                    UC_commons.bms_client.bms_client_site.get(i).read_site_alarms_struct();
                    UC_commons.bms_client.bms_client_site.get(i).site_config();
                    UC_commons.bms_client.bms_client_site.get(i).read_site_building_info();

                    UC_commons.bms_client.bms_client_site.get(i).read_site_states((short)255);
                    UC_commons.bms_client.bms_client_site.get(i).read_site_active_alarms();

                    UC_commons.bms_client.bms_client_site.get(i).read_distribution_active_alarms();
                    UC_commons.bms_client.bms_client_site.get(i).read_battery_active_alarms();
                    UC_commons.bms_client.bms_client_site.get(i).fixed_AC_meter_defintion();
                    UC_commons.bms_client.bms_client_site.get(i).fixed_DC_meter_defintion();

                    Log.e("BMS_client", "site-name: " + UC_commons.bms_client.bms_client_site.get(i).site_name);
                }
                // Once the sites are loaded, the push token is registered together with the client
                // id, user id and notification setting.
                return_array = UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.add_gcm, new Object[] {UC_commons.gcm_token, UC_commons.client_id, UC_commons.user_id, UC_commons.enable_notifications, UC_commons.software_version});
                // The reply is kept only when element 0 is a Byte, so null, {false} or an empty
                // array leave mobile_version unchanged.
                if (return_array != null && return_array.length > 0 && return_array[0] instanceof Byte) UC_commons.mobile_version = (byte) return_array[0];
            } else {
                // A failed build clears the stored login flag; commit writes it synchronously.
                UC_commons.sharedPreferences.edit().putBoolean("LOGGED_IN", false).commit();
            }
            return String.valueOf(true);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        @Override
        protected void onPostExecute(String result) {
        }

    }

    /**
     * Sends the given location records for id_site in one request. Returns the long read from a
     * status 1 reply, or -1 for any other status. The socket is closed in finally on every call,
     * so the next request opens a new connection.
     */
    public long Submit_User_location(int id_site, ArrayList<User_location> lst_User_location) {

        try {
            Open_socket();
            int int_byte_size = 0;
            for (int i = 0; i < lst_User_location.size(); i++) {
                int_byte_size += lst_User_location.get(i).getByteCount();
            }
            // These four bytes cover the header of site id, instruction and record count (2 + 1 +
            // 1); the extra four in the allocation below hold the end marker. Each record's
            // getByteCount must match the bytes the loop writes for it, or put throws
            // BufferOverflowException and the request is abandoned.
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_User_location);
            // The record count is a single byte, so lists longer than 255 wrap; 256 records would
            // be announced as 0.
            buffer.put((byte) lst_User_location.size());

            for (int i = 0; i < lst_User_location.size(); i++) {
                // Timestamps go out as whole seconds since the epoch; integer division drops the
                // milliseconds.
                buffer.putLong(lst_User_location.get(i).user_location_date.getTimeInMillis() / 1000);
                buffer.putInt(lst_User_location.get(i).idnew_bms_users);
                buffer.putDouble(lst_User_location.get(i).user_location_x_long);
                buffer.putDouble(lst_User_location.get(i).user_location_y_lat);
                buffer.put(lst_User_location.get(i).id_work_type);
                buffer.putInt(lst_User_location.get(i).user_location_type_id);
                buffer.put(lst_User_location.get(i).user_location_extra.getBytes());
                buffer.put((byte) 0); //terminating zero
            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_User_location", "Send or receive exception:", e);
            // Closing here and again in finally is harmless because Close_socket ignores a null
            // socket.
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_User_location_id = -1;
        int javaInt = 0;
        // When the exchange failed before a reply was stored, byte 0 still holds the -1 written by
        // Open_socket or Receive_socket, so this returns -1.
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_User_location_id;
        // A status 1 reply holds one or more longs after the status. The loop keeps the last one
        // before the marker, so a reply with a single id returns that id.
        do {
            submit_User_location_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_User_location_id;
    }//end Submit_User_location

    /**
     * Sends generator service reports under submit_Generator_service_ii and returns the long from
     * a status 1 reply, or -1. The buffer is allocated before the try so that the catch can log
     * its size and the position writing had reached.
     */
    public long Submit_Generator_service(int id_site, ArrayList<Generator_service> lst_Generator_service) {

        int int_byte_size = 0;
        for (int i = 0; i < lst_Generator_service.size(); i++) {
            int_byte_size += lst_Generator_service.get(i).getByteCount();
        }
        int_byte_size += (Integer.SIZE / Byte.SIZE);

        ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
        try {
            Open_socket();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_Generator_service_ii);
            buffer.put((byte) lst_Generator_service.size());

            for (int i = 0; i < lst_Generator_service.size(); i++) {

                buffer.putInt(lst_Generator_service.get(i).id_service_form);
                buffer.putInt(lst_Generator_service.get(i).id_service_customer);
                // The customer personnel id is a single byte here, while the other ids in the
                // record are ints.
                buffer.put(lst_Generator_service.get(i).id_customer_personnel);

                // Text goes out as getBytes() output followed by a zero byte, the convention for
                // every text field in these requests.
                buffer.put(lst_Generator_service.get(i).gen_service_order_num.getBytes());
                buffer.put((byte) 0); //terminating zero

                // gen_service_date is a Date, so getTime() / 1000 gives seconds.
                buffer.putLong(lst_Generator_service.get(i).gen_service_date.getTime() / 1000);

                //Service type
                buffer.put(lst_Generator_service.get(i).gen_service_job_descrip.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Generator_service.get(i).gen_service_job_no.getBytes());
                buffer.put((byte) 0); //terminating zero

                //Product name
                buffer.put(lst_Generator_service.get(i).gen_service_product_name.getBytes());
                buffer.put((byte) 0); //terminating zero

                //Product serial
                buffer.put(lst_Generator_service.get(i).gen_service_product_serial.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.putInt(lst_Generator_service.get(i).id_mpt_personel);

                //Other technicians
                buffer.put(lst_Generator_service.get(i).gen_service_other_technicians.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Generator_service.get(i).id_work_type);

                //Work done
                buffer.put(lst_Generator_service.get(i).gen_service_work_done.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Generator_service.get(i).gen_service_further_action);
                buffer.put(lst_Generator_service.get(i).gen_service_service_expected);

                buffer.put(lst_Generator_service.get(i).gen_sevice_customer_comment.getBytes());
                buffer.put((byte) 0); //terminating zero

                //image array, length prefixed
                if (lst_Generator_service.get(i).gen_service_cust_signature != null) {
                    // A null signature is sent as length 0 with nothing after it; a present one as
                    // its length followed by its bytes.
                    buffer.putInt(lst_Generator_service.get(i).gen_service_cust_signature.length);
                    buffer.put(lst_Generator_service.get(i).gen_service_cust_signature);
                } else {
                    buffer.putInt(0);
                }

                //image array, length prefixed
                if (lst_Generator_service.get(i).gen_service_tech_signature != null) {
                    buffer.putInt(lst_Generator_service.get(i).gen_service_tech_signature.length);
                    buffer.put(lst_Generator_service.get(i).gen_service_tech_signature);
                } else {
                    buffer.putInt(0);
                }

                // Three single-byte fields end each service record.
                buffer.put(lst_Generator_service.get(i).gen_service_work_checked);
                buffer.put(lst_Generator_service.get(i).gen_service_work_complete);
                buffer.put(lst_Generator_service.get(i).gen_service_rating);

            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Generator_servic", "sendBuffer size: " + buffer.array().length + ", position: " + buffer.position() + "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Generator_service_id = -1;
        int javaInt = 0;
        // The reply has the same shape as in Submit_User_location: status 1, then longs up to the
        // marker, with the last one returned.
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_Generator_service_id;
        do {
            submit_Generator_service_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Generator_service_id;
    }//end Submit_Generator_service

    /**
     * Sends service customer records and returns the last long of a status 1 reply, or -1. Each
     * record is an int id, five zero-terminated texts for name, address, telephone, fax and email,
     * and one contract byte.
     */
    public long Submit_Service_customer(int id_site, ArrayList<Service_customer> lst_Service_customer) {

        try {
            Open_socket();

            int int_byte_size = 0;
            for (int i = 0; i < lst_Service_customer.size(); i++) {
                int_byte_size += lst_Service_customer.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_Service_customer);
            buffer.put((byte) lst_Service_customer.size());

            for (int i = 0; i < lst_Service_customer.size(); i++) {

                buffer.putInt(lst_Service_customer.get(i).id_service_customer);

                //contact person
                buffer.put(lst_Service_customer.get(i).service_customer_name.getBytes());
                buffer.put((byte) 0); //terminating zero

                //address
                buffer.put(lst_Service_customer.get(i).gen_service_cust_address.getBytes());
                buffer.put((byte) 0); //terminating zero

                //telephone
                buffer.put(lst_Service_customer.get(i).gen_service_tel_nr.getBytes());
                buffer.put((byte) 0); //terminating zero

                //fax
                buffer.put(lst_Service_customer.get(i).gen_service_fax_nr.getBytes());
                buffer.put((byte) 0); //terminating zero

                //email
                buffer.put(lst_Service_customer.get(i).gen_service_email.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Service_customer.get(i).id_customer_contract);

            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Service_customer", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Service_customer_id = -1;
        int javaInt = 0;
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_Service_customer_id;
        do {
            submit_Service_customer_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Service_customer_id;
    }//end Submit_Service_customer

    /**
     * Requests the service customers for id_site and decodes them from bytesBuffer after the
     * socket is closed. Returns null when the first byte is 0 or negative (which includes the -1
     * of a failed exchange) or when decoding throws. Otherwise returns the records in reply order.
     * The first byte is used only for that check; the loop ends at the end marker, not after a
     * counted number of records.
     */
    public ArrayList<Service_customer> Fetch_Service_customer(int id_site) {

        ArrayList<Service_customer> lstService_customer = new ArrayList<Service_customer>();

        try {
            Open_socket();

            // Nine-byte request: site id, instruction, argument count 1, one argument byte 1, end
            // marker.
            ByteBuffer buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + 1 + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.fetch_Service_customer);
            buffer.put((byte) 1);
            buffer.put((byte) 1);

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Service_customer", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }
        try {
            int javaInt = 0;

            int return_sizeof_array = bytesBuffer.get(javaInt);
            javaInt++;
            if (return_sizeof_array <= 0) return null;

            // Record layout: an int id followed by five zero-terminated strings for name, address,
            // telephone, fax and email.
            do {
                Service_customer new_Service_customer = new Service_customer();

                new_Service_customer.id_service_customer = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                Object[] new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Service_customer.service_customer_name = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Service_customer.gen_service_cust_address = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Service_customer.gen_service_tel_nr = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Service_customer.gen_service_fax_nr = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Service_customer.gen_service_email = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                lstService_customer.add(new_Service_customer);

                if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                    break;
            } while (true);
        } catch (Exception e) {
            // Reading past the buffer end, for instance on a reply cut short, lands here and
            // yields null rather than a partial list.
            e.printStackTrace();
            return null;
        }
        return lstService_customer;
    }//end Fetch_Service_customer

    /**
     * Entry point for pushed messages. For a site in the global client's list, it either turns
     * alarm text into a notification or applies a status update. For any other site, it stores the
     * alarms in the alternative map and notifies from there. Raw alarm text is also appended to a
     * per-site preference so it persists. A failure inside that work posts a fallback notification
     * that opens MainActivity, and a failure in the fallback is only logged.
     */
    public static void alarm_notification(Context context, String get_responseString, int receivedSiteID, String responseProcess) {
        try{
            String notification_text = "";

            Date dt = new Date();
            try {
                // -1 means the site is not loaded and selects the alternative path further down.
                int SiteIndex = UC_commons.bms_client.get_site_index(receivedSiteID);
                Log.e("BMS_client", "UC_commons.bms_client.bms_client_site = " + UC_commons.bms_client.bms_client_site.size());
                Log.e("BMS_client", "UC_commons.bms_client.bms_client_site = " + UC_commons.bms_client.bms_client_site.size());
                // Tapping the notification opens the cluster map activity in a fresh task,
                // clearing any existing one.
                Intent notificationIntent = new Intent(context, CustomMarkerClusteringChartActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        PendingIntent.FLAG_CANCEL_CURRENT, notificationIntent, 0);

                if (SiteIndex > -1) { //site is loaded
                    // A missing process code counts as "0", which is the alarm path; any other
                    // value is a status update.
                    if (responseProcess == null) responseProcess = "0";
                    if (responseProcess.contentEquals("0")) {
                        // The site's own parser decides whether the text holds anything new. When
                        // it returns false, nothing is stored or shown.
                        if (UC_commons.bms_client.bms_client_site.get(SiteIndex).process_received_notification(get_responseString, true)){

                            // The site index is remembered once, and the raw text is appended to
                            // the site_<id> preference; commit writes synchronously.
                            if (!UC_commons.alarm_notification_sites_index.contains(SiteIndex)) UC_commons.alarm_notification_sites_index.add(SiteIndex);
                            String existing = UC_commons.sharedPreferences.getString("site_" + receivedSiteID, "").concat(get_responseString);
                            UC_commons.sharedPreferences.edit().putString("site_" + receivedSiteID, existing).commit();
                            Log.e("BMS_client", "sharedPreferences site_" + receivedSiteID + " length = " + existing.length());

                            // The notification text names the site and the local time of receipt,
                            // not the time of the alarm.
                            notification_text = UC_commons.bms_client.bms_client_site.get(SiteIndex).site_name + " Notification @ " + UC_commons.timeStampFormat.format(dt);
                            createNotificationChannel(context);
                            Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationCompat.Builder notificationBuilder =
                                    new NotificationCompat.Builder(context, UC_commons.NOTIFICATION_CHANNEL_ID)
                                            .setSmallIcon(R.drawable.ic_launcher)
                                            .setContentTitle("MPT-BMS Notification")
                                            .setContentText(notification_text)
                                            .setAutoCancel(true)
                                            .setSound(sound_uri)
                                            .setContentIntent(pendingIntent)
                                            .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.setBigContentTitle(UC_commons.bms_client.bms_client_site.get(SiteIndex).site_name);
                            String big_text = "";
                            // Alarms are listed newest first by walking the site's notification
                            // list from its end. Priority 4 entries are shown only at the MPT_user
                            // level, the same rule process_received_notification applies.
                            for (int i = UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.size() - 1; i > -1; i--) {
                                String descrip = UC_commons.alarm_names[UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_BMS_type][UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_BMS_id];
                                byte alarm_type_out = UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_BMS_type;
                                byte alarm_index_out = UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_BMS_controller;
                                byte alarm_element_out = UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_BMS_instance;
                                if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_priority != 4) {
                                    String StatusAlarm;
                                    if (UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_cleared == 0)
                                        StatusAlarm = "ALARM";
                                    else StatusAlarm = "CLEARED";
                                    // When per-site alarm info is loaded, the heading comes from
                                    // that info, indexed by type, controller and instance. Without
                                    // it, the generic type name is used.
                                    if (UC_commons.bms_client.bms_client_site.get(SiteIndex).bms_client_site_alarms_info != null) {
                                        big_text += StatusAlarm + ": " + UC_commons.bms_client.bms_client_site.get(SiteIndex).bms_client_site_alarms_info[alarm_type_out].get(alarm_index_out).get(alarm_element_out).alarm_type_name + " - \r\n" + descrip + " - ";
                                    } else {
                                        big_text += StatusAlarm + ": " + UC_commons.alarm_types_names_string[alarm_type_out] + " - \r\n" + descrip + " - ";
                                    }
                                    // Times use the short timestamp format, one line per alarm.
                                    big_text += UC_commons.timeStampFormatShort.format(UC_commons.bms_client.bms_client_site.get(SiteIndex).new_alarms_arrived_notification.get(i).alarm_dateTime) + "\r\n";
                                }

                            }
                            bigTextStyle.bigText(big_text);
                            notificationBuilder.setStyle(bigTextStyle);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            // The site id is the notification id, so a later notification for the
                            // same site replaces this one instead of stacking.
                            mNotificationManager.notify(UC_commons.bms_client.bms_client_site.get(SiteIndex).id_site, notificationBuilder.build());
                            // The flag and the ALARM_UPDATE local broadcast let open screens
                            // refresh; only receivers inside this app get the broadcast.
                            UC_commons.alarm_update = true;
                            Intent broadcastIntent = new Intent("ALARM_UPDATE");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        } else {
                            Log.e("BMS_client", "Alarm already present");
                        }
                    } else { //status update
                        Log.e("BMS_client", "Got status: " + get_responseString);
                        // Status text goes to the site's status parser, and STATUS_UPDATE is
                        // broadcast only when that parser returns true.
                        if (UC_commons.bms_client.bms_client_site.get(SiteIndex).process_received_status(get_responseString)) {
                            Intent broadcastIntent = new Intent("STATUS_UPDATE");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        }
                    }
                } else { //site not loaded, alarm is kept in the alternative store
                    // Alarms for unloaded sites go through this client's parser into
                    // new_alarms_arrived_notification_alt; the priority it returns is not used
                    // here.
                    UC_commons.bms_client.process_received_notification(get_responseString, true, receivedSiteID);
                    // Each site id is recorded once in alarm_notification_sites_id_alt.
                    if (!UC_commons.alarm_notification_sites_id_alt.contains(receivedSiteID))UC_commons.alarm_notification_sites_id_alt.add(receivedSiteID);
                    // The raw text is appended to a separate site_<id>_alt preference, which
                    // Clear_alt_notification_mem resets.
                    String existing = UC_commons.sharedPreferences.getString("site_" + receivedSiteID + "_alt", "").concat(get_responseString);
                    UC_commons.sharedPreferences.edit().putString("site_" + receivedSiteID + "_alt", existing).commit();

                    // The site name comes from UC_commons.site_names when the id falls inside that
                    // array; otherwise a label with the bare id is used.
                    if (receivedSiteID < UC_commons.site_names.length) notification_text = UC_commons.site_names[receivedSiteID] + " Notification @ " + UC_commons.timeStampFormat.format(dt);
                    else notification_text = "Site_id: " + receivedSiteID + " Notification @ " + UC_commons.timeStampFormat.format(dt);
                    createNotificationChannel(context);
                    Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(context, UC_commons.NOTIFICATION_CHANNEL_ID)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle("MPT-BMS Notification")
                                    .setContentText(notification_text)
                                    .setAutoCancel(true)
                                    .setSound(sound_uri)
                                    .setContentIntent(pendingIntent)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    if (receivedSiteID < UC_commons.site_names.length) bigTextStyle.setBigContentTitle(UC_commons.site_names[receivedSiteID]);
                    else bigTextStyle.setBigContentTitle("Simulation site (id: " + receivedSiteID + ")");
                    String big_text = "";
                    // The list for this id exists because process_received_notification created it
                    // just above. Entries are walked newest first, as for loaded sites.
                    for (int i = UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).size() - 1; i > -1; i--) {
                        String descrip = UC_commons.alarm_names[UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).get(i).alarm_BMS_type][UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).get(i).alarm_BMS_id];
                        byte alarm_type_out = UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).get(i).alarm_BMS_type;
                        if (UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user || UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).get(i).alarm_priority != 4) {
                            if (UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).get(i).alarm_cleared == 0)
                                big_text += "ALARM: " + UC_commons.alarm_types_names_string[alarm_type_out] + " - \r\n" + descrip + " - ";
                            else big_text += "CLEARED: " + UC_commons.alarm_types_names_string[alarm_type_out] + " - \r\n" + descrip + " - ";
                            big_text += UC_commons.timeStampFormatShort.format(UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).get(i).alarm_dateTime) + "\r\n";
                        }
                    }
                    bigTextStyle.bigText(big_text);
                    notificationBuilder.setStyle(bigTextStyle);
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mNotificationManager.notify(receivedSiteID, notificationBuilder.build());
                    // ALARM_UPDATE_ALT tells open screens that the alternative store has changed.
                    UC_commons.alarm_update_alt = true;
                    Intent broadcastIntent = new Intent("ALARM_UPDATE_ALT");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                }
            }catch (Exception ex){
                // Fallback: a plain notification that opens MainActivity. notification_text keeps
                // whatever was set before the failure and may be empty.
                Log.e("BMS_client", "Exception for Opening with bms_client_running == true : " + ex.toString());
                Intent notificationIntent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        PendingIntent.FLAG_CANCEL_CURRENT, notificationIntent, 0);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                // The title uses only the site id, which needs no loaded site data.
                bigTextStyle.setBigContentTitle("Site_id: " + receivedSiteID);
                createNotificationChannel(context);
                Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, UC_commons.NOTIFICATION_CHANNEL_ID)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle("MPT-BMS Notification")
                                .setContentText(notification_text)
                                .setAutoCancel(true)
                                .setSound(sound_uri)
                                .setContentIntent(pendingIntent)
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                bigTextStyle.bigText("Mobile Application closed!");
                notificationBuilder.setStyle(bigTextStyle);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Posted under the same site id as the normal paths, so it replaces any earlier
                // notification for that site.
                notificationManager.notify(receivedSiteID, notificationBuilder.build());
            }
        } catch (Exception e) {
            Log.e("BMS_client", "alarm_notification exception:" + e.toString());
        }
    }

    /**
     * Empties the in-memory alternative list for a site and resets its _alt preference to an empty
     * string. A site without a list only has its preference reset.
     */
    public static void Clear_alt_notification_mem(int receivedSiteID){
        if (UC_commons.bms_client.new_alarms_arrived_notification_alt.containsKey(receivedSiteID)) UC_commons.bms_client.new_alarms_arrived_notification_alt.get(receivedSiteID).clear();
        UC_commons.sharedPreferences.edit().putString("site_" + receivedSiteID + "_alt", "").commit();
    }

    /**
     * Registers the app's notification channel before each notification is built. Creating a
     * channel whose id already exists adds no second channel, so repeated calls are harmless;
     * below API 26 nothing happens.
     */
    private static void createNotificationChannel(Context context) {
        // Notification channels exist only on API 26+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(UC_commons.NOTIFICATION_CHANNEL_ID, "mobile_bms channel_name", importance);
            channel.setDescription("mobile_BMS_channel_descrip");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Convenience form that passes -1 as the size, which selects mode 1 in the request.
     */
    public byte[] Fetch_PNG(int png_array_id_new_bms_info_png){
        return Fetch_PNG(png_array_id_new_bms_info_png, -1);
    }

    /**
     * Requests an image by id and reads the reply straight from the socket rather than through
     * Receive_socket, because image data is length-prefixed. The reply is a five-byte header
     * (status plus little-endian length), the image bytes, and then four bytes that are either the
     * end marker or the length of another image. Returns the last image read. Returns null for a
     * status below 1, a negative length or any exception. The socket is closed in finally on every
     * path.
     */
    public byte[] Fetch_PNG(int png_array_id_new_bms_info_png, int png_size){
        byte[] header = new byte[5];
        byte[] array_PNG = null;
        try {
            int id_site = UC_commons.Undefined_site_id; //Request were not called for a specific site, but rather a generic request.

            Open_socket();
            // Eleven bytes: site id, instruction, argument count 3, three argument bytes, end
            // marker.
            ByteBuffer buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + 3 + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.fetch_png);
            buffer.put((byte) 3); //Number of arguments
            // Mode byte 1 for sizes below 1, mode 2 otherwise. The id and the size are both cut to
            // one byte, so an id of 300 goes out as 44 and the default size -1 as 0xFF.
            if (png_size < 1){
                buffer.put((byte) 1);
                buffer.put((byte) png_array_id_new_bms_info_png);
                buffer.put((byte)png_size);
            } else {
                buffer.put((byte) 2);
                buffer.put((byte) png_array_id_new_bms_info_png);
                buffer.put((byte)png_size);
            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);

            Send_data_socket(buffer.array());

            // Reply header: status byte followed by the little-endian image length
            int bytesRead_total = 0;
            // read may return fewer bytes than requested, so it is repeated until all five header
            // bytes are present.
            do {
                bytesRead_total += UC_commons.socket_server.getInputStream().read(header, bytesRead_total, 5 - bytesRead_total);
            } while (bytesRead_total < 5);
            // A status of 1 or above other than 2 skips the image loop and reaches the final
            // return with array_PNG still null.
            if (header[0] < 1) return null;
            if (header[0] == 2){
                int javaInt = 1;
                while (true){
                    // Assembles a little-endian int by hand from four header bytes. Example:
                    // length bytes 0x10 0x27 0x00 0x00 give 0x2710 = 10000, which is read as one
                    // 8192-byte chunk followed by one of 1808.
                    int png_length = (header[javaInt] & 0xFF) | ((header[javaInt + 1] & 0xFF) << 8) | ((header[javaInt + 2] & 0xFF) << 16) | ((header[javaInt + 3] & 0xFF) << 24);
                    if (png_length < 0) return null;
                    // Grow the image as its bytes arrive instead of trusting the announced length up front
                    ByteArrayOutputStream png_stream = new ByteArrayOutputStream();
                    byte[] png_chunk = new byte[8192];
                    int png_remaining = png_length;
                    while (png_remaining > 0) {
                        int chunk_read = UC_commons.socket_server.getInputStream().read(png_chunk, 0, Math.min(png_chunk.length, png_remaining));
                        // A stream that ends before the image is complete raises EOFException,
                        // caught below, so a truncated image returns null.
                        if (chunk_read < 0) throw new EOFException();
                        png_stream.write(png_chunk, 0, chunk_read);
                        png_remaining -= chunk_read;
                    }
                    // Each further image in the same reply replaces this array, so only the last
                    // one is returned.
                    array_PNG = png_stream.toByteArray();
                    bytesRead_total = 0;
                    do {  // Read the 4 end bytes from the server
                        bytesRead_total += UC_commons.socket_server.getInputStream().read(header, bytesRead_total, 4 - bytesRead_total);
                    } while (bytesRead_total < 4);
                    // The four bytes after an image are read into the start of header and
                    // compared, as a little-endian int, with the marker.
                    if (((header[0] & 0xFF) | ((header[1] & 0xFF) << 8) | ((header[2] & 0xFF) << 16) | ((header[3] & 0xFF) << 24)) == UC_commons.request_id.mpt_end_message) return array_PNG;
                    // Not the end marker: these four bytes hold the next length
                    javaInt = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Close_socket();
        }
        return array_PNG;
    }//end Fetch_PNG

    /**
     * Requests the personnel list for id_site and decodes it after the socket is closed. Returns
     * null on a non-positive first byte or a decode error. Record layout: personnel id int, user
     * id int, job type byte, zero-terminated name and surname, then rate_normal, rate_ot1 and
     * rate_ot2 as floats.
     */
    public ArrayList<Mpt_personnel> Fetch_Mpt_personel(int id_site) {

        ArrayList<Mpt_personnel> lstMpt_personnel = new ArrayList<Mpt_personnel>();

        try {
            Open_socket();

            // The nine-byte request has the same shape as in Fetch_Service_customer, with argument
            // byte 1.
            ByteBuffer buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + 1 + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.fetch_Mpt_personnel);
            buffer.put((byte) 1);
            buffer.put((byte) 1);

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("fetch_Mpt_personel", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }
        try {
            int javaInt = 0;

            int return_sizeof_array = bytesBuffer.get(javaInt);
            javaInt++;
            if (return_sizeof_array <= 0) return null;

            do {
                Mpt_personnel new_Mpt_personnel = new Mpt_personnel();

                new_Mpt_personnel.id_mpt_personnel = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_Mpt_personnel.idnew_bms_users = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_Mpt_personnel.id_job_type = bytesBuffer.get(javaInt);
                javaInt += 1;

                Object[] new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Mpt_personnel.mpt_personnel_name = (String) new_string_array[0]; //name
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Mpt_personnel.mpt_personnel_surname = (String) new_string_array[0]; //surname
                javaInt += (int) new_string_array[1];

                new_Mpt_personnel.mpt_personnel_rate_normal = bytesBuffer.getFloat(javaInt);
                javaInt += Float.SIZE / Byte.SIZE;

                new_Mpt_personnel.mpt_personnel_rate_ot1 = bytesBuffer.getFloat(javaInt);
                javaInt += Float.SIZE / Byte.SIZE;

                new_Mpt_personnel.mpt_personnel_rate_ot2 = bytesBuffer.getFloat(javaInt);
                javaInt += Float.SIZE / Byte.SIZE;

                lstMpt_personnel.add(new_Mpt_personnel);

                if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                    break;
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return lstMpt_personnel;
    }//end Fetch_Mpt_personel

    /**
     * Sends personnel records in the layout that Fetch_Mpt_personel reads: two ints, a job type
     * byte, two zero-terminated names and three floats. Returns the last long of a status 1 reply,
     * or -1.
     */
    public long Submit_Mpt_personel(int id_site, ArrayList<Mpt_personnel> lst_Mpt_personnel) {

        try {
            Open_socket();

            int int_byte_size = 0;
            for (int i = 0; i < lst_Mpt_personnel.size(); i++) {
                int_byte_size += lst_Mpt_personnel.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_Mpt_personnel);
            buffer.put((byte) lst_Mpt_personnel.size());

            for (int i = 0; i < lst_Mpt_personnel.size(); i++) {

                buffer.putInt(lst_Mpt_personnel.get(i).id_mpt_personnel);
                buffer.putInt(lst_Mpt_personnel.get(i).idnew_bms_users);
                buffer.put(lst_Mpt_personnel.get(i).id_job_type);

                //name
                buffer.put(lst_Mpt_personnel.get(i).mpt_personnel_name.getBytes());
                buffer.put((byte) 0); //terminating zero

                //surname
                buffer.put(lst_Mpt_personnel.get(i).mpt_personnel_surname.getBytes());
                buffer.put((byte) 0); //terminating zero

                //Rates
                buffer.putFloat(lst_Mpt_personnel.get(i).mpt_personnel_rate_normal);
                buffer.putFloat(lst_Mpt_personnel.get(i).mpt_personnel_rate_ot1);
                buffer.putFloat(lst_Mpt_personnel.get(i).mpt_personnel_rate_ot2);

            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Mpt_personel", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Mpt_personnel_id = -1;
        int javaInt = 0;
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_Mpt_personnel_id;
        do {
            submit_Mpt_personnel_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Mpt_personnel_id;
    }//end Submit_Mpt_personel

    /**
     * Requests the contacts of one service customer. The request carries id_service_customer as an
     * int, making it twelve bytes. Each reply record is two ints followed by zero-terminated name,
     * email and telephone. Returns null on a non-positive first byte or a decode error.
     */
    public ArrayList<Customer_personnel> Fetch_Customer_personnel(int id_site, int id_service_customer) {

        ArrayList<Customer_personnel> lstCustomer_personnel = new ArrayList<Customer_personnel>();

        try {
            Open_socket();

            ByteBuffer buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + Integer.SIZE / Byte.SIZE + Integer.SIZE / Byte.SIZE);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.fetch_Customer_personnel);
            buffer.put((byte) 1); //number of arguments
            buffer.putInt(id_service_customer);

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("fetch_Customer_person", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }
        try {
            int javaInt = 0;

            int return_sizeof_array = bytesBuffer.get(javaInt);
            javaInt++;
            if (return_sizeof_array <= 0) return null;

            do {
                Customer_personnel new_Customer_personnel = new Customer_personnel();

                new_Customer_personnel.id_customer_personnel = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_Customer_personnel.id_service_customer = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                Object[] new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_personnel.customer_personnel_name = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_personnel.customer_personnel_email = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_personnel.customer_personnel_tel = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                lstCustomer_personnel.add(new_Customer_personnel);

                if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                    break;
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return lstCustomer_personnel;
    }//end Fetch_Customer_personnel

    /**
     * Sends customer contact records in the layout that Fetch_Customer_personnel reads and returns
     * the last long of a status 1 reply, or -1.
     */
    public long Submit_Customer_personnel(int id_site, ArrayList<Customer_personnel> lst_Customer_personnel) {

        try {
            Open_socket();

            int int_byte_size = 0;
            for (int i = 0; i < lst_Customer_personnel.size(); i++) {
                int_byte_size += lst_Customer_personnel.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_Customer_personnel);
            buffer.put((byte) lst_Customer_personnel.size());

            for (int i = 0; i < lst_Customer_personnel.size(); i++) {

                buffer.putInt(lst_Customer_personnel.get(i).id_customer_personnel);
                buffer.putInt(lst_Customer_personnel.get(i).id_service_customer);

                //name
                buffer.put(lst_Customer_personnel.get(i).customer_personnel_name.getBytes());
                buffer.put((byte) 0); //terminating zero

                //email
                buffer.put(lst_Customer_personnel.get(i).customer_personnel_email.getBytes());
                buffer.put((byte) 0); //terminating zero

                //tel
                buffer.put(lst_Customer_personnel.get(i).customer_personnel_tel.getBytes());
                buffer.put((byte) 0); //terminating zero

            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Customer_person", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Customer_personnel_id = -1;
        int javaInt = 0;
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_Customer_personnel_id;
        do {
            submit_Customer_personnel_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Customer_personnel_id;
    }//end Submit_Customer_personnel

    /**
     * Requests the price list for id_site and decodes records of product code, length-prefixed
     * picture, cost and profit floats, a date in seconds, a description and four ints. Returns
     * null on a non-positive first byte or any decode error, including an oversized picture
     * length.
     */
    public ArrayList<Uc_prices> Fetch_Uc_prices(int id_site) {

        ArrayList<Uc_prices> lstUc_prices = new ArrayList<Uc_prices>();

        try {
            Open_socket();

            ByteBuffer buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + 1 + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.fetch_Uc_prices);
            buffer.put((byte) 1);
            buffer.put((byte) 1);

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("fetch_Uc_prices", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }
        try {
            int javaInt = 0;

            int return_sizeof_array = bytesBuffer.get(javaInt);
            javaInt++;
            if (return_sizeof_array <= 0) return null;

            do {
                Uc_prices new_Uc_prices= new Uc_prices();

                Object[] new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Uc_prices.uc_prices_product_code = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                // image array, length prefixed
                int image_array_size = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;
                // A length of 0 or less leaves uc_prices_picture unset and skips no bytes.
                if (image_array_size > 0){
                    // The declared length is checked against the room left in bytesBuffer before
                    // any allocation. A corrupt length therefore throws into the catch, and the
                    // method returns null instead of allocating a huge array.
                    if (image_array_size > bytesBuffer.capacity() - javaInt) throw new IndexOutOfBoundsException("image size " + image_array_size);
                    new_Uc_prices.uc_prices_picture = new byte[image_array_size];
                    // The picture bytes are copied out of bytesBuffer, so the Uc_prices object
                    // keeps them after the shared buffer is reused.
                    System.arraycopy(bytesBuffer.array(), javaInt, new_Uc_prices.uc_prices_picture, 0, image_array_size);
                    javaInt += image_array_size;
                }

                new_Uc_prices.uc_prices_cost = bytesBuffer.getFloat(javaInt);
                javaInt += Float.SIZE / Byte.SIZE;

                new_Uc_prices.uc_prices_profit = bytesBuffer.getFloat(javaInt);
                javaInt += Float.SIZE / Byte.SIZE;

                //uc_prices_date in seconds
                int javaTime = bytesBuffer.getInt(javaInt);
                Calendar jdate = Calendar.getInstance();
                new_Uc_prices.uc_prices_date = jdate;
                // The seconds are multiplied as a long: 1,600,000,000 * 1000 overflows an int but
                // fits a long as 1,600,000,000,000 ms.
                new_Uc_prices.uc_prices_date.setTimeInMillis(javaTime * 1000L);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Uc_prices.uc_prices_descrip = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_Uc_prices.id_uc_supplier_contact = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_Uc_prices.id_uc_supplier_contact_1 = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_Uc_prices.id_uc_supplier_contact_2 = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_Uc_prices.idnew_bms_users = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                lstUc_prices.add(new_Uc_prices);

                if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                    break;
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return lstUc_prices;
    }//end Fetch_Uc_prices

    /**
     * Sends price records and returns the last long of a status 1 reply, or -1. The picture is
     * length-prefixed, with 0 for none, and the date goes out as a long count of seconds.
     */
    public long Submit_Uc_prices(int id_site, ArrayList<Uc_prices> lst_Uc_prices) {

        try {
            Open_socket();

            int int_byte_size = 0;
            for (int i = 0; i < lst_Uc_prices.size(); i++) {
                int_byte_size += lst_Uc_prices.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_Uc_prices);
            buffer.put((byte) lst_Uc_prices.size());

            for (int i = 0; i < lst_Uc_prices.size(); i++) {

                //product code
                buffer.put(lst_Uc_prices.get(i).uc_prices_product_code.getBytes());
                buffer.put((byte) 0); //terminating zero

                // image array, length prefixed
                if (lst_Uc_prices.get(i).uc_prices_picture != null){
                    buffer.putInt(lst_Uc_prices.get(i).uc_prices_picture.length);
                    buffer.put(lst_Uc_prices.get(i).uc_prices_picture);
                } else {
                    buffer.putInt(0);
                }

                buffer.putFloat(lst_Uc_prices.get(i).uc_prices_cost);
                buffer.putFloat(lst_Uc_prices.get(i).uc_prices_profit);

                //uc_prices_date in seconds
                buffer.putLong(lst_Uc_prices.get(i).uc_prices_date.getTimeInMillis() / 1000);

                //description
                buffer.put(lst_Uc_prices.get(i).uc_prices_descrip.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.putInt(lst_Uc_prices.get(i).id_uc_supplier_contact);
                buffer.putInt(lst_Uc_prices.get(i).id_uc_supplier_contact_1);
                buffer.putInt(lst_Uc_prices.get(i).id_uc_supplier_contact_2);
                buffer.putInt(lst_Uc_prices.get(i).idnew_bms_users);

            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Uc_prices", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Uc_prices_id = -1;
        int javaInt = 0;
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_Uc_prices_id;
        do {
            submit_Uc_prices_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Uc_prices_id;
    }//end Submit_Uc_prices

    /**
     * Sends supplier contacts, each an int id plus zero-terminated name, email and telephone, and
     * returns the last long of a status 1 reply, or -1.
     */
    public long Submit_Uc_supplier_contact(int id_site, ArrayList<Uc_supplier_contact> lst_Uc_supplier_contact) {

        try {
            Open_socket();

            int int_byte_size = 0;
            for (int i = 0; i < lst_Uc_supplier_contact.size(); i++) {
                int_byte_size += lst_Uc_supplier_contact.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_Uc_supplier_contact);
            buffer.put((byte) lst_Uc_supplier_contact.size());

            for (int i = 0; i < lst_Uc_supplier_contact.size(); i++) {

                buffer.putInt(lst_Uc_supplier_contact.get(i).id_uc_supplier_contact);

                //name
                buffer.put(lst_Uc_supplier_contact.get(i).uc_supplier_contact_name.getBytes());
                buffer.put((byte) 0); //terminating zero

                //email
                buffer.put(lst_Uc_supplier_contact.get(i).uc_supplier_contact_email.getBytes());
                buffer.put((byte) 0); //terminating zero

                //tel
                buffer.put(lst_Uc_supplier_contact.get(i).uc_supplier_contact_tel.getBytes());
                buffer.put((byte) 0); //terminating zero

            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Uc_supplier", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Uc_supplier_contact_id = -1;
        int javaInt = 0;
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_Uc_supplier_contact_id;
        do {
            submit_Uc_supplier_contact_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Uc_supplier_contact_id;
    }//end Submit_Uc_supplier_contact

    /**
     * Sends a search text and decodes the matching supplier contacts, using the same record layout
     * as the submit. The request grows with the text's byte count plus its terminator. Returns
     * null on a non-positive first byte or a decode error.
     */
    public ArrayList<Uc_supplier_contact> Fetch_Uc_supplier_contact(int id_site, String searchcontact) {

        ArrayList<Uc_supplier_contact> lstUc_supplier_contact = new ArrayList<Uc_supplier_contact>();

        try {
            Open_socket();

            ByteBuffer buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + searchcontact.getBytes().length + 1 + Integer.SIZE / Byte.SIZE);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.fetch_Uc_supplier_contact);
            buffer.put((byte) 1); //number of arguments

            // An empty search text sends only the terminator.
            buffer.put(searchcontact.getBytes());
            buffer.put((byte) 0); //terminating zero

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("fetch_Uc_supplier", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }
        try {
            int javaInt = 0;

            int return_sizeof_array = bytesBuffer.get(javaInt);
            javaInt++;
            if (return_sizeof_array <= 0) return null;

            do {
                Uc_supplier_contact new_Uc_supplier_contact = new Uc_supplier_contact();

                new_Uc_supplier_contact.id_uc_supplier_contact = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                Object[] new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Uc_supplier_contact.uc_supplier_contact_name = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Uc_supplier_contact.uc_supplier_contact_email = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Uc_supplier_contact.uc_supplier_contact_tel = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                lstUc_supplier_contact.add(new_Uc_supplier_contact);

                if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                    break;
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return lstUc_supplier_contact;
    }//end Fetch_Uc_supplier_contact

    /**
     * Sends generator records: two ints, ten zero-terminated texts, an hours int, two dates as
     * long seconds, a mode byte, the waranty_type text, date_waranty_start, then four more texts.
     * Returns the last long of a status 1 reply, or -1.
     */
    public long Submit_Customer_generator(int id_site, ArrayList<Customer_generator> lst_Customer_generator) {

        try {
            Open_socket();

            int int_byte_size = 0;
            for (int i = 0; i < lst_Customer_generator.size(); i++) {
                int_byte_size += lst_Customer_generator.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.submit_Customer_generator);
            buffer.put((byte) lst_Customer_generator.size());

            for (int i = 0; i < lst_Customer_generator.size(); i++) {

                buffer.putInt(lst_Customer_generator.get(i).id_customer_generator);
                buffer.putInt(lst_Customer_generator.get(i).id_service_customer);

                buffer.put(lst_Customer_generator.get(i).generator_make.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).generator_type.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).generator_serial_number.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).engine_make.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).engine_model.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).engine_serial_number.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).alternator_make.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).alternator_model.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).alternator_serial_number.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).change_over_panel.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.putInt(lst_Customer_generator.get(i).generator_hours);

                //Dates in seconds
                buffer.putLong(lst_Customer_generator.get(i).date_installed.getTimeInMillis() / 1000);
                buffer.putLong(lst_Customer_generator.get(i).date_commisioned.getTimeInMillis() / 1000);

                buffer.put(lst_Customer_generator.get(i).stand_alone_or_parallel);

                buffer.put(lst_Customer_generator.get(i).waranty_type.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.putLong(lst_Customer_generator.get(i).date_waranty_start.getTimeInMillis() / 1000);

                buffer.put(lst_Customer_generator.get(i).waranty_period.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).location_on_site.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).enviromental_notes.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Customer_generator.get(i).monitoring_status.getBytes());
                buffer.put((byte) 0); //terminating zero

            }

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Customer_gen", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Customer_generator_id = -1;
        int javaInt = 0;
        byte reply_id = bytesBuffer.get(javaInt);
        javaInt++;
        if (reply_id != 1) return submit_Customer_generator_id;
        do {
            submit_Customer_generator_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Customer_generator_id;
    }//end Submit_Customer_generator

    /**
     * Requests the generators for a service form id and decodes each record in the same field
     * order as the submit, except that the three dates arrive as four-byte seconds. Returns null
     * on a non-positive first byte or a decode error.
     */
    public ArrayList<Customer_generator> Fetch_Customer_generator(int id_site, long id_service_form) {

        ArrayList<Customer_generator> lstCustomer_generator = new ArrayList<Customer_generator>();

        try {
            Open_socket();

            ByteBuffer buffer = ByteBuffer.allocate((Short.SIZE / Byte.SIZE) + 1 + 1 + Long.SIZE / Byte.SIZE + Integer.SIZE / Byte.SIZE);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.fetch_Customer_generator);
            buffer.put((byte) 1); //number of arguments
            // The form id goes out as a full long, which makes the request sixteen bytes.
            buffer.putLong(id_service_form);

            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("fetch_Customer_gen", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }
        try {
            int javaInt = 0;

            int return_sizeof_array = bytesBuffer.get(javaInt);
            javaInt++;
            if (return_sizeof_array <= 0) return null;

            do {
                Customer_generator new_Customer_generator = new Customer_generator();

                new_Customer_generator.id_customer_generator = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                new_Customer_generator.id_service_customer = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                Object[] new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.generator_make = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.generator_type = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.generator_serial_number = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.engine_make = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.engine_model = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.engine_serial_number = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.alternator_make = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.alternator_model = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.alternator_serial_number = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.change_over_panel = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_Customer_generator.generator_hours = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;

                //date_installed in seconds
                int javaTime = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;
                Calendar jdate = Calendar.getInstance();
                new_Customer_generator.date_installed = jdate;
                // Multiplying by 1000L keeps the millisecond value in long range, as in
                // Fetch_Uc_prices.
                new_Customer_generator.date_installed.setTimeInMillis(javaTime * 1000L);

                //date_commisioned in seconds
                javaTime = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;
                jdate = Calendar.getInstance();
                new_Customer_generator.date_commisioned = jdate;
                new_Customer_generator.date_commisioned.setTimeInMillis(javaTime * 1000L);

                // The mode byte sits between the commissioned date and the waranty_type text, in
                // the same position as in the submit.
                new_Customer_generator.stand_alone_or_parallel = bytesBuffer.get(javaInt);
                javaInt += 1;

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.waranty_type = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                //date_waranty_start in seconds
                javaTime = bytesBuffer.getInt(javaInt);
                javaInt += Integer.SIZE / Byte.SIZE;
                jdate = Calendar.getInstance();
                new_Customer_generator.date_waranty_start = jdate;
                new_Customer_generator.date_waranty_start.setTimeInMillis(javaTime * 1000L);

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.waranty_period = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.location_on_site = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.enviromental_notes = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                new_string_array = Util.getString(javaInt, bytesBuffer);
                new_Customer_generator.monitoring_status = (String) new_string_array[0];
                javaInt += (int) new_string_array[1];

                lstCustomer_generator.add(new_Customer_generator);

                if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                    break;
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return lstCustomer_generator;
    }//end Fetch_Customer_generator

    /**
     * Sends the travel and time records of a service form and returns the last byte of a status 1
     * reply before the marker, or -1. The loop writes 33 bytes per record (int form id, two long
     * second timestamps, a float, a type byte and two floats: 4 + 8 + 8 + 4 + 1 + 4 + 4), which
     * getByteCount has to cover.
     */
    public int write_gen_service_time_travel (int site_id, ArrayList<Generator_service_time_travel> lst_Generator_service_time_travel){
        try{
            Open_socket();
            int int_byte_size = 0;

            for (int i = 0; i < lst_Generator_service_time_travel.size(); i++){
                int_byte_size += lst_Generator_service_time_travel.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short)site_id);
            buffer.put(UC_commons.instruction_code.generator_service_time_travel);
            buffer.put((byte) lst_Generator_service_time_travel.size()); //Number of time travel records

            for (int i = 0; i < lst_Generator_service_time_travel.size(); i++){
                buffer.putInt(lst_Generator_service_time_travel.get(i).id_service_form);
                buffer.putLong(lst_Generator_service_time_travel.get(i).gen_service_travel_date_from.getTimeInMillis() / 1000);
                buffer.putLong(lst_Generator_service_time_travel.get(i).gen_service_travel_date_to.getTimeInMillis() / 1000);
                buffer.putFloat(lst_Generator_service_time_travel.get(i).gen_service_travel_hours_km);
                buffer.put(lst_Generator_service_time_travel.get(i).gen_service_type);
                buffer.putFloat(lst_Generator_service_time_travel.get(i).gen_service_rate);
                buffer.putFloat(lst_Generator_service_time_travel.get(i).gen_service_price);
            }
            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e){
            Log.e("write_gen_service_form", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        // The status is widened to int, so the -1 left by a failed exchange is unequal to 1 and
        // returns -1.
        int reply = bytesBuffer.get(0);
        if (reply != 1) return -1;
        int result = -1;
        int javaInt = 1;
        // After status 1 the reply holds one or more result bytes; the loop keeps the last one
        // before the marker.
        do{
            result = bytesBuffer.get(javaInt); //gen_service_result
            javaInt++;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message) break;
        } while (true);
        return result;
    }//End write_gen_service_time_travel

    /**
     * Sends the materials used on a service form and returns the last result byte of a status 1
     * reply, or -1. Each record is an int form id, two zero-terminated texts, a short quantity and
     * two price floats: 14 bytes plus the text lengths and their two terminators.
     */
    public int write_gen_service_materials (int site_id, ArrayList<Generator_service_materials> lst_Generator_service_materials){
        try{
            Open_socket();
            int int_byte_size = 0;

            for (int i = 0; i < lst_Generator_service_materials.size(); i++){
                int_byte_size += lst_Generator_service_materials.get(i).getByteCount();
            }
            int_byte_size += (Integer.SIZE / Byte.SIZE);

            ByteBuffer buffer = ByteBuffer.allocate(int_byte_size + (Integer.SIZE / Byte.SIZE));
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short)site_id);
            buffer.put(UC_commons.instruction_code.generator_service_materials);
            buffer.put((byte) lst_Generator_service_materials.size()); //Number of materials used

            for (int i = 0; i < lst_Generator_service_materials.size(); i++){
                buffer.putInt(lst_Generator_service_materials.get(i).id_service_form);
                buffer.put(lst_Generator_service_materials.get(i).gen_service_material_used.getBytes());
                buffer.put((byte) 0);
                buffer.put(lst_Generator_service_materials.get(i).gen_service_material_part_nr.getBytes());
                buffer.put((byte) 0);
                buffer.putShort(lst_Generator_service_materials.get(i).gen_service_material_quantity);
                buffer.putFloat(lst_Generator_service_materials.get(i).gen_service_material_price);
                buffer.putFloat(lst_Generator_service_materials.get(i).gen_service_material_price_total);
            }
            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e){
            Log.e("write_gen_service_form", "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        int reply = bytesBuffer.get(0);
        if (reply != 1) return -1;
        int result = -1;
        int javaInt = 1;
        do{
            result = bytesBuffer.get(javaInt); //gen_service_result
            javaInt++;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message) break;
        } while (true);
        return result;
    }//End write_gen_service_materials

    /**
     * Sends a whole service form in one request: the service records, then a count byte and the
     * travel records, then a count byte and the material records. Each block uses the same layout
     * as the separate submit and write methods. Returns the last long of a status 1 reply, or -1.
     */
    public long Submit_Generator_service_form(int id_site, ArrayList<Generator_service> lst_Generator_service, ArrayList<Generator_service_time_travel> lst_Generator_service_time_travel, ArrayList<Generator_service_materials> lst_Generator_service_materials) {

        int int_byte_size_lst_Generator_service = 0;
        for (int i = 0; i < lst_Generator_service.size(); i++) {
            int_byte_size_lst_Generator_service += lst_Generator_service.get(i).getByteCount();
        }

        int int_byte_size_lst_Generator_service_time_travel = 0;
        for (int i = 0; i < lst_Generator_service_time_travel.size(); i++){
            int_byte_size_lst_Generator_service_time_travel += lst_Generator_service_time_travel.get(i).getByteCount();
        }

        int int_byte_size_lst_Generator_service_materials = 0;
        for (int i = 0; i < lst_Generator_service_materials.size(); i++){
            int_byte_size_lst_Generator_service_materials += lst_Generator_service_materials.get(i).getByteCount();
        }

        // These four bytes stand for the 2 + 1 + 1 header. The two single bytes in the allocation
        // below are the travel and material counts, and the trailing four the end marker.
        int_byte_size_lst_Generator_service += (Integer.SIZE / Byte.SIZE);

        // Service records, then counted time travel and material records, then the end marker
        ByteBuffer buffer = ByteBuffer.allocate(int_byte_size_lst_Generator_service + 1 + int_byte_size_lst_Generator_service_time_travel + 1 + int_byte_size_lst_Generator_service_materials + (Integer.SIZE / Byte.SIZE));
        try {
            Open_socket();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) id_site);
            buffer.put(UC_commons.instruction_code.generator_service_form);
            buffer.put((byte) lst_Generator_service.size());

            for (int i = 0; i < lst_Generator_service.size(); i++) {
                buffer.putInt(lst_Generator_service.get(i).id_service_form);
                buffer.putInt(lst_Generator_service.get(i).id_service_customer);
                buffer.put(lst_Generator_service.get(i).id_customer_personnel);

                buffer.put(lst_Generator_service.get(i).gen_service_order_num.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.putLong(lst_Generator_service.get(i).gen_service_date.getTime() / 1000);

                //Service type
                buffer.put(lst_Generator_service.get(i).gen_service_job_descrip.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Generator_service.get(i).gen_service_job_no.getBytes());
                buffer.put((byte) 0); //terminating zero

                //Product name
                buffer.put(lst_Generator_service.get(i).gen_service_product_name.getBytes());
                buffer.put((byte) 0); //terminating zero

                //Product serial
                buffer.put(lst_Generator_service.get(i).gen_service_product_serial.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.putInt(lst_Generator_service.get(i).id_mpt_personel);

                //Other technicians
                buffer.put(lst_Generator_service.get(i).gen_service_other_technicians.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Generator_service.get(i).id_work_type);

                //Work done
                buffer.put(lst_Generator_service.get(i).gen_service_work_done.getBytes());
                buffer.put((byte) 0); //terminating zero

                buffer.put(lst_Generator_service.get(i).gen_service_further_action);
                buffer.put(lst_Generator_service.get(i).gen_service_service_expected);

                buffer.put(lst_Generator_service.get(i).gen_sevice_customer_comment.getBytes());
                buffer.put((byte) 0); //terminating zero

                //image array, length prefixed
                if (lst_Generator_service.get(i).gen_service_cust_signature != null) {
                    buffer.putInt(lst_Generator_service.get(i).gen_service_cust_signature.length);
                    buffer.put(lst_Generator_service.get(i).gen_service_cust_signature);
                } else {
                    buffer.putInt(0);
                }

                //image array, length prefixed
                if (lst_Generator_service.get(i).gen_service_tech_signature != null) {
                    buffer.putInt(lst_Generator_service.get(i).gen_service_tech_signature.length);
                    buffer.put(lst_Generator_service.get(i).gen_service_tech_signature);
                } else {
                    buffer.putInt(0);
                }

                buffer.put(lst_Generator_service.get(i).gen_service_work_checked);
                buffer.put(lst_Generator_service.get(i).gen_service_work_complete);
                buffer.put(lst_Generator_service.get(i).gen_service_rating);

            }

            // Each later block starts with its own one-byte count, which wraps above 255 like the
            // header count.
            buffer.put((byte) lst_Generator_service_time_travel.size()); //Number of time travel records

            for (int i = 0; i < lst_Generator_service_time_travel.size(); i++){
                buffer.putInt(lst_Generator_service_time_travel.get(i).id_service_form);
                buffer.putLong(lst_Generator_service_time_travel.get(i).gen_service_travel_date_from.getTimeInMillis() / 1000);
                buffer.putLong(lst_Generator_service_time_travel.get(i).gen_service_travel_date_to.getTimeInMillis() / 1000);
                buffer.putFloat(lst_Generator_service_time_travel.get(i).gen_service_travel_hours_km);
                buffer.put(lst_Generator_service_time_travel.get(i).gen_service_type);
                buffer.putFloat(lst_Generator_service_time_travel.get(i).gen_service_rate);
                buffer.putFloat(lst_Generator_service_time_travel.get(i).gen_service_price);
            }

            buffer.put((byte) lst_Generator_service_materials.size()); //Number of materials used
            for (int i = 0; i < lst_Generator_service_materials.size(); i++){
                buffer.putInt(lst_Generator_service_materials.get(i).id_service_form);
                buffer.put(lst_Generator_service_materials.get(i).gen_service_material_used.getBytes());
                buffer.put((byte) 0);
                buffer.put(lst_Generator_service_materials.get(i).gen_service_material_part_nr.getBytes());
                buffer.put((byte) 0);
                buffer.putShort(lst_Generator_service_materials.get(i).gen_service_material_quantity);
                buffer.putFloat(lst_Generator_service_materials.get(i).gen_service_material_price);
                buffer.putFloat(lst_Generator_service_materials.get(i).gen_service_material_price_total);
            }


            buffer.putInt(UC_commons.request_id.mpt_end_message);
            Send_data_socket(buffer.array());
            Receive_socket();
        } catch (Exception e) {
            Log.e("Write_Generator_servic", "sendBuffer size: " + buffer.array().length + ", position: "+ buffer.position() + "Send or receive exception:", e);
            Close_socket();
        } finally {
            Close_socket();
        }

        long submit_Generator_service_id = -1;
        int javaInt = 1;
        // Byte 0 is compared directly; after a failed exchange it holds -1, so the method returns
        // -1.
        if (bytesBuffer.get(0) != 1) return submit_Generator_service_id;
        do {
            submit_Generator_service_id = bytesBuffer.getLong(javaInt);
            javaInt += Long.SIZE / Byte.SIZE;
            if (bytesBuffer.getInt(javaInt) == UC_commons.request_id.mpt_end_message)
                break;
        } while (true);
        return submit_Generator_service_id;
    }//end Submit_Generator_service_form

}
