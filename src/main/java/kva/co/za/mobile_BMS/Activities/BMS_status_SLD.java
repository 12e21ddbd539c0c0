/*
 * Draws the selected site's alarm types as coloured icons on two vertical strips and, when an icon
 * is tapped, loads that type's data and opens TabMain. onCreate makes one icon pair per non-null
 * entry of bms_client_site_alarms, tags each with its type index, and tints it by that type's
 * highest priority. click_icon reads the tag back, fills UC_commons with every controller/instance
 * pair for the type, and starts DownloadAlarms. Its background work calls the site read methods
 * for that type and, once they finish without an exception, onPostExecute opens TabMain. All of
 * this passes through UC_commons statics, so selected_site_index must already be set and
 * selected_alarm_type is set before the task runs.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.ZoomableViewGroup;

public class BMS_status_SLD extends FragmentActivity implements View.OnClickListener {
    Context context;
    /**
     * A_side and B_side are the two icon strips; each gets its own copy of every icon, and both
     * copies open the same alarm type.
     */
    LinearLayout A_side;
    LinearLayout B_side;
    LinearLayout SLD_2nd_level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bms_status_sld);
        byte i;
        context = getApplicationContext();
        A_side = (LinearLayout) findViewById(R.id.A_side);
        B_side = (LinearLayout) findViewById(R.id.B_side);
        SLD_2nd_level = (LinearLayout) findViewById(R.id.SLD_2nd_level);
        TextView toolbar_text = (TextView) findViewById(R.id.site_name);
        toolbar_text.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_name);
        // The loop counter is a byte, so i is both the index into the site's alarm arrays and the
        // tag later read back as a Byte.
        for (i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms.length; i++) {
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[i] != null) {
                // The same params object is given to both per-type containers built below.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                LinearLayout Aparent_layout = new LinearLayout(context);
                Aparent_layout.setLayoutParams(params1);
                Aparent_layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout Bparent_layout = new LinearLayout(context);
                Bparent_layout.setLayoutParams(params1);
                Bparent_layout.setOrientation(LinearLayout.VERTICAL);

                // Vertical connector drawn above each icon: line_width wide and icon_height tall,
                // with a left margin of half an icon width so it lines up with the middle of the
                // icon.
                LinearLayout.LayoutParams line_parameters = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.line_width), (int) getResources().getDimension(R.dimen.icon_height));
                line_parameters.setMargins((int) getResources().getDimension(R.dimen.half_icon_width), 0, 0, 0);
                View horiz_line_filter_A = new View(context);
                horiz_line_filter_A.setLayoutParams(line_parameters);
                horiz_line_filter_A.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                View horiz_line_filter_B = new View(context);
                horiz_line_filter_B.setLayoutParams(line_parameters);
                horiz_line_filter_B.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                //DEFINE A FILTER ICON
                ZoomableViewGroup.LayoutParams image_params = new ZoomableViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.icon_width), (int) getResources().getDimension(R.dimen.icon_height));
                // UC_commons.drawable_int is indexed by the same alarm type index as the site
                // arrays and supplies the foreground icon.
                int drawable_int = UC_commons.drawable_int[i];
                // layer 0 is the priority background, set below; layer 1 is the alarm type icon
                Drawable[] layers = new Drawable[]{null, ContextCompat.getDrawable(context, drawable_int)};
                ImageView A_filter_image = new ImageView(context);
                A_filter_image.setLayoutParams(image_params);
                // Autoboxed to Byte, which is what click_icon casts the tag back to.
                A_filter_image.setTag(i);
                ImageView B_filter_image = new ImageView(context);
                B_filter_image.setLayoutParams(image_params);
                B_filter_image.setTag(i);
                // Priority to background colour: 0 blue, 1 yellow, 2 orange, 3 red, and any other
                // value uses the normal background.
                switch (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_type[i]) {
                    case (0):
                        layers[0] = ContextCompat.getDrawable(context, R.drawable.blue);
                        break;
                    case (1):
                        layers[0] = ContextCompat.getDrawable(context, R.drawable.yellow);
                        break;
                    case (2):
                        layers[0] = ContextCompat.getDrawable(context, R.drawable.orange);
                        break;
                    case (3):
                        layers[0] = ContextCompat.getDrawable(context, R.drawable.red);
                        break;
                    case (4):
                        // Priority 4 is drawn red only for MPT_user accounts; every other user
                        // level sees the normal background.
                        if(UC_commons.user_level== UC_commons.BMS_user_levels.MPT_user)

                        layers[0] = ContextCompat.getDrawable(context, R.drawable.red);
                        else
                            layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
                        break;
                    default:
                        layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
                        break;
                }
                // One LayerDrawable instance is shared by the A and B images of this type.
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                A_filter_image.setImageDrawable(layerDrawable);
                A_filter_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click_icon(v);
                    }
                });

                B_filter_image.setImageDrawable(layerDrawable);
                B_filter_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click_icon(v);
                    }
                });
                // Type 3 gets its icons and click handlers built, but neither is added to a strip,
                // so it never appears.
                if (i == 3)
                    continue;
                Aparent_layout.addView(horiz_line_filter_A);
                Aparent_layout.addView(A_filter_image);
                A_side.addView(Aparent_layout);

                Bparent_layout.addView(horiz_line_filter_B);
                Bparent_layout.addView(B_filter_image);
                B_side.addView(Bparent_layout);
            }
        }
    }
    /**
     * Reads data for UC_commons.selected_alarm_type off the UI thread, then opens TabMain if the
     * reads succeeded.
     */
    private class DownloadAlarms extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            try {

                // Before new reads, the live analog block for the site gets an epoch timestamp and
                // is marked disconnected.
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime != null) {
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.analog_datetime = new Date(0);
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).Analog_realtime.connected=false;
                }
                // Set only for the types whose data also needs the site-state read after the
                // type-specific read.
                boolean on_site_DB_read=false;
                // Types 10, 25, 7, 6, 5 and 27 call read_TYPE_analog with their own number; 10
                // also reads battery alarms, and 4 reads distribution alarms instead. Type 3 needs
                // only the state read, and 14, 2 and 20 do an analog read without it. Type 21
                // reads PUE over a date window, and any other type reads nothing.
                if (UC_commons.selected_alarm_type == 10) {
                    on_site_DB_read=true;
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_battery_active_alarms();
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 10);
                } else if (UC_commons.selected_alarm_type == 25) {
                    on_site_DB_read=true;
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 25);
                } else if (UC_commons.selected_alarm_type == 7) {
                    on_site_DB_read=true;
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 7);
                } else if (UC_commons.selected_alarm_type == 4) {
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_distribution_active_alarms();
                    on_site_DB_read=true;
                } else if (UC_commons.selected_alarm_type == 14) {
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 14);
                } else if (UC_commons.selected_alarm_type == 3) {
                    on_site_DB_read=true;
                } else if (UC_commons.selected_alarm_type == 6) {
                    on_site_DB_read=true;
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 6);
                } else if (UC_commons.selected_alarm_type == 5) {
                    on_site_DB_read=true;
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 5);
                } else if (UC_commons.selected_alarm_type == 27) {
                    on_site_DB_read=true;
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 27);
                } else if (UC_commons.selected_alarm_type == 2) {
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 2);
                } else if (UC_commons.selected_alarm_type == 20) {
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_TYPE_analog((byte) 20);
                } else if (UC_commons.selected_alarm_type == 21) {
                    // history window: from analog_history_past days ago until ten minutes from now
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, -UC_commons.analog_history_past);
                    Date date_start = calendar.getTime();
                    Date date_end = new Date(System.currentTimeMillis() + 600000L);
                    UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_PUE(date_start, date_end);
                }
                if(on_site_DB_read) {
                    // try reading the site states up to three times
                    int retries = 0;
                    // The condition is checked before each call and the loop stops once a call
                    // returns true or retries reaches 3. With three false results, retries goes 1,
                    // 2, 3, so read_site_states is called at most three times. A final false still
                    // leaves the task returning 0.
                    while ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).read_site_states((short) UC_commons.selected_alarm_type) == false) && (++retries != 3))
                        ;
                }
            }catch(Exception ex){
                // Any exception ends the reads early and returns 1, which onPostExecute reports.
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A null result is treated the same as a failure, so TabMain opens only when
            // doInBackground returned exactly 0.
            if (result == null || result != 0) {
                Toast.makeText(context, "Could not read site data", Toast.LENGTH_LONG).show();
                return;
            }
            // CLEAR_TOP means an existing TabMain on the back stack is reused, and the activities
            // above it are cleared.
            Intent MyIntent = new Intent(context, TabMain.class);
            MyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The same is_Map value as UC_commons.isMap, passed along so TabMain knows which view
            // to show.
            MyIntent.putExtra("isMap",UC_commons.is_Map[UC_commons.selected_alarm_type]);
            startActivity(MyIntent);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_PAGE = "page";
    public void click_icon(View v){
        // The tag was set from the byte loop counter in onCreate, so this cast relies on it being
        // a Byte.
        UC_commons.selected_alarm_type = (Byte) v.getTag();
        // Fresh lists are made on each tap, so pairs from a previously selected type do not carry
        // over.
        UC_commons.selected_cntrl_list = new ArrayList<Short>();
        UC_commons.selected_inst_list = new ArrayList<Short>();
        // Both loops start at index 1, so entry 0 at the controller level and at each instance
        // level is never selected. Every remaining pair is added, in controller-then-instance
        // order.
        for (Short cntrl_controller_index = 1; cntrl_controller_index < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].size(); cntrl_controller_index++) {
            for (Short cntrl_instance_index = 1; cntrl_instance_index < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].get(cntrl_controller_index).size(); cntrl_instance_index++) {
                    UC_commons.selected_cntrl_list.add(cntrl_controller_index);
                    UC_commons.selected_inst_list.add(cntrl_instance_index);
            }
        }
        UC_commons.isMap = UC_commons.is_Map[UC_commons.selected_alarm_type];
        // The task reads selected_alarm_type and the new lists, so it starts only after they are
        // set.
        new DownloadAlarms().execute();
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity directly rather than calling the superclass back handling.
        this.finish();
    }

    @Override
    public void onClick(View v){

    }
}
