/*
 * Tests the generator service form and its add pages end to end, and holds static helpers that
 * NewSiteIDTest imports. login_mpt and open_service_form walk the real screens: login, then the
 * map, the site's status page and the device tabs. follow takes each activity as it starts.
 * received reads only requests sent since the last login_mpt, through first_line. The first test
 * fills, signs and submits the form and checks the sent line field by field. The second opens each
 * add page from a spinner's last entry, checks its empty-submit message and checks what it sends
 * and hands back.
 */
package kva.co.za.mobile_BMS.Service_forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kva.co.za.mobile_BMS.Activities.BMS_status_v2;
import kva.co.za.mobile_BMS.Activities.CustomMarkerClusteringChartActivity;
import kva.co.za.mobile_BMS.Activities.MainActivity;
import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * first_line and the UC_commons values the helpers set are static, so the helpers expect one test
 * to run at a time.
 */
public class Generator_service_pageTest extends UcTestBase {

    // Helpers shared by the tests of the service forms, prices and site id pages

    static int first_line;    // the first of the stand-in's lines that the running test caused

    // Logs in as the MPT user through the log-in screen and picks Acme Telecom; returns the map it opens
    public static CustomMarkerClusteringChartActivity login_mpt() throws Exception {
        UC_commons.selected_site_index = -1;    // no site picked yet, as in a new process
        // Marks where this login's requests start in the server's log, so received ignores lines
        // from earlier tests.
        first_line = server.received().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText("tech@mpt.example");
        ((EditText) main.findViewById(R.id.password)).setText("mpt123");
        main.findViewById(R.id.login).performClick();
        Spinner clients = (Spinner) main.findViewById(R.id.list_clients);
        // The login answers in the background; the test waits until the client spinner holds four
        // entries and is enabled.
        wait_for("the client list", () -> clients.getCount() == 4 && clients.isEnabled());
        // Picking entry 1 starts the map activity.
        pick(clients, 1);
        wait_for("the map to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, CustomMarkerClusteringChartActivity.class);
    }

    // The first view under v showing the text (or described by it)
    public static View find(View v, String text) {
        // A view matches on its text or on its content description; String.valueOf turns a missing
        // description into the text "null".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (text.equals(String.valueOf(v.getContentDescription()))) return v;
        // Searches the children depth first, in order, so the first match in layout order wins; a
        // view that is not a group ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    // Picks a spinner entry; the selection is reported once, on layout, as on a phone (Robolectric's default reports it twice)
    public static void pick(Spinner s, int position) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        s.setSelection(position);
        // Clearing the property again leaves later code with Robolectric's usual spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    public static void touch(View v) {
        // A down and then an up at (5, 5) inside the view, delivered as touch events rather than a
        // click.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Clicks the button and returns the message of the new dialog, once it shows
    public static String dialog_after(View button) throws Exception {
        // The dialog seen before the click is kept so the wait can tell a new dialog from one
        // already on record.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        wait_for("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The message is read from the platform's standard message view of an alert dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    // OK on the dialog showing now (a support or a platform alert dialog)
    public static void press_ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Idling the main looper lets the button's listener and anything it posts finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Hands the finished activity's result back to the one that started it, as the system would
    public static void give_back(Activity from, Activity to) {
        // The page being handed back must have called finish.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    // The host's location service: off, or on and permitted with a fix
    public static void location(boolean on, double longitude, double latitude) {
        // Permission is granted in both cases, so only the provider state and the fix differ.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // The network provider is off, so GPS is the only possible source of a fix.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered only when location is on, so with it off the app has no fix at all.
        if (on) shadowOf(lm).simulateLocation(fix);
    }

    // The first request of this test the stand-in received that starts with the prefix
    public static String received(String prefix) {
        List<String> lines = server.received();
        // Searches only lines from first_line onward; null when none matches, which tests use to
        // show nothing was sent.
        for (String line : lines.subList(first_line, lines.size())) if (line.startsWith(prefix)) return line;
        return null;
    }

    // From the site's generator page, the service button, as an MPT user reaches it
    public static Generator_service_page open_service_form() throws Exception {
        CustomMarkerClusteringChartActivity map = login_mpt();
        // Every step waits for the next screen's content or started activity, because the pages
        // load from the server in the background, and follow then moves into it.
        wait_for("the site marker", () -> find(map, "Riverside Data Centre") != null);
        find(map, "Riverside Data Centre").performClick();
        wait_for("the site's alarm types", () -> shadowOf(map).peekNextStartedActivity() != null);
        BMS_status_v2 status = follow(map, BMS_status_v2.class);
        wait_for("the generator group", () -> find(status, "Generator") != null);
        find(status, "Generator").performClick();
        wait_for("the device pages", () -> shadowOf(status).peekNextStartedActivity() != null);
        TabMain tabs = follow(status, TabMain.class);
        wait_for("the generator page", () -> tabs.findViewById(R.id.generator_service) != null);
        tabs.findViewById(R.id.generator_service).performClick();
        Generator_service_page page = follow(tabs, Generator_service_page.class);
        // The test waits until both spinners hold more than two entries, which shows their lists
        // have loaded.
        wait_for("the customers and technicians", () -> page.gen_sevice_customer_name_spinner.getCount() > 2
                && page.spinner_other_technicians.getCount() > 2);
        return page;
    }

    // Signs on the pad the button opens and hands the signature back
    static void sign(Generator_service_page page, int button) {
        // The button opens the signature pad; one tap on the capture view is drawn before submit,
        // and give_back returns the pad's result to the form.
        page.findViewById(button).performClick();
        Signature_activity pad = follow(page, Signature_activity.class);
        touch(pad.findViewById(R.id.signature_capture));
        pad.findViewById(R.id.signature_submit).performClick();
        give_back(pad, page);
    }

    @Test
    public void service_form_is_filled_signed_and_submitted_with_the_location() throws Exception {
        Generator_service_page page = open_service_form();
        assertEquals("Acme Telecom", page.gen_sevice_customer_name_spinner.getItemAtPosition(1));
        // The technician field shows the logged-in user's id.
        assertEquals("" + UC_commons.user_id, text(page, R.id.id_mpt_personel));

        // Picking the customer loads its generators and people and fills its details
        pick(page.gen_sevice_customer_name_spinner, 1);
        // The customer's people load after the pick, and a count above two shows they have
        // arrived.
        wait_for("the customer's people", () -> page.id_customer_personnel.getCount() > 2);
        assertEquals("12 Main Road, Johannesburg", text(page, R.id.gen_service_cust_address));
        assertEquals("ops@acme.example", text(page, R.id.gen_service_email));
        assertEquals("PG-2002", page.customer_generators_spinner.getItemAtPosition(2));
        // Picking generator entry 1 puts its serial into the product serial field after a line
        // break.
        pick(page.customer_generators_spinner, 1);
        pick(page.id_customer_personnel, 2);
        pick(page.spinner_other_technicians, 2);
        // The other technicians text gains one line per pick, each one after a line break.
        wait_for("the picks", () -> text(page, R.id.gen_service_other_technicians).equals("\nAnna"));
        assertEquals("\nCG-1001", text(page, R.id.gen_service_product_serial));

        // Touching the date field opens a date picker; month 2 passed to updateDate is March,
        // because Calendar months count from 0, and the field shows year-month-day.
        touch(page.findViewById(R.id.gen_service_date));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2025, 2, 14);
        press_ok();
        assertEquals("2025-03-14", text(page, R.id.gen_service_date));
        type(page, R.id.gen_service_order_num, "PO-77");
        type(page, R.id.gen_service_job_descrip, "Annual service");
        type(page, R.id.gen_service_job_no, "J-12");
        type(page, R.id.gen_service_product_name, "Genset");
        type(page, R.id.gen_service_work_done, "Oil and filters");
        type(page, R.id.gen_sevice_customer_comment, "Good work");
        ((CheckBox) page.findViewById(R.id.gen_service_work_checked)).setChecked(true);
        ((SeekBar) page.findViewById(R.id.gen_service_rating)).setProgress(3);

        // A work-hours row from 08:00 to 10:30, and a material row of 3 at 12.5
        page.findViewById(R.id.gen_time_travel_Add).performClick();
        // The new row's type must be picked before its time fields become visible.
        pick(page.gen_service_type.get(0), 1);
        wait_for("the row's fields", () -> page.gen_service_travel_time_from.get(0).getVisibility() == View.VISIBLE);
        touch(page.gen_service_travel_time_from.get(0));
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 0);
        press_ok();
        touch(page.gen_service_travel_time_to.get(0));
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 30);
        press_ok();
        // 08:00 to 10:30 is two and a half hours, shown with two decimals.
        assertEquals("2.50", page.gen_service_travel_hours_km.get(0).getText().toString());
        page.findViewById(R.id.gen_material_Add).performClick();
        page.gen_service_material_used.get(0).setText("Oil filter");
        page.gen_service_material_part_nr.get(0).setText("OF-1");
        page.gen_service_material_quantity.get(0).setText("3");
        page.findViewById(R.id.gen_service_submit).performClick();
        // With no price on the material row, submit stops at the check and shows this message
        // instead of sending.
        assertEquals("Enter a quantity and price on every material row", text(page, R.id.Generator_service_verify));
        // The price is typed with the field focused and focus then moved away, after which the row
        // total reads 3 × 12.5 = 37.5.
        page.gen_service_material_price.get(0).requestFocus();
        page.gen_service_material_price.get(0).setText("12.5");
        page.gen_service_material_used.get(0).requestFocus();
        assertEquals("37.5", page.gen_service_material_price_total.get(0).getText().toString());

        sign(page, R.id.gen_service_cust_signature);
        sign(page, R.id.gen_service_tech_signature);
        // With both signatures given, the technician signature view is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.technician_signature).getVisibility());

        // Without a location fix the settings are offered and nothing is sent; with the host's fix the form goes
        location(false, 0, 0);
        // With GPS off, submit only shows the question about the settings.
        assertEquals("Location is not enabled. Open the location settings?", dialog_after(page.findViewById(R.id.gen_service_submit)));
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed no request starting with 52 has gone out.
        assertNull(received("52 "));
        // Location on, with longitude 28.05 and latitude -26.2.
        location(true, 28.05, -26.2);
        assertEquals("Generator service form submitted!", dialog_after(page.findViewById(R.id.gen_service_submit)));
        // The sent line splits on '|': field 5 is the service date in epoch seconds and fields 6
        // to 16 carry the typed texts and picks in form order.
        String[] form = received("52 generator_service_form site=100 service_form|0|1|2|PO-77|").split("\\|");
        assertEquals("2025-03-14", UC_commons.mySQLFormat.format(new Date(Long.parseLong(form[5]) * 1000)));
        assertEquals("Annual service|J-12|Genset|\nCG-1001|21|\nAnna|0|Oil and filters|0|0|Good work", String.join("|", Arrays.copyOfRange(form, 6, 17)));
        // Fields 17 and 18 describe the two signatures and must not read "0 bytes".
        assertFalse(form[17].equals("0 bytes") || form[18].equals("0 bytes"));
        // Rows follow after a space and their name, so field 21 reads "3 service_travel"; fields
        // 25 and 26 hold the hours 2.5 and the value 2.
        assertEquals("1|0|3 service_travel", form[19] + "|" + form[20] + "|" + form[21]);
        assertEquals("2.5|2", form[25] + "|" + form[26]);
        // The material row ends the line: -1, the typed texts, quantity 3, price 12.5 and total
        // 37.5.
        assertTrue(received("52 ").endsWith(" service_material|-1|Oil filter|OF-1|3|12.5|37.5"));
        // The location request follows the form, so the test waits for it.
        wait_for("the location", () -> received("56 ") != null);
        // The location line carries the same 21 as the form line, then the fix's longitude and
        // latitude.
        assertTrue(received("56 submit_User_location site=65533 user_location|0|").contains("|21|28.05|-26.2|1|"));
        // OK on the success dialog closes the form.
        press_ok();
        assertTrue(page.isFinishing());
    }

    @Test
    public void sub_pages_refuse_empty_fields_and_hand_back_what_they_submit() throws Exception {
        Generator_service_page page = open_service_form();
        // Picks customer 2 and waits for its people before the add pages are opened.
        pick(page.gen_sevice_customer_name_spinner, 2);
        wait_for("the customer's people", () -> page.id_customer_personnel.getCount() > 2);

        // add_from opens the add page, picks its own last entry and submits it empty, so the
        // verify field lists each required field on its own CR LF line.
        Service_customer_page customers = add_from(page, page.gen_sevice_customer_name_spinner, Service_customer_page.class,
                R.id.id_service_customer, R.id.Service_customer_submit);
        assertEquals("Fill in service_customer_name\r\nFill in gen_service_cust_address\r\nFill in gen_service_tel_nr\r\n"
                + "Fill in gen_service_fax_nr\r\nFill in gen_service_email\r\n", text(customers, R.id.Service_customer_verify));
        submit(customers, R.id.Service_customer_submit, "Service_customer form submitted!", page, R.id.service_customer_name, "Delta Power",
                R.id.gen_service_cust_address, "3 Dock Road", R.id.gen_service_tel_nr, "021 555 0500", R.id.gen_service_fax_nr, "021 555 0501",
                R.id.gen_service_email, "ops@delta.example");
        // The customer line starts with -1 after the record name, then the typed fields, and ends
        // with 0.
        assertEquals("59 submit_Service_customer site=100 customer|-1|Delta Power|3 Dock Road|021 555 0500|021 555 0501|ops@delta.example|0",
                received("59 "));
        // After give_back the new customer sits just before the spinner's closing Add entry.
        assertEquals("Delta Power", last_entry(page.gen_sevice_customer_name_spinner));

        MPT_personnel_page technicians = add_from(page, page.spinner_other_technicians, MPT_personnel_page.class,
                R.id.id_mpt_personel, R.id.Mpt_personel_submit);
        assertEquals("Fill in idnew_bms_users\r\nFill in mpt_personel_name\r\nFill in mpt_personel_surname\r\n"
                + "Fill in mpt_personel_rate_normal\r\nFill in mpt_personel_rate_ot1\r\nFill in mpt_personel_rate_ot2\r\n",
                text(technicians, R.id.Mpt_personel_verify));
        submit(technicians, R.id.Mpt_personel_submit, "Mpt_personnel form submitted!", page, R.id.idnew_bms_users, "23",
                R.id.mpt_personel_name, "Sipho", R.id.mpt_personel_surname, "Zulu", R.id.mpt_personel_rate_normal, "320",
                R.id.mpt_personel_rate_ot1, "480", R.id.mpt_personel_rate_ot2, "640.5");
        // The rates go out as 320.0 and 480.0, so the page sends them as parsed numbers, not as
        // typed.
        assertEquals("63 submit_Mpt_personnel site=100 mpt_personnel|-1|23|0|Sipho|Zulu|320.0|480.0|640.5", received("63 "));
        assertEquals("Sipho", last_entry(page.spinner_other_technicians));

        Customer_personnel_page people = add_from(page, page.id_customer_personnel, Customer_personnel_page.class,
                R.id.id_customer_personnel, R.id.Customer_personnel_submit);
        assertEquals("Fill in customer_personnel_name\r\nFill in customer_personnel_email\r\nFill in customer_personnel_tel\r\n",
                text(people, R.id.Customer_personnel_verify));
        submit(people, R.id.Customer_personnel_submit, "Customer_personnel form submitted!", page, R.id.customer_personnel_name, "Piet Mokoena",
                R.id.customer_personnel_email, "piet@beta.example", R.id.customer_personnel_tel, "083 555 0203");
        // This line has 0 and 2 after the record name, then the three typed values.
        assertEquals("65 submit_Customer_personnel site=100 customer_personnel|0|2|Piet Mokoena|piet@beta.example|083 555 0203", received("65 "));
        assertEquals("Piet Mokoena", last_entry(page.id_customer_personnel));

        Customer_generator_page generators = add_from(page, page.customer_generators_spinner, Customer_generator_page.class,
                R.id.id_customer_generator, R.id.Customer_generator_submit);
        assertTrue(text(generators, R.id.Customer_generator_verify).startsWith("Fill in generator_make\r\nFill in generator_type\r\n"));
        // The three date fields are set only through the picker; month 0 is January.
        for (int date : new int[]{R.id.date_installed, R.id.date_commisioned, R.id.date_waranty_start}) {
            touch(generators.findViewById(date));
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2020, 0, 15);
            press_ok();
        }
        // This add page confirms with the same message text as the service form.
        submit(generators, R.id.Customer_generator_submit, "Generator service form submitted!", page, R.id.generator_make, "MTU",
                R.id.generator_type, "16V4000", R.id.generator_serial_number, "MTU-4004", R.id.engine_make, "MTU", R.id.engine_model, "4000",
                R.id.engine_serial_number, "EN-8004", R.id.alternator_make, "Marelli", R.id.alternator_model, "MJB", R.id.alternator_serial_number,
                "AL-1004", R.id.change_over_panel, "ATS-3", R.id.generator_hours, "15", R.id.stand_alone_or_parallel, "2", R.id.waranty_type, "Full",
                R.id.waranty_period, "2 years", R.id.location_on_site, "Shaft 2", R.id.enviromental_notes, "Dusty", R.id.monitoring_status, "Monitored");
        assertTrue(received("60 ").startsWith("60 submit_Customer_generator site=100 customer_generator|-1|2|MTU|16V4000|MTU-4004|MTU|4000|EN-8004|"
                + "Marelli|MJB|AL-1004|ATS-3|15|"));
        // Split on '|', fields 14, 15 and 18 hold the three picked dates in epoch seconds, and
        // fields 16 and 17 the typed 2 and Full.
        String[] generator = received("60 ").split("\\|");
        assertEquals("2|Full", generator[16] + "|" + generator[17]);
        assertTrue(received("60 ").endsWith("|2 years|Shaft 2|Dusty|Monitored"));
        for (int date : new int[]{14, 15, 18}) assertEquals("2020-01-15", UC_commons.mySQLFormat.format(new Date(Long.parseLong(generator[date]) * 1000)));
        assertEquals("MTU-4004", last_entry(page.customer_generators_spinner));
    }

