/*
 * Background service that holds a TCP connection to the UC server at UC_commons.UC_server_IP and
 * UC_PERSISTENT_CLIENT_PORT and turns alarm packets from it into notifications through
 * BMS_client.alarm_notification. onCreate rebuilds connect_message and starts one reader thread,
 * which opens the socket, sends connect_message, then reads while
 * UC_commons.enable_local_mobile_client is true. Each read is parsed as a run of length-prefixed
 * little-endian packets: a 6-byte packet is a heartbeat and a longer one is an alarm. Read errors
 * and timeouts reopen the socket. Connection state goes to UC_commons.status_local_mobile_client,
 * -1 after connecting and 3 after a close or failed connect, each followed by a local
 * "CONNECTION_STATUS" broadcast.
 */
package kva.co.za.mobile_BMS;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import kva.co.za.mobile_BMS.Models.BMS_client;

public class PersistentClient extends Service {

    String TAG = "PersistentClient";

    Context context;
    Thread socketServerThread;

    /**
     * getPort returns this constant, but OpenSocket connects to
     * UC_commons.UC_PERSISTENT_CLIENT_PORT instead.
     */
    final static int socketServerPORT = 2412;
    /**
     * Static, so onDestroy and the reader thread work on the same socket.
     */
    static Socket clientSocket;

    String message = "";
    /**
     * Six bytes: client_id as 2 little-endian bytes, then mpt_end_message as 4 little-endian
     * bytes, so client_id 0x0102 starts 02 01. Start_client_thread rebuilds it so the values
     * current at onCreate are used.
     */
    byte[] connect_message = {(byte) UC_commons.client_id, (byte) (UC_commons.client_id >> 8), (byte) UC_commons.request_id.mpt_end_message, (byte) (UC_commons.request_id.mpt_end_message >> 8), (byte) (UC_commons.request_id.mpt_end_message >> 16), (byte) (UC_commons.request_id.mpt_end_message >> 24)};

