/*
 * Shows a customer's generators, read from UC_commons.transfer_object, in a spinner. Picking one
 * displays its details; picking "Add new Generator" clears the form so a new generator can be
 * typed in. Touching a date field opens a picker, and one shared listener writes the chosen date
 * to the field that date_options names. busy_touch keeps a single picker open at a time. Submit
 * checks the form with check_all_fields, builds one Customer_generator and passes it to
 * Submit_command. Submit_command sends it on a background thread and ends the activity with
 * RESULT_OK once the user confirms a non -1 result.
 */
package kva.co.za.mobile_BMS.Service_forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class Customer_generator_page extends AppCompatActivity
{

    /**
     * Base context, used only to build the spinner adapter.
     */
    Context context;

    /**
     * Taken from the launching intent's CUSTOMER_ID extra. It is shown in the read-only id field
     * and sent as the service-customer id for a new generator.
     */
    int customer_id;
//customer_generator
    Spinner id_customer_generator;
    EditText id_service_customer;
    EditText generator_make;
    EditText generator_type;
    EditText generator_serial_number;
    EditText engine_make;
    EditText engine_model;
    EditText engine_serial_number;
    EditText alternator_make;
    EditText alternator_model;
    EditText alternator_serial_number;
    EditText change_over_panel;
    EditText generator_hours;
    EditText date_installed;
    /**
     * The date that is actually submitted; the EditText only displays it. It is set by the picker
     * or taken from a selected record.
     */
    Calendar date_installed_cal;
    EditText date_commisioned;
    Calendar date_commisioned_cal;

    EditText stand_alone_or_parallel;
    EditText waranty_type;
    EditText date_waranty_start;
    Calendar date_waranty_start_cal;

    EditText waranty_period;
    EditText location_on_site;
    EditText enviromental_notes;
    EditText monitoring_status;

    EditText Customer_generator_verify;
    Button Customer_generator_submit;

    /**
     * Tells the shared ondate listener which field to fill: 1 is installed, 2 is commissioned and
     * 3 is warranty start. showDatePicker sets it before the dialog opens.
     */
    int date_options=0;
    /**
     * True while a date picker is open, so later touch events on the date fields open no more
     * dialogs. It is cleared when a date is set or the dialog is dismissed.
     */
    boolean busy_touch =false;


    /**
     * Spinner entries: the prompt at index 0, the generator ids at 1..n and "Add new Generator" at
     * the last index, n+1.
     */
    String [] gen_ids;
    /**
     * Spinner position p, for p from 1 to n, maps to element p-1 of this list.
     */
    ArrayList<Customer_generator> Customer_generator_list;



    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year,

                              int monthOfYear, int dayOfMonth)
        {
            if (date_options==1)
            {
                date_installed_cal = Calendar.getInstance();
                // Calendar.getInstance keeps the current time of day, so only the date comes from
                // the picker.
                date_installed_cal.set(year, monthOfYear, dayOfMonth);
                Calendar today_cal = Calendar.getInstance();


                String s;
                // A picked date that is not before now is replaced by now, in both the calendar
                // and the displayed text. For example, picking a date next month shows today's
                // date instead.
                if (date_installed_cal.before(today_cal))
                    s = UC_commons.mySQLFormat.format(date_installed_cal.getTime());
                else
                {
                    date_installed_cal = today_cal;
                    s = UC_commons.mySQLFormat.format(today_cal.getTime());
                }

                date_installed.setText(s);
            }
            else if (date_options==2)
            {
                date_commisioned_cal = Calendar.getInstance();
                date_commisioned_cal.set(year, monthOfYear, dayOfMonth);
                Calendar today_cal = Calendar.getInstance();


                String s;
                // Same clamp to now as for the installed date.
                if (date_commisioned_cal.before(today_cal))
                    s = UC_commons.mySQLFormat.format(date_commisioned_cal.getTime());
                else
                {
                    date_commisioned_cal = today_cal;
                    s = UC_commons.mySQLFormat.format(today_cal.getTime());
                }

                date_commisioned.setText(s);
            }

            else if (date_options==3)
            {
                // Unlike the other two dates, the warranty start is not clamped, so it may lie in
                // the future.
                date_waranty_start_cal = Calendar.getInstance();

                date_waranty_start_cal.set(year, monthOfYear, dayOfMonth);
                String s = UC_commons.mySQLFormat.format(date_waranty_start_cal.getTime());
                date_waranty_start.setText(s);
            }
            // Releases the guard so the next touch can open a picker again.
            busy_touch=false;


        }
    };


    /**
     * Records which field the result belongs to, then opens a picker preset to today.
     */
    private void showDatePicker(int option)
    {
        date_options=option;
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dateP=new DatePickerDialog(this, ondate, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        // ondate does not run when the dialog is cancelled without a date, so the guard is also
        // released here. Without this, busy_touch would stay true and no date field could open a
        // picker again.
        dateP.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                busy_touch=false;
            }
        });
        dateP.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_generator_page);
        context=getBaseContext();
        Bundle extras = getIntent().getExtras();
        customer_id = extras.getInt("CUSTOMER_ID");

        // Unchecked cast: transfer_object must already hold an ArrayList of Customer_generator
        // when onCreate runs.
        Customer_generator_list = (ArrayList<Customer_generator>)UC_commons.transfer_object;


        id_customer_generator= (Spinner) findViewById(R.id.id_customer_generator);

        // Two extra slots surround the ids. For example, two generators with ids 7 and 9 give
        // {"Select Generator id","7","9","Add new Generator"}, length 4. An empty list gives just
        // the prompt and "Add new Generator".
        gen_ids = new String[1+Customer_generator_list.size()+1];
        gen_ids[0]="Select Generator id";

        for (int x=1;x<1+Customer_generator_list.size();x++)
        {
            // Slot x holds the id of list element x-1.
            gen_ids[x] = String.valueOf(Customer_generator_list.get(x-1).id_customer_generator);
        }
        gen_ids[1+Customer_generator_list.size()]="Add new Generator";


        ArrayAdapter adapter = new ArrayAdapter<String>(context,
                R.layout.support_simple_spinner_dropdown_item,gen_ids);

        adapter.setDropDownViewResource(R.layout.
                support_simple_spinner_dropdown_item);

        id_customer_generator.setAdapter(adapter);


        id_service_customer = (EditText) findViewById(R.id.id_service_customer);
        id_service_customer.setText(String.valueOf(customer_id));
        // Read-only: it shows customer_id, or the service-customer id of a selected existing
        // record.
        id_service_customer.setEnabled(false);

        generator_make = (EditText) findViewById(R.id.generator_make);
        generator_type = (EditText) findViewById(R.id.generator_type);
        generator_serial_number = (EditText) findViewById(R.id.generator_serial_number);

        engine_make = (EditText) findViewById(R.id.engine_make);
        engine_model = (EditText) findViewById(R.id.engine_model);
        engine_serial_number = (EditText) findViewById(R.id.engine_serial_number);

        alternator_make = (EditText) findViewById(R.id.alternator_make);
        alternator_model = (EditText) findViewById(R.id.alternator_model);
        alternator_serial_number = (EditText) findViewById(R.id.alternator_serial_number);

        change_over_panel = (EditText) findViewById(R.id.change_over_panel);
        generator_hours = (EditText) findViewById(R.id.generator_hours);
        date_installed = (EditText) findViewById(R.id.date_installed);
        date_installed_cal=Calendar.getInstance();

        // Returning false lets the EditText handle the touch as well. busy_touch stops the several
        // events of one gesture from each opening a dialog.
        date_installed.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                if (busy_touch ==false)
                {
                    busy_touch = true;
                    showDatePicker(1);
                }
                return false;
            }
        });

        date_commisioned = (EditText) findViewById(R.id.date_commisioned);
        date_commisioned_cal=Calendar.getInstance();

        // Opens the picker in mode 2, behind the same guard as the installed date.
        date_commisioned.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                if (busy_touch ==false)
                {
                    busy_touch = true;
                    showDatePicker(2);
                }
                return false;
            }
        });

        stand_alone_or_parallel= (EditText) findViewById(R.id.stand_alone_or_parallel);

        waranty_type = (EditText) findViewById(R.id.waranty_type);

        date_waranty_start = (EditText) findViewById(R.id.date_waranty_start);
        date_waranty_start_cal=Calendar.getInstance();

        // Opens the picker in mode 3; this date is not clamped to today.
        date_waranty_start.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                if (busy_touch ==false)
                {
                    busy_touch = true;
                    showDatePicker(3);
                }
                return false;
            }
        });


        waranty_period = (EditText) findViewById(R.id.waranty_period);
        location_on_site = (EditText) findViewById(R.id.location_on_site);
        enviromental_notes= (EditText) findViewById(R.id.enviromental_notes);
        monitoring_status= (EditText) findViewById(R.id.monitoring_status);

        Customer_generator_verify = (EditText) findViewById(R.id.Customer_generator_verify);
        Customer_generator_submit = (Button) findViewById(R.id.Customer_generator_submit);

        Customer_generator_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty string means every check passed.
                String test =check_all_fields();

                if (test.equals("")==true)
                {
                    // If the spinner is on the prompt or on "Add new Generator", the activity's
                    // customer_id replaces the id read from the field. Otherwise the id comes from
                    // the field, where the spinner listener copied it from the selected record.
                    int selected_id = Integer.parseInt(id_service_customer.getText().toString());
                    if (id_customer_generator.getSelectedItemPosition()==0 ||
                        id_customer_generator.getSelectedItemPosition()==gen_ids.length-1)
                        selected_id=customer_id;

                    ArrayList<Object> arrayList = new ArrayList<Object>();
                    Customer_generator customer_generator = new Customer_generator();

                    // The generator id is always sent as -1, whatever entry the spinner shows.
                    customer_generator.id_customer_generator = -1;
                    customer_generator.id_service_customer = selected_id;
                    customer_generator.generator_make = generator_make.getText().toString();
                    customer_generator.generator_type = generator_type.getText().toString();
                    customer_generator.generator_serial_number = generator_serial_number.getText().toString();

                    customer_generator.engine_make= engine_make.getText().toString();
                    customer_generator.engine_model = engine_model.getText().toString();
                    customer_generator.engine_serial_number = engine_serial_number.getText().toString();

                    customer_generator.alternator_make= alternator_make.getText().toString();
                    customer_generator.alternator_model = alternator_model.getText().toString();
                    customer_generator.alternator_serial_number = alternator_serial_number.getText().toString();

                    customer_generator.change_over_panel= change_over_panel.getText().toString();
                    // check_all_fields has confirmed that this and stand_alone_or_parallel parse.
                    customer_generator.generator_hours = Integer.parseInt(generator_hours.getText().toString());
                    // The calendars are submitted, not the field text. If no date was picked, they
                    // hold the instants captured in onCreate or the dates of the last selected
                    // record.
                    customer_generator.date_installed= date_installed_cal;
                    customer_generator.date_commisioned = date_commisioned_cal;

                    customer_generator.stand_alone_or_parallel= Byte.parseByte(stand_alone_or_parallel.getText().toString());
                    customer_generator.waranty_type= waranty_type.getText().toString();
                    customer_generator.date_waranty_start= date_waranty_start_cal;
                    customer_generator.waranty_period= waranty_period.getText().toString();
                    customer_generator.location_on_site= location_on_site.getText().toString();
                    customer_generator.enviromental_notes= enviromental_notes.getText().toString();
                    customer_generator.monitoring_status= monitoring_status.getText().toString();

                    // Submit_command reads the list at argument index 0, here a one-element list
                    // holding this record.
                    arrayList.add(customer_generator);

                    // Hides errors left from an earlier attempt before the background call starts.
                    Customer_generator_verify.setVisibility(View.GONE);
                    new Submit_command().execute(arrayList);

                }
                else
                {
                    // Shows every failed check, one per line.
                    Customer_generator_verify.setVisibility(View.VISIBLE);
                    Customer_generator_verify.setText(test);
                }

            }
        });

        // Position 0, the prompt, changes nothing. The last position clears the text fields and
        // enables submit. Positions 1..n load that record and disable submit, so an existing
        // generator can only be viewed.
        id_customer_generator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                if (position==gen_ids.length-1)
                {
                    // Hours, stand-alone-or-parallel and the three dates are not cleared. Values
                    // from a previously viewed record stay in them and are submitted unless they
                    // are edited.
                    generator_make.setText("");
                    generator_type.setText("");
                    generator_serial_number.setText("");

                    engine_make.setText("");
                    engine_model.setText("");
                    engine_serial_number.setText("");

                    alternator_make.setText("");
                    alternator_model.setText("");
                    alternator_serial_number.setText("");

                    change_over_panel.setText("");
                    waranty_type.setText("");

                    waranty_period.setText("");
                    location_on_site.setText("");

                    enviromental_notes.setText("");
                    monitoring_status.setText("");

                    Customer_generator_submit.setEnabled(true);

                }
                else if (position>0)
                {

                    // getSelectedItemPosition equals position here, so element position-1 is the
                    // chosen record.
                    Customer_generator c_gen = Customer_generator_list.get(id_customer_generator.getSelectedItemPosition()-1);
                    id_service_customer.setText(String.valueOf(c_gen.id_service_customer));

                    generator_make.setText(c_gen.generator_make);
                    generator_type.setText(c_gen.generator_type);
                    generator_serial_number.setText(c_gen.generator_serial_number);

                    engine_make.setText(c_gen.engine_make);
                    engine_model.setText(c_gen.engine_model);
                    engine_serial_number.setText(c_gen.engine_serial_number);

                    alternator_make.setText(c_gen.alternator_make);
                    alternator_model.setText(c_gen.alternator_model);
                    alternator_serial_number.setText(c_gen.alternator_serial_number);

                    change_over_panel.setText(c_gen.change_over_panel);
                    generator_hours.setText(String.valueOf(c_gen.generator_hours));
                    // Stored dates are shown with mySQLFormat_complete, while picked dates use
                    // mySQLFormat, so the two may display differently.
                    date_installed.setText(UC_commons.mySQLFormat_complete.format(c_gen.date_installed.getTime()));
                    date_commisioned.setText(UC_commons.mySQLFormat_complete.format(c_gen.date_commisioned.getTime()));
                    // The record's calendars become the submitted dates. They stay so after
                    // switching to "Add new Generator" until a new date is picked.
                    date_installed_cal = c_gen.date_installed;
                    date_commisioned_cal = c_gen.date_commisioned;

                    stand_alone_or_parallel.setText(String.valueOf(c_gen.stand_alone_or_parallel));
                    waranty_type.setText(c_gen.waranty_type);
                    date_waranty_start.setText(UC_commons.mySQLFormat_complete.format(c_gen.date_waranty_start.getTime()));
                    date_waranty_start_cal = c_gen.date_waranty_start;

                    waranty_period.setText(c_gen.waranty_period);
                    location_on_site.setText(c_gen.location_on_site);
                    enviromental_notes.setText(c_gen.enviromental_notes);
                    monitoring_status.setText(c_gen.monitoring_status);

                    Customer_generator_submit.setEnabled(false);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }



    /**
     * Sends the list to bms_client off the UI thread, then reports the outcome on the UI thread.
     */
    public class Submit_command extends AsyncTask<Object,Integer,Long>
    {


        @Override
        protected Long doInBackground(Object... arg0)
        {
            // Uses the selected site's id if a site is selected (index not -1); otherwise it uses
            // UC_commons.Undefined_site_id.
            int site_id = UC_commons.Undefined_site_id;
            if (UC_commons.selected_site_index!=-1)
                site_id=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site;

           long retval = UC_commons.bms_client.Submit_Customer_generator(site_id,(ArrayList<Customer_generator> )arg0[0]);
            // Replaces the shared transfer object, the list this activity read in onCreate, with
            // the submitted one-element list.
            UC_commons.transfer_object=(ArrayList<Customer_generator>)arg0[0];
            return retval;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            // A result of -1 shows no dialog and leaves the activity open, so the form can be
            // submitted again.
            if (result!=-1)
            {
                new AlertDialog.Builder(Customer_generator_page.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Generator service form")
                        .setMessage("Generator service form submitted!")
                        .setPositiveButton("OK",new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // RESULT_OK reaches the caller only after the user taps OK.
                                Customer_generator_page.this.setResult(RESULT_OK);
                                Customer_generator_page.this.finish();
                            }})
                        .show();

            }
            super.onPostExecute(result);
        }



        /**
         * Only calls super; nothing is shown while the submit runs.
         */
        protected void onPreExecute()
        {

            super.onPreExecute();
        }



        protected void onProgressUpdate(Integer... progress)
        {


            super.onProgressUpdate(progress);
        }


    }

    /**
     * Returns one line, ending in CRLF, per empty or invalid field, or "" when none is found.
     * Hours and stand_alone_or_parallel must also parse as numbers; date format is not checked.
     */
    private String check_all_fields()
    {
        // Messages build up in form order. For example, an empty make and hours of "12.5" give
        // "Fill in generator_make\r\n" followed by "generator_hours must be a whole number\r\n".
        String test ="";
        if (id_service_customer.getText().length()==0)
            test+="Fill in id_service_customer\r\n";
        if (generator_make.getText().length()==0)
            test+="Fill in generator_make\r\n";
        if (generator_type.getText().length()==0)
            test+="Fill in generator_type\r\n";
        if (generator_serial_number.getText().length()==0)
           test+="Fill in generator_serial_number\r\n";
        if (engine_make.getText().length()==0)
            test+="Fill in engine_make\r\n";
        if (engine_model.getText().length()==0)
            test+="Fill in engine_model\r\n";
        if (engine_serial_number.getText().length()==0)
            test+="Fill in engine_serial_number\r\n";
        if (alternator_make.getText().length()==0)
           test+="Fill in alternator_make\r\n";
        if (alternator_model.getText().length()==0)
           test+="Fill in alternator_model\r\n";
        if (alternator_serial_number.getText().length()==0)
            test+="Fill in alternator_serial_number\r\n";
        if (change_over_panel.getText().length()==0)
            test+="Fill in change_over_panel\r\n";
        // The parse is only tried on non-empty text, so each field adds at most one message.
        if (generator_hours.getText().length()==0)
           test+="Fill in generator_hours\r\n";
        else
            try { Integer.parseInt(generator_hours.getText().toString()); }
            catch (NumberFormatException e) { test+="generator_hours must be a whole number\r\n"; }
        if (date_installed.getText().length()==0)
            test+="Fill in date_installed\r\n";
        if (date_commisioned.getText().length()==0)
            test+="Fill in date_commisioned\r\n";
        if (stand_alone_or_parallel.getText().length()==0)
            test+="Fill in stand_alone_or_parallel\r\n";
        else
            try { Byte.parseByte(stand_alone_or_parallel.getText().toString()); }
            catch (NumberFormatException e) { test+="stand_alone_or_parallel must be a whole number from -128 to 127\r\n"; }
        if (waranty_type.getText().length()==0)
            test+="Fill in waranty_type\r\n";
        // Date fields are only checked for text; the submitted calendars are not checked here.
        if (date_waranty_start.getText().length()==0)
            test+="Fill in date_waranty_start\r\n";
        if (waranty_period.getText().length()==0)
            test+="Fill in waranty_period\r\n";
        if (location_on_site.getText().length()==0)
            test+="Fill in location_on_site\r\n";
        if (enviromental_notes. getText().length()==0)
            test+="Fill in enviromental_notes\r\n";
        if (monitoring_status. getText().length()==0)
            test+="Fill in monitoring_status\r\n";

        return test;
    }

}
