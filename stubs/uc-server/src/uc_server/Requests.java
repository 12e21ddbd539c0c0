// Stand-in of the UC server for runs and tests: reads each main-channel request by its layout and answers from the data.
package uc_server;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Decodes one binary request at a time from a byte buffer and builds its little-endian reply, with
 * store as the source of rows and files and log getting one line per request. handle reads the
 * four-byte header into the shared fields r, o, site, code and nargs. reply then switches on code,
 * reads the arguments in wire order, calls end to check the end marker and log the request, and
 * writes the answer through rows, fetched, fields and cs. Fetches turn stored string rows into the
 * fields a layout string names, and submits build rows with strs and add or put them in the store.
 * These fields hold per-call state, which is why handle is synchronized.
 */
final class Requests {
    static final int END = 876543210;
    static final List<String[]> NONE = Collections.emptyList();
    final Store store;
    final List<String> log;
    /**
     * r is the request being read and o the reply being built; each handle call replaces both, and
     * every helper below reads or writes through them.
     */
    ByteBuffer r, o;
    /**
     * code is read as a signed byte, so codes above 127 arrive negative and fall to default; nargs
     * is the record count the submits loop over.
     */
    int site, code, nargs;

    Requests(Store store, List<String> log) {
        this.store = store;
        this.log = log;
    }

    // The reply to the request at the start of in, leaving in after it; BufferUnderflowException while it is incomplete
    synchronized byte[] handle(ByteBuffer in) {
        r = in;
        // A fresh 1 MiB reply buffer per request; a reply that outgrows it throws
        // BufferOverflowException, which the generic catch below turns into a one-byte 0 reply.
        o = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        site = r.getShort() & 0xFFFF;
        code = r.get();
        nargs = u8();    // the record count of the submits
        try {
            // Absolute read at index 0: in holds this request from its start, so a request that is
            // only the marker has no header, and the position is already after it.
            if (r.getInt(0) == END) {
                log.add("request with no header");    // what send_bms_request sends for a code it has no layout for
                o.put((byte) 0);
            } else {
                reply();
            }
        } catch (BufferUnderflowException e) {
            // Left to the caller, which takes it as a request still arriving; no reply is built.
            throw e;
        } catch (Exception e) {
            log.add(code + " not understood site=" + site + " " + e);
            // Restarts after the header and skips to the first end marker so the next request can
            // be read; the partial reply is dropped.
            r.position(4);
            skip();
            o.clear();
            o.put((byte) 0);
        }
        o.putInt(END);
        // Only the bytes written are returned, e.g. a 0 reply gives 5 bytes: the reply byte and
        // the marker.
        return Arrays.copyOf(o.array(), o.position());
    }

