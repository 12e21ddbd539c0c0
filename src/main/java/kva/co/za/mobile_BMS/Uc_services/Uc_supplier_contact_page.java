/*
 * Lets the user pick one of the supplier contacts handed over through UC_commons.transfer_object,
 * edit its name, email and telephone, or enter a new one, and then send it to the server. onCreate
 * builds a spinner whose first entry is a prompt, whose middle entries are the contact names and
 * whose last entry starts a new contact. Selecting an entry fills or clears the three text fields.
 * The submit button checks the fields, then runs Submit_command in the background, which posts the
 * contact for the selected site and puts the submitted list back into UC_commons.transfer_object.
 * When it finishes, a dialog's OK button ends the activity with RESULT_OK.
 */
package kva.co.za.mobile_BMS.Uc_services;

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

public class Uc_supplier_contact_page extends AppCompatActivity {

    Context context;
    String uc_price_code;
    ArrayList<Uc_supplier_contact> Uc_supplier_contact_list;
    Button Uc_supplier_contact_submit;
    EditText Uc_supplier_contact_verify;
    Spinner  id_uc_supplier_contact;

    EditText uc_supplier_contact_name;
    EditText uc_supplier_contact_email;
    EditText uc_supplier_contact_tel;



    /**
     * Spinner labels: index 0 is the prompt, indexes 1 to n are the names of the n contacts in
     * list order, and index n+1 is the add-new entry; with 3 contacts the array has 5 entries and
     * position 4 means a new contact.
     */
    String temp_ids[];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uc_supplier_contact_page);
        context = this.getBaseContext();

        uc_price_code = getIntent().getExtras().getString("UC_PRICE_CODE");

        // The shared slot must already hold an ArrayList of contacts; anything else fails this
        // cast, and null fails at size() on the next line.
        Uc_supplier_contact_list  = (ArrayList<Uc_supplier_contact>)UC_commons.transfer_object;
        temp_ids = new String[Uc_supplier_contact_list.size() +2];
        temp_ids[0] = "Select Uc_supplier_contact";
        for(int i=1; i<Uc_supplier_contact_list.size()+1; i++){
            Uc_supplier_contact single_Uc_supplier_contact = Uc_supplier_contact_list.get(i-1);
            temp_ids[i] =  String.valueOf(single_Uc_supplier_contact.uc_supplier_contact_name);
        }

        temp_ids[Uc_supplier_contact_list.size()+1] ="Add new Uc_supplier_contact";
        id_uc_supplier_contact = (Spinner) findViewById(R.id.id_uc_supplier_contact);
        ArrayAdapter<String> adp =  new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item , temp_ids);
        adp.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        id_uc_supplier_contact.setAdapter(adp);

        uc_supplier_contact_name   =  (EditText) findViewById(R.id.uc_supplier_contact_name);
        uc_supplier_contact_email  =  (EditText) findViewById(R.id.uc_supplier_contact_email);
        uc_supplier_contact_tel    =  (EditText) findViewById(R.id.uc_supplier_contact_tel);

        Uc_supplier_contact_verify = (EditText) findViewById(R.id.Uc_supplier_contact_verify);
        Uc_supplier_contact_submit = (Button)   findViewById(R.id.Uc_supplier_contact_submit);
        // The button starts with the update label; the spinner listener switches it to the submit
        // label when the add-new entry is chosen and back again for an existing contact.
        Uc_supplier_contact_submit.setText(R.string.uc_service_update);

        Uc_supplier_contact_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check_all_fields returns an empty string only when all three fields hold text;
                // otherwise its messages are shown in the verify field and nothing is sent.
                String Uc_supplier_contact_error_results = check_all_fields();
                if(Uc_supplier_contact_error_results.equals("")){
                    ArrayList<Uc_supplier_contact> all_Uc_supplier_contact = new ArrayList<>();
                    Uc_supplier_contact single_Uc_supplier_contact = new Uc_supplier_contact();
                    // Both the prompt and the add-new entry send id -1, so no existing contact id
                    // is passed on; positions 1 to n map back to list index position-1, e.g.
                    // position 2 sends the id of the second contact.
                    if(id_uc_supplier_contact.getSelectedItemPosition() ==0 || id_uc_supplier_contact.getSelectedItemPosition() ==Uc_supplier_contact_list.size() +1 ){
                        single_Uc_supplier_contact.id_uc_supplier_contact=-1;
                    }else{
                        single_Uc_supplier_contact.id_uc_supplier_contact=Uc_supplier_contact_list.get(id_uc_supplier_contact.getSelectedItemPosition()-1).id_uc_supplier_contact;
                    }

                    single_Uc_supplier_contact.uc_supplier_contact_name = uc_supplier_contact_name.getText().toString();
                    single_Uc_supplier_contact.uc_supplier_contact_email = uc_supplier_contact_email.getText().toString();
                    single_Uc_supplier_contact.uc_supplier_contact_tel = uc_supplier_contact_tel.getText().toString();
                    // The single contact is wrapped in a list because Submit_command passes
                    // params[0] to Submit_Uc_supplier_contact as a list.
                    all_Uc_supplier_contact.add(single_Uc_supplier_contact);
                    Submit_command  Submit_command_run = new Submit_command();
                    Submit_command_run.execute(all_Uc_supplier_contact);
                    Uc_supplier_contact_verify.setVisibility(View.GONE);
                }else{
                    Uc_supplier_contact_verify.setVisibility(View.VISIBLE);
                    Uc_supplier_contact_verify.setText(Uc_supplier_contact_error_results);

                }

            }
        });








        id_uc_supplier_contact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add-new entry, which clears the fields; position 0, the
                // prompt, matches neither branch and leaves the fields as they are.
                if(position ==temp_ids.length-1){
                    uc_supplier_contact_name.setText("");
                    uc_supplier_contact_email.setText("");
                    uc_supplier_contact_tel.setText("");
                    Uc_supplier_contact_submit.setText(R.string.uc_service_submit);
                }else if(position >0){

                    Uc_supplier_contact single_Uc_supplier_contact = Uc_supplier_contact_list.get(id_uc_supplier_contact.getSelectedItemPosition()-1);
                    uc_supplier_contact_name.setText(single_Uc_supplier_contact.uc_supplier_contact_name );
                    uc_supplier_contact_email.setText(single_Uc_supplier_contact.uc_supplier_contact_email );
                    uc_supplier_contact_tel.setText(single_Uc_supplier_contact.uc_supplier_contact_tel );
                    Uc_supplier_contact_submit.setText(R.string.uc_service_update);


                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }



    /**
     * Builds one line per empty field, each ending in CRLF, so an empty result means the form is
     * complete and several empty fields give several lines.
     */
    private String check_all_fields(){

        String Re_s="";

        if(uc_supplier_contact_name.getText().length()==0) {Re_s = Re_s + "Fill in uc_supplier_contact_name" + "\r\n" ;}
        if(uc_supplier_contact_email.getText().length()==0) {Re_s = Re_s + "Fill in uc_supplier_contact_email" + "\r\n" ;}
        if(uc_supplier_contact_tel.getText().length()==0) {Re_s = Re_s + "Fill in uc_supplier_contact_tel" + "\r\n" ;}

        return Re_s;
    }





    /**
     * Runs the server submission off the UI thread; the Object result is the long returned by
     * Submit_Uc_supplier_contact, boxed.
     */
    public  class Submit_command extends AsyncTask<Object, Integer, Object> {

        @Override
        protected Object doInBackground(Object ... params){
            long response_mine;
            // With no selected site (index -1) the submission uses UC_commons.Undefined_site_id;
            // otherwise it uses the id of the site at that index in bms_client_site.
            int id_site =  UC_commons.Undefined_site_id;
            if (UC_commons.selected_site_index != -1) {
                id_site = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site;
            }
            response_mine = UC_commons.bms_client.Submit_Uc_supplier_contact(id_site, (ArrayList<Uc_supplier_contact>) params[0]);
            // Replaces the shared transfer slot with the submitted list only after the server call
            // has returned.
            UC_commons.transfer_object = (ArrayList<Uc_supplier_contact>) params[0];
            return response_mine;

        }
        protected void onProgressUpdate(Integer... progress)
        { super.onProgressUpdate(progress);}


        protected void onPostExecute(Object result)
        {



            // Uses the outer activity as the dialog's context, since a dialog needs an activity
            // window rather than the base context held in the context field.
            AlertDialog  dialog = new AlertDialog.Builder(Uc_supplier_contact_page.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("Uc_supplier_contact form").setMessage ("Uc_supplier_contact form submitted!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).show();
            super.onPostExecute(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }
}
