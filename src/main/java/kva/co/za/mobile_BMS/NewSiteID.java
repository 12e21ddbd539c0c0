/*
 * Lists BMS clients, and on request their sites, from the shared data in UC_commons. onCreate
 * shows placeholder rows and starts fetch_ids. In the background, fetch_ids requests client info
 * when none is cached and then the site ids; back on the main thread it lists one row per client
 * in UC_commons.all_clients and shows the next free site and client ids. The view-sites button
 * rebuilds the list with each client followed by its sites. to_dsiplay and row_client_id are
 * filled in step, so the row at a given index maps to the client id at the same index.
 */
package kva.co.za.mobile_BMS;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import kva.co.za.mobile_BMS.Models.All_site;

public class NewSiteID extends Activity {

    ListView id_list;
    Context context;
    TextView txt_list_name;
    TextView txt_next_site_id, txt_next_client_id;
    Button btn_view_sites;
    ArrayList<String> to_dsiplay = new ArrayList<String>();
    ArrayList<Short> row_client_id = new ArrayList<Short>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_site_id);
        context = getBaseContext();

        txt_list_name = (TextView) findViewById(R.id.txt_list_name);
        txt_next_site_id = (TextView) findViewById(R.id.txt_next_site_id);
        txt_next_client_id = (TextView) findViewById(R.id.txt_next_client_id);
        id_list = (ListView) findViewById(R.id.id_list);
        btn_view_sites = (Button) findViewById(R.id.btn_view_sites);

        // onPostExecute runs on the main thread, so it cannot run before onCreate returns. The
        // placeholder rows added below are therefore always in place before it clears them.
        new fetch_ids().execute();

        to_dsiplay.add("Loading");
        to_dsiplay.add("client and ");
        to_dsiplay.add("site data ....");

        // The adapter is given to_dsiplay itself, so the list is changed in place and
        // notifyDataSetChanged redraws it.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, to_dsiplay);
        id_list.setAdapter(adapter);

        id_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // The placeholder rows have no client ids, so tapping them before the fetch
                // finishes does nothing.
                if (index < row_client_id.size()) {
                    Toast.makeText(context, "client_id: " + String.valueOf(row_client_id.get(index)), Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_view_sites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                to_dsiplay.clear();
                row_client_id.clear();
                txt_list_name.setText("Sites");

                for (Map.Entry<Short, ArrayList<All_site>> client : UC_commons.all_clients.entrySet()) {
                    if (UC_commons.bms_client.bms_client_info.containsKey(client.getKey())) {
                        to_dsiplay.add(UC_commons.bms_client.bms_client_info.get(client.getKey()).Client_name + " (id:" + client.getKey() + ")");
                    } else
                    {
                        to_dsiplay.add("Client id: " + client.getKey());
                    }
                    // The client row and each of its site rows all get the client's id, so client
                    // 3 with two sites adds three rows mapped to 3.
                    row_client_id.add(client.getKey());

                    for (All_site this_site : client.getValue()) {
                        to_dsiplay.add(this_site.site_name + " (id: " + this_site.site_id + ")");
                        row_client_id.add(client.getKey());
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    class fetch_ids extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... arg0) {
            int ret = 0;

            try {
                // Client info is only requested when none is cached, while site ids are read on
                // every run. Any exception, including a null bms_client, leaves ret at 0.
                if (UC_commons.bms_client.bms_client_info.size() == 0) {
                   UC_commons.bms_client.send_bms_request( UC_commons.instruction_code.client_info, null);
                }

                    UC_commons.bms_client.send_bms_request(UC_commons.instruction_code.read_site_ids, null);
                    ret = 1;
            } catch (Exception ignored) {
            }

            return ret;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer returned_ret) {
            try {
                to_dsiplay.clear();
                row_client_id.clear();
                for (Map.Entry<Short,ArrayList<All_site>> client : UC_commons.all_clients.entrySet()) {
                    if (UC_commons.bms_client.bms_client_info.containsKey(client.getKey())) {
                        to_dsiplay.add(UC_commons.bms_client.bms_client_info.get(client.getKey()).Client_name + " (id:" + client.getKey() + ")");
                    } else
                    {
                        to_dsiplay.add("Client id: " + client.getKey());
                    }
                    row_client_id.add(client.getKey());
                }

                adapter.notifyDataSetChanged();
                // With highest_site_id 41 this shows "Next site_id: 42".
                txt_next_site_id.setText("Next site_id: " + String.valueOf(UC_commons.highest_site_id + 1));
                txt_next_client_id.setText("Next client_id: " + String.valueOf(UC_commons.highest_client_id + 1));
            } catch (Exception ignored) {
                // If building the rows fails partway, the adapter is still refreshed, so the rows
                // added so far are shown.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
