/*
 * Builds a generator service report on screen and sends it to the server through
 * UC_commons.bms_client. On start it loads the site's service customers, then the technicians.
 * Picking a customer loads that customer's generators and then its personnel, each fetch starting
 * the next from its result handler. Time and travel rows and material rows are built at run time
 * as parallel lists of views, where index k in every list is row k and each view's tag holds k.
 * Picker callbacks use the shared fields current_tt_index, date_options and busy_touch to find the
 * row and field they write to. Submitting checks the fields and needs a GPS fix, then runs a chain
 * of submit_form tasks stepped by form_type that builds the records, sends them and records the
 * user's location.
 */
package kva.co.za.mobile_BMS.Service_forms;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.GridLayout;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kva.co.za.mobile_BMS.GPSTracker;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

/**
 * Expects an int extra named SITE_ID in its starting intent. The site id is sent with every fetch
 * and with the final submit.
 */
public class Generator_service_page extends AppCompatActivity {
    String TAG = "GEN_SERV_FORM";
    Context context;
    NestedScrollView gsf_scroll;

    //Service_customer details
    Spinner gen_sevice_customer_name_spinner;
    /**
     * Wraps Service_customer_list itself, so the spinner shows changes to that list only after
     * notifyDataSetChanged is called on it.
     */
    ArrayAdapter<String> customer_adapter;
    LinearLayout service_cust_details;
    /**
     * Modal loading dialog opened in onCreate. It is dismissed only when the service customer
     * fetch delivers its result.
     */
    AlertDialog progress;
    EditText gen_sevice_customer_name;
    EditText gen_service_cust_address;

    EditText gen_service_tel_nr;
    EditText gen_service_fax_nr;

    //COmmon Fields
    EditText gen_service_email;
    /**
     * Holds the chosen service date, starting at the moment the activity was created. Its time is
     * what gets submitted as gen_service_date.
     */
    Calendar date_service = Calendar.getInstance();
    EditText gen_service_date;
    /**
     * The selected position of this spinner, cast to byte, is sent as the form's id_work_type.
     */
    Spinner id_work_type_2;
    ArrayAdapter<String> id_work_type_adapter;
    CheckBox gen_service_work_complete;
    Button gen_service_submit;

    //Customer Details
    Spinner customer_generators_spinner;
    ArrayAdapter<String> customer_generator_adapter;
    Spinner id_customer_personnel;
    ArrayAdapter<String> id_customer_personnel_adapter;
    EditText gen_service_order_num;

    //Generator Details
    EditText gen_service_product_name;
    EditText gen_service_product_serial;

    //Job details
    EditText gen_service_job_descrip;
    EditText gen_service_job_no;

    //MPT personnel details
    EditText id_mpt_personel;
    Spinner spinner_other_technicians;
    ArrayAdapter<String> other_technician_adapter;
    EditText gen_service_other_technicians;


    //Work Done Details
    EditText gen_service_work_done;
    CheckBox gen_service_further_action;
    CheckBox gen_service_service_expected;
    GridLayout time_travel_grid;
    GridLayout gen_service_material_grid;
    EditText gen_sevice_customer_comment;
    TextView time_travel_unit;
    AppCompatSeekBar gen_service_rating;
    ImageView gen_service_emoji;
    Button gen_service_cust_signature;
    ImageView customer_signature;
    Button gen_service_tech_signature;
    ImageView technician_signature;
    EditText Generator_service_verify;

    CheckBox gen_service_work_checked;
    Button gen_time_travel_Add;
    Button gen_material_Add;


    private ProgressBar gsf_progress;

    /**
     * Spinner labels. Position 0 is a prompt and the last position is the add/view action, so the
     * customer at index i of selected_service_customer appears at position i + 1.
     */
    ArrayList<String> Service_customer_list = new ArrayList<>();

    /**
     * Stays null until Update_service_customer_spinner first runs. After that it is the same list
     * object that method was given.
     */
    ArrayList<Service_customer> selected_service_customer;
    /**
     * Holds the generators for the current customer. Labels in customer_generators_list use the
     * same one-position offset as the customer spinner.
     */
    ArrayList<Customer_generator> selected_customer_generator = new ArrayList<Customer_generator>();
    /**
     * Stays null until Update_customer_personnel_spinner runs. Submit reads the chosen person from
     * here at spinner position minus one.
     */
    ArrayList<Customer_personnel> selected_id_customer_personnel;
    ArrayList<Mpt_personnel> selected_other_technicians = new ArrayList<Mpt_personnel>();

    /**
     * Label lists for the three other spinners. Each holds a prompt at 0, one entry per item, and
     * an add action last, as built by the Update_* methods.
     */
    ArrayList<String> customer_generators_list = new ArrayList<String>();
    ArrayList<String> id_customer_personnel_list = new ArrayList<String>();
    ArrayList<String> other_technicians_list = new ArrayList<String>();

    /**
     * One Calendar per time and travel row. It holds the from date and time that recalc_tt and the
     * submit step read.
     */
    ArrayList<Calendar> date_from = new ArrayList<>();
    /**
     * Row views are only ever appended, never removed, so a row's index stays valid for the life
     * of the activity.
     */
    ArrayList<EditText> gen_service_travel_date_from = new ArrayList<>();
    ArrayList<EditText> gen_service_travel_time_from = new ArrayList<>();

    /**
     * The to side of each row. recalc_tt subtracts date_from from it to get hours.
     */
    ArrayList<Calendar> date_to = new ArrayList<>();
    ArrayList<EditText> gen_service_travel_date_to = new ArrayList<>();
    ArrayList<EditText> gen_service_travel_time_to = new ArrayList<>();

    /**
     * Per-row amount. Depending on the row's type spinner it holds hours, kilometres or a cost,
     * and it is parsed as a float at submit.
     */
    ArrayList<EditText> gen_service_travel_hours_km= new ArrayList<>();
    /**
     * Per-row type spinner. Its position decides whether recalc_tt fills the amount, and position
     * + 1 becomes the stored type code.
     */
    ArrayList<Spinner> gen_service_type= new ArrayList<>();
    /**
     * Filler button placed in the last grid column of each time and travel row.
     */
    ArrayList<View> empty= new ArrayList<>();

    /**
     * Material rows use the same parallel-list layout: index k in each of these six lists is
     * material row k.
     */
    ArrayList<EditText> gen_service_material_used = new ArrayList<>();
    ArrayList<EditText> gen_service_material_part_nr= new ArrayList<>();
    ArrayList<EditText> gen_service_material_quantity= new ArrayList<>();
    ArrayList<EditText> gen_service_material_price= new ArrayList<>();
    ArrayList<EditText> gen_service_material_price_total= new ArrayList<>();
    ArrayList<View> empty_matt = new ArrayList<>();

    /**
     * Set when a date or time picker opens and cleared when it is set or dismissed. A touch on a
     * field sends several events, and this flag keeps those events from opening more than one
     * dialog.
     */
    boolean busy_touch = false;
    /**
     * 1 and 2 ask for customer and technician signatures. 3 to 6 open the customer, technician,
     * customer personnel and generator screens. onActivityResult uses the code it receives back.
     */
    int RequestCode=0;
    /**
     * The time and travel row that the open picker writes to. Touch listeners set it from the view
     * tag before a picker opens. It is -1 until the first row exists.
     */
    int current_tt_index = -1;
    /**
     * Index of the newest material row. It is -1 before any row is added.
     */
    int current_mat_index = -1;
    /**
     * Read from the SITE_ID extra in onCreate and passed to every fetch and to the submit.
     */
    int id_site=0;

