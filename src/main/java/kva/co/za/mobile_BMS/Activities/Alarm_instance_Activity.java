/*
 * Turns the controller/instance pairs that the alarm-type screen leaves in UC_commons into a
 * scrolling list of alarm instances. onCreate walks the two parallel index lists, looks up each
 * pair's name and highest priority in the selected site's per-alarm-type tables, and builds one
 * Alarm_instance_item per pair. The finished list is stored back into
 * UC_commons.selected_alarm_instance_items and handed to My_Alarm_instance_View_Adapter along with
 * a listener that shows a short toast naming the tapped item.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.util.ArrayList;

import kva.co.za.mobile_BMS.Alarm_instance_item;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class Alarm_instance_Activity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private OnListFragmentInteractionListener mListener;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_instance_item_list);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        context = getBaseContext();
        // The adapter calls this listener when a row is selected, and the toast uses the base
        // context captured just above.
        mListener=  new OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(Alarm_instance_item item) {
                Toast toast =  Toast.makeText(context,"Selected: "+item.alarm_instance_name, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        // selected_cntrl_list and selected_inst_list are read by the same position, so entry n of
        // each together names one instance; the instance list must be at least as long as the
        // controller list.
        ArrayList<Alarm_instance_item> alarm_instance_items = new ArrayList<>();
        for (int index=0;index<UC_commons.selected_cntrl_list.size();index++) {
            short controller_index = UC_commons.selected_cntrl_list.get(index);
            short instance_index = UC_commons.selected_inst_list.get(index);
            // A failed lookup for one pair is only printed, so that pair is dropped from the list
            // and the remaining pairs still show.
            try {
                String item_name = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller_index).get(instance_index).alarm_type_name;
                short priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].get(controller_index).get(instance_index);
                Alarm_instance_item item = new Alarm_instance_item(controller_index,instance_index,item_name,priority);
                alarm_instance_items.add(item);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Shared through UC_commons so other screens see the same items as this list, in the same
        // order.
        UC_commons.selected_alarm_instance_items = alarm_instance_items;
        // improves performance if RecyclerView
        // size will not change
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new My_Alarm_instance_View_Adapter(context,alarm_instance_items,mListener);
        mRecyclerView.setAdapter(mAdapter);
    }
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Alarm_instance_item item);
    }

}
