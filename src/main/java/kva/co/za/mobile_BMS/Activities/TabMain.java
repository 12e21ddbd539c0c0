/*
 * Builds a tabbed screen for the selected site and links its tabs to a page pager. All inputs come
 * from static state in UC_commons. In map mode it adds one tab per building that holds at least
 * one selected alarm instance, and rewrites building_nr_list to match. Otherwise it adds one
 * colored tab per selected controller and instance pair. The tab count then sizes
 * HMI_PagerAdapter, and two listeners keep the selected tab and the pager page in step.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Map;

import kva.co.za.mobile_BMS.Adapters.CustomViewPager;
import kva.co.za.mobile_BMS.Adapters.HMI_PagerAdapter;
import kva.co.za.mobile_BMS.Models.BMS_building_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class TabMain extends AppCompatActivity {
    Context context;

    private CustomViewPager viewPager;
    /**
     * Public and static so other classes can reach the tab strip; each onCreate replaces it.
     */
    public static TabLayout hmi_tab_layout;

    private HMI_PagerAdapter hmi_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_main_activity);
        context = getBaseContext();

        hmi_tab_layout=(TabLayout) findViewById(R.id.tab_layout);

        if(UC_commons.isMap) {
            // The list is rebuilt from empty. Each building id is added first and removed again if
            // no selected alarm instance belongs to it, so at the end the list holds the ids of
            // tabbed buildings in tab order.
            UC_commons.building_nr_list.clear();
            for (Map.Entry<Integer, BMS_building_info> entry : UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.entrySet()) {

                int id_building = entry.getValue().id_building;
                UC_commons.building_nr_list.add(id_building);
                Log.e("TabMain","adding building_nr: "+id_building);

                boolean id_found= false;
                // selected_cntrl_list and selected_inst_list are parallel: index i of each
                // together names one alarm instance under the selected site and alarm type.
                for(int i=0;i<UC_commons.selected_cntrl_list.size();i++){

                    short cntrl  = UC_commons.selected_cntrl_list.get(i);
                    short inst = UC_commons.selected_inst_list.get(i);

                    int building_nr = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(cntrl).get(inst).building_number;

                    if(building_nr == id_building){
                        id_found = true;
                    }
                }
                String building_name;
                if(id_found) {
                    building_name = entry.getValue().building_name;
                    hmi_tab_layout.addTab(hmi_tab_layout.newTab().setText(building_name));
                }else {
                    // The cast makes this remove by value, not by index; with a plain int, id 7
                    // would remove the eighth element instead.
                    UC_commons.building_nr_list.remove((Integer) id_building);
                    Log.e("TabMain","removing building_nr: "+id_building);
                }
            }
        }else {
            //populate tab layout
            for (int i = 0; i < UC_commons.selected_cntrl_list.size(); i++) {
                short cntrl = UC_commons.selected_cntrl_list.get(i);
                short inst = UC_commons.selected_inst_list.get(i);

                String alarm_instance_abrev = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(cntrl).get(inst).alarm_type_name;
                short priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].get(cntrl).get(inst);
                TextView tv = new TextView(getBaseContext());

                // White text is the default. A priority from 0 up to one less than the length of
                // alarm_priorities_colors picks that entry from both color arrays, so
                // alarm_priorities_text_colors must be at least as long. For example, priority 0
                // uses entry 0, while -1 leaves white text on a transparent background.
                tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                tv.setText(alarm_instance_abrev);

                //handle alarm color

                if (priority > -1 && priority < UC_commons.alarm_priorities_colors.length) {
                    tv.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[priority]));
                    tv.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[priority]));
                } else {
                    tv.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                }

                hmi_tab_layout.addTab(hmi_tab_layout.newTab().setCustomView(tv));
            }
        }
        hmi_tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);
        hmi_tab_layout.setTabMode(TabLayout.MODE_SCROLLABLE);

        //Initializing viewPager
        viewPager = (CustomViewPager) findViewById(R.id.pager);

        // Swiping between pages is off in map mode and for alarm type 4; tapping a tab still
        // switches pages through the tab listener below.
        if(UC_commons.selected_alarm_type == 4 || UC_commons.isMap)viewPager.setPagingEnabled(false);
        else viewPager.setPagingEnabled(true);

        //Creating our pager adapter
        hmi_adapter = new HMI_PagerAdapter(getSupportFragmentManager(), hmi_tab_layout.getTabCount(),context);

        // The adapter was sized from getTabCount, so every tab must already be added for pages and
        // tabs to line up.
        viewPager.setAdapter(hmi_adapter);

        // Published through a static field so BaseDemoActivity code can reach this adapter.
        BaseDemoActivity.fragment_interface = hmi_adapter;

        // Set up tabs and ViewPager
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(hmi_tab_layout) {
            @Override
            public void onPageSelected(int position) {
                // The parent call moves the tab indicator to the swiped page. Together with the
                // tab listener below, this makes the pager and the tabs follow each other in both
                // directions.
                super.onPageSelected(position);
                viewPager.setCurrentItem(position);
            }
        });

        hmi_tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
