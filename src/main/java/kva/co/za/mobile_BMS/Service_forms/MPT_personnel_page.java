/*
 * Shows the MPT personnel that the shared UC_commons.transfer_object holds and lets the user view
 * one by id or enter a new one with a job type and three rates. onCreate builds the id spinner
 * labels and a job type spinner from UC_commons, then registers the listeners. Submit first checks
 * for empty fields and then parses the numbers; a valid entry is wrapped in a list and sent by
 * Submit_command. That task sends the list for the selected site and stores it back in
 * transfer_object. Only a result other than -1 shows the dialog whose OK returns RESULT_OK and
 * closes the screen.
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

public class MPT_personnel_page extends AppCompatActivity {
    Context context;
    int customer_id;
    Spinner id_mpt_personel;
    EditText idnew_bms_users;
    EditText mpt_personel_name;
    EditText mpt_personel_surname;
    EditText mpt_personel_rate_normal;
    EditText mpt_personel_rate_ot1;
    EditText mpt_personel_rate_ot2;
    Button Mpt_personel_submit;
    EditText Mpt_personel_verify;
    ArrayList<Mpt_personnel> mpt_personnel_list;
    /**
     * Index 0 is a prompt, indexes 1 to n are personnel ids and n+1 is add-new; label k refers to
     * list entry k-1.
     */
    String[] temp_ids;
    /**
     * The selected position of this spinner is stored directly as the job type byte.
     */
    Spinner id_job_type_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpt_personel_page);

        this.context = getBaseContext();

        // The intent must carry extras, or getExtras() returns null and this line throws; getInt
        // returns 0 when CUSTOMER_ID is missing.
        customer_id = getIntent().getExtras().getInt("CUSTOMER_ID");

        // Unchecked cast, so transfer_object must hold an ArrayList of Mpt_personnel before this
        // screen starts.
        mpt_personnel_list = (ArrayList<Mpt_personnel>) UC_commons.transfer_object;

        temp_ids = new String[mpt_personnel_list.size() + 2];
        temp_ids[0] = "Select MPT Personnel id";
        for (int i = 1; i < (mpt_personnel_list.size() + 1); i++){
            // The labels show the numeric id_mpt_personnel, not names, so the user picks personnel
            // by id.
            temp_ids[i] = (String.valueOf(mpt_personnel_list.get(i -1).id_mpt_personnel));
        }
        temp_ids[mpt_personnel_list.size() + 1] = "Add new Personnel";

        id_mpt_personel = (Spinner)findViewById(R.id.id_mpt_personel);

        ArrayAdapter <String> adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, temp_ids);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_mpt_personel.setAdapter(adapter);

        idnew_bms_users = (EditText)findViewById(R.id.idnew_bms_users);

        id_job_type_2 = (Spinner) findViewById(R.id.id_job_type);

        // The job type labels come from UC_commons.id_job_type.id_job_type_string, so the order of
        // that array sets which position means which job type.
        ArrayAdapter<String> adapter_job_type = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, UC_commons.id_job_type.id_job_type_string);
        adapter_job_type.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        id_job_type_2.setAdapter(adapter_job_type);

        mpt_personel_name = (EditText)findViewById(R.id.mpt_personel_name);
        mpt_personel_surname = (EditText)findViewById(R.id.mpt_personel_surname);
        mpt_personel_rate_normal = (EditText)findViewById(R.id.mpt_personel_rate_normal);
        mpt_personel_rate_ot1 = (EditText)findViewById(R.id.mpt_personel_rate_ot1);
        mpt_personel_rate_ot2 = (EditText)findViewById(R.id.mpt_personel_rate_ot2);
        Mpt_personel_verify = (EditText)findViewById(R.id.Mpt_personel_verify);
        Mpt_personel_submit = (Button)findViewById(R.id.Mpt_personel_submit);

        Mpt_personel_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errors = check_all_fields();

                if (errors.equals("")){
                    ArrayList<Object> temp_object = new ArrayList<>();

                    Mpt_personnel temp_Mpt_personnel = new Mpt_personnel();

                    // New personnel are always sent with id -1, with the BMS user id typed.
                    temp_Mpt_personnel.id_mpt_personnel = -1;
                    // Runs only after check_all_fields has found every field filled, so a
                    // NumberFormatException here means text that is not a number, for example
                    // "12a" as the user id or "abc" as a rate.
                    try {
                    temp_Mpt_personnel.idnew_bms_users = Integer.parseInt(idnew_bms_users.getText().toString());
                    // The job type is the spinner position cast to a byte, not a value read from
                    // the label text.
                    temp_Mpt_personnel.id_job_type = (byte) id_job_type_2.getSelectedItemPosition();
                    temp_Mpt_personnel.mpt_personnel_name = mpt_personel_name.getText().toString();
                    temp_Mpt_personnel.mpt_personnel_surname = mpt_personel_surname.getText().toString();
                    temp_Mpt_personnel.mpt_personnel_rate_normal = Float.parseFloat(mpt_personel_rate_normal.getText().toString());
                    temp_Mpt_personnel.mpt_personnel_rate_ot1 = Float.parseFloat(mpt_personel_rate_ot1.getText().toString());
                    temp_Mpt_personnel.mpt_personnel_rate_ot2 = Float.parseFloat(mpt_personel_rate_ot2.getText().toString());
                    } catch (NumberFormatException e) {
                        // On a parse failure the message is shown and the method returns, so the
                        // partly filled object is dropped and nothing is sent.
                        Mpt_personel_verify.setVisibility(View.VISIBLE);
                        Mpt_personel_verify.setText("Enter numbers in idnew_bms_users and the rate fields\r\n");
                        return;
                    }

                    temp_object.add(temp_Mpt_personnel);

                    // execute returns at once, so the message is hidden while the submission is
                    // still running.
                    new Submit_command().execute(temp_object);

                    Mpt_personel_verify.setVisibility(View.GONE);
                }
                else {
                    Mpt_personel_verify.setVisibility(View.VISIBLE);
                    Mpt_personel_verify.setText(errors);
                }
            }
        });

        id_mpt_personel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The last label is add-new: the fields are cleared and submit is enabled. The
                // selection is not reset, so the spinner keeps showing the add-new label.
                if (position == (temp_ids.length - 1)) {
                    idnew_bms_users.setText("");
                    mpt_personel_name.setText("");
                    mpt_personel_surname.setText("");
                    mpt_personel_rate_normal.setText("");
                    mpt_personel_rate_ot1.setText("");
                    mpt_personel_rate_ot2.setText("");
                    Mpt_personel_submit.setEnabled(true);
                }
                else if (position > 0) {
                    // Position k maps to list entry k-1 because index 0 is the prompt. Submit is
                    // disabled, so a listed person can be viewed but not resent.
                    Mpt_personnel temp_Mpt_personnel = mpt_personnel_list.get(id_mpt_personel.getSelectedItemPosition() - 1);
                    idnew_bms_users.setText(String.valueOf(temp_Mpt_personnel.idnew_bms_users));
                    mpt_personel_name.setText(temp_Mpt_personnel.mpt_personnel_name);
                    mpt_personel_surname.setText(temp_Mpt_personnel.mpt_personnel_surname);
                    mpt_personel_rate_normal.setText(String.valueOf(temp_Mpt_personnel.mpt_personnel_rate_normal));
                    mpt_personel_rate_ot1.setText(String.valueOf(temp_Mpt_personnel.mpt_personnel_rate_ot1));
                    mpt_personel_rate_ot2.setText(String.valueOf(temp_Mpt_personnel.mpt_personnel_rate_ot2));
                    Mpt_personel_submit.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Six fields are required, each adding one CRLF-terminated line when empty; an empty result
     * means all are filled. For example, only the surname and overtime-2 rate blank gives two
     * lines.
     */
    private String check_all_fields(){

        String result_text = "";

        if (idnew_bms_users.getText().length() == 0){
            result_text +=  "Fill in idnew_bms_users\r\n";
        }

        if (mpt_personel_name.getText().length() == 0){
            result_text +=  "Fill in mpt_personel_name\r\n";
        }

        if (mpt_personel_surname.getText().length() == 0){
            result_text +=  "Fill in mpt_personel_surname\r\n";
        }

        if (mpt_personel_rate_normal.getText().length() == 0){
            result_text +=  "Fill in mpt_personel_rate_normal\r\n";
        }

        if (mpt_personel_rate_ot1.getText().length() == 0){
            result_text +=  "Fill in mpt_personel_rate_ot1\r\n";
        }

        if (mpt_personel_rate_ot2.getText().length() == 0){
            result_text +=  "Fill in mpt_personel_rate_ot2\r\n";
        }

        return result_text;
    }


    /**
     * The Long result carries the submit call's return value, and onPostExecute treats -1 as
     * failure.
     */
    public class Submit_command extends AsyncTask<Object, Integer, Long> {

        @Override
        protected Long doInBackground(Object... params) {
            // Uses UC_commons.Undefined_site_id when no site is selected (index -1); otherwise it
            // uses the id_site of the chosen site.
            int temp_site_id = UC_commons.Undefined_site_id;

            if (UC_commons.selected_site_index != -1){
                temp_site_id = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site;
            }

            long o = UC_commons.bms_client.Submit_Mpt_personel(temp_site_id, (ArrayList) params[0]);

            // Replaces the shared transfer_object with the submitted one-entry list, so later
            // readers see that list.
            UC_commons.transfer_object = (ArrayList<Object>) params[0];

            return o;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(Long result) {
            // On -1 no dialog is shown and the screen stays open with the entered values and the
            // error text hidden.
            if (result != -1){
                new AlertDialog.Builder(MPT_personnel_page.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Mpt_personnel form")
                    .setMessage("Mpt_personnel form submitted!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is set before finish() so the launching screen receives
                            // RESULT_OK.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }).show();
            }

            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
