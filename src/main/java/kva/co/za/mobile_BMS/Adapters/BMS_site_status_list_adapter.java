/*
 * Feeds an expandable list in which each group is one site and each child is one alarm of that
 * site. header_site_index gives the site index shown at each group position, and items holds that
 * group's alarm list at the same position, so both must be built in matching order. Child rows
 * combine the alarm record with lookups into UC_commons. The alt flag decides whether type names
 * and site titles come from the client's loaded site data or from UC_commons' static name arrays.
 * Uncleared and cleared alarms share one row layout but take different colour entries.
 */
package kva.co.za.mobile_BMS.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class BMS_site_status_list_adapter extends BaseExpandableListAdapter {

    private static final String TAG = "status_list_adapter";
    /**
     * Site index for each group position. getGroupCount uses its size, so entries of items past
     * its length are never asked for.
     */
    ArrayList<Integer> header_site_index;
    /**
     * Alarm lists indexed directly by group position. A null slot stands for a group with no
     * children; getChildrenCount reports 0 for it.
     */
    ArrayList<BMS_client_site_alarms>[] items;
    /**
     * When true, type names and site titles come from UC_commons' static arrays rather than from
     * the per-site data in UC_commons.bms_client.
     */
    boolean alt = false;

    private Context context;

    public BMS_site_status_list_adapter(Context context, ArrayList<Integer> header_sites,  ArrayList<BMS_client_site_alarms>[] items, boolean alt) {
        this.context = context;
        this.header_site_index = header_sites;
        this.items = items;
        this.alt = alt;
    }

    /**
     * Indexes items directly by group position, then the list by child position.
     */
    public BMS_client_site_alarms getChild(int groupPosition, int childPosition) {
        return items[groupPosition].get(childPosition);
    }

    /**
     * Ids are plain positions. Because hasStableIds returns false, the list does not expect an id
     * to stay with the same alarm after the data changes.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        try
        {
            // Reuses a recycled row when the list offers one, and inflates alarm_item only when it
            // does not.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.alarm_item, null);
            }

            // Turns the group position into the site index used for lookups in bms_client_site.
            // For example, with header_site_index [4, 7], group 1 reads site 7.
            int site = header_site_index.get(groupPosition);

            Byte alarm_BMS_type = items[groupPosition].get(childPosition).alarm_BMS_type;
            Byte alarm_BMS_controller = items[groupPosition].get(childPosition).alarm_BMS_controller;
            Byte alarm_BMS_instance = items[groupPosition].get(childPosition).alarm_BMS_instance;
            Byte alarm_BMS_instance_index = 0;

            Byte alarm_BMS_id = items[groupPosition].get(childPosition).alarm_BMS_id;
            Byte alarm_priority = items[groupPosition].get(childPosition).alarm_priority;
            Date alarm_dateTime = items[groupPosition].get(childPosition).alarm_dateTime;
            Byte alarm_cleared = items[groupPosition].get(childPosition).alarm_cleared;

            TextView txtItem = (TextView) convertView.findViewById(R.id.alarm_item_instance);

            // The non-alt type name comes from the site's alarm info, looked up by type, then
            // controller, then instance. Any missing entry throws, and control goes to the catch
            // below.
            if(!alt) {
                BMS_client_site_alarms_info mAlarm_info = UC_commons.bms_client.bms_client_site.get(site).bms_client_site_alarms_info[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance);

                txtItem.setText(mAlarm_info.alarm_type_name + " - ");
            }
            else{
                // Alt rows take the type name from the static array, indexed by the alarm's type
                // code.
                txtItem.setText(UC_commons.alarm_types_names_string[alarm_BMS_type] + " - ");
            }


            // An alarm_cleared of 0 colours the cell by the alarm's priority index, and any other
            // value uses entry 5 of both colour arrays. The same rule is applied to each of the
            // three text views.
            if(alarm_cleared==0){
                txtItem.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[alarm_priority]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[alarm_priority]));
            }
            else{
                txtItem.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[5]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[5]));
            }

            txtItem = (TextView) convertView.findViewById(R.id.alarm_item_text);

            // The alarm name is resolved by bms_client from the type code and alarm id.
            txtItem.setText(UC_commons.bms_client.get_alarm_name(alarm_BMS_type,alarm_BMS_id));

            if(alarm_cleared==0){
                txtItem.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[alarm_priority]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[alarm_priority]));
            }
            else{
                txtItem.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[5]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[5]));
            }

            txtItem = (TextView) convertView.findViewById(R.id.alarm_date_text);

            // The shared UC_commons formatter renders the timestamp, so every row uses the same
            // date format.
            txtItem.setText(UC_commons.timeStampFormat.format(alarm_dateTime));

            if(alarm_cleared==0) {
                txtItem.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));
            }
            else{
                txtItem.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[5]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_colors[5]));
            }

            return convertView;

        }
        catch (Exception ex){
            // Any failure in the lookups above is logged under TAG, and a freshly inflated row
            // view is returned.
            Log.e(TAG,ex.toString());
            return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alarm_item, null);
        }
    }

    /**
     * A null list slot counts as zero children, so a site with no alarm list still shows as an
     * empty group.
     */
    public int getChildrenCount(int groupPosition) {
        if (items[groupPosition] != null) {
            return items[groupPosition].size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the site index, not the position, so callers get the same value that getChildView
     * uses for lookups.
     */
    public Integer getGroup(int groupPosition) {
        return header_site_index.get(groupPosition);
    }

    public int getGroupCount() {
        return header_site_index.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        try {
            Integer site = getGroup(groupPosition);

            int site_index = header_site_index.get(groupPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.alarm_type_item, null);
            }

            TextView group_text = (TextView) convertView.findViewById(R.id.title);

            ImageView group_icon = (ImageView) convertView.findViewById(R.id.icon);

            ProgressBar busy_icon = (ProgressBar) convertView.findViewById(R.id.item_busy);

            // Non-alt titles read site_name and id_site from the loaded client site. Alt titles
            // use site_names, and an index past the end of that array gets a generic label. For
            // example, with three site_names, index 3 shows "Simulation Site (id: 3)".
            if(!alt) {
                group_text.setText(UC_commons.bms_client.bms_client_site.get(site_index).site_name +"(id:"+ UC_commons.bms_client.bms_client_site.get(site_index).id_site+")");
            }
            else{
                if(site_index < UC_commons.site_names.length) {
                    group_text.setText(UC_commons.site_names[site_index] + "(id:" + site_index + ")");
                }
                else {
                    group_text.setText("Simulation Site"+" (id: " + site_index+")");
                }
            }

            return convertView;
        }
        catch (Exception ex){
            // The error is only logged, and the view is returned as it stands. A recycled view may
            // therefore keep the title it had before.
            Log.e(TAG,ex.toString());
            return convertView;
        }
    }
}
