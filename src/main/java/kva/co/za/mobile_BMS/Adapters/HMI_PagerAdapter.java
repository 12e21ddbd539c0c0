/*
 * Supplies the pages of a tabbed pager, one screen per controller instance of the selected alarm
 * type. getItem picks the fragment class from UC_commons.selected_alarm_type. instantiateItem and
 * destroyItem keep fragment_collection in step with the fragments the pager holds. update_display,
 * called from outside, refreshes every live fragment, then recolours each tab caption from the
 * selected site's alarm info and the highest priority per instance. The tabs of
 * TabMain.hmi_tab_layout and the lists UC_commons.selected_cntrl_list and selected_inst_list are
 * all read by position up to mNumOfTabs, so each needs at least that many entries.
 */
package kva.co.za.mobile_BMS.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Activities.TabMain;
import kva.co.za.mobile_BMS.HMI_activities.AC_pm_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Battery_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Battery_pack_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Building_Management_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Change_over_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Chiller_fragment;
import kva.co.za.mobile_BMS.HMI_activities.DC_Loadbank_fragment;
import kva.co.za.mobile_BMS.HMI_activities.DC_pm_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Distribution_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Fragment_interface;
import kva.co.za.mobile_BMS.HMI_activities.Fuel_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Gas_generator_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Generator_fragment;
import kva.co.za.mobile_BMS.HMI_activities.HVAC_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Inverter_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Loadbank_fragment;
import kva.co.za.mobile_BMS.HMI_activities.MPT_bills_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Map_location_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Mobile_Generator_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Mtn_change_over_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Rectifier_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Rotary_UPS_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Site_Management_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Solar_Panels_fragment;
import kva.co.za.mobile_BMS.HMI_activities.UPS_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Universal_Controller_fragment;
import kva.co.za.mobile_BMS.HMI_activities.Utility_fragment;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class HMI_PagerAdapter extends FragmentStatePagerAdapter implements Fragment_interface {
    /**
     * Fixed at construction. getCount reports it, and it sizes fragment_collection.
     */
    int mNumOfTabs;

    /**
     * Holds the fragment currently instantiated by the pager for each position. Its size is fixed to
     * the tab count, so positions must stay below NumOfTabs.
     */
    private Fragment[] fragment_collection;
    Context mContext;
    int site_id;

    @Override
    public Context getFragmentContext(){
        return mContext;
    }

    public HMI_PagerAdapter(FragmentManager fm, int NumOfTabs, Context context){
        super(fm);
        mNumOfTabs = NumOfTabs;
        fragment_collection = new Fragment[NumOfTabs];
        mContext = context;
    }

    /**
     * Every fragment held for a position below mNumOfTabs must implement Fragment_interface.
     * A slot with no instantiated fragment is null and is skipped.
     */
    @Override
    public void update_display() {

        // Update the fragments
        for(int i=0; i< mNumOfTabs;i++ ) {
            Fragment_interface mFragment_interface = (Fragment_interface) fragment_collection[i];
            if (mFragment_interface != null) {
                mFragment_interface.update_display();
            }

            // Reads tab i's custom view as a TextView. When there is none, the caption is left
            // alone, but the lookups below still run.
            TextView mTextView = (TextView) TabMain.hmi_tab_layout.getTabAt(i).getCustomView();

            // Tab i's controller and instance come from two parallel lists at the same position i.
            short controller_index = UC_commons.selected_cntrl_list.get(i).shortValue();
            short instance_index = UC_commons.selected_inst_list.get(i).shortValue();

            // Looks up alarm info on the selected site by alarm type, then controller, then
            // instance. Its type name becomes the tab caption.
            BMS_client_site_alarms_info mBMS_client_site_alarms_info = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[UC_commons.selected_alarm_type].get(controller_index).get(instance_index);

            String caption = mBMS_client_site_alarms_info.alarm_type_name;
            short alarm_highest_priority = 0;
            // The highest priority for this exact instance decides the caption colours below.
            alarm_highest_priority = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].get(controller_index).get(instance_index).shortValue();

            if (mTextView != null) {
                // White text is set first so that an out-of-range priority still leaves readable
                // text. An in-range priority overrides it.
                mTextView.setTextColor(ContextCompat.getColor(getFragmentContext(), R.color.white));
                mTextView.setText(caption);

                // Only priorities from 0 to one less than the colour array's length pick colours.
                // For example, if alarm_priorities_colors had six entries, 5 would be coloured,
                // while -1 or 6 would give white text on a transparent background.
                if (alarm_highest_priority > -1 && alarm_highest_priority < UC_commons.alarm_priorities_colors.length) {
                    mTextView.setTextColor(ContextCompat.getColor(getFragmentContext(), UC_commons.alarm_priorities_text_colors[alarm_highest_priority]));
                    mTextView.setBackgroundColor(ContextCompat.getColor(getFragmentContext(), UC_commons.alarm_priorities_colors[alarm_highest_priority]));
                } else {
                    mTextView.setBackgroundColor(ContextCompat.getColor(getFragmentContext(), R.color.transparent));
                }


            }
        }
    }

    /**
     * Returns null for a position the pager has not yet instantiated, or has destroyed.
     */
    public Fragment getFragment(int index){
        // Indexes the array directly, so index must be below mNumOfTabs.
        return fragment_collection[index];
    }
    @Override
    public Fragment getItem(int position) {

        Fragment mFragment = null;
        // Several type codes share a fragment class: 13 to 18, 29, 31 and 33 all use
        // Map_location_fragment, and 0, 26 and 30 use Universal_Controller_fragment. A code
        // outside 0 to 34 leaves mFragment null.
        switch(UC_commons.selected_alarm_type){
            case 0:
                mFragment = Universal_Controller_fragment.create(position);
                break;

            case 1:
                mFragment = Utility_fragment.create(position);
                break;

            case 2:
                mFragment = Generator_fragment.create(position);
                break;

            case 3:
                // Type 3 chooses between two changeover fragments by the selected site's id_site:
                // 88 uses Mtn_change_over_fragment, and any other id uses Change_over_fragment.
                Log.d("HMI", "" + UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site);
                if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site == 88){
                    mFragment = Mtn_change_over_fragment.create(position);
                }
                else {
                     mFragment = Change_over_fragment.create(position);
                }
                break;

            case 4:
                mFragment = Distribution_fragment.create(position);
                break;

            case 5:
                mFragment = HVAC_fragment.create(position);
                break;

            case 6:
                mFragment = UPS_fragment.create(position);
                break;

            case 7:
                mFragment = Rectifier_fragment.create(position);
                break;

            case 8:
                mFragment = AC_pm_fragment.create(position);
                break;

            case 9:
                mFragment = DC_pm_fragment.create(position);
                break;

            case 10:
                mFragment = Battery_fragment.create(position);
                break;

            case 11:
                mFragment = Mobile_Generator_fragment.create(position);
                break;

            case 12:
                mFragment = Building_Management_fragment.create(position);
                break;

            case 13:
                mFragment = Map_location_fragment.create(position);
                break;

            case 14:
                mFragment = Map_location_fragment.create(position);
                break;

            case 15:
                mFragment = Map_location_fragment.create(position);
                break;

            case 16:
                mFragment = Map_location_fragment.create(position);
                break;

            case 17:
                mFragment = Map_location_fragment.create(position);
                break;

            case 18:
                mFragment = Map_location_fragment.create(position);
                break;

            case 19:
                mFragment = Inverter_fragment.create(position);
                break;

            case 20:
                mFragment = Fuel_fragment.create(position);
                break;

            case 21:
                mFragment = Site_Management_fragment.create(position);
                break;

            case 22:
                mFragment = Loadbank_fragment.create(position);
                break;

            case 23:
                mFragment = Solar_Panels_fragment.create(position);
                break;

            case 24:
                mFragment = DC_Loadbank_fragment.create(position);
                break;

            case 25:
                mFragment = Battery_pack_fragment.create(position);
                break;

            case 26:
                mFragment = Universal_Controller_fragment.create(position);
                break;

            case 27:
                mFragment = Rotary_UPS_fragment.create(position);
                break;

            case 28:
                mFragment = Gas_generator_fragment.create(position);
                break;

            case 29:
                mFragment = Map_location_fragment.create(position);
                break;

            case 30:
                mFragment = Universal_Controller_fragment.create(position);
                break;

            case 31:
                mFragment = Map_location_fragment.create(position);
                break;

            case 32:
                mFragment = MPT_bills_fragment.create(position);
                break;

            case 33:
                mFragment = Map_location_fragment.create(position);
                break;

            case 34:
                mFragment = Chiller_fragment.create(position);
                break;

            default:
        }

        // A null from the default case is stored as well. instantiateItem overwrites this slot
        // with whatever the pager actually returns.
        fragment_collection[position] = mFragment;

        return mFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records the fragment the superclass returns, which may be one it already held rather
        // than a new getItem result, so the array matches what the pager shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragment_collection[position] = fragment;
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Clears the slot only if it still holds this fragment, so a newer fragment already stored
        // for the position is not lost.
        if (fragment_collection[position] == object) {
            fragment_collection[position] = null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
