/*
 * Feeds an expandable list for the selected site in which each group is one alarm type and each
 * child is one alarm of that type. header_alarm_types lists the type codes shown, in order. items
 * is indexed by type code rather than by group position, so header_alarm_types.get(group) is the
 * key for every child lookup. Group rows draw a two-layer icon from the type picture and the
 * highest priority for that type, show a busy spinner from UC_commons.isBusy, and pass title
 * clicks to one static listener shared by all instances. Child rows colour each alarm by its
 * priority.
 */
package kva.co.za.mobile_BMS.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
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

public class BMS_status_list_adapter extends BaseExpandableListAdapter {

    /**
     * Alarm type codes in display order: group position n shows type header_alarm_types.get(n).
     */
    ArrayList<Byte> header_alarm_types;
    /**
     * Indexed by alarm type code, not by group. For example, header types [2, 5] make group 1 read
     * items[5]. Slots for types that are not listed are never read.
     */
    ArrayList<BMS_client_site_alarms>[] items;

    private Context context;

    // Callback for clicks on a group's title text
    public interface OnGroupTextClickListener {

        // Called with the position of the group whose title was clicked
        public void onGroupTextClick( int group_object_id );

    }

    /**
     * Static, so the most recently set listener applies to every instance of this adapter and
     * stays referenced until it is replaced.
     */
    private static OnGroupTextClickListener mOnGroupTextClickListener;

    public BMS_status_list_adapter(Context context, ArrayList<Byte> header_alarm_types,  ArrayList<BMS_client_site_alarms>[] items) {
        this.context = context;
        this.header_alarm_types = header_alarm_types;
        this.items = items;
    }