    void reply() throws Exception {
        List<String[]> l;
        List<String[]> rows = new ArrayList<>();
        String[] row;
        switch (code) {
            case 2:
                u8();
                end("version");
                row = store.first("version");
                o.put((byte) 1);
                // Reply 1, then one string joining the version row's fields 1 and 2 with a comma.
                cs(row[1] + "," + row[2]);
                break;
            case 71: {
                String name = str();
                u8();
                end("request_login", name);
                row = store.first("user", name);
                o.put((byte) 6);
                if (row == null) {
                    // An unknown user still gets reply 6, with fixed filler in place of the user's
                    // fields.
                    o.putShort((short) 0).putShort((short) -1).put((byte) 0).put((byte) 2).putShort((short) 0).put((byte) -1);
                } else {
                    fields(row, 3, "ss");
                    // Lowercase hex of SHA-256 over fields 1 and 2 joined with nothing between, 64
                    // characters.
                    cs(hex(MessageDigest.getInstance("SHA-256").digest((row[1] + row[2]).getBytes(StandardCharsets.UTF_8))));
                    fields(row, 5, "bsb");
                }
                break;
            }
            case 73: {
                String name = str();
                end("resend_login_user_password", name);
                row = store.first("user", name);
                // '-' writes nothing, so this sends field 3 as a short and fields 8 and 9 as
                // bytes; an unknown name gives the single byte 0.
                rows(1, row == null ? NONE : Collections.singletonList(row), 3, "s----bb");
                break;
            }
            case 14:
                end("client_info");
                rows(3, store.find("client"), 1, "scb");
                break;
            case 15: {
                int client = r.getShort();
                end("build_client", client);
                rows(7, store.find("site", null, client), 1, "s-cffbss");
                break;
            }
            case 75:
                end("read_site_ids");
                l = store.find("site");
                o.put((byte) (l.isEmpty() ? 0 : 3));
                // Fields go out in the order 2, 1, 3 rather than as stored.
                for (String[] x : l) fields(new String[]{x[2], x[1], x[3]}, 0, "ssc");
                break;
            case 17:
                // Java evaluates arguments left to right, so each strs call here lists the fields
                // in wire order.
                row = strs("gcm", str(), r.getShort(), str(), r.getShort(), u8(), str());
                end("add_gcm", (Object) row);
                store.add(row);
                o.put((byte) 1);
                fields(store.first("version"), 3, "b");
                break;
            case 16:
                end("alarm_struct");
                rows(7, store.find("device", site), 2, "bbbcssb");
                break;
            case 5:
            case 19: {
                int type = u8();
                end(code == 5 ? "site_config" : "site_status", type);
                // site_config passes null for the type; site_status passes null only for 255, e.g.
                // code 19 with type 4 looks up status rows with 4.
                rows(7, store.find(code == 5 ? "config" : "status", site, code == 5 || type == 255 ? null : type), 2, "bbbbbic");
                break;
            }
            case 22:
                end("building_info");
                rows(7, store.find("building", site), 2, "iccssss");
                break;
            case 18:
                end("active_alarms");
                rows(7, store.find("alarm", site), 2, "bbbbbbt");
                break;
            case 26:
            case 27:
                end(code == 26 ? "distribution_active_alarms" : "battery_active_alarms");
                l = store.find(code == 26 ? "distribution_alarm" : "battery_alarm", site);
                // Reply 8 or 0, and each row is preceded by a byte 4 for distribution or 10 for
                // battery alarms.
                o.put((byte) (l.isEmpty() ? 0 : 8));
                for (String[] x : l) {
                    o.put((byte) (code == 26 ? 4 : 10));
                    fields(x, 2, "bbbbbtb");
                }
                break;
            case 77:
            case 78:
                end(code == 77 ? "fixed_AC_meter_defintion" : "fixed_DC_meter_defintion");
                row = store.first(code == 77 ? "ac_meters" : "dc_meters", site);
                // The count is half the fields after index 1, yet all of them go as bytes: an
                // 8-field row sends 3, then 6 bytes.
                o.put((byte) (row == null ? 0 : (row.length - 2) / 2));
                if (row != null) fields(row, 2, same('b', row.length - 2));
                break;
            case 4: {
                int type = r.getShort(), c = r.getShort(), in = r.getShort(), e = r.getShort(), v = u8();
                end("real_time", type, c, in, e, v);
                row = store.first("realtime", site, type, c, in, e, v);
                // n counts the fields after 7; e.g. a 12-field row sends 9, field 7, now and 4
                // ints, and no row sends 5, 1 and now.
                int n = row == null ? 0 : row.length - 8;
                o.put((byte) (n + 5)).put((byte) (row == null ? 1 : Integer.parseInt(row[7]))).putInt(now());
                if (row != null) fields(row, 8, same('i', n));
                break;
            }
            case 38: {
                int type = u8();
                end("type_analog", type);
                l = store.find("analog", site, type);
                // Taken from the first row only: 13 fields give (13 - 7) / 3 + 5 = 7; each row
                // then sends fields 3 to 5, now, field 6 as an int and the rest as shorts.
                o.put((byte) (l.isEmpty() ? 0 : (l.get(0).length - 7) / 3 + 5));
                for (String[] x : l) {
                    fields(x, 3, "bbb");
                    o.putInt(now());
                    fields(x, 6, "i" + same('s', x.length - 7));
                }
                break;
            }
            case 35:
            case 79: {
                // AC meters are realtime type 8 with v fixed at 1, DC meters type 9 with v read
                // from the request; e is passed as null.
                int c = r.getShort(), in = r.getShort(), v = code == 79 ? u8() : 1;
                end(code == 35 ? "ac_meter_analog" : "dc_meter_analog", c, in, v);
                l = store.find("realtime", site, code == 35 ? 8 : 9, c, in, null, v);
                // Values from field 8 go as shorts here, where real_time sends them as ints.
                o.put((byte) (l.isEmpty() ? 0 : l.get(0).length - 4));
                for (String[] x : l) {
                    fields(x, 3, "bbb");
                    o.putInt(now());
                    fields(x, 8, same('s', x.length - 8));
                }
                break;
            }
            case 24: {
                long from = r.getLong(), to = r.getLong();
                end("PUE_history", from, to);
                rows(4, in_range(store.find("pue", site), 2, from, to), 2, "tsss");
                break;
            }
            case 43:
            case 45: {
                int type = u8(), c = u8(), in = u8(), e = u8(), id = u8();
                long from = r.getLong(), to = r.getLong();
                end(code == 43 ? "type_single_alarm_history" : "type_single_status_history", type, c, in, e, id, from, to);
                l = store.find(code == 43 ? "alarm_history" : "status_history", site, type, c, in, e, id);
                // Field 7 holds the time; alarm rows send two times and a byte, status rows a
                // time, an int and a string.
                rows(3, in_range(l, 7, from, to), 7, code == 43 ? "ttb" : "tic");
                break;
            }
            case 44: {
                int type = u8(), c = u8(), in = u8(), e = u8(), id = u8();
                long from = r.getLong(), to = r.getLong();
                int max_points = r.getShort(), v = u8();
                end("type_single_analog_history", type, c, in, e, id, from, to, max_points, v);
                row = store.first("realtime", site, type, c, in, e, v);    // its value count is the type's analog count
                l = in_range(store.find("history", site, type, c, in, e, v, id), 8, from, to);
                // With no realtime row the reply is 0 and no history is sent even if some is in
                // range; otherwise the code is the row's length less 7, e.g. 10 for 17 fields.
                rows(row == null ? 0 : row.length - 7, row == null ? NONE : l, 8, "tsss");
                break;
            }
            case 46:
                row = strs("status_history", site, u8(), u8(), u8(), u8(), u8(), r.getLong(), r.getLong(), str());
                end("type_add_status_history", (Object) row);
                store.add(row);
                o.put((byte) 1);
                break;
            case 28:
                row = strs("action", site, u8(), u8(), u8());
                end("real_time_action", (Object) row);
                store.add(row);
                o.put((byte) 1).put((byte) 1);
                break;
            case 70:
                // The data is preceded by its own byte count and kept only as its Arrays.toString
                // text.
                row = strs("data_id", site, u8(), u8(), u8(), r.getShort() & 0xFFFF, Arrays.toString(bytes(u8())));
                end("submit_dataID", (Object) row);
                store.add(row);
                o.put((byte) 1).put((byte) 1);
                break;
            case 80: {
                int kind = u8(), id = u8(), n = u8();
                end("fetch_png", kind, id, n);
                // kind 1 reads a client logo by id, any other kind a site map by id and n.
                byte[] png = store.file(kind == 1 ? "Installation/Logo/client_" + id + ".png" : "Installation/Maps/site_" + id + "_" + n + ".png");
                // Reply 2, the length as an int, then the bytes; a missing file gives the single
                // byte 0.
                if (png == null) o.put((byte) 0); else o.put((byte) 2).putInt(png.length).put(png);
                break;
            }
            case 58:
                u8();
                end("fetch_Service_customer");
                fetched(store.find("customer"), "iccccc");
                break;
            case 62:
                u8();
                end("fetch_Mpt_personnel");
                fetched(store.find("mpt_personnel"), "iibccfff");
                break;
            case 61: {
                long customer = r.getLong();
                end("fetch_Customer_generator", customer);
                fetched(store.find("customer_generator", null, customer), "iiccccccccccittbctcccc");
                break;
            }
            case 64: {
                int customer = r.getInt();
                end("fetch_Customer_personnel", customer);
                fetched(store.find("customer_personnel", null, customer), "iiccc");
                break;
            }
            case 66:
                u8();
                end("fetch_Uc_prices");
                l = store.find("price");
                o.put((byte) Math.min(l.size(), 127));
                for (String[] x : l) {
                    cs(x[1]);
                    byte[] picture = store.file(x[2]);
                    // A missing picture file is sent as length 0 with no bytes.
                    o.putInt(picture == null ? 0 : picture.length).put(picture == null ? new byte[0] : picture);
                    fields(x, 3, "fftciiii");
                }
                break;
            case 69:
                // The string is read while end's arguments are evaluated, so before end checks the
                // marker; it only reaches the log.
                end("fetch_Uc_supplier_contact", str());
                fetched(store.find("supplier"), "iccc");
                break;
            case 59:
                for (int k = nargs; k > 0; k--) rows.add(strs("customer", r.getInt(), str(), str(), str(), str(), str(), u8()));
                submit("submit_Service_customer", rows);
                break;
            case 60:
                for (int k = nargs; k > 0; k--) {
                    rows.add(strs("customer_generator", r.getInt(), r.getInt(), str(), str(), str(), str(), str(), str(), str(), str(), str(), str(),
                            r.getInt(), r.getLong(), r.getLong(), u8(), str(), r.getLong(), str(), str(), str(), str()));
                }
                submit("submit_Customer_generator", rows);
                break;
            case 63:
                for (int k = nargs; k > 0; k--) rows.add(strs("mpt_personnel", r.getInt(), r.getInt(), u8(), str(), str(), r.getFloat(), r.getFloat(), r.getFloat()));
                submit("submit_Mpt_personnel", rows);
                break;
            case 65:
                for (int k = nargs; k > 0; k--) rows.add(strs("customer_personnel", r.getInt(), r.getInt(), str(), str(), str()));
                submit("submit_Customer_personnel", rows);
                break;
            case 68:
                for (int k = nargs; k > 0; k--) rows.add(strs("supplier", r.getInt(), str(), str(), str()));
                submit("submit_Uc_supplier_contact", rows);
                break;
            case 56:
                // Location rows store 0 in the site field whatever the header's site.
                for (int k = nargs; k > 0; k--) rows.add(strs("user_location", 0, r.getLong(), r.getInt(), r.getDouble(), r.getDouble(), u8(), r.getInt(), str()));
                submit("submit_User_location", rows);
                break;
            case 67: {
                List<byte[]> pictures = new ArrayList<>();
                for (int k = nargs; k > 0; k--) {
                    String product = str();
                    // The picture is read after an int length; the row keeps only its size until
                    // it is stored.
                    pictures.add(bytes(r.getInt()));
                    rows.add(strs("price", product, pictures.get(pictures.size() - 1).length + " bytes", r.getFloat(), r.getFloat(), r.getLong(), str(), r.getInt(), r.getInt(), r.getInt(), r.getInt()));
                }
                end("submit_Uc_prices", rows.toArray());
                o.put((byte) 1);
                for (int k = 0; k < rows.size(); k++) {
                    String[] x = rows.get(k);
                    // Each picture is kept under submitted/ plus the product, any price of that
                    // product is replaced, and the reply gets the price count after each row, so
                    // resending a known product leaves the count unchanged.
                    x[2] = "submitted/" + x[1] + ".png";
                    store.files.put(x[2], pictures.get(k));
                    store.rows.computeIfAbsent("price", kind -> new ArrayList<>()).removeIf(p -> p[1].equals(x[1]));    // a product code names one price
                    store.add(x);
                    o.putLong(store.find("price").size());
                }
                break;
            }
            case 52: {
                List<String[]> travel = new ArrayList<>(), materials = new ArrayList<>();
                for (int k = nargs; k > 0; k--) {
                    // Both blobs are read after an int length and kept only as their sizes.
                    rows.add(strs("service_form", r.getInt(), r.getInt(), u8(), str(), r.getLong(), str(), str(), str(), str(), r.getInt(), str(), u8(), str(),
                            u8(), u8(), str(), bytes(r.getInt()).length + " bytes", bytes(r.getInt()).length + " bytes", u8(), u8(), u8()));
                }
                // Travel and material records follow the forms, each list led by its own one-byte
                // count.
                for (int k = u8(); k > 0; k--) travel.add(strs("service_travel", r.getInt(), r.getLong(), r.getLong(), r.getFloat(), u8(), r.getFloat(), r.getFloat()));
                for (int k = u8(); k > 0; k--) materials.add(strs("service_material", r.getInt(), str(), str(), r.getShort(), r.getFloat(), r.getFloat()));
                rows.addAll(travel);
                rows.addAll(materials);
                end("generator_service_form", rows.toArray());
                long id = -1;
                // Forms come first in rows, so every travel and material row gets the id of the
                // last form; with nargs 0 it stays -1.
                for (String[] x : rows) {
                    if (x[0].equals("service_form")) {
                        id = store.put(x);
                    } else {
                        x[1] = String.valueOf(id);    // travel and materials belong to the form sent with them
                        store.add(x);
                    }
                }
                o.put((byte) 1).putLong(id);
                break;
            }
            default:
                // Unknown codes are skipped to their end marker so the next request stays aligned.
                skip();
                log.add(code + " unknown site=" + site);
                o.put((byte) 0);
        }
    }

