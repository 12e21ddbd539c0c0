/*
 * Renders alarm records as rows of alarm_item. Each row's background shows the alarm's state: an
 * uncleared alarm gets the color for its priority, and a cleared one is green. All three text
 * fields take the text color for the alarm's priority. The alarm name comes from the record's BMS
 * type and id, looked up through the shared client in UC_commons, and the time is formatted with
 * the shared timestamp format.
 */
package kva.co.za.mobile_BMS.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;

public class alarm_short_adapter extends ArrayAdapter<BMS_client_site_alarms> {
    private Context context;

    public alarm_short_adapter(Context context, ArrayList<BMS_client_site_alarms> list_items) {
        // Resource id 0 is passed because getView inflates alarm_item itself.
        super(context, 0, list_items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BMS_client_site_alarms item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.alarm_item, parent, false);
        }

        LinearLayout view = (LinearLayout) convertView.findViewById(R.id.alarm_item_ll);

        // alarm_priority is used directly as an index into both UC_commons color arrays, so it
        // must lie within their bounds.
        if (item.alarm_cleared == 0)
            view.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[item.alarm_priority]));
        else
            view.setBackgroundColor(ContextCompat.getColor(context,R.color.green));

        TextView device_number_tv = (TextView) convertView.findViewById(R.id.alarm_item_instance);
        device_number_tv.setText("TODO");
        device_number_tv.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[item.alarm_priority]));

        TextView text_tv = (TextView) convertView.findViewById(R.id.alarm_item_text);
        // Type and id are narrowed with byteValue before the lookup, so only their low 8 bits
        // reach get_alarm_name.
        text_tv.setText(UC_commons.bms_client.get_alarm_name(item.alarm_BMS_type.byteValue(),item.alarm_BMS_id.byteValue()));
        text_tv.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[item.alarm_priority]));

        TextView date_tv = (TextView) convertView.findViewById(R.id.alarm_date_text);
        date_tv.setText(UC_commons.timeStampFormat.format(item.alarm_dateTime));
        date_tv.setTextColor(ContextCompat.getColor(context,UC_commons.alarm_priorities_text_colors[item.alarm_priority]));

        return convertView;
    }
}
