/*
 * Shows a list of service customers and lets the user either view an existing one or fill in and
 * submit a new one. The customer list arrives through the shared UC_commons.transfer_object, which
 * onCreate turns into spinner labels. Picking an existing entry copies its fields into the form
 * and disables Submit. Picking the last entry clears the form and enables Submit. Submit validates
 * the text fields, builds one record with id -1 and runs Submit_command in the background.
 * Submit_command sends the record for the selected site, stores the returned id back into the
 * record, places the list back in transfer_object, then shows a dialog that ends the activity with
 * RESULT_OK.
 */
package kva.co.za.mobile_BMS.Service_forms;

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

public class Service_customer_page extends AppCompatActivity {
    int customer_id;
    EditText service_customer_name;
    EditText gen_service_cust_address;
    EditText gen_service_tel_nr;
    EditText gen_service_fax_nr;
    EditText gen_service_email;
    EditText Service_customer_verify;
    Spinner id_customer_contract_2;
    Button Service_customer_submit;
    Spinner id_service_customer;
    ArrayList<Service_customer> Service_customer_list;
    /**
     * Labels for the customer spinner: index 0 is a prompt, indexes 1 to size map to list index
     * n-1, and the last index is "Add new". With 3 customers the array has length 5, and index 4
     * means add new.
     */
    String[] temp_ids;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_customer_page);

        context = getBaseContext();

        // The launching intent must carry extras, since getExtras() returns null when there are
        // none and this line would then throw.
        customer_id = getIntent().getExtras().getInt("CUSTOMER_ID");

        // Unchecked cast: the caller must have stored an ArrayList<Service_customer> in the shared
        // slot before starting this activity.
        Service_customer_list = (ArrayList<Service_customer>) UC_commons.transfer_object;
        temp_ids = new String[Service_customer_list.size()+2];
        temp_ids[0] = "Select Service_customer";
        for (int n=1; n<Service_customer_list.size()+1;n++){
            // Each label reads "name (id)", so two customers with the same name can still be told
            // apart.
            temp_ids[n] = Service_customer_list.get(n-1).service_customer_name + " (" + Service_customer_list.get(n-1).id_service_customer+ ")";
        }
        temp_ids[Service_customer_list.size()+1] = "Add new Service_customer";

        id_service_customer = (Spinner) findViewById(R.id.id_service_customer);
        ArrayAdapter<String> adapter_id_service_customer = new ArrayAdapter<String>(context,R.layout.support_simple_spinner_dropdown_item,temp_ids);
        adapter_id_service_customer.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_service_customer.setAdapter(adapter_id_service_customer);

        service_customer_name = (EditText) findViewById(R.id.service_customer_name);
        gen_service_cust_address = (EditText) findViewById(R.id.gen_service_cust_address);
        gen_service_tel_nr = (EditText) findViewById(R.id.gen_service_tel_nr);
        gen_service_fax_nr = (EditText) findViewById(R.id.gen_service_fax_nr);
        gen_service_email = (EditText) findViewById(R.id.gen_service_email);
        Service_customer_verify = (EditText) findViewById(R.id.Service_customer_verify);

        id_customer_contract_2 = (Spinner) findViewById(R.id.id_customer_contract);
        // The contract spinner position is what gets stored as id_customer_contract, so the order
        // of these strings defines the stored ids.
        ArrayAdapter<String> adapter_id_customer_contract = new ArrayAdapter<String>(context,R.layout.support_simple_spinner_dropdown_item,UC_commons.id_customer_contract.id_job_type_string);
        adapter_id_customer_contract.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_customer_contract_2.setAdapter(adapter_id_customer_contract);

        Service_customer_submit = (Button)findViewById(R.id.Service_customer_submit);
        Service_customer_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp_out = check_all_fields();
                // An empty string from check_all_fields means every required text field has
                // content.
                if (temp_out.equals("")){
                    ArrayList<Service_customer> temp_list = new ArrayList<Service_customer>();
                    Service_customer temp_out_object = new Service_customer();
                    // A new record is marked with -1 here, and Submit_command overwrites it with
                    // the id returned by the server.
                    temp_out_object.id_service_customer = -1;
                    temp_out_object.service_customer_name = service_customer_name.getText().toString();
                    temp_out_object.gen_service_cust_address = gen_service_cust_address.getText().toString();
                    temp_out_object.gen_service_tel_nr = gen_service_tel_nr.getText().toString();
                    temp_out_object.gen_service_fax_nr = gen_service_fax_nr.getText().toString();
                    temp_out_object.gen_service_email = gen_service_email.getText().toString();
                    temp_out_object.id_customer_contract = (byte)id_customer_contract_2.getSelectedItemPosition();
                    temp_list.add(temp_out_object);
                    new Submit_command().execute(temp_list);
                    Service_customer_verify.setVisibility(View.GONE);
                }
                else {
                    Service_customer_verify.setVisibility(View.VISIBLE);
                    Service_customer_verify.setText(temp_out);
                }
            }
        });

        id_service_customer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last label is "Add new". It clears the form, resets the contract spinner to
                // position 0 and allows submission.
                if (position == temp_ids.length-1){
                    service_customer_name.setText("");
                    gen_service_cust_address.setText("");
                    gen_service_tel_nr.setText("");
                    gen_service_fax_nr.setText("");
                    gen_service_email.setText("");
                    id_customer_contract_2.setSelection(0);
                    Service_customer_submit.setEnabled(true);
                }
                else if (position>0){
                    // getSelectedItemPosition() equals the position argument here, and minus one
                    // skips the prompt slot to get the list index.
                    Service_customer temp_staff_entry = Service_customer_list.get(id_service_customer.getSelectedItemPosition() -1);
                    service_customer_name.setText(temp_staff_entry.service_customer_name);
                    gen_service_cust_address.setText(temp_staff_entry.gen_service_cust_address);
                    gen_service_tel_nr.setText(temp_staff_entry.gen_service_tel_nr);
                    gen_service_fax_nr.setText(temp_staff_entry.gen_service_fax_nr);
                    gen_service_email.setText(temp_staff_entry.gen_service_email);
                    id_customer_contract_2.setSelection(temp_staff_entry.id_customer_contract & 0xFF);
                    Service_customer_submit.setEnabled(false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Adds one CRLF-terminated line for each empty field, in form order. The contract spinner and
     * the email format are not checked.
     */
    private String check_all_fields(){
        String temp_out = "";
        if(service_customer_name.getText().length() == 0){
            temp_out += "Fill in service_customer_name\r\n";
        }
        if(gen_service_cust_address.getText().length() == 0){
            temp_out += "Fill in gen_service_cust_address\r\n";
        }
        if(gen_service_tel_nr.getText().length() == 0){
            temp_out += "Fill in gen_service_tel_nr\r\n";
        }
        if(gen_service_fax_nr.getText().length() == 0){
            temp_out += "Fill in gen_service_fax_nr\r\n";
        }
        if(gen_service_email.getText().length() == 0){
            temp_out += "Fill in gen_service_email\r\n";
        }

        return temp_out;
    }

    /**
     * Runs the submission off the UI thread. params[0] must be the one-element
     * ArrayList<Service_customer> built by the Submit click handler.
     */
    public class Submit_command extends AsyncTask<Object, Integer, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // Uses the site chosen in UC_commons when its index is not -1, and falls back to
            // Undefined_site_id otherwise.
            int client_site_id = UC_commons.Undefined_site_id;
            if (UC_commons.selected_site_index != -1) {
                client_site_id = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site;
            }

            ArrayList<Service_customer> temp_list = (ArrayList<Service_customer>) params[0];
            long out = UC_commons.bms_client.Submit_Service_customer(client_site_id, temp_list);
            // The long result is narrowed to int and written into the same record that was sent.
            temp_list.get(0).id_service_customer = (int)out;
            // The list is republished through the shared slot so the caller can read the new id
            // after RESULT_OK.
            UC_commons.transfer_object = temp_list;

            return out;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread after the background call. The dialog is shown whatever value
            // the server returned.
            new AlertDialog.Builder(Service_customer_page.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Service_customer form")
                    .setMessage("Service_customer form submitted!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is set only when OK is pressed, just before the activity
                            // finishes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .show();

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
