/*
 * Shows the customer personnel that the shared UC_commons.transfer_object holds and lets the user
 * view one or type a new entry, which is then submitted in the background. onCreate builds the
 * spinner labels from that list, finds the fields and registers two listeners. The selection
 * listener fills the fields from a listed person or clears them for a new one. The submit listener
 * validates with check_all_fields, wraps one Customer_personnel in a list and runs Submit_command.
 * That task sends the list for the selected site, stores it back in transfer_object and shows a
 * dialog whose OK returns RESULT_OK and closes the screen.
 */
package kva.co.za.mobile_BMS.Service_forms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class Customer_personnel_page extends AppCompatActivity {
    Context context;
    /**
     * Read from the launching intent and written into id_service_customer of every submitted
     * entry, whatever the id field on screen shows.
     */
    int customer_id;
    Spinner id_customer_personnel;
    EditText id_service_customer;
    EditText customer_personnel_name;
    EditText customer_personnel_email;
    EditText customer_personnel_tel;
    Button Customer_personnel_submit;
    EditText Customer_personnel_verify;
    ArrayList<Customer_personnel> Customer_personnel_list;
    /**
     * Spinner labels with one more slot at each end than the list: index 0 is a prompt, indexes 1
     * to n are names and n+1 is the add-new entry. With two personnel the array has 4 labels, 1
     * and 2 map to list entries 0 and 1, and 3 is add-new.
     */
    String[] temp_ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_personnel_page);

        this.context = getBaseContext();

        // The intent must carry extras, or getExtras() returns null and this line throws;
        // Bundle.getInt returns 0 when the CUSTOMER_ID key is absent.
        customer_id = getIntent().getExtras().getInt("CUSTOMER_ID");

        // Unchecked cast of the shared object, so transfer_object must already hold an ArrayList
        // of Customer_personnel when this screen starts.
        Customer_personnel_list = (ArrayList<Customer_personnel>) UC_commons.transfer_object;

        temp_ids = new String[Customer_personnel_list.size() + 2];
        temp_ids[0] = "Select Customer_personnel";
        for (int i = 1; i < (Customer_personnel_list.size() + 1); i++){
            // Labels are offset by one from the list, so label i shows entry i-1; String.valueOf
            // turns a null name into the text "null".
            temp_ids[i] = (String.valueOf(Customer_personnel_list.get(i -1).customer_personnel_name));
        }
        temp_ids[Customer_personnel_list.size() + 1] = "Add new Customer_personnel";

        id_customer_personnel = (Spinner)findViewById(R.id.id_customer_personnel);

        ArrayAdapter <String> adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, temp_ids);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_customer_personnel.setAdapter(adapter);

        id_service_customer = (EditText)findViewById(R.id.id_service_customer);
        customer_personnel_name = (EditText)findViewById(R.id.customer_personnel_name);
        customer_personnel_email = (EditText)findViewById(R.id.customer_personnel_email);
        customer_personnel_tel = (EditText)findViewById(R.id.customer_personnel_tel);
        Customer_personnel_verify = (EditText)findViewById(R.id.Customer_personnel_verify);
        Customer_personnel_submit = (Button)findViewById(R.id.Customer_personnel_submit);

        Customer_personnel_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errors = check_all_fields();

                if (errors.equals("")){

                    ArrayList<Object> temp_object = new ArrayList<>();

                    Customer_personnel temp_object_2 = new Customer_personnel();
                    // The spinner position is sent, not a stored id. Choosing add-new resets the
                    // spinner to 0, so an entry typed that way is sent with 0 here.
                    temp_object_2.id_customer_personnel = id_customer_personnel.getSelectedItemPosition();
                    temp_object_2.id_service_customer = customer_id;
                    temp_object_2.customer_personnel_name = customer_personnel_name.getText().toString();
                    temp_object_2.customer_personnel_email = customer_personnel_email.getText().toString();
                    temp_object_2.customer_personnel_tel = customer_personnel_tel.getText().toString();

                    temp_object.add(temp_object_2);

                    // The error text is hidden only once validation passes, so earlier messages
                    // stay visible until then.
                    Customer_personnel_verify.setVisibility(View.GONE);

                    // The submission runs on an AsyncTask so the network call stays off the UI
                    // thread.
                    new Submit_command().execute(temp_object);
                }
                else {
                    Customer_personnel_verify.setVisibility(View.VISIBLE);
                    Customer_personnel_verify.setText(errors);
                }
            }
        });

        id_customer_personnel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The last label is add-new: the spinner jumps back to the prompt, the fields are
                // cleared and submit is enabled. setSelection(0) fires this listener again with
                // position 0, which matches neither branch, so the cleared fields stay empty.
                if (position == (temp_ids.length - 1)) {
                    id_customer_personnel.setSelection(0);
                    id_service_customer.setText("");
                    customer_personnel_name.setText("");
                    customer_personnel_email.setText("");
                    customer_personnel_tel.setText("");
                    Customer_personnel_submit.setEnabled(true);
                }
                else if (position > 0) {
                    // Position k maps to list entry k-1 because index 0 is the prompt. Submit is
                    // disabled, so a listed person can be viewed but not resent.
                    Customer_personnel temp_Customer_personnel = Customer_personnel_list.get(id_customer_personnel.getSelectedItemPosition() - 1);
                    id_service_customer.setText(String.valueOf(temp_Customer_personnel.id_service_customer));
                    customer_personnel_name.setText(temp_Customer_personnel.customer_personnel_name);
                    customer_personnel_email.setText(temp_Customer_personnel.customer_personnel_email);
                    customer_personnel_tel.setText(temp_Customer_personnel.customer_personnel_tel);
                    Customer_personnel_submit.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Returns one CRLF-terminated line for each empty field, or an empty string when all three are
     * filled; a blank name and telephone give two lines. The id_service_customer field is not
     * checked.
     */
    private String check_all_fields(){
        String result_text = "";
        if (customer_personnel_name.getText().length() == 0){
            result_text +=  "Fill in customer_personnel_name\r\n";
        }

        if (customer_personnel_email.getText().length() == 0){
            result_text +=  "Fill in customer_personnel_email\r\n";
        }

        if (customer_personnel_tel.getText().length() == 0){
            result_text +=  "Fill in customer_personnel_tel\r\n";
        }

        return result_text;
    }

    public class Submit_command extends AsyncTask<Object, Integer, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Falls back to UC_commons.Undefined_site_id when no site is selected (index -1);
            // otherwise it uses the id_site of the selected site.
            int temp_site_id = UC_commons.Undefined_site_id;

            if (UC_commons.selected_site_index != -1){
                temp_site_id = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site;
            }

            Object o = UC_commons.bms_client.Submit_Customer_personnel(temp_site_id, (ArrayList) params[0]);

            // Replaces the shared transfer_object with the one-entry list just sent, so later
            // readers see that list and not the personnel list this screen started with.
            UC_commons.transfer_object = (ArrayList<Object>) params[0];

            return o;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground. The result is not examined, so the
            // success dialog appears whatever the submit call returned.
            new AlertDialog.Builder(Customer_personnel_page.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Customer_personnel form")
                    .setMessage("Customer_personnel form submitted!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is set before finish() so the launching screen receives
                            // RESULT_OK.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }).show();
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
