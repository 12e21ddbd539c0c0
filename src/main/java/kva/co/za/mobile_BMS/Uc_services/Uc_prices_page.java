/*
 * Lets the user choose a fetched UC price or start a new one, edit its cost, profit, date,
 * description, picture and three supplier contacts, and submit it through UC_commons.bms_client.
 * onCreate wires the views and starts a Submit_Fetch_command with request code 1. When that
 * finishes it fills the product spinner and starts request 3, whose completion fills the three
 * supplier spinners. Picking a product copies that record into the fields; the submit button packs
 * the fields into a Uc_prices and runs request 2, whose dialog ends the activity. Every spinner
 * puts a prompt at position 0, list element i at position i+1 and an action entry last.
 */
package kva.co.za.mobile_BMS.Uc_services;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class Uc_prices_page extends AppCompatActivity {
	//objects
	//combo box
    Spinner uc_prices_product_code;
    /**
     * Labels of the product spinner from the last price fetch; its last index is the "Add new"
     * entry the product listener checks for, and populate_contacts builds its own local array of
     * the same name without touching this one.
     */
    String[] temp_ids;
    /**
     * Prices from the last fetch, written on the background thread of request 1; product spinner
     * position p shows element p-1.
     */
    ArrayList<Uc_prices> Uc_prices_list;
    /**
     * Each Submit_Fetch_command copies this field when it is created, so it must be set before
     * the task is constructed. Fetch prices (1) then chains to fetch contacts (3).
     */
    int request_code = -1;  //1 fetch prices, 2 submit prices, 3 fetch contacts

	/**
	 * Supplier contacts from request 3, extended by whatever the contact page hands back; supplier
	 * spinner position p maps to element p-1, and position 0 stands for no supplier.
	 */
	ArrayList<Uc_supplier_contact> id_uc_supplier_contact_list;
    Spinner id_uc_supplier_contact;
    Spinner id_uc_supplier_contact_1;
    Spinner id_uc_supplier_contact_2;
    ImageView uc_prices_picture;
    //EditText
	EditText add_product_code;
	EditText uc_prices_cost;
	EditText uc_prices_profit;
	EditText uc_prices_price;
	EditText uc_prices_date;
	EditText uc_prices_descrip;
	EditText Uc_prices_verify;
	//buttons
	Button Uc_prices_submit;
	Context context;

    /**
     * Request code for the camera, distinct from the value 2 that Start_contact_page uses, so
     * onActivityResult can tell the two results apart.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the contact page; it stays 0 until Start_contact_page first sets it to 2.
     */
    int SignatureRequestCode = 0;

    int customer_id;
	/**
	 * True while a date dialog is open, so the several touch events of one tap open only one
	 * dialog; cleared on dismiss or when a date is set.
	 */
	boolean busy_touch=false;
    /**
     * Which date field the picker targets; ondate handles only 1, the price date.
     */
    int date_options  = 1;
	/**
	 * Date that gets submitted; it starts as now and is overwritten when a fetched price is shown
	 * or when the picker sets a date.
	 */
	Calendar uc_prices_date_cal;
	/**
	 * Binds every view and installs the listeners before starting the price fetch, so the product
	 * listener is in place by the time onPostExecute sets the spinner's adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uc_prices_page);


		// This context backs the spinner adapters and the intent for the contact page.
		context = getBaseContext();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		uc_prices_date_cal = Calendar.getInstance();

		uc_prices_product_code = (Spinner) findViewById(R.id.uc_prices_product_code);
		add_product_code = (EditText) findViewById(R.id.add_product_code);
		uc_prices_picture = (ImageView) findViewById(R.id.uc_prices_picture);
		uc_prices_descrip= (EditText) findViewById(R.id.uc_prices_descrip);
		uc_prices_cost = (EditText) findViewById(R.id.uc_prices_cost);
		uc_prices_profit= (EditText) findViewById(R.id.uc_prices_profit);
		uc_prices_price= (EditText) findViewById(R.id.uc_prices_price);
		uc_prices_date = (EditText) findViewById(R.id.uc_prices_date);
		// The date field starts as today in UC_commons.mySQLFormat, matching uc_prices_date_cal.
		uc_prices_date.setText(UC_commons.mySQLFormat.format(uc_prices_date_cal.getTime()));
		id_uc_supplier_contact= (Spinner) findViewById(R.id.id_uc_supplier_contact);
		id_uc_supplier_contact_1= (Spinner) findViewById(R.id.id_uc_supplier_contact_1);
		id_uc_supplier_contact_2= (Spinner) findViewById(R.id.id_uc_supplier_contact_2);
		Uc_prices_verify = (EditText) findViewById(R.id.Uc_prices_verify);
		Uc_prices_submit = (Button) findViewById(R.id.Uc_prices_submit);
		// The button starts as "update" and switches to "submit" only when the "Add new" product
		// entry is chosen; both paths send the same submit request.
		Uc_prices_submit.setText(R.string.uc_service_update);
		Uc_prices_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check_all_fields returns an empty string when all five text fields are filled;
				// anything else is the message to show.
				final String verify_code = check_all_fields();
				if (verify_code.equals("")) {
					//validate the fields and submit if valid
					ArrayList<Uc_prices> myList= new ArrayList<>();

					Uc_prices myObject = new Uc_prices();

					// The code comes from the editable text field, not the spinner, so a new
					// product takes the typed code and a fetched one keeps its locked code.
					myObject.uc_prices_product_code = add_product_code.getText().toString();
					try {
					// Cost or profit that is filled but not numeric is caught here, since
					// check_all_fields only tests that the text is not empty.
					myObject.uc_prices_cost = Float.parseFloat(uc_prices_cost.getText().toString());
					myObject.uc_prices_profit = Float.parseFloat(uc_prices_profit.getText().toString());
					} catch (NumberFormatException e) {
						Uc_prices_verify.setVisibility(View.VISIBLE);
						Uc_prices_verify.setText("Enter numbers in uc_prices_cost and uc_prices_profit\r\n");
						return;
					}
					// Only refreshes the shown price; the record carries cost and profit, not
					// their product.
					Calc_UC_price();
					// Assigns the page's Calendar object itself, so the record holds the same
					// instance the picker edits.
					myObject.uc_prices_date = uc_prices_date_cal;


                    myObject.uc_prices_descrip = uc_prices_descrip.getText().toString();

					// The cast needs the view's drawable to be a BitmapDrawable, which
					// setImageBitmap produces for camera and fetched pictures.
					Bitmap bitmap = ((BitmapDrawable) uc_prices_picture.getDrawable()).getBitmap();
					//shrink bitmap
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 120, 120, false);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The picture is stretched to 120 by 120 pixels whatever its aspect ratio and
					// stored as PNG, a lossless format that ignores the quality value of 100.
					scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);

					byte[] byte_arr = stream.toByteArray();

                    myObject.uc_prices_picture = byte_arr;

                    // Position 0 gives contact id 0 and position p gives the id of list element
                    // p-1; with contacts [id 5, id 7], position 2 sends 7.
                    int id_uc_supplier_contactPos= id_uc_supplier_contact.getSelectedItemPosition();

                    int id_uc_supplier_contact_1Pos= id_uc_supplier_contact_1.getSelectedItemPosition();

                    int id_uc_supplier_contact_2Pos= id_uc_supplier_contact_2.getSelectedItemPosition();

                    // A spinner left on the "Add/View" entry is moved back to 0 by
                    // Start_contact_page as soon as that entry is chosen, so p-1 stays inside the
                    // list.
                    if(id_uc_supplier_contactPos!=0) {
                        myObject.id_uc_supplier_contact = id_uc_supplier_contact_list.get(id_uc_supplier_contactPos - 1).id_uc_supplier_contact;
                    }
                    else
                    {
                        myObject.id_uc_supplier_contact = 0;
                    }
                    if(id_uc_supplier_contact_1Pos!=0) {
                        myObject.id_uc_supplier_contact_1 = id_uc_supplier_contact_list.get(id_uc_supplier_contact_1Pos - 1).id_uc_supplier_contact;
                    }
                    else {
                        myObject.id_uc_supplier_contact_1 = 0;
                    }
                    if(id_uc_supplier_contact_2Pos!=0) {
                        myObject.id_uc_supplier_contact_2 = id_uc_supplier_contact_list.get(id_uc_supplier_contact_2Pos - 1).id_uc_supplier_contact;
                    }
                    else {
                        myObject.id_uc_supplier_contact_2 = 0;
                    }

                    myObject.idnew_bms_users = UC_commons.user_id;
					myList.add(myObject);

					// The list travels as params[0], which doInBackground casts back to an
					// ArrayList for Submit_Uc_prices.
					request_code = 2;
					new Submit_Fetch_command().execute(myList);
                    //reset verify
                    Uc_prices_verify.setVisibility(View.GONE);
				} else {
                    //populate the verify field and hold off on the loading
                    Uc_prices_verify.setVisibility(View.VISIBLE);
                    Uc_prices_verify.setText(verify_code);
				}
			}
		});

		// Position 0 is the prompt and does nothing, positions 1 to n show Uc_prices_list element
		// p-1, and n+1 (temp_ids.length-1) clears the form for a new product.
		uc_prices_product_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// On selecting a spinner item

				if (position == temp_ids.length-1)// last item add new price
				{
					//clear everything
					add_product_code.setText("");
					uc_prices_cost.setText("");
					uc_prices_profit.setText("");
					uc_prices_price.setText("");
					// With the date text cleared, check_all_fields refuses to submit until a date
					// is picked; uc_prices_date_cal, the picture and the supplier spinners keep
					// their previous values.
					uc_prices_date.setText("");
					Uc_prices_submit.setText(R.string.uc_service_submit);
					// Re-enables code entry, which showing a fetched product disables.
					add_product_code.setEnabled(true);
					uc_prices_descrip.setText("");

				}
				else {
					// Position 0, the prompt, leaves the fields as they are.
					if (position > 0) {
						//fetch records from Uc_prices_list based on the product code selected
						Uc_prices myObject = Uc_prices_list.get(uc_prices_product_code.getSelectedItemPosition() - 1);
						//populate
						add_product_code.setText(myObject.uc_prices_product_code);
						uc_prices_cost.setText(String.valueOf(myObject.uc_prices_cost));
						uc_prices_profit.setText(String.valueOf(myObject.uc_prices_profit));
						Calc_UC_price();
						uc_prices_date.setText(UC_commons.mySQLFormat_complete.format(myObject.uc_prices_date.getTime()));
						// Copies the stored date into the page calendar, so resubmitting without
						// picking a date sends the fetched date.
						uc_prices_date_cal.setTime(myObject.uc_prices_date.getTime());

						uc_prices_descrip.setText(myObject.uc_prices_descrip);

						// A stored picture is decoded and scaled to the view's current pixel size;
						// a record with no picture shows the launcher icon.
						if(myObject.uc_prices_picture!=null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(myObject.uc_prices_picture, 0, myObject.uc_prices_picture.length);

                        //resize bmp
                        uc_prices_picture.setImageBitmap(Bitmap.createScaledBitmap(bmp, uc_prices_picture.getWidth(), uc_prices_picture.getHeight(), false));
                        }
                        else {
                            //default bitmap
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            uc_prices_picture.setImageBitmap(bmp);
                        }
                        //populate the id_supplier, id_supplier 1 and id_supplier 2
                        //requires searching through the id possibles
                        int k_id_supplier = -1;
                        int k_id_supplier_1 = -1;
                        int k_id_supplier_2 = -1;
                        // Finds the list index of each of the record's three contact ids, skipping
                        // entries with id 0; if ids repeat, the last match wins. Example: list ids
                        // [5, 7] and contact_1 = 7 give k_id_supplier_1 = 1, so that spinner
                        // selects 2.
                        for(int b=0;b<id_uc_supplier_contact_list.size();b++)
                        {
                            if(id_uc_supplier_contact_list.get(b).id_uc_supplier_contact!=0) {
                                if (id_uc_supplier_contact_list.get(b).id_uc_supplier_contact == myObject.id_uc_supplier_contact) {
                                    k_id_supplier = b;
                                }
                                if (id_uc_supplier_contact_list.get(b).id_uc_supplier_contact == myObject.id_uc_supplier_contact_1) {
                                    k_id_supplier_1 = b;
                                }
                                if (id_uc_supplier_contact_list.get(b).id_uc_supplier_contact == myObject.id_uc_supplier_contact_2) {
                                    k_id_supplier_2 = b;
                                }
                            }
                        }

                        //spinner position is list index + 1 (first entry is the prompt)
                        if(k_id_supplier!=-1) {
                            id_uc_supplier_contact.setSelection(k_id_supplier + 1);
                        }
                        else
                        {
                            // An id that is not in the list, including 0, falls back to the
                            // prompt.
                            id_uc_supplier_contact.setSelection(0);
                        }
                        if(k_id_supplier_1!=-1) {
                            id_uc_supplier_contact_1.setSelection(k_id_supplier_1 + 1);
                        }
                        else
                        {
                            id_uc_supplier_contact_1.setSelection(0);
                        }
                        if(k_id_supplier_2!=-1) {
                            id_uc_supplier_contact_2.setSelection(k_id_supplier_2 + 1);
                        }
                        else
                        {
                            id_uc_supplier_contact_2.setSelection(0);
                        }
						// The button reads "update" and the code field is locked, so an edit keeps
						// the fetched product code.
						Uc_prices_submit.setText(R.string.uc_service_update);
						add_product_code.setEnabled(false);
					}

				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		//hook up on touch for date
		uc_prices_date.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (!busy_touch) {
					busy_touch = true;
					showDatePicker(1);
				}
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});

		//on selecting supplier
		id_uc_supplier_contact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For n contacts the action entry sits at n+1; with 3 contacts the prompt is 0,
				// the names are 1 to 3 and "Add/View" is 4. The other two supplier spinners use
				// the same check.
				if(position == id_uc_supplier_contact_list.size() + 1)// last item add/view supplier
				{
					Start_contact_page();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
        id_uc_supplier_contact_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == id_uc_supplier_contact_list.size() + 1)// last item add/view supplier
                {
                    Start_contact_page();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        id_uc_supplier_contact_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == id_uc_supplier_contact_list.size() + 1)// last item add/view supplier
                {
                    Start_contact_page();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //listener on picture to trigger camera
        uc_prices_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured image comes back in onActivityResult under REQUEST_IMAGE_CAPTURE.
                dispatchTakePictureIntent();
            }
        });

        // Recomputes the price whenever cost or profit gains or loses focus; text that does not
        // parse leaves the price field as it was.
        uc_prices_cost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Calc_UC_price();
            }
        });

        uc_prices_profit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Calc_UC_price();
            }
        });

			 //fetch initial values
			 request_code = 1;
			 // The product and supplier spinners stay empty until this fetch, and the contact
			 // fetch it chains, have completed.
			 new Submit_Fetch_command().execute();
		}

    /**
     * Shows the price as cost multiplied by profit, so profit acts as a multiplier; if either
     * field does not parse, the method returns without changing anything.
     */
    private void Calc_UC_price()
    {
        Float cost;
        Float mark;
        try {
            cost = Float.valueOf(uc_prices_cost.getText().toString());
            mark = Float.valueOf(uc_prices_profit.getText().toString());
        } catch (NumberFormatException e) {
            //cost or profit not filled in yet
            return;
        }

        // Example: cost 10 and profit 1.5 show 15.0.
        Float price = cost * mark;
        uc_prices_price.setText(String.valueOf(price));
    }

    /**
     * Opens the contact page for adding or viewing suppliers and passes the current list through
     * UC_commons.transfer_object; onActivityResult reads the returned contacts back from that same
     * field.
     */
    private void Start_contact_page()
    {
        Intent intent = new Intent(context, Uc_supplier_contact_page.class);
		intent.putExtra("UC_PRICE_CODE", "0");
        UC_commons.transfer_object = id_uc_supplier_contact_list;
        // onActivityResult matches the contact page's result against this value.
        SignatureRequestCode = 2;
        startActivityForResult(intent, SignatureRequestCode);
        //reset any supplier prompt left on the add/view entry
        int add_view_pos = id_uc_supplier_contact_list.size() + 1;
        // Moving these spinners back to the prompt keeps submit from reading position n+1 as list
        // element n, which is past the end.
        if (id_uc_supplier_contact.getSelectedItemPosition() == add_view_pos)
            id_uc_supplier_contact.setSelection(0);
        if (id_uc_supplier_contact_1.getSelectedItemPosition() == add_view_pos)
            id_uc_supplier_contact_1.setSelection(0);
        if (id_uc_supplier_contact_2.getSelectedItemPosition() == add_view_pos)
            id_uc_supplier_contact_2.setSelection(0);
    }

	private void showDatePicker(int id)
	{
		// Records which field the chosen date belongs to, for ondate to check.
		date_options = id;
		// The dialog always opens on today's date, not on the date currently in
		// uc_prices_date_cal.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog mDatePicker = new DatePickerDialog(this, ondate, year, month, day);
		// Closing the dialog without a date still clears busy_touch, so the next touch opens a
		// dialog again.
		mDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				busy_touch=false;
			}
		});
		mDatePicker.show();
	}

	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
							  int day) {
			if (date_options == 1) {
				// DatePicker months start at 0 like Calendar's, so they pass straight through; the
				// time of day already in uc_prices_date_cal is kept.
				uc_prices_date_cal.set(year, month, day);
				Calendar mycal = Calendar.getInstance();
				String date_set;
				// A date not before now shows as today, and uc_prices_date_cal is set to
				// today as well.
				if(uc_prices_date_cal.before(mycal))
				{
                    date_set = UC_commons.mySQLFormat.format(uc_prices_date_cal.getTime());
				}
				else
				{
					//set date to today
                    uc_prices_date_cal.setTime(mycal.getTime());
                    date_set =  UC_commons.mySQLFormat.format(mycal.getTime());
				}
				uc_prices_date.setText(date_set);
			}
			// busy_touch is cleared here as well as by the dismiss listener, whichever runs.
			busy_touch=false;
		}

	};
    /**
     * Starts the camera only if some app handles ACTION_IMAGE_CAPTURE; otherwise the tap does
     * nothing.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A contact result appends each returned contact after the current list and rebuilds the
        // supplier spinners. A camera result puts the thumbnail from the "data" extra into the
        // picture view, and that picture is later sent as the PNG.
        if( requestCode == SignatureRequestCode && resultCode == Activity.RESULT_OK)
        {
            ArrayList<Uc_supplier_contact> passed_transfer  = (ArrayList<Uc_supplier_contact> ) UC_commons.transfer_object;
            for(int b=0;b<passed_transfer.size();b++)
            {
                id_uc_supplier_contact_list.add(passed_transfer.get(b));
            }
            //refresh supplier spinners
            populate_contacts(-1);
        }
        else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK)
            uc_prices_picture.setImageBitmap((Bitmap) data.getExtras().get("data"));    // the camera's thumbnail
    }

    private String check_all_fields()
	{
        // Adds one line for each empty field among code, cost, profit, date and description; an
        // empty cost and description give two lines, and an empty string means every field is
        // filled.
        String verify="";
		if(add_product_code.getText().length()==0)
		{
			verify+="Fill in uc_prices_product_code\r\n";
		}
		if(uc_prices_cost.getText().length()==0)
		{
			verify+="Fill in uc_prices_cost\r\n";
		}
		if(uc_prices_profit.getText().length()==0)
		{
			verify+="Fill in uc_prices_profit\r\n";
		}
        if(uc_prices_date.getText().length()==0)
        {
            verify+="Fill in uc_prices_date\r\n";
        }
        if(uc_prices_descrip.getText().length()==0)
        {
            verify+="Fill in uc_prices_descrip\r\n";
        }
		return verify;
	}

	//fetch contacts
	private void populate_contacts(int my_site) {
		//populate the supplier spinners
		if (id_uc_supplier_contact_list == null) //create a new object
			id_uc_supplier_contact_list = new ArrayList<Uc_supplier_contact>();

        // Builds a prompt at 0, contact names at 1 to n and "Add/View" at n+1, so 2 contacts give
        // 4 entries; a null list is first replaced by an empty one, which leaves only the prompt
        // and "Add/View".
        String[] temp_ids = new String[id_uc_supplier_contact_list.size()+2];
		temp_ids[0] = "Select UC supplier";
		for (int b = 1; b < id_uc_supplier_contact_list.size()+1; b++) {
			temp_ids[b] = String.valueOf(id_uc_supplier_contact_list.get(b -1).uc_supplier_contact_name);
		}
		temp_ids[(id_uc_supplier_contact_list.size()+1)] = "Add/View UC supplier";
		ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>
				(context, R.layout.support_simple_spinner_dropdown_item, temp_ids);
		spinnerArrayAdapter1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

		// One adapter is shared by all three supplier spinners, so they always list the same
		// contacts.
		id_uc_supplier_contact.setAdapter(spinnerArrayAdapter1);
        id_uc_supplier_contact_1.setAdapter(spinnerArrayAdapter1);
        id_uc_supplier_contact_2.setAdapter(spinnerArrayAdapter1);
	}
	/**
	 * Makes the bms_client call for request code 1, 2 or 3 in doInBackground and updates the
	 * screen for that same code in onPostExecute.
	 */
	public class Submit_Fetch_command extends AsyncTask<Object,Integer,Object>
	{
		// Each task keeps the request code it was created with.
		int request_code = Uc_prices_page.this.request_code;

		@Override
		protected Object doInBackground(Object... params) {
			// Uses the id of the site selected in UC_commons, or UC_commons.Undefined_site_id when
			// the selected index is -1.
			int site_int = UC_commons.Undefined_site_id;
			if(UC_commons.selected_site_index!=-1)
				site_int = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site;
			long ret_val = -1;

			// Fetch results go straight into the page's list fields from the background thread;
			// onPostExecute reads them afterwards on the UI thread.
			if(request_code==1)
			{
				//pull the price list
				 Uc_prices_list = UC_commons.bms_client.Fetch_Uc_prices(site_int);
			}
			else if(request_code==2) {
				//params - list of prices to submit
				ret_val = UC_commons.bms_client.Submit_Uc_prices(site_int,(ArrayList<Uc_prices>) params[0]);
			}
			else if(request_code==3) {
                //fetch the supplier contact list
                id_uc_supplier_contact_list = UC_commons.bms_client.Fetch_Uc_supplier_contact(site_int,(String)params[0]);
            }

			// Only a submit sets ret_val; fetches return -1, and onPostExecute does not read the
			// result.
			return ret_val;
		}

		//handled on completion
		protected void onPostExecute(Object result) {

			if(request_code == 1) {
				//populate the list with the return list
				if (Uc_prices_list == null) //create a new object
					Uc_prices_list = new ArrayList<Uc_prices>();

				//update the spinner with the Uc_prices_list items
				temp_ids = new String[Uc_prices_list.size()+2];
				// A null fetch has already become an empty list, so it still yields the prompt and
				// the "Add new" entry.
				temp_ids[0] = "Select Uc_prices";
				for (int b = 1; b < Uc_prices_list.size()+1; b++) {
					temp_ids[b] = String.valueOf(Uc_prices_list.get(b -1).uc_prices_product_code);
				}
				temp_ids[(Uc_prices_list.size()+1)] = "Add new Uc_prices";
				ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>
						(context, R.layout.support_simple_spinner_dropdown_item, temp_ids);
				spinnerArrayAdapter1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
				uc_prices_product_code.setAdapter(spinnerArrayAdapter1);

				//fetch contacts
				Uc_prices_page.this.request_code = 3;
				// The outer request_code is set to 3 before this task is built, because the task
				// copies the value at construction; "0" becomes the string params[0] passed to
				// Fetch_Uc_supplier_contact.
				new Submit_Fetch_command().execute("0");
			}
			else if(request_code==2)
			{
				//alert the user that the prices have been submitted
				new AlertDialog.Builder(Uc_prices_page.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("Uc_prices form")
						.setMessage("Uc_prices form submitted!")
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							// Pressing OK finishes this activity and returns to the one that
							// opened it.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							//clear back to calling intent
								finish();
							}
						})
						.show();
			}
            //contacts fetched, populate spinner lists
			else if(request_code == 3) {
                // A null contact fetch leaves the supplier spinners with only the prompt and
                // "Add/View".
                populate_contacts(-1);
            }
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

}