    // The entry before a list's closing "Add" entry
    public static Object last_entry(Spinner s) {
        // E.g. with entries [A, B, Add] the count is 3, and index 1 gives B.
        return s.getItemAtPosition(s.getCount() - 2);
    }

    // Opens a sub-page from the form spinner's last entry, picks its own "Add new" entry and tries an empty submit
    static <T extends Activity> T add_from(Generator_service_page page, Spinner spinner, Class<T> sub_page, int own_spinner, int submit) throws Exception {
        // Picking a form spinner's last entry opens the matching add page.
        pick(spinner, spinner.getCount() - 1);
        wait_for(sub_page.getSimpleName(), () -> shadowOf(page).peekNextStartedActivity() != null);
        T sub = follow(page, sub_page);
        Spinner own = (Spinner) sub.findViewById(own_spinner);
        // Its own last entry is picked, and idling lets the page react before the empty submit.
        pick(own, own.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        sub.findViewById(submit).performClick();
        return sub;
    }

    // Types the values into the fields, submits, confirms the dialog and hands the result back to the form
    static void submit(Activity sub, int submit, String message, Generator_service_page page, Object... ids_and_values) throws Exception {
        // The arguments alternate id and value, so an odd count fails when it reads i + 1.
        for (int i = 0; i < ids_and_values.length; i += 2) type(sub, (int) ids_and_values[i], (String) ids_and_values[i + 1]);
        // The dialog must show the expected message; OK closes the add page, and its result goes
        // back to the form, which then lists the new entry.
        assertEquals(message, dialog_after(sub.findViewById(submit)));
        press_ok();
        give_back(sub, page);
    }
}