    /**
     * Decoded signature images shown in the image views. The raw bytes below are what gets
     * submitted, and both stay null until a signature comes back.
     */
    Bitmap cust_sign_bitmap;
    Bitmap tech_sign_bitmap;

    byte[] cust_sign_bytes;
    byte[] tech_sign_bytes;

    /**
     * Fires when the amount field gains or loses focus. The row comes from the tag add_time_travel
     * set on the view.
     */
    View.OnFocusChangeListener calc_tt = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int i = (int)v.getTag();
            recalc_tt(i);

        }
    } ;

    /**
     * Sets row i's total to quantity times price on any focus change of either field. For example,
     * 3 and 12.5 give "37.5". If either field does not parse, the exception is swallowed and the
     * total keeps its old text.
     */
    View.OnFocusChangeListener calc_mat = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try{
                int i = (int)v.getTag();
                float t = Float.parseFloat(gen_service_material_quantity.get(i).getText().toString());
                float m =Float.parseFloat(gen_service_material_price.get(i).getText().toString());
                gen_service_material_price_total.get(i).setText(Float.toString(m*t));
            }catch(Exception ex){}

        }

    } ;

    /**
     * Tells ondate which field the open date picker belongs to: 1 for the service date, 2 for a
     * row's from date, 3 for a row's to date. showDatePicker sets it.
     */
    int date_options=0;


    /**
     * Shared handler for every date picker. It writes the picked date into the calendar chosen by
     * date_options and, for travel rows, into row current_tt_index.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if(date_options ==1){
                // Only year, month and day change, so date_service keeps its earlier time of day.
                // Picking today therefore still compares as before now and is accepted.
                date_service.set(year, monthOfYear, dayOfMonth);
                //A service date in the future falls back to today
                Calendar c=Calendar.getInstance();
                String sel_date;
                if(date_service.before(c)){
                    sel_date=UC_commons.mySQLFormat.format(date_service.getTime());
                }else{
                    date_service.setTime(c.getTime());
                    sel_date=UC_commons.mySQLFormat.format(c.getTime());
                }
                gen_service_date.setText(sel_date);
            }
            else if(date_options ==2){
                // Setting only the date keeps any hour and minute already chosen for this row. The
                // hours are then worked out again from the new gap.
                date_from.get(current_tt_index).set(year, monthOfYear, dayOfMonth);
                String sel_date = (UC_commons.mySQLFormat.format(date_from.get(current_tt_index).getTime()));
                gen_service_travel_date_from.get(current_tt_index).setText(sel_date);
                recalc_tt(current_tt_index);
            }
            else if(date_options ==3){
                date_to.get(current_tt_index).set(year, monthOfYear, dayOfMonth);
                String sel_date = (UC_commons.mySQLFormat.format(date_to.get(current_tt_index).getTime()));
                gen_service_travel_date_to.get(current_tt_index).setText(sel_date);
                recalc_tt(current_tt_index);
            }
            // Frees the touch guard. The dismiss listener in showDatePicker clears it as well,
            // because dismiss also fires after a date is set.
            busy_touch=false;
        }

    };

    /**
     * Form id returned by the server. It is -1 until the submit step returns. It is copied into
     * the location record, and -1 at the last step means no success dialog.
     */
    long id_gen_service_form=-1;
    /**
     * -1 means no customer is chosen. Background fetches read this field when they run, so it must
     * hold the chosen customer before a generator or personnel fetch starts.
     */
    long id_service_customer=-1;
    /**
     * Step counter for the submit_form chain. The submit button sets it to 0, and each task's
     * onPostExecute adds one before starting the next task.
     */
    int form_type=-1;

    /**
     * Lists handed to Submit_Generator_service_form. The step before the submit step clears and
     * refills them.
     */
    ArrayList<Generator_service> gsf_list = new ArrayList<>();
    ArrayList<Generator_service_materials> gsf_mat_list= new ArrayList<>();
    ArrayList<Generator_service_time_travel> gsf_tt_list= new ArrayList<>();

    /**
     * This is set by the customer spinner handler. Each Fetch_command keeps its own code.
     */
    private Byte instr_code= -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generator_service);
        // The base context used for the adapters and for the views created at run time.
        context=getBaseContext();

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this line needs the SITE_ID
        // extra to be present.
        id_site = extras.getInt("SITE_ID");

        //GPS tracking
        UC_commons.gpsTracker = new GPSTracker(this);

        gsf_scroll = (NestedScrollView) findViewById(R.id.gsf_scroll);

        gen_sevice_customer_name_spinner = (Spinner) findViewById(R.id.gen_sevice_customer_name_spinner);
        customer_adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, Service_customer_list);
        customer_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        gen_sevice_customer_name_spinner.setAdapter(customer_adapter);

        service_cust_details = (LinearLayout) findViewById(R.id.service_cust_details);

        //Loading dialog while fetching from databases
        progress = new AlertDialog.Builder(Generator_service_page.this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("Loading")
                .setMessage("Wait while loading...")
                .setCancelable(false)
                .show();


        //Customer details
        customer_generators_spinner = (Spinner) findViewById(R.id.customer_generators_spinner);
        customer_generator_adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, customer_generators_list);
        customer_generator_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        customer_generators_spinner.setAdapter(customer_generator_adapter);

        gen_sevice_customer_name = (EditText) findViewById(R.id.gen_sevice_customer_name);
        gen_service_cust_address = (EditText) findViewById(R.id.gen_service_cust_address);

        id_customer_personnel = (Spinner) findViewById(R.id.id_customer_personnel);
        id_customer_personnel_adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, id_customer_personnel_list);
        id_customer_personnel_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_customer_personnel.setAdapter(id_customer_personnel_adapter);

        gen_service_order_num = (EditText) findViewById(R.id.gen_service_order_num);
        gen_service_tel_nr = (EditText) findViewById(R.id.gen_service_tel_nr);
        gen_service_fax_nr = (EditText) findViewById(R.id.gen_service_fax_nr);
        gen_service_email = (EditText) findViewById(R.id.gen_service_email);

        //Set date textfield value to current date
        gen_service_date = (EditText) findViewById(R.id.gen_service_date);
        // Shows the initial service date, which is the moment the activity was created.
        gen_service_date.setText(UC_commons.mySQLFormat.format(date_service.getTime()));

        gen_service_job_descrip = (EditText) findViewById(R.id.gen_service_job_descrip);
        gen_service_job_no = (EditText) findViewById(R.id.gen_service_job_no);

        gen_service_product_name = (EditText) findViewById(R.id.gen_service_product_name);
        gen_service_product_serial = (EditText) findViewById(R.id.gen_service_product_serial);

        id_mpt_personel = (EditText) findViewById(R.id.id_mpt_personel);
        // Shown read only. The submit step uses UC_commons.user_id directly, not this text.
        id_mpt_personel.setText(""+UC_commons.user_id);
        id_mpt_personel.setEnabled(false);

        spinner_other_technicians = (Spinner) findViewById(R.id.spinner_other_technicians);
        other_technician_adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, other_technicians_list);
        other_technician_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner_other_technicians.setAdapter(other_technician_adapter);
        gen_service_other_technicians = (EditText) findViewById(R.id.gen_service_other_technicians);


        id_work_type_2 = (Spinner) findViewById(R.id.id_work_type);
        // The work type labels come from UC_commons. At submit the selected position is the work
        // type value sent.
        id_work_type_adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, UC_commons.id_work_type.id_work_type_string);
        id_work_type_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_work_type_2.setAdapter(id_work_type_adapter);


        gen_service_work_done = (EditText) findViewById(R.id.gen_service_work_done);
        gen_service_further_action = (CheckBox) findViewById(R.id.gen_service_further_action);
        gen_service_service_expected = (CheckBox) findViewById(R.id.gen_service_service_expected);

        time_travel_grid = (GridLayout) findViewById(R.id.time_travel_grid);
        gen_service_material_grid = (GridLayout) findViewById(R.id.gen_service_material_grid);

        gen_sevice_customer_comment = (EditText) findViewById(R.id.gen_sevice_customer_comment);
        time_travel_unit = (TextView) findViewById(R.id.time_travel_unit);

        gen_service_rating = (AppCompatSeekBar) findViewById(R.id.gen_service_rating);
        // Changes the thumb to one of five emoji for progress 0 to 4. Each change builds a new
        // scaled drawable.
        gen_service_rating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Drawable emoji = new BitmapDrawable(context.getResources(), "");

                switch (progress) {
                    case 0:
                        emoji = ContextCompat.getDrawable(context, R.drawable.emoji_angry);
                        break;
                    case 1:
                        emoji = ContextCompat.getDrawable(context,  R.drawable.emoji_sad);
                        break;
                    case 2:
                        emoji = ContextCompat.getDrawable(context, R.drawable.emoji_smiling);
                        break;
                    case 3:
                        emoji = ContextCompat.getDrawable(context, R.drawable.emoji_laughing);
                        break;
                    case 4:
                        emoji = ContextCompat.getDrawable(context, R.drawable.emoji_inlove);
                        break;
                }
                // Scales the emoji to a square of icon_height pixels so the thumb matches the
                // layout size.
                int step = (int) getResources().getDimension(R.dimen.icon_height);
                Bitmap bitmap =  Bitmap.createScaledBitmap(((BitmapDrawable) emoji).getBitmap(), step, step, true);
                Drawable emoji_scaled = new BitmapDrawable(getResources(), bitmap);
                // The thumb needs its bounds set to the scaled size before it can be drawn.
                emoji_scaled.setBounds(0, 0, emoji_scaled.getIntrinsicWidth(), emoji_scaled.getIntrinsicHeight());
                gen_service_rating.setThumb(emoji_scaled);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        gen_service_cust_signature = (Button) findViewById(R.id.gen_service_cust_signature);
        gen_service_tech_signature = (Button) findViewById(R.id.gen_service_tech_signature);

        customer_signature = (ImageView) findViewById(R.id.customer_signature);
        technician_signature = (ImageView) findViewById(R.id.technician_signature);

        gen_service_work_checked = (CheckBox) findViewById(R.id.gen_service_work_checked);
        gen_service_work_complete = (CheckBox) findViewById(R.id.gen_service_work_complete);
        gen_service_submit = (Button) findViewById(R.id.gen_service_submit);
        gen_time_travel_Add = (Button) findViewById(R.id.gen_time_travel_Add);

        gen_material_Add = (Button) findViewById(R.id.gen_material_Add);

        gsf_progress = (ProgressBar) findViewById(R.id.gsf_progress);
        gsf_progress.setVisibility(View.GONE);

        Generator_service_verify= (EditText) findViewById(R.id.Generator_service_verify);

        gen_service_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt at position 0 and the add action at the last position both mean no
                // customer, which is -1. Other positions index the list one lower, so position 3
                // is element 2.
                int id = gen_sevice_customer_name_spinner.getSelectedItemPosition();
                if (id == 0 || id == Service_customer_list.size() - 1) {
                    id_service_customer = -1;
                } else {
                    id_service_customer = selected_service_customer.get(id - 1).id_service_customer;
                }

                //Check all fields
                String check_text = check_all_fields();

                if (check_text.equals("")) {
                    //GPS Tracking
                    UC_commons.gpsTracker.getLocation();
                    if (UC_commons.gpsTracker.canGetLocation()) {
                        Generator_service_verify.setVisibility(View.GONE);
                        // Starts the submit chain at step 0. submit_form's onPostExecute moves it
                        // on from there.
                        form_type = 0;
                        new submit_form().execute();
                    } else {
                        UC_commons.gpsTracker.showSettingsAlert();
                    }
                } else {
                    Generator_service_verify.setVisibility(View.VISIBLE);
                    Generator_service_verify.setText(check_text);
                }
            }
        });

        gen_time_travel_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_time_travel();
            }
        });

        gen_material_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_material();
            }
        });

        // Returning false lets the EditText handle the touch as well. busy_touch keeps the down
        // and up events of one tap from opening two dialogs.
        gen_service_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(busy_touch==false){
                    busy_touch=true;
                    showDatePicker(1);
                }
                return false;
            }
        });

        gen_service_cust_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the signature screen with request code 1. onActivityResult reads the
                    // signature bytes from the BYTE_DATA extra.
                    Intent calendarIntent = new Intent(getBaseContext(), Signature_activity.class);
                    RequestCode = 1;
                    startActivityForResult(calendarIntent, RequestCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        gen_service_tech_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same screen as the customer signature, but request code 2 routes the result
                    // to the technician signature.
                    Intent calendarIntent = new Intent(getBaseContext(), Signature_activity.class);
                    RequestCode = 2;
                    startActivityForResult(calendarIntent, RequestCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //Spinners
        gen_sevice_customer_name_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The last position opens the customer screen, which receives the current list through
            // UC_commons.transfer_object. Any other position above 0 shows the details panel and
            // starts the generator fetch, whose result then starts the personnel fetch.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == Service_customer_list.size() - 1) {
                    Intent calendarIntent = new Intent(context, Service_customer_page.class);
                    calendarIntent.putExtra("CUSTOMER_ID", (int) id_service_customer);
                    UC_commons.transfer_object = selected_service_customer;
                    RequestCode = 3;
                    startActivityForResult(calendarIntent, RequestCode);
                    // Moves back to the prompt. The listener fires again with position 0, which
                    // matches no branch and does nothing.
                    gen_sevice_customer_name_spinner.setSelection(0);
                } else if (position > 0) {
                    service_cust_details.setVisibility(View.VISIBLE);
                    // The generator fetch reads this field in the background, so it has to be set
                    // before execute is called.
                    id_service_customer = selected_service_customer.get(position - 1).id_service_customer;
                    instr_code = UC_commons.instruction_code.fetch_Customer_generator;
                    new Fetch_command().execute(UC_commons.instruction_code.fetch_Customer_generator);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The last position opens the technician screen. Any other position above 0 adds that
        // technician's name on a new line of the free-text field, and picking the same name twice
        // adds it twice.
        spinner_other_technicians.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == other_technicians_list.size() - 1) {
                    Intent calendarIntent = new Intent(context, MPT_personnel_page.class);
                    calendarIntent.putExtra("CUSTOMER_ID", (int) id_service_customer);
                    UC_commons.transfer_object = selected_other_technicians;
                    RequestCode = 4;
                    startActivityForResult(calendarIntent, RequestCode);
                    spinner_other_technicians.setSelection(0);
                } else if (position > 0) {
                    gen_service_other_technicians.setText(gen_service_other_technicians.getText() + "\n" + selected_other_technicians.get(position - 1).mpt_personnel_name);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the add action is handled here. Any other choice stays as the spinner position,
        // which the submit step reads.
        id_customer_personnel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == id_customer_personnel_list.size() - 1) {
                    Intent calendarIntent = new Intent(context, Customer_personnel_page.class);
                    calendarIntent.putExtra("CUSTOMER_ID", (int) id_service_customer);
                    UC_commons.transfer_object = selected_id_customer_personnel;
                    RequestCode = 5;
                    startActivityForResult(calendarIntent, RequestCode);
                    id_customer_personnel.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The last position opens the generator screen. Any other position above 0 adds that
        // label, the generator's serial number, on a new line of the product serial field.
        customer_generators_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == customer_generators_list.size()-1){
                    Intent calendarIntent = new Intent(context, Customer_generator_page.class);
                    calendarIntent.putExtra("CUSTOMER_ID", (int) id_service_customer);
                    UC_commons.transfer_object = selected_customer_generator;
                    RequestCode=6;
                    startActivityForResult(calendarIntent, RequestCode);
                    customer_generators_spinner.setSelection(0);
                }else if(position> 0){
                    gen_service_product_serial.setText(gen_service_product_serial.getText()+"\n"+ customer_generators_list.get(position));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Fetch from databases
        new Fetch_command().execute(UC_commons.instruction_code.fetch_Service_customer);
    }

    /**
     * Adds one material row of five fields and a filler button to the end of the material lists
     * and places them in a new last grid row, columns 0 to 5.
     */
    private void add_material() {
        gen_service_material_used.add(new EditText(context));
        gen_service_material_part_nr.add(new EditText(context));
        gen_service_material_quantity.add(new EditText(context));
        gen_service_material_price.add(new EditText(context));
        gen_service_material_price_total.add(new EditText(context));
        empty_matt.add(new Button(context));

        current_mat_index =gen_service_material_used.size()-1;

        // The row count grows first, so getRowCount() - 1 in the layout specs below is the new
        // row.
        gen_service_material_grid.setRowCount(gen_service_material_grid.getRowCount()+1);

        // calc_mat reads these tags to find which row's fields to multiply.
        gen_service_material_used.get(current_mat_index).setTag(current_mat_index);
        gen_service_material_part_nr.get(current_mat_index).setTag(current_mat_index);
        gen_service_material_quantity.get(current_mat_index).setTag(current_mat_index);
        gen_service_material_price.get(current_mat_index).setTag(current_mat_index);
        gen_service_material_price_total.get(current_mat_index).setTag(current_mat_index);
        empty_matt.get(current_mat_index).setTag(current_mat_index);

        // Only quantity and price start the total calculation. The total field itself can still be
        // edited by hand.
        gen_service_material_quantity.get(current_mat_index).setOnFocusChangeListener(calc_mat);
        gen_service_material_price.get(current_mat_index).setOnFocusChangeListener(calc_mat);

        gen_service_material_used.get(current_mat_index).setHint("Materials used and description");
        gen_service_material_part_nr.get(current_mat_index).setHint("Partnr:PRT001");
        // Integer-only keyboard. The submit step parses this field with Short.parseShort, so the
        // value must fit a short, that is at most 32767.
        gen_service_material_quantity.get(current_mat_index).setInputType(InputType.TYPE_CLASS_NUMBER);
        gen_service_material_quantity.get(current_mat_index).setHint("1");
        gen_service_material_price.get(current_mat_index).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        gen_service_material_price.get(current_mat_index).setHint("10.00");
        gen_service_material_price_total.get(current_mat_index).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        gen_service_material_price_total.get(current_mat_index).setHint("10.00");

        gen_service_material_used.get(current_mat_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_material_part_nr.get(current_mat_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_material_quantity.get(current_mat_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_material_price.get(current_mat_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_material_price_total.get(current_mat_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));

        gen_service_material_used.get(current_mat_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_material_part_nr.get(current_mat_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_material_quantity.get(current_mat_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_material_price.get(current_mat_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_material_price_total.get(current_mat_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));


        // Each view takes one cell in the new row. The column weight of 1 splits the width evenly
        // across the columns.
        GridLayout.LayoutParams gen_service_material_used_param = new GridLayout.LayoutParams(
                GridLayout.spec(gen_service_material_grid.getRowCount()-1, 1),
                GridLayout.spec(0, 1, 1f));
        gen_service_material_grid.addView(gen_service_material_used.get(current_mat_index), gen_service_material_used_param);

        GridLayout.LayoutParams gen_service_material_part_nr_param = new GridLayout.LayoutParams(
                GridLayout.spec(gen_service_material_grid.getRowCount()-1, 1),
                GridLayout.spec(1, 1, 1f));
        gen_service_material_grid.addView( gen_service_material_part_nr.get(current_mat_index), gen_service_material_part_nr_param);

        GridLayout.LayoutParams gen_service_material_quantity_param = new GridLayout.LayoutParams(
                GridLayout.spec(gen_service_material_grid.getRowCount()-1, 1),
                GridLayout.spec(2, 1, 1f));
        gen_service_material_grid.addView( gen_service_material_quantity.get(current_mat_index), gen_service_material_quantity_param);

        GridLayout.LayoutParams gen_service_material_price_param = new GridLayout.LayoutParams(
                GridLayout.spec(gen_service_material_grid.getRowCount()-1, 1),
                GridLayout.spec(3, 1, 1f));
        gen_service_material_grid.addView(gen_service_material_price.get(current_mat_index), gen_service_material_price_param);

        GridLayout.LayoutParams gen_service_material_price_total_param = new GridLayout.LayoutParams(
                GridLayout.spec(gen_service_material_grid.getRowCount()-1, 1),
                GridLayout.spec(4, 1, 1f));
        gen_service_material_grid.addView(gen_service_material_price_total.get(current_mat_index), gen_service_material_price_total_param);

        GridLayout.LayoutParams empty_matt_param = new GridLayout.LayoutParams(
                GridLayout.spec(gen_service_material_grid.getRowCount()-1, 1),
                GridLayout.spec(5, 1, 1f));
        gen_service_material_grid.addView(empty_matt.get(current_mat_index), empty_matt_param);
    }


    /**
     * Adds one time and travel row in grid columns 0 to 6: type spinner, from date, from time, to
     * date, to time, amount and filler. Only the type spinner is visible until a type is chosen.
     */
    private void add_time_travel(){
        // Both calendars start at now, so a new row's from and to times are the same minute.
        date_from.add(Calendar.getInstance());
        date_to.add(Calendar.getInstance());

        gen_service_travel_date_from.add(new EditText(context));
        gen_service_travel_time_from.add(new EditText(context));
        gen_service_travel_date_to.add(new EditText(context));
        gen_service_travel_time_to.add(new EditText(context));
        gen_service_travel_hours_km.add(new EditText(context));
        gen_service_type.add(new Spinner(context));
        empty.add(new Button(context));

        current_tt_index =gen_service_travel_date_from.size()-1;

        gen_service_travel_date_from.get(current_tt_index).setText(UC_commons.mySQLFormat.format(date_from.get(current_tt_index).getTime()));
        gen_service_travel_time_from.get(current_tt_index).setText(UC_commons.timeStampFormatShort.format(date_from.get(current_tt_index).getTime()));
        gen_service_travel_date_to.get(current_tt_index).setText(UC_commons.mySQLFormat.format(date_to.get(current_tt_index).getTime()));
        gen_service_travel_time_to.get(current_tt_index).setText(UC_commons.timeStampFormatShort.format(date_from.get(current_tt_index).getTime()));
        gen_service_travel_hours_km.get(current_tt_index).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        gen_service_travel_hours_km.get(current_tt_index).setHint("0");

        Work_type_rate(current_mat_index);
        // The type spinner has no adapter yet, so its position is below 2 and the hours are
        // calculated. With both calendars taken at nearly the same moment, the result is close to
        // zero.
        recalc_tt(current_tt_index);

        gen_service_travel_hours_km.get(current_tt_index).setOnFocusChangeListener(calc_tt);

        // The grid grows by one row before the layout specs below take getRowCount() - 1 as this
        // row.
        time_travel_grid.setRowCount(time_travel_grid.getRowCount()+1);


        // Every touch and focus listener on this row reads these tags to find row k. The type
        // spinner's listener reads its own tag the same way.
        gen_service_travel_date_from.get(current_tt_index).setTag(current_tt_index);
        gen_service_travel_time_from.get(current_tt_index).setTag(current_tt_index);
        gen_service_travel_date_to.get(current_tt_index).setTag(current_tt_index);
        gen_service_travel_time_to.get(current_tt_index).setTag(current_tt_index);
        gen_service_travel_hours_km.get(current_tt_index).setTag(current_tt_index);
        gen_service_type.get(current_tt_index).setTag(current_tt_index);

        gen_service_travel_date_from.get(current_tt_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_travel_time_from.get(current_tt_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_travel_date_to.get(current_tt_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_travel_time_to.get(current_tt_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
        gen_service_travel_hours_km.get(current_tt_index).setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));

        gen_service_travel_date_from.get(current_tt_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_travel_time_from.get(current_tt_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_travel_date_to.get(current_tt_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_travel_time_to.get(current_tt_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_travel_hours_km.get(current_tt_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));
        gen_service_type.get(current_tt_index).setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.rectangle_border_thin));

        // INVISIBLE keeps the hidden fields' cells in the grid, so the columns stay aligned while
        // only the spinner shows.
        gen_service_type.get(current_tt_index).setVisibility(View.VISIBLE);
        gen_service_travel_date_from.get(current_tt_index).setVisibility(View.INVISIBLE);
        gen_service_travel_time_from.get(current_tt_index).setVisibility(View.INVISIBLE);
        gen_service_travel_date_to.get(current_tt_index).setVisibility(View.INVISIBLE);
        gen_service_travel_time_to.get(current_tt_index).setVisibility(View.INVISIBLE);
        gen_service_travel_hours_km.get(current_tt_index).setVisibility(View.INVISIBLE);

        // The list of types comes from a string array resource. Position 0 keeps the row hidden,
        // and positions 1 to 4 have their own hints below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseContext(), R.array.generator_service_time_travel, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gen_service_type.get(current_tt_index).setAdapter(adapter);


        GridLayout.LayoutParams gen_service_type_param = new GridLayout.LayoutParams(
                GridLayout.spec(time_travel_grid.getRowCount()-1, 1),
                GridLayout.spec(0, 1, 1f));

        GridLayout.LayoutParams gen_service_travel_date_from_param = new GridLayout.LayoutParams(
                GridLayout.spec(time_travel_grid.getRowCount()-1, 1),
                GridLayout.spec(1, 1, 1f));

        GridLayout.LayoutParams gen_service_travel_time_from_param = new GridLayout.LayoutParams(
                GridLayout.spec(time_travel_grid.getRowCount()-1, 1),
                GridLayout.spec(2, 1, 1f));

        GridLayout.LayoutParams gen_service_travel_date_to_param = new GridLayout.LayoutParams(
                GridLayout.spec(time_travel_grid.getRowCount()-1, 1),
                GridLayout.spec(3, 1, 1f));

        GridLayout.LayoutParams gen_service_travel_time_to_param = new GridLayout.LayoutParams(
                GridLayout.spec(time_travel_grid.getRowCount()-1, 1),
                GridLayout.spec(4, 1, 1f));


        // A weight of 5 gives the amount column five times the spare width of each other column.
        GridLayout.LayoutParams gen_service_travel_hours_km_param = new GridLayout.LayoutParams(
                GridLayout.spec(time_travel_grid.getRowCount()-1, 1),
                GridLayout.spec(5, 1, 5f));

        GridLayout.LayoutParams empty_param = new GridLayout.LayoutParams(
                GridLayout.spec(time_travel_grid.getRowCount()-1, 1),
                GridLayout.spec(6, 1, 1f));



        time_travel_grid.addView(gen_service_type.get(current_tt_index), gen_service_type_param);
        time_travel_grid.addView(gen_service_travel_date_from.get(current_tt_index), gen_service_travel_date_from_param);
        time_travel_grid.addView( gen_service_travel_time_from.get(current_tt_index), gen_service_travel_time_from_param);
        time_travel_grid.addView( gen_service_travel_date_to.get(current_tt_index), gen_service_travel_date_to_param);
        time_travel_grid.addView( gen_service_travel_time_to.get(current_tt_index), gen_service_travel_time_to_param);
        time_travel_grid.addView( gen_service_travel_hours_km.get(current_tt_index), gen_service_travel_hours_km_param);
        time_travel_grid.addView(empty.get(current_tt_index), empty_param);

        // The row comes from the spinner's tag, not from the current index, so any row can be
        // changed later. Position 1 expects hours, which recalc_tt fills in. For positions 2 to 4
        // the amount is cleared, because recalc_tt does not overwrite types from 2 up and the user
        // types the value.
        gen_service_type.get(current_tt_index).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0){
                    //Work on the row this spinner belongs to
                    current_tt_index = (int) parent.getTag();
                    gen_service_type.get(current_tt_index).setVisibility(View.VISIBLE);
                    gen_service_travel_date_from.get(current_tt_index).setVisibility(View.VISIBLE);
                    gen_service_travel_time_from.get(current_tt_index).setVisibility(View.VISIBLE);
                    gen_service_travel_date_to.get(current_tt_index).setVisibility(View.VISIBLE);
                    gen_service_travel_time_to.get(current_tt_index).setVisibility(View.VISIBLE);
                    gen_service_travel_hours_km.get(current_tt_index).setVisibility(View.VISIBLE);

                    switch(position){
                        case 1:
                            gen_service_travel_hours_km.get(current_tt_index).setHint("Enter hours");
                            Work_type_rate(current_mat_index);
                            break;
                        case 2: gen_service_travel_hours_km.get(current_tt_index).setText("");
                            gen_service_travel_hours_km.get(current_tt_index).setHint("Enter km travelled");
                            break;
                        case 3: gen_service_travel_hours_km.get(current_tt_index).setText("");
                            gen_service_travel_hours_km.get(current_tt_index).setHint("Enter Rand cost");
                            break;
                        case 4: gen_service_travel_hours_km.get(current_tt_index).setText("");
                            gen_service_travel_hours_km.get(current_tt_index).setHint("Enter Rand cost");
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The touched field's tag picks the row before the guard is checked, so ondate writes to
        // the row that was touched.
        gen_service_travel_date_from.get(current_tt_index).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                current_tt_index = (int)v.getTag();
                if(busy_touch==false){
                    busy_touch=true;
                    showDatePicker(2);
                }
                return false;
            }
        });
        gen_service_travel_date_to.get(current_tt_index).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                current_tt_index = (int)v.getTag();
                if(busy_touch==false){
                    busy_touch=true;
                    showDatePicker(3);
                }
                return false;
            }
        });
        gen_service_travel_time_from.get(current_tt_index).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                current_tt_index = (int)v.getTag();
                if(busy_touch==false){
                    busy_touch=true;
                    // The time picker opens at the row's current from time, in 24-hour mode.
                    int hour=date_from.get(current_tt_index).get(Calendar.HOUR_OF_DAY);
                    int min=date_from.get(current_tt_index).get(Calendar.MINUTE);
                    TimePickerDialog time_picker = new TimePickerDialog(Generator_service_page.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int min) {
                            // Only the hour and minute change. The date is kept and seconds are
                            // set to 0, so the hours come from whole minutes.
                            date_from.get(current_tt_index).set(date_from.get(current_tt_index).get(Calendar.YEAR),
                                    date_from.get(current_tt_index).get(Calendar.MONTH),
                                    date_from.get(current_tt_index).get(Calendar.DATE), hour, min, 0);
                            gen_service_travel_time_from.get(current_tt_index).setText(UC_commons.timeStampFormatShort.format(date_from.get(current_tt_index).getTime()));
                            recalc_tt(current_tt_index);
                            busy_touch=false;
                        }
                    }, hour, min, true);
                    time_picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Cancelling the dialog also frees the touch guard, so the field can
                            // open a picker again.
                            busy_touch=false;
                        }
                    });
                    time_picker.setTitle("Travel from Time:");
                    time_picker.show();
                }

                return false;
            }
        });

        gen_service_travel_time_to.get(current_tt_index).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                current_tt_index = (int)v.getTag();

                if(busy_touch==false){
                    busy_touch=true;
                    // Same as the from time, but it opens at and writes to the row's to calendar.
                    int hour=date_to.get(current_tt_index).get(Calendar.HOUR_OF_DAY);
                    int min=date_to.get(current_tt_index).get(Calendar.MINUTE);
                    TimePickerDialog time_picker = new TimePickerDialog(Generator_service_page.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int min) {
                            date_to.get(current_tt_index).set(date_to.get(current_tt_index).get(Calendar.YEAR),
                                    date_to.get(current_tt_index).get(Calendar.MONTH),
                                    date_to.get(current_tt_index).get(Calendar.DATE), hour, min, 0);
                            gen_service_travel_time_to.get(current_tt_index).setText(UC_commons.timeStampFormatShort.format(date_to.get(current_tt_index).getTime()));
                            recalc_tt(current_tt_index);
                            busy_touch=false;
                        }
                    }, hour, min, true);
                    time_picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            busy_touch=false;
                        }
                    });
                    time_picker.setTitle("Travel to Time:");
                    time_picker.show();
                }

                return false;
            }
        });

    }


    /**
     * Sets the hours for row i to the gap between its to and from calendars. Example: 08:00 to
     * 10:30 is 9,000,000 ms, and dividing by 1000, 60 and 60 gives 2.50. Only type positions below
     * 2 are recalculated, so the other types keep what the user typed. A to time earlier than the
     * from time gives a negative figure. Any exception is swallowed and leaves the field as it
     * was.
     */
    private void recalc_tt(int i){
        try{
            if(gen_service_type.get(i).getSelectedItemPosition()<2){
                Float float1=(date_to.get(i).getTimeInMillis()-date_from.get(i).getTimeInMillis())/1000f/60f/60f;
                gen_service_travel_hours_km.get(i).setText(String.format(Locale.UK,"%.2f", float1 ));
            }
        }catch(Exception ex){}

    }

    private void Work_type_rate(int index){

    }

    /**
     * Records which field the dialog belongs to and opens it at today's date, whatever date that
     * field already holds.
     */
    private void showDatePicker(int date_opt) {
        date_options = date_opt;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog date_picker = new DatePickerDialog(this, ondate, year, month, day);
        date_picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                busy_touch=false;
            }
        });

        date_picker.show();
    }

    /**
     * Only RESULT_OK is handled, so a cancelled screen changes nothing. Codes 1 and 2 decode
     * signature bytes. Codes 3 to 6 append returned items to a selection list and rebuild that
     * spinner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        if ((requestCode == 1) && (resultCode == RESULT_OK))
        {
            // The raw bytes are kept for submit, and the decoded bitmap is only for display.
            cust_sign_bytes = intent.getByteArrayExtra("BYTE_DATA");
            customer_signature.setVisibility(View.VISIBLE);
            cust_sign_bitmap = BitmapFactory.decodeByteArray(cust_sign_bytes, 0, cust_sign_bytes.length);
            customer_signature.setImageBitmap(cust_sign_bitmap);

        }else if ((requestCode == 2) && (resultCode == RESULT_OK)){
            tech_sign_bytes = intent.getByteArrayExtra("BYTE_DATA");
            technician_signature.setVisibility(View.VISIBLE);
            tech_sign_bitmap = BitmapFactory.decodeByteArray(tech_sign_bytes, 0, tech_sign_bytes.length);
            technician_signature.setImageBitmap(tech_sign_bitmap);
        }

        if((requestCode == 3) && (resultCode == RESULT_OK)){
            // The other screen leaves its result in the shared transfer_object. Items are appended
            // without checking for duplicates, so an item returned twice appears twice.
            ArrayList<Service_customer> t_ass_cust = (ArrayList<Service_customer>) UC_commons.transfer_object;

            for (int i = 0; i < t_ass_cust.size(); i++) {
                selected_service_customer.add(t_ass_cust.get(i));
            }

            // Passes the same list object back in, so its labels are rebuilt from the combined
            // contents.
            Update_service_customer_spinner(selected_service_customer);
        }
        else if((requestCode == 4) && (resultCode == RESULT_OK)){
            ArrayList<Mpt_personnel> t_ass_cust = (ArrayList<Mpt_personnel>) UC_commons.transfer_object;

            for (int i = 0; i < t_ass_cust.size(); i++) {
                selected_other_technicians.add(t_ass_cust.get(i));
            }

            Update_MPT_personnel_spinner(selected_other_technicians);
        }
        else if((requestCode == 5) && (resultCode == RESULT_OK)){
            ArrayList<Customer_personnel> t_ass_cust = (ArrayList<Customer_personnel>) UC_commons.transfer_object;

            for (int i = 0; i < t_ass_cust.size(); i++) {
                selected_id_customer_personnel.add(t_ass_cust.get(i));
            }

            Update_customer_personnel_spinner(selected_id_customer_personnel);
        }
        else if((requestCode == 6) && (resultCode == RESULT_OK)){
            ArrayList<Customer_generator> t_ass_cust = (ArrayList<Customer_generator>) UC_commons.transfer_object;

            for (int i = 0; i < t_ass_cust.size(); i++) {
                selected_customer_generator.add(t_ass_cust.get(i));
            }
            Update_Customer_generator_spinner(selected_customer_generator);
        }

    }


    /**
     * Rebuilds the labels as prompt, one name per customer, then the action last. For example, two
     * customers give four labels with the action at index 3, which is size - 1. A null input
     * becomes an empty list, leaving only the prompt and the action.
     */
    private void Update_service_customer_spinner(ArrayList<Service_customer> list_in){
        Service_customer_list.clear();
        Service_customer_list.add("Select customer");
        // Keeps the list it is given rather than a copy, so later appends from onActivityResult
        // change this same list.
        selected_service_customer = list_in;
        if(selected_service_customer!=null ){
            for(int i=0; i<selected_service_customer.size(); i++){
                Service_customer_list.add(selected_service_customer.get(i).service_customer_name);
            }
        }else{
            selected_service_customer = new ArrayList<Service_customer>();
        }
        Service_customer_list.add("Add/view Customer");

        // Needed because the adapter wraps Service_customer_list and does not see changes made to
        // it until told.
        customer_adapter.notifyDataSetChanged();
    }

    /**
     * Same layout as the customer labels: prompt, one name per person, add action last. A null
     * list becomes an empty one.
     */
    private void Update_customer_personnel_spinner(ArrayList<Customer_personnel> list_in){
        id_customer_personnel_list.clear();
        id_customer_personnel_list.add("Select customer personnel");
        selected_id_customer_personnel = list_in;
        if(selected_id_customer_personnel!=null ){
            for(int i=0; i<selected_id_customer_personnel.size(); i++){
                id_customer_personnel_list.add(selected_id_customer_personnel.get(i).customer_personnel_name);
            }
        }else{
            selected_id_customer_personnel = new ArrayList<Customer_personnel>();
        }
        id_customer_personnel_list.add("Add new personnel");

        id_customer_personnel_adapter.notifyDataSetChanged();
    }

    /**
     * Prompt, one name per technician, add action last. The technician spinner's listener relies
     * on the action being at size - 1.
     */
    private void Update_MPT_personnel_spinner(ArrayList<Mpt_personnel> list_in){
        other_technicians_list.clear();
        other_technicians_list.add("Select technician");
        selected_other_technicians = list_in;
        if(selected_other_technicians !=null ){
            for(int i=0; i<selected_other_technicians.size(); i++){
                other_technicians_list.add(selected_other_technicians.get(i).mpt_personnel_name);
            }
        }else{
            selected_other_technicians = new ArrayList<Mpt_personnel>();
        }
        other_technicians_list.add("Add new technician");

        other_technician_adapter.notifyDataSetChanged();
    }

    /**
     * The labels are serial numbers. The generator spinner's listener copies them into the product
     * serial field.
     */
    private void Update_Customer_generator_spinner(ArrayList<Customer_generator> list_in){
        customer_generators_list.clear();
        customer_generators_list.add("Select Generator");
        selected_customer_generator = list_in;
        if(selected_customer_generator!=null ){
            for(int i=0; i< selected_customer_generator.size(); i++){
                customer_generators_list.add(selected_customer_generator.get(i).generator_serial_number);
            }
        }else{
            selected_customer_generator = new ArrayList<Customer_generator>();
        }
        customer_generators_list.add("Add/view generator");

        customer_generator_adapter.notifyDataSetChanged();
    }

    /**
     * Checks only that fields are not empty. If several rows fail, the last message set wins, so
     * an empty material price hides an empty travel amount. Returns "" when every row passes or
     * when there are no rows.
     */
    private String check_all_fields() {
        String res = "";
        for(int i=0; i<gen_service_travel_hours_km.size(); i++){
            if(gen_service_travel_hours_km.get(i).getText().toString().isEmpty()){
                res = "Enter hours, km or cost on every time and travel row";
            }
        }
        for(int i=0; i<gen_service_material_quantity.size(); i++){
            // A row needs a quantity, a price and a total. The total is usually filled by calc_mat
            // once quantity and price lose focus.
            if(gen_service_material_quantity.get(i).getText().toString().isEmpty() || gen_service_material_price.get(i).getText().toString().isEmpty() || gen_service_material_price_total.get(i).getText().toString().isEmpty()){
                res = "Enter a quantity and price on every material row";
            }
        }


        return res;
    }

    /**
     * Fetches one kind of list in the background, chosen by the byte code given to execute.
     * onPostExecute fills the matching spinner on the UI thread and, for two codes, starts the
     * next fetch.
     */
    public class Fetch_command extends AsyncTask<Byte, Integer, Object> {
        // Each run keeps its own code, so a later run cannot change what this one handles.
        private Byte instr_code = -1;
        @Override
        protected Object doInBackground(Byte... params) {
            // Exactly one code is expected. A call with no arguments would fail here.
            instr_code = params[0];
            // A code that matches no branch returns a plain Object, and onPostExecute then matches
            // no branch either.
            Object obj1 = new Object();

            if (instr_code == UC_commons.instruction_code.fetch_Service_customer) {
                obj1 = UC_commons.bms_client.Fetch_Service_customer(id_site);
            }else if(instr_code == UC_commons.instruction_code.fetch_Customer_generator) {
                // Uses id_service_customer as it is when this background run starts, which the
                // customer spinner sets just before starting the fetch.
                obj1 = UC_commons.bms_client.Fetch_Customer_generator(id_site, id_service_customer);
            }else if(instr_code == UC_commons.instruction_code.fetch_Mpt_personnel) {
                obj1 = UC_commons.bms_client.Fetch_Mpt_personel(id_site);
            }else if (instr_code== UC_commons.instruction_code.fetch_Customer_personnel){
                obj1 = UC_commons.bms_client.Fetch_Customer_personnel(id_site, (int) id_service_customer);
            }
            return obj1;
        }
        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate (Integer...values){
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute (Object result){
            super.onPostExecute(result);
            if (instr_code == UC_commons.instruction_code.fetch_Service_customer) {
                // The first fetch's result closes the loading dialog opened in onCreate.
                progress.dismiss();
                ArrayList<Service_customer> temp_list = (ArrayList<Service_customer>) result;
                // A null result leaves the spinner with just the prompt and the add action.
                Update_service_customer_spinner(temp_list);
                //Get other iformation
                new Fetch_command().execute(UC_commons.instruction_code.fetch_Mpt_personnel);
            }else if (instr_code==UC_commons.instruction_code.fetch_Customer_generator){
                // Uses the spinner position at the time the result arrives, minus one. The spinner
                // must still be above 0 then.
                Service_customer c_details = selected_service_customer.get(gen_sevice_customer_name_spinner.getSelectedItemPosition()-1);
                id_service_customer=c_details.id_service_customer;
                gen_sevice_customer_name.setText(c_details.service_customer_name);
                gen_service_cust_address.setText(c_details.gen_service_cust_address);
                gen_service_tel_nr.setText(c_details.gen_service_tel_nr);
                gen_service_fax_nr.setText(c_details.gen_service_fax_nr);
                gen_service_email.setText(c_details.gen_service_email);
                ArrayList<Customer_generator> temp_list = (ArrayList<Customer_generator>) result;
                Update_Customer_generator_spinner(temp_list);
                //Get other iformation
                new Fetch_command().execute(UC_commons.instruction_code.fetch_Customer_personnel);
            }else if (instr_code==UC_commons.instruction_code.fetch_Mpt_personnel){
                // Technicians are fetched for the site only, so the fetch does not wait for a
                // customer.
                ArrayList<Mpt_personnel> temp_list = (ArrayList<Mpt_personnel>) result;
                Update_MPT_personnel_spinner(temp_list);
            }else if (instr_code==UC_commons.instruction_code.fetch_Customer_personnel){
                ArrayList<Customer_personnel> temp_list = (ArrayList<Customer_personnel>) result;
                Update_customer_personnel_spinner(temp_list);
            }
        }
    }



    /**
     * A single submit runs as four task instances in turn. Click sets 0, the first run's result
     * raises it to 1 and starts another, and the next result raises it to 2 and builds the lists.
     * The run with form_type 2 calls Submit_Generator_service_form, then the location is sent at
     * 3, and at 4 the chain ends.
     */
    private class submit_form extends AsyncTask<Object, Boolean, Long> {

        @Override
        protected Long doInBackground(Object... params) {



            if(form_type==0){

            }else if(form_type==1){

            }else if(form_type==2){
                // -1 marks no id before the call. The returned value replaces it, and the last
                // step checks it.
                id_gen_service_form=-1;
                id_gen_service_form = UC_commons.bms_client.Submit_Generator_service_form(id_site,gsf_list,gsf_tt_list,gsf_mat_list);
            }else if(form_type==3){

            }

            // onPostExecute ignores this value and reads the field instead.
            return id_gen_service_form;
        }

        @Override
        protected void onPreExecute() {
            // Runs before every step of the chain. The bar is hidden only at step 4.
            gsf_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Long result) {
            // Each finished step moves the counter on, and the branch below picks what the next
            // task will do.
            form_type++;
            if (form_type == 1) {
                new submit_form().execute();
            } else if (form_type == 2) {
                // Cleared first so that submitting again does not add onto earlier records.
                gsf_list.clear();
                Generator_service gsf1 = new Generator_service();
                gsf1.id_service_customer = (int)id_service_customer;
                if(id_customer_personnel.getSelectedItemPosition()>0){
                    // The same one-position offset as the labels applies. The cast keeps only the
                    // low 8 bits, so an id above 127 becomes negative.
                    gsf1.id_customer_personnel = (byte) selected_id_customer_personnel.get(id_customer_personnel.getSelectedItemPosition() - 1).id_customer_personnel;
                }else{
                    gsf1.id_customer_personnel=0;
                }
                gsf1.gen_service_order_num=gen_service_order_num.getText().toString();
                gsf1.gen_service_date=date_service.getTime();
                gsf1.gen_service_job_descrip=gen_service_job_descrip.getText().toString();
                gsf1.gen_service_job_no=gen_service_job_no.getText().toString();
                gsf1.gen_service_product_name=gen_service_product_name.getText().toString();
                gsf1.gen_service_product_serial=gen_service_product_serial.getText().toString();
                gsf1.id_mpt_personel=UC_commons.user_id;
                gsf1.gen_service_other_technicians=gen_service_other_technicians.getText().toString();
                gsf1.id_work_type=(byte)id_work_type_2.getSelectedItemPosition();
                gsf1.gen_service_work_done=gen_service_work_done.getText().toString();

                // The checkboxes are sent as 0 or 1.
                gsf1.gen_service_further_action= 0;
                if(gen_service_further_action.isChecked()) gsf1.gen_service_further_action = 1;

                gsf1.gen_service_service_expected= 0;
                if(gen_service_service_expected.isChecked()) gsf1.gen_service_service_expected = 1;

                gsf1.gen_sevice_customer_comment= gen_sevice_customer_comment.getText().toString();
                // These stay null when no signature was captured.
                gsf1.gen_service_cust_signature=cust_sign_bytes;
                gsf1.gen_service_tech_signature=tech_sign_bytes;

                gsf1.gen_service_work_checked=0;
                if(gen_service_work_checked.isChecked()) gsf1.gen_service_work_checked = 1;

                gsf1.gen_service_work_complete=0;
                if(gen_service_work_complete.isChecked()) gsf1.gen_service_work_complete = 1;

                gsf1.gen_service_rating=(byte)gen_service_rating.getProgress();

                gsf_list.add(gsf1);

                gsf_tt_list.clear();
                for(int i=0; i<gen_service_travel_date_from.size();i++){
                    Generator_service_time_travel gsftt1 = new Generator_service_time_travel();
                    // Copies the form id as it stands while these lists are built.
                    gsftt1.id_service_form =(int)id_gen_service_form;
                    gsftt1.gen_service_travel_date_from=date_from.get(i);
                    gsftt1.gen_service_travel_date_to=date_to.get(i);
                    // check_all_fields has already rejected empty text. The field uses a decimal
                    // keyboard, and the value is parsed as entered.
                    gsftt1.gen_service_travel_hours_km=Float.parseFloat(gen_service_travel_hours_km.get(i).getText().toString());
                    gsftt1.gen_service_type=0;

                    // The stored type code is the spinner position plus one, so position 2 (km)
                    // becomes 3. Positions 0 to 7 are mapped, and any other leaves the 0 set
                    // above.
                    switch(gen_service_type.get(i).getSelectedItemPosition()){
                        case 0:
                            gsftt1.gen_service_type=1;
                            break;
                        case 1:
                            gsftt1.gen_service_type=2;
                            break;
                        case 2:
                            gsftt1.gen_service_type=3;
                            break;
                        case 3:
                            gsftt1.gen_service_type=4;
                            break;
                        case 4:
                            gsftt1.gen_service_type=5;
                            break;
                        case 5:
                            gsftt1.gen_service_type=6;
                            break;
                        case 6:
                            gsftt1.gen_service_type=7;
                            break;
                        case 7:
                            gsftt1.gen_service_type=8;
                            break;

                    }
                    // Rate and price are sent as zero for every row.
                    gsftt1.gen_service_rate=0.0f;
                    gsftt1.gen_service_price=0.0f;
                    gsf_tt_list.add(gsftt1);
                }

                gsf_mat_list.clear();
                for(int i=0; i<gen_service_material_used.size();i++){
                    Generator_service_materials gsfm1 = new Generator_service_materials();
                    gsfm1.id_service_form=(int)id_gen_service_form;
                    gsfm1.gen_service_material_used=gen_service_material_used.get(i).getText().toString();
                    gsfm1.gen_service_material_part_nr=gen_service_material_part_nr.get(i).getText().toString();
                    // Parsed as a short. check_all_fields made sure quantity, price and total are
                    // not empty.
                    gsfm1.gen_service_material_quantity=Short.parseShort(gen_service_material_quantity.get(i).getText().toString());
                    gsfm1.gen_service_material_price=Float.parseFloat(gen_service_material_price.get(i).getText().toString());
                    gsfm1.gen_service_material_price_total=Float.parseFloat(gen_service_material_price_total.get(i).getText().toString());
                    gsf_mat_list.add(gsfm1);
                }

                // Starts the task whose background run, with form_type 2, sends the lists built
                // above.
                new submit_form().execute();

            } else if (form_type == 3) {
                // The location is recorded with the GPS fix the submit needed. It is tied to the form
                // through user_location_type_id, which holds the id returned in the step before.
                ArrayList<User_location> list= new ArrayList<>();
                User_location location = new User_location();
                location.idnew_bms_users= UC_commons.user_id;
                location.user_location_date=Calendar.getInstance();
                location.user_location_x_long=UC_commons.gpsTracker.getLongitude();
                location.user_location_y_lat=UC_commons.gpsTracker.getLatitude();
                location.id_work_type=UC_commons.id_work_type.Service;
                location.user_location_type_id=(int)id_gen_service_form;
                location.user_location_extra="";
                list.add(location);
                // The tracker sends the location on its own. The chain moves on without waiting
                // for it.
                UC_commons.gpsTracker.Submit_location_async(list);
                new submit_form().execute();
            } else if (form_type == 4) {
                // The next submit click sets form_type back to 0 before the chain runs again.
                form_type = 1;
                gsf_progress.setVisibility(View.GONE);
                // The confirmation shows only when the server returned an id. Otherwise the
                // progress bar simply disappears.
                if(id_gen_service_form!=-1){
                    new AlertDialog.Builder(Generator_service_page.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Generator service form")
                            .setMessage("Generator service form submitted!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    // Pressing OK closes this screen.
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }

        protected void onProgressUpdate(Integer... values) {

        }


    }



}