    public BMS_client_site_alarms getChild(int groupPosition, int childPosition) {
        // Maps the group position to its type code before indexing items.
        return items[header_alarm_types.get(groupPosition) ].get(childPosition);
    }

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
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.alarm_item, null);
            }

            // Every child field is read through the same group-to-type mapping. A bad child
            // position throws here and is handled by the outer catch.
            Byte alarm_BMS_type = items[header_alarm_types.get(groupPosition) ].get(childPosition).alarm_BMS_type;
            Byte alarm_BMS_controller = items[header_alarm_types.get(groupPosition) ].get(childPosition).alarm_BMS_controller;
            Byte alarm_BMS_instance = items[header_alarm_types.get(groupPosition) ].get(childPosition).alarm_BMS_instance;
            Byte alarm_BMS_instance_index = 0;

            Byte alarm_BMS_id = items[header_alarm_types.get(groupPosition) ].get(childPosition).alarm_BMS_id;

            Byte alarm_priority = items[header_alarm_types.get(groupPosition) ].get(childPosition).alarm_priority;
            Date alarm_dateTime = items[header_alarm_types.get(groupPosition) ].get(childPosition).alarm_dateTime;

            // A failure while filling the texts only prints the stack trace, and a freshly inflated
            // view is returned instead. The outer catch returns the view as it stands for failures
            // before this point, such as inflating the view or reading the child.
            try {
                TextView txtItem = (TextView) convertView.findViewById(R.id.alarm_item_instance);

                // Looks up the alarm info in the site at UC_commons.selected_site_index rather
                // than in a site held by the adapter. Rows therefore follow whichever site is
                // selected at the moment they are drawn.
                BMS_client_site_alarms_info mBMS_client_site_alarms_info = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[alarm_BMS_type].get(alarm_BMS_controller).get(alarm_BMS_instance);

                // Underscores in the type and alarm names are shown as spaces.
                txtItem.setText((mBMS_client_site_alarms_info.alarm_type_name + " - ").replace("_", " "));

                // The priority indexes both colour arrays directly. A value outside either array
                // throws, and the inner catch replaces the row with a blank one.
                txtItem.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));

                txtItem = (TextView) convertView.findViewById(R.id.alarm_item_text);

                txtItem.setText(UC_commons.bms_client.get_alarm_name(alarm_BMS_type, alarm_BMS_id).replace("_", " "));

                txtItem.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));

                txtItem = (TextView) convertView.findViewById(R.id.alarm_date_text);

                // Uses the shared UC_commons timestamp format, the same one the site adapter uses.
                txtItem.setText(UC_commons.timeStampFormat.format(alarm_dateTime));

                txtItem.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                txtItem.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));
            }
            catch (Exception ex){
                ex.printStackTrace();
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alarm_item, null);
            }
                return convertView;

        }
        catch (Exception ex){
            return convertView;
        }
    }

    /**
     * Reads the list through the type code. A null slot gives zero children, so that type appears
     * as an empty group.
     */
    public int getChildrenCount(int groupPosition) {
        if (items[header_alarm_types.get(groupPosition) ] != null) {
            return items[header_alarm_types.get(groupPosition) ].size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the type code, which also indexes items, isBusy, drawable_int and the
     * highest-priority array.
     */
    public Byte getGroup(int groupPosition) {
        return header_alarm_types.get(groupPosition);
    }

    public int getGroupCount() {
        return header_alarm_types.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        Byte alarm_type = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.alarm_type_item, null);
        }

        final TextView group_text = (TextView) convertView.findViewById(R.id.title);

        ImageView group_icon = (ImageView) convertView.findViewById(R.id.icon);

        ProgressBar busy_icon = (ProgressBar) convertView.findViewById(R.id.item_busy);

        // The title comes from the static type-name array, with underscores replaced by spaces.
        group_text.setText( UC_commons.alarm_types_names_string[header_alarm_types.get(groupPosition) ].replace("_"," "));

        // The highest priority recorded for this type on the selected site chooses the background
        // layer below.
        short alarm_highest_priority_per_alarm_type = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_type[alarm_type];

        // drawable_int, indexed by type code, gives the picture resource for the top layer.
        int alarm_picture = UC_commons.drawable_int[header_alarm_types.get(groupPosition)];

        final Drawable[] layers = new Drawable[2];

        // Top layer is the alarm type picture, bottom layer is the priority colour
        layers[1] = ContextCompat.getDrawable( context,alarm_picture );

        // Priorities 0 to 3 map to blue, yellow, orange and red. Priority 4 is red only for
        // MPT_user and otherwise normal. Any other value, such as -1, also falls back to normal.
        switch (alarm_highest_priority_per_alarm_type){

            case 0: {
                layers[0] = ContextCompat.getDrawable( context,R.drawable.blue );

            }
            break;
            case 1: {
                layers[0] = ContextCompat.getDrawable( context,R.drawable.yellow );
            }
            break;
            case 2: {
                layers[0] = ContextCompat.getDrawable( context,R.drawable.orange );
            }
            break;
            case 3: {
                layers[0] = ContextCompat.getDrawable( context,R.drawable.red );
            }
            break;
            case 4: {
                if(UC_commons.user_level == UC_commons.BMS_user_levels.MPT_user ){
                    layers[0] = ContextCompat.getDrawable( context,R.drawable.red );
                }
                else{
                    layers[0] = ContextCompat.getDrawable( context,R.drawable.normal );
                }
            }
            break;
            default: {
                layers[0] = ContextCompat.getDrawable( context,R.drawable.normal );
            }
            break;


        }

        // A new LayerDrawable is built on every bind, so a recycled row always shows the current
        // priority colour.
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        group_icon.setImageDrawable(layerDrawable);

        // isBusy is indexed by type code. The spinner is set to GONE rather than INVISIBLE, so a
        // row that is not busy takes no space for it.
        if(UC_commons.isBusy[alarm_type] == true){
            busy_icon.setVisibility(View.VISIBLE);
        }
        else {
            busy_icon.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the one a recycled view carried. This
        // way the click reports this bind's groupPosition, which is captured as final.
        group_text.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View group_text) {


                // Clicks are ignored until setOnGroupTextClickListener has been called with a
                // non-null listener.
                if (mOnGroupTextClickListener != null) {

                    mOnGroupTextClickListener.onGroupTextClick(groupPosition);

                }
            }
        });

        return convertView;
    }

    /**
     * Static setter: it replaces the listener for all adapters of this class, including ones
     * created earlier.
     */
    public static void setOnGroupTextClickListener(OnGroupTextClickListener listener) {

        mOnGroupTextClickListener = listener;

    }
}