    // Checks the request's end marker and logs the request with its values
    void end(String name, Object... values) {
        // A missing marker means the arguments were read with the wrong layout; the exception
        // sends handle to its skip-and-reply-0 path.
        if (r.getInt() != END) throw new IllegalStateException("no end marker");
        StringBuilder line = new StringBuilder(code + " " + name + " site=" + site);
        // Submits pass their rows as an Object array, so each row is logged as one value joined by
        // |.
        for (Object v : values) line.append(' ').append(v instanceof String[] ? String.join("|", (String[]) v) : v);
        log.add(line.toString());
    }

    /**
     * Checks the marker before any store change, then replies 1 and, for each row, the long id
     * store.put returns.
     */
    void submit(String name, List<String[]> rows) {
        end(name, rows.toArray());
        o.put((byte) 1);
        for (String[] x : rows) o.putLong(store.put(x));
    }

    void skip() {
        for (int p = r.position(); ; p++) {
            // No marker before the limit counts as an incomplete request, so handle rethrows this.
            if (p + 4 > r.limit()) throw new BufferUnderflowException();
            if (r.getInt(p) == END) {
                r.position(p + 4);
                return;
            }
        }
    }

    int u8() {
        return r.get() & 0xFF;
    }

    /**
     * A NUL-terminated UTF-8 string read through r.array(), so r must be array-backed; no NUL
     * before the limit throws BufferUnderflowException, and a lone 0 gives "".
     */
    String str() {
        int p = r.position();
        while (r.get() != 0) ;
        return new String(r.array(), p, r.position() - p - 1, StandardCharsets.UTF_8);
    }