    private void Start_client_thread() {
        context = getApplicationContext();

        connect_message = new byte[] {(byte) UC_commons.client_id, (byte) (UC_commons.client_id >> 8),
                (byte) UC_commons.request_id.mpt_end_message, (byte) (UC_commons.request_id.mpt_end_message >> 8),
                (byte) (UC_commons.request_id.mpt_end_message >> 16), (byte) (UC_commons.request_id.mpt_end_message >> 24)};

        socketServerThread = new Thread(new SocketClientThread());
        socketServerThread.start();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Start_client_thread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and so starts a new reader thread.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (clientSocket != null) {
            try {
                // The flag is cleared before the close so that the reader thread does not reopen
                // the socket when its blocked read fails, and then leaves its loop.
                UC_commons.enable_local_mobile_client = false;
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getPort() {
        return socketServerPORT;
    }

    /**
     * Closes any previous socket and reports 3, then connects with mobile_heartbeat_conn_delay as
     * both the connect and the read timeout. On failure it sleeps that delay before reporting 3.
     * The reader's next read on the unconnected socket then fails and calls this again, so retries
     * come at most once per delay.
     */
    private void OpenSocket() {
        if (clientSocket != null) {
            try {
                clientSocket.close();

                UC_commons.status_local_mobile_client = 3;
                Intent intent = new Intent("CONNECTION_STATUS");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(TAG, "OpenSocket clientSocket.close() Exception: " + e.toString());
            }
        }

        clientSocket = new Socket();
        if (clientSocket.isClosed() || !clientSocket.isBound() || !clientSocket.isConnected()) {
            try {

                InetSocketAddress socketAddress = new InetSocketAddress(UC_commons.UC_server_IP, UC_commons.UC_PERSISTENT_CLIENT_PORT);
                clientSocket.connect(socketAddress, UC_commons.mobile_heartbeat_conn_delay);
                Log.i(TAG, "OpenSocket Socket created");
                clientSocket.setTcpNoDelay(true);
                clientSocket.setKeepAlive(true);
                // A read that gets no data for mobile_heartbeat_conn_delay ms throws, and the
                // reader treats that as a broken link. The server must therefore send heartbeats
                // more often than that.
                clientSocket.setSoTimeout(UC_commons.mobile_heartbeat_conn_delay);
                clientSocket.setSoTimeout(UC_commons.mobile_heartbeat_conn_delay);
                clientSocket.getOutputStream().write(connect_message);
                Log.i(TAG, "OpenSocket Empty/heartbeat message sent");

                UC_commons.status_local_mobile_client = -1;
                Intent intent = new Intent("CONNECTION_STATUS");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(TAG, "OpenSocket Exception: " + e.toString());

                try {
                    Thread.sleep(UC_commons.mobile_heartbeat_conn_delay);
                    UC_commons.status_local_mobile_client = 3;
                    Intent intent = new Intent("CONNECTION_STATUS");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } catch (Exception e1) {
                    Log.e(TAG, "OpenSocket sleep() Exception: " + e1.toString());
                }
            }
        }
    }

    private class SocketClientThread extends Thread {

        @Override
        public void run() {
            try {
                OpenSocket();
                // Each read fills the buffer from index 0, so a packet split across two reads is
                // not joined and the size check below drops it.
                int byte_count = 4096;
                byte[] TCP_read_buffer = new byte[byte_count];
                int offset = 0, read_size_total = 0;

                while (UC_commons.enable_local_mobile_client) {
                    try {
                        int read_size = clientSocket.getInputStream().read(TCP_read_buffer, 0, TCP_read_buffer.length);

                        // read returns -1 when the server closes the stream, and throwing sends
                        // that case to the reopen path below.
                        if (read_size < 1) {
                            throw new Exception("read_size = " + String.valueOf(read_size));
                        }

                        read_size_total = read_size;
                        Log.i(TAG, "SocketClientThread Message received, read_size_total =  " + read_size_total);

                        offset = 0; //reset offset
                        do {
                            /* little-endian 16-bit packet size */
                            int packet_size = (TCP_read_buffer[offset] & 0xff) | ((TCP_read_buffer[offset + 1] & 0xff) << 8);
                            // packet_size counts its own two bytes, so a heartbeat is 06 00 plus
                            // the 4-byte end marker. In a 6-byte read offset is then 2, and the
                            // check compares 6 with 6 - 2 + 2 and passes.
                            offset += 2;
                            Log.i(TAG, "packet_size / read_size_total =  " + packet_size + " / " + read_size_total);

                            // Compared against the bytes left in this read from the start of this
                            // packet.
                            if (packet_size > read_size_total - offset + 2) {
                                Log.e(TAG, "[ERROR] packet_size > read_size_total = " + packet_size + " > " + read_size_total + "Fragmented?, assuming broke");
                                break;//dont process fragments
                            }
                            else if (packet_size > 6) {

                                // After the size comes site_id in 4 little-endian bytes, a
                                // priority byte, the string read by Util.getString, then the
                                // 4-byte end marker. offset moves by the fields parsed, not by
                                // packet_size.
                                int site_id = (TCP_read_buffer[offset] & 0xff) | ((TCP_read_buffer[offset + 1] & 0xff) << 8) | ((TCP_read_buffer[offset + 2] & 0xff) << 16) | ((TCP_read_buffer[offset + 3] & 0xff) << 24);
                                offset += 4;
                                // The priority is a signed byte, so 0xFF is passed on as "-1" and
                                // 0x03 as "3".
                                byte this_priority = (byte) (TCP_read_buffer[offset]);
                                offset += 1;
                                Object[] retStrObj = Util.getString(offset, TCP_read_buffer);

                                String alarm_msg = (String) retStrObj[0];
                                offset += (int) retStrObj[1];

                                int endOfRequest = (TCP_read_buffer[offset + 0] & 0xff) | ((TCP_read_buffer[offset + 1] & 0xff) << 8) | ((TCP_read_buffer[offset + 2] & 0xff) << 16) | ((TCP_read_buffer[offset + 3] & 0xff) << 24);
                                offset += 4;

                                // break leaves only the do-while, dropping the rest of this read,
                                // and the outer loop reads again on the same socket.
                                if (endOfRequest != UC_commons.request_id.mpt_end_message) {
                                    Log.e(TAG, "[ERROR] endOfRequest != UC_commons.request_id.mpt_end_message ");
                                    break;//dont process illformed data
                                }
                                BMS_client.alarm_notification(getApplicationContext(), alarm_msg, site_id, Byte.toString(this_priority));
                            } else if (packet_size == 6) {
                                int endOfRequest = (TCP_read_buffer[offset + 0] & 0xff) | ((TCP_read_buffer[offset + 1] & 0xff) << 8) | ((TCP_read_buffer[offset + 2] & 0xff) << 16) | ((TCP_read_buffer[offset + 3] & 0xff) << 24);
                                offset += 4;

                                if (endOfRequest != UC_commons.request_id.mpt_end_message) {
                                    Log.e(TAG, "[ERROR] endOfRequest != UC_commons.request_id.mpt_end_message ");
                                    break;//dont process illformed data
                                }
                                // No reads happen during this sleep, so the reply goes out one
                                // full delay after the heartbeat arrives.
                                sleep(UC_commons.mobile_heartbeat_conn_delay);
                                clientSocket.getOutputStream().write(connect_message);
                                Log.i(TAG, "SocketClientThread Empty/heartbeat message sent");

                            } else {
                                // Sizes below 6 are only logged. offset has already moved past the
                                // prefix, so parsing continues at the next two bytes.
                                Log.e(TAG, "[ERROR] packet_size = " + packet_size);
                            }
                        } while (offset < read_size_total);

                    } catch (Exception e) {
                        // Any error, including a read timeout, reopens the socket while enabled,
                        // and the loop continues while enabled.
                        Log.e(TAG, "SocketClientThread Exception: " + e.toString());
                        // Once onDestroy has cleared the flag, a failure here does not reopen, and
                        // the while condition then ends the thread.
                        if (UC_commons.enable_local_mobile_client) {
                            OpenSocket();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