    byte[] bytes(int n) {
        byte[] b = new byte[n];
        r.get(b);
        return b;
    }

    /**
     * Every value becomes text with String.valueOf, null becoming "null".
     */
    static String[] strs(Object... values) {
        String[] row = new String[values.length];
        for (int k = 0; k < values.length; k++) row[k] = String.valueOf(values[k]);
        return row;
    }

    /**
     * Two lowercase hex digits a byte, e.g. 0x0a 0xff give "0aff".
     */
    static String hex(byte[] bytes) {
        StringBuilder h = new StringBuilder();
        for (byte x : bytes) h.append(String.format("%02x", x));
        return h.toString();
    }

    // Times in the data are epoch seconds, or seconds relative to now when 0 or below
    static long time(String s) {
        long v = Long.parseLong(s);
        // E.g. -3600 is an hour before now and 0 is now.
        return v > 0 ? v : System.currentTimeMillis() / 1000 + v;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Keeps rows whose time in the given field lies in from..to, both ends included.
     */
    static List<String[]> in_range(List<String[]> rows, int field, long from, long to) {
        List<String[]> found = new ArrayList<>();
        for (String[] x : rows) if (time(x[field]) >= from && time(x[field]) <= to) found.add(x);
        return found;
    }

    // The reply code (0 when there are no rows), then each row's fields from index first as layout says
    void rows(int reply, List<String[]> rows, int first, String layout) {
        o.put((byte) (rows.isEmpty() ? 0 : reply));
        for (String[] x : rows) fields(x, first, layout);
    }

    // The fetch replies start with a count
    void fetched(List<String[]> rows, String layout) {
        // The count byte is capped at 127, the largest a signed byte holds; rows start at field 1.
        rows(Math.min(rows.size(), 127), rows, 1, layout);
    }

    // One layout letter a field: b byte, s short, i int, t time, f float, c string, - left out
    void fields(String[] x, int first, String layout) {
        // Letter k reads x[first + k], so a row needs first plus the layout's length fields; any
        // letter not handled below writes nothing.
        for (int k = 0; k < layout.length(); k++) {
            String v = x[first + k];
            switch (layout.charAt(k)) {
                case 'b':
                    // 'b' and 's' keep only the low bits: "255" sends byte -1 and "65535" short
                    // -1.
                    o.put((byte) Integer.parseInt(v));
                    break;
                case 's':
                    o.putShort((short) Integer.parseInt(v));
                    break;
                case 'i':
                    // Parsed as a long so unsigned 32-bit values fit, e.g. "4294967295" sends -1.
                    o.putInt((int) Long.parseLong(v));
                    break;
                case 't':
                    o.putInt((int) time(v));
                    break;
                case 'f':
                    o.putFloat(Float.parseFloat(v));
                    break;
                case 'c':
                    cs(v);
                    break;
            }
        }
    }

    /**
     * n copies of letter, e.g. same('s', 3) is "sss"; n 0 gives an empty layout.
     */
    static String same(char letter, int n) {
        return new String(new char[n]).replace('\0', letter);
    }

    /**
     * UTF-8 bytes then a terminating 0, the form str reads.
     */
    void cs(String s) {
        o.put(s.getBytes(StandardCharsets.UTF_8)).put((byte) 0);
    }
}
