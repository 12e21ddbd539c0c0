/*
 * Draws a live diagram of one change-over controller for a given page number: source and fault
 * icons, breakers, coloured power lines, meter icons, a status line and a filtered alarm table. An
 * instance is built through create(page); onCreate reads the page back, and onCreateView picks a
 * layout and takes this page's controller and instance from UC_commons. It then resolves the four
 * meter addresses in define_meters and calls update_display. update_display first paints every
 * element to a neutral default, then applies status words from type_status[3] and the site's alarm
 * list in a fixed order, so later steps override earlier ones. Tapping a meter spins it and opens
 * power_meter with that meter's address and limit, while the history button opens Trend_Graph; all
 * data comes from the site at UC_commons.selected_site_index, which must be loaded before the view
 * is created.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kva.co.za.mobile_BMS.Gauge.power_meter;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/*
 *  Monitoring change-over_fragment
 */
public class Mtn_change_over_fragment extends Fragment implements  View.OnClickListener,Fragment_interface
{

    /**
     * Returns the context captured in onCreateView, so it is still null before the view has been
     * created.
     */
    @Override
    public Context getFragmentContext() {
        return context;
    }

    /**
     * Set from getContext() in onCreateView and used for every drawable and colour lookup, so
     * update_display must not run before onCreateView has stored it.
     */
    Context context;
    /**
     * Bundle key under which create stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE = "page";
    /**
     * Page index. It selects the layout, the entry read from the selected controller and instance
     * lists, the meter slots in define_meters, the A/B lettering and the breaker 2 labelling.
     */
    private int mPageNumber;
    /**
     * Fragments must be made through this factory: without the argument bundle, getArguments()
     * returns null and the getInt call in onCreate throws.
     */
    public static Mtn_change_over_fragment create(int page) {
        Mtn_change_over_fragment fragment = new Mtn_change_over_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Address of the change-over unit shown on this page. It is used to index status records, to
     * filter the alarm table and in the history request.
     */
    short controller,instance;
    /**
     * Index of the last entry in bms_client_site_alarms_info[2]. It is assigned only by the label
     * fallback in update_display, yet update_tco_status reads it on every pass, so it stays 0
     * until a fallback has run.
     */
    int genController;
    TextView lead_lag;
    TextView TCO_status;
    Button change_over_alarm_history;
    ImageView tco_utility_fail, tco_generator_failed, tco_emergency_stop, tco_not_in_auto;
    /**
     * Breaker symbols indexed 0 to 3 in the order of R.id.breaker_1 to breaker_4;
     * update_breaker_status addresses them by this index.
     */
    ImageView[] breakers = new ImageView[4];
    TextView[] breakers_text = new TextView[4];
    View power_line_1, power_line_1_a,power_line_2, power_line_2_a, power_line_3, power_line_3_inv, power_line_3_a,power_line_3_b,power_line_3_c;
    View power_line_SPS_a, power_line_SPS_b, power_line_SPS_c,power_line_SPS_d,power_line_SPS_e,power_line_SPS_f,power_line_SPS_g;
    TextView breaker_4_text;
    /**
     * layers is a two-slot scratch array reused for every icon: slot 0 is the background (normal,
     * green, red or an alarm priority drawable) and slot 1 is the symbol. A new LayerDrawable is
     * built from it each time. A slot keeps its last value until it is reassigned, so any step
     * that needs a particular background sets slot 0 before building.
     */
    LayerDrawable layerDrawable ;
    Drawable[] layers;
    Resources r ;
    RelativeLayout main_layout;
    TableLayout tco_alarms;
    boolean flipFlop = true;
    /**
     * Index 0 to 3 of the meter last tapped; it keeps its old value when onClick receives a view
     * that is none of the four meters.
     */
    int gui_index;// power meters click

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }
    /**
     * Meter icons are indexed like CNTRL, INST, ELEM and LIMIT, so tapping power_meters[i] opens
     * the meter whose address is held at index i.
     */
    ImageView[] power_meters = new ImageView[4];
    ImageView[] sources = new ImageView[4];
    TextView[] sources_text = new TextView[4];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        ViewGroup rootView;
        context = this.getContext();
        // Pages 0 and 2 use layout a and every other page uses layout b; the same two pages get
        // the Q02 A breaker labelling at the end of update_display.
        if (mPageNumber==0 || mPageNumber==2){
            rootView = (ViewGroup) inflater.inflate(R.layout.change_over_a_mtn, container, false);
        }
        else{
            rootView = (ViewGroup) inflater.inflate(R.layout.change_over_b_mtn, container, false);
        }
        tco_alarms=(TableLayout)rootView.findViewById(R.id.tco_alarms);
        // Both selected lists are indexed by page number, so each needs at least mPageNumber+1
        // entries. The values are narrowed to short for the status lookups and the byte
        // comparisons in the alarm filter.
        controller=UC_commons.selected_cntrl_list.get(mPageNumber).shortValue();
        instance=UC_commons.selected_inst_list.get(mPageNumber).shortValue();
        // Must run before update_display, because the source labels are read through the CNTRL and
        // INST pairs it fills.
        define_meters();

        r= getResources();
        // breakers
        layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(context,R.drawable.normal);
        breakers[0]= (ImageView) rootView.findViewById(R.id.breaker_1);
        breakers[1]= (ImageView) rootView.findViewById(R.id.breaker_2);
        breakers[2]= (ImageView) rootView.findViewById(R.id.breaker_3);
        breakers[3]= (ImageView) rootView.findViewById(R.id.breaker_4);
        breakers_text[0]= (TextView) rootView.findViewById(R.id.breaker_1_text);
        breakers_text[1]= (TextView) rootView.findViewById(R.id.breaker_2_text);
        breakers_text[2]= (TextView) rootView.findViewById(R.id.breaker_3_text);
        breakers_text[3]= (TextView) rootView.findViewById(R.id.breaker_4_text);
        // meters
        power_meters[0]= (ImageView) rootView.findViewById(R.id.power_meter_1);
        power_meters[1]= (ImageView) rootView.findViewById(R.id.power_meter_2);
        power_meters[2]= (ImageView) rootView.findViewById(R.id.power_meter_3);
        power_meters[3]= (ImageView) rootView.findViewById(R.id.power_meter_4);
        // set click on each meter
        power_meters[0].setOnClickListener(this);
        power_meters[1].setOnClickListener(this);
        power_meters[2].setOnClickListener(this);
        power_meters[3].setOnClickListener(this);
        tco_emergency_stop= (ImageView) rootView.findViewById(R.id.tco_emergency_stop);
        tco_not_in_auto= (ImageView) rootView.findViewById(R.id.tco_not_in_auto);
        // source
        sources[0]= (ImageView) rootView.findViewById(R.id.source_1);
        sources_text[0]= (TextView) rootView.findViewById(R.id.source_1_text);
        sources[1]= (ImageView) rootView.findViewById(R.id.source_2);
        sources_text[1]= (TextView) rootView.findViewById(R.id.source_2_text);
        sources[2]= (ImageView) rootView.findViewById(R.id.source_3);
        sources_text[2]= (TextView) rootView.findViewById(R.id.source_3_text);
        sources_text[3]= (TextView) rootView.findViewById(R.id.source_4_text);
        lead_lag= (TextView) rootView.findViewById(R.id.lead_lag);
        TCO_status= (TextView) rootView.findViewById(R.id.TCO_status);

        power_line_1= rootView.findViewById(R.id.power_line_1);
        power_line_1_a= rootView.findViewById(R.id.power_line_1_a);
        power_line_2= rootView.findViewById(R.id.power_line_2);
        power_line_2_a= rootView.findViewById(R.id.power_line_2_a);
        power_line_3= rootView.findViewById(R.id.power_line_3);
        breaker_4_text= (TextView) rootView.findViewById(R.id.breaker_4_text);
        //inv
        power_line_3_inv= rootView.findViewById(R.id.power_line_3_inv);
        power_line_3_a= rootView.findViewById(R.id.power_line_3_a);
        power_line_3_b= rootView.findViewById(R.id.power_line_3_b);
        power_line_3_c= rootView.findViewById(R.id.power_line_3_c);
        // sps
        power_line_SPS_a= rootView.findViewById(R.id.power_line_SPS_a);
        power_line_SPS_b= rootView.findViewById(R.id.power_line_SPS_b);
        power_line_SPS_c= rootView.findViewById(R.id.power_line_SPS_c);
        power_line_SPS_d= rootView.findViewById(R.id.power_line_SPS_d);
        power_line_SPS_e= rootView.findViewById(R.id.power_line_SPS_e);
        power_line_SPS_f= rootView.findViewById(R.id.power_line_SPS_f);
        power_line_SPS_g= rootView.findViewById(R.id.power_line_SPS_g);
        tco_utility_fail= (ImageView) rootView.findViewById(R.id.tco_utility_fail);
        tco_generator_failed= (ImageView) rootView.findViewById(R.id.tco_generator_failed);
        change_over_alarm_history = (Button) rootView.findViewById(R.id.change_over_alarm_history);
        change_over_alarm_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open trendline history graph activity
                try {
                    // PM_DATA for Trend_Graph holds five ints: the Change_over alarm type, this
                    // controller, this instance, 0 and the Alarm graph type. Any exception while
                    // starting the activity is printed and the click is otherwise ignored.
                    Intent rc = new Intent(Mtn_change_over_fragment.this.getActivity(), Trend_Graph.class);
                    rc.putExtra("PM_DATA", new int[]{UC_commons.alarm_types.Change_over, controller, instance, 0, UC_commons.graph_type.Alarm});
                    startActivity(rc);
                } catch (Exception e) {
                       e.printStackTrace();
                }
            }
        });
        // Paints the first state before the view is returned, so every view reference
        // update_display touches must already have been found above this line.
        update_display();
        // Return the root view showing page.
        return rootView;
    }

    /**
     * Returns the page number supplied through create.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Alarm type sent to power_meter as the first PM_DATA value; define_meters replaces this
     * initial Change_over value with 8 before any meter can be tapped.
     */
    int TYPE= UC_commons.alarm_types.Change_over;// TCO
    /**
     * Per-meter address arrays for meters 0 to 3, filled by define_meters: CNTRL and INST are the
     * controller and instance, and ELEM is always set to 0.
     */
    int[] CNTRL = new int[4];
    int[] INST = new int[4];
    int[] ELEM = new int[4];
    /**
     * LIMIT is the limit passed to power_meter. excep is 1 when that limit could not be read and
     * the default of 1000 was used, and 0 after a successful read.
     */
    int[] LIMIT = new int[4];
    int[] excep=new int[4];

    /**
     * Rebuilds the whole diagram from current site data in a fixed order. First come neutral
     * defaults, source labels and fault icons. When a status record exists, the TCO text,
     * option-driven layout, breakers, source colours, line colours and meter alarms follow. Last
     * come the alarm table with its per-alarm diagram changes and the page-specific fixes. Each
     * step writes over earlier ones, so reordering steps changes which state wins.
     */
    @Override
          public void update_display(){
            // Every line starts grey so that a pass with no status record still clears the green
            // or red left by the previous pass.
            power_line_1.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_1_a.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_2.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_2_a.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_3.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_3_inv.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_3_a.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_3_b.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_3_c.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            // sps
            power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context,R.color.grey));
            // Breakers default to open, with breakers 2 and 3 drawn using the right-facing symbol.
            breakers[0].setImageResource(R.drawable.breaker_open_white);
            breakers[1].setImageResource(R.drawable.breaker_open_white);
            breakers[2].setImageResource(R.drawable.breaker_right_open_white);
            breakers[3].setImageResource(R.drawable.breaker_right_open_white);
            // One LayerDrawable instance is shared by all four meters here, just as the red one is
            // shared by every alarming meter further down.
            layers[1]= ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
            layers[0] = ContextCompat.getDrawable(context,R.drawable.normal);
            layerDrawable = new LayerDrawable(layers);
            power_meters[0].setImageDrawable(layerDrawable);
            power_meters[1].setImageDrawable(layerDrawable);
            power_meters[2].setImageDrawable(layerDrawable);
            power_meters[3].setImageDrawable(layerDrawable);
            // source
            layers[1]= ContextCompat.getDrawable(context, R.drawable.utility);
            layers[0] = ContextCompat.getDrawable(context,R.drawable.normal);
            layerDrawable = new LayerDrawable(layers);
            sources[0].setImageDrawable(layerDrawable);
            layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
            layerDrawable = new LayerDrawable(layers);
            sources[1].setImageDrawable(layerDrawable);
            layers[1]= ContextCompat.getDrawable(context, R.drawable.change_over);
            layerDrawable = new LayerDrawable(layers);
            sources[2].setImageDrawable(layerDrawable);
            // These two lines start hidden, and the closing lines of this method hide them again
            // after every other step.
            power_line_3.setVisibility(View.INVISIBLE);
            power_line_3_inv.setVisibility(View.INVISIBLE);
            // Source labels come from bms_client_site_alarms_info[8] at each meter's CNTRL/INST
            // pair. For example, a name "Generator 1" becomes "Gen 1" on source 1 and "SPS 1" on
            // source 2. Labels set before a failing lookup are kept when the fallback runs.
            if (mPageNumber==0){
                try{
                    sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
                    sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator","Gen"));
                    sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator","SPS"));
                    sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
                }catch (Exception e ){
                    // Fallback for page 0: genController becomes the last index of alarms_info[2],
                    // and its entries 1 and 2 name the two generators. A null list or a second
                    // failure shows plain A and B instead.
                    try{
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2] !=null){
                            genController = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].size()-1;
                            sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "Gen"));
                            sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "SPS"));
                        }else {
                            sources_text[1].setText("A");
                            sources_text[2].setText("B");
                        }
                    }catch (Exception ex){
                        sources_text[1].setText("A");
                        sources_text[2].setText("B");
                    }
                }

            }else if (mPageNumber==1){
                // Page 1 reads the labels the same way, but its fallback letters are swapped to B
                // then A, matching the swapped generator roles in update_tco_status.
                try{
                    sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
                    sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator","Gen"));
                    sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator","SPS"));
                    sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
                }catch (Exception e ){
                    try{
                        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2] !=null){
                            genController = UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].size()-1;
                            sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "Gen"));
                            sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "SPS"));
                        }else {
                            sources_text[1].setText("B");
                            sources_text[2].setText("A");
                        }
                    }catch (Exception ex){
                        sources_text[1].setText("B");
                        sources_text[2].setText("A");
                    }
                }

            }else if (mPageNumber==2){
                // Pages 2 and above read the same labels without a fallback, so a missing entry
                // throws out of update_display.
                sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
                sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator","Gen"));
                sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator","SPS"));
                sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
            }else {
                sources_text[0].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[0]).get(INST[0]).alarm_type_name);
                sources_text[1].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[1]).get(INST[1]).alarm_type_name.replace("Generator","Gen"));
                sources_text[2].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[2]).get(INST[2]).alarm_type_name.replace("Generator","SPS"));
                sources_text[3].setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[8].get(CNTRL[3]).get(INST[3]).alarm_type_name);
            }

            // Fault icons start on the normal background; only slot 1 changes between the four
            // builds below.
            layers[0] = ContextCompat.getDrawable(context,R.drawable.normal);
            // tco_emergency_stop
            layers[1]= ContextCompat.getDrawable(context, R.drawable.emergency_stop);
            layerDrawable = new LayerDrawable(layers);
            tco_emergency_stop.setImageDrawable(layerDrawable);
            // tco_not_in_auto
            layers[1]= ContextCompat.getDrawable(context, R.drawable.not_in_auto);
            layerDrawable = new LayerDrawable(layers);
            tco_not_in_auto.setImageDrawable(layerDrawable);
            layers[1]= ContextCompat.getDrawable(context, R.drawable.utility);
            layerDrawable = new LayerDrawable(layers);
            tco_utility_fail.setImageDrawable(layerDrawable);
            layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
            layerDrawable = new LayerDrawable(layers);
            tco_generator_failed.setImageDrawable(layerDrawable);
            // Set when option bit 2 switches source 3 to the solar symbol, so the later green, red
            // and alarm repaints of source 3 keep the solar icon.
            boolean renewable=false;
            // All status-word handling depends on type_status[3] having entries up to this
            // controller. When it has none, the diagram keeps the grey, open and normal defaults set above and only the alarm
            // list is applied. Every word is read as element [1] of entry n in the first record
            // for this controller and instance, cast to Integer.
            if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].size()>controller) {
                // Entry 7 is the TCO state code rendered as text by update_tco_status; that method
                // uses genController, which the label block above may just have set.
                update_tco_status(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(7)[1]).doubleValue());
                // check options
                options_tco= UC_commons.convert_Int16_to_bool(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(8)[1]).shortValue());
                // Entry 8 is an option bit field and must be stored before update_breaker_status
                // runs, because that method reads options_tco[1]. Bit 7 hides the emergency-stop
                // and not-in-auto icons and shows the utility and generator fail icons when bits 0
                // and 1 of entry 9 are set. Bit 2 makes source 3 solar, bit 3 hides the third
                // path, bit 4 draws source 1 as a generator and bit 5 hides breaker 4.
                if (options_tco[7]){
                    tco_emergency_stop.setVisibility(View.GONE);
                    tco_not_in_auto.setVisibility(View.GONE);
                    Boolean[] WORD8=UC_commons.convert_Int16_to_bool(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(9)[1]).shortValue());
                    if (WORD8[0]){
                        layers[0] = ContextCompat.getDrawable(context,R.drawable.normal);
                        layers[1]= ContextCompat.getDrawable(context, R.drawable.utility);
                        layerDrawable = new LayerDrawable(layers);
                        tco_utility_fail.setImageDrawable(layerDrawable);
                        // Once a fail icon is visible, alarm ids 10 and 12 paint their symbol on
                        // it instead of on the matching source icon.
                        tco_utility_fail.setVisibility(View.VISIBLE);
                    }
                    if (WORD8[1]){
                        layers[0] = ContextCompat.getDrawable(context,R.drawable.normal);
                        layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
                        layerDrawable = new LayerDrawable(layers);
                        tco_generator_failed.setImageDrawable(layerDrawable);
                        tco_generator_failed.setVisibility(View.VISIBLE);
                    }
                }
                if (options_tco[2]){
                    // sources[2]
                    layers[1]= ContextCompat.getDrawable(context, R.drawable.solar);
                    layerDrawable = new LayerDrawable(layers);
                    sources[2].setImageDrawable(layerDrawable);
                    renewable=true;
                }
                // Hides the whole third source path: its line segments, breakers 2 and 3 with
                // their labels, meter 2, source 3 with its label, and SPS segments c and g.
                if(options_tco[3]){
                    power_line_3.setVisibility(View.INVISIBLE);
                    power_line_3_inv.setVisibility(View.INVISIBLE);
                    power_line_3_a.setVisibility(View.INVISIBLE);
                    power_line_3_b.setVisibility(View.INVISIBLE);
                    power_line_3_c.setVisibility(View.INVISIBLE);
                    breakers[3].setVisibility(View.INVISIBLE);// breaker 4
                    power_meters[2].setVisibility(View.INVISIBLE);
                    breakers[2].setVisibility(View.INVISIBLE);
                    breakers_text[2].setVisibility(View.INVISIBLE);
                    // sps
                    power_line_SPS_c.setVisibility(View.INVISIBLE);
                    power_line_SPS_g.setVisibility(View.INVISIBLE);

                    sources[2].setVisibility(View.INVISIBLE);// source 3
                    breakers_text[3].setVisibility(View.INVISIBLE);
                    sources_text[2].setVisibility(View.INVISIBLE);
                }
                if(options_tco[4]){
                    layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
                    layerDrawable = new LayerDrawable(layers);
                    sources[0].setImageDrawable(layerDrawable);
                }
                // hide breaker 4
                if(options_tco[5]){
                    breakers[3].setVisibility(View.INVISIBLE);
                    breaker_4_text.setVisibility(View.INVISIBLE);
                    // When the third path is present, the inverted segment is shown in place of
                    // breaker 4, but the closing lines of update_display hide it again.
                    if (!options_tco[3]){power_line_3_inv.setVisibility(View.VISIBLE);}
                }
                // set lead lag
                lead_lag.setText("LAG");// lag is default
                int count = 0;
                int[] controllers = new int[2];
                for (int i = 0; i < UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].size(); i++) {
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(i).size()>(1)){
                        controllers[count]=i;
                        count++;
                    }

                    if (count>=2){break;}
                }
                // Breaker index 3 follows the partner controller only while the third path is
                // shown. Breakers 2, 1 and 0 then follow entries 5, 4 and 3 of this controller's
                // record.
                if(!options_tco[3]){
                    // check if tco exists
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].size()>=3){
                        // other tco breaker status
                        int other_controller = Find_other_controller();
                        // Breaker 4 reflects entry 6 of the partner controller's record at this
                        // same instance, with the partner chosen by Find_other_controller.
                        update_breaker_status(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(other_controller).get(instance).get(0).get(6)[1]).doubleValue(), 3);
                    }
                    else{
                        // With fewer than three entries in type_status[3], the -1 marker makes
                        // update_breaker_status end on the grey open symbol.
                        update_breaker_status(-1, 3);
                    }
                }
                // this tco breaker status
                update_breaker_status(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(5)[1]).doubleValue(), 2);
                update_breaker_status(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(4)[1]).doubleValue(), 1);
                update_breaker_status(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(3)[1]).doubleValue(), 0);
                // Entry 1 sets the source colours. Bit 0 turns the generator source green and bit
                // 2 turns it red, and red wins when both are set because it is applied later. Bit
                // 1 changes the label to LEAD. Bits 4 and 6 give source 3 the same green and red
                // treatment.
                Boolean[] WORD6=UC_commons.convert_Int16_to_bool(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(1)[1]).shortValue());
                // get generator id. generator source : sources[1]
                if(WORD6[0]){
                    layers[0] = ContextCompat.getDrawable(context,R.drawable.green);
                    layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
                    layerDrawable = new LayerDrawable(layers);
                    sources[1].setImageDrawable(layerDrawable);
                }
                if (WORD6[1]){
                    lead_lag.setText("LEAD");
                }
                if(WORD6[2]){
                    layers[0] = ContextCompat.getDrawable(context,R.drawable.red);
                    layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
                    layerDrawable = new LayerDrawable(layers);
                    sources[1].setImageDrawable(layerDrawable);
                }
                // get sps/renewable id. source:sources[2]
                if(WORD6[4]){
                    layers[0] = ContextCompat.getDrawable(context,R.drawable.green);
                    if (renewable){
                        layers[1]= ContextCompat.getDrawable(context, R.drawable.solar);
                    }
                    else{
                        layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
                    }

                    layerDrawable = new LayerDrawable(layers);
                    sources[2].setImageDrawable(layerDrawable);
                }
                if(WORD6[6]){
                    layers[0] = ContextCompat.getDrawable(context,R.drawable.red);
                    if (renewable){
                        layers[1]= ContextCompat.getDrawable(context, R.drawable.solar);
                    }
                    else{
                        layers[1]= ContextCompat.getDrawable(context, R.drawable.generator);
                    }
                    layerDrawable = new LayerDrawable(layers);
                    sources[2].setImageDrawable(layerDrawable);

                }
              Boolean[] WORD5=UC_commons.convert_Int16_to_bool(((Integer) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(0)[1]).shortValue());
                if (WORD5[0]){
                    // power_line_1
                    power_line_1.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_1_a.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                }
                else{
                    power_line_1.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_1_a.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                }
                if (WORD5[1]){
                    power_line_2.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_2_a.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                }
                else{
                    power_line_2.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_2_a.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                }
                if (WORD5[2]){
                    power_line_3.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_3_inv.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_3_a.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_3_b.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_3_c.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_3.setVisibility(View.INVISIBLE);

                }
                else{
                    power_line_3.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_3_inv.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_3_a.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_3_b.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_3_c.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_3.setVisibility(View.INVISIBLE);
                }
                // SPS line
                if (WORD5[3]){
                    power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                    power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context,R.color.green));
                }
                else{
                    power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                    power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context,R.color.red));
                }
                // meter alarm bits
                int alarming= (int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[3].get(controller).get(instance).get(0).get(2)[1];
                // Entry 2 is a bit mask of meter alarms: 0x1 is meter 0, 0x2 meter 1, 0x4 meter 2
                // and 0x8 meter 3. For example, a value of 5 (binary 0101) turns meters 0 and 2
                // red and leaves meters 1 and 3 as set earlier.
                layers[0] = ContextCompat.getDrawable(context,R.drawable.red);
                layers[1]= ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                layerDrawable = new LayerDrawable(layers);
                if( (alarming & 0x0001) > 0) {
                    power_meters[0].setImageDrawable(layerDrawable);
                }
                if( (alarming & 0x0002) > 0) {
                    power_meters[1].setImageDrawable(layerDrawable);
                }
                if( (alarming & 0x0008) > 0) {
                    power_meters[3].setImageDrawable(layerDrawable);
                }
                if( (alarming & 0x0004) >  0) {
                    power_meters[2].setImageDrawable(layerDrawable);
                }
            }
            // The table is cleared and rebuilt on every pass from the list for
            // UC_commons.selected_alarm_type. Only alarms whose controller and instance, compared
            // as bytes, match this fragment's address are kept.
            tco_alarms.removeAllViews();
            for (int alarm_index=0;alarm_index<UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].size();alarm_index++) {
                if ((UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_controller.byteValue() == controller) && (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_instance.byteValue() == instance))
                {
                    short alarm_priority = (short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_priority;
                    // Only alarms with alarm_cleared below 100 are shown, and only with a priority
                    // that indexes alarm_priorities_colors. Priority 4 is shown only to MPT users.
                    if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_cleared<100) {
                        if (alarm_priority<UC_commons.alarm_priorities_colors.length && ( UC_commons.user_level== UC_commons.BMS_user_levels.MPT_user || alarm_priority!=4)) {
                            // The priority drawable stays in layers[0], so every diagram change in
                            // the switch below uses the alarm's priority as its background unless
                            // a case sets layers[0] itself.
                            layers[0] = ContextCompat.getDrawable(context, UC_commons.alarm_priorities_drawable[alarm_priority]);
                            TextView textView = new TextView(context);
                            // Row text is taken from alarm_names, indexed by the selected alarm
                            // type and by the alarm id narrowed to a byte.
                            textView.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_id.byteValue()]);
                            textView.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[alarm_priority]));
                            textView.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[alarm_priority]));
                            // The -1 and -2 values are MATCH_PARENT and WRAP_CONTENT, so the text
                            // fills its row and each row is as tall as its text.
                            textView.setLayoutParams(new TableRow.LayoutParams(-1, -1));
                            TableRow row = new TableRow(context);
                            row.addView(textView, new TableRow.LayoutParams(-1, -1));
                            // tco_alarms table layout
                            tco_alarms.addView(row, new TableLayout.LayoutParams(-1, -2));
                            // update the diagram for the alarm id
                            switch (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms[UC_commons.selected_alarm_type].get(alarm_index).alarm_BMS_id) {
                                // Alarms are applied in list order, so when two alarms touch the
                                // same element the later one wins. Ids 0 to 21 change the diagram,
                                // and any other id only adds a table row.
                                case 0:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.not_in_auto);
                                    layerDrawable = new LayerDrawable(layers);
                                    tco_not_in_auto.setImageDrawable(layerDrawable);
                                    break;
                                case 1:
                                    power_line_SPS_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_SPS_b.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_SPS_c.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_SPS_d.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_SPS_e.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_SPS_f.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_SPS_g.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    break;
                                case 2:
                                    breakers[0].setImageResource(R.drawable.breaker_close_orange);
                                    break;
                                case 3:
                                    breakers[0].setImageResource(R.drawable.breaker_open_orange);
                                    break;
                                case 4:
                                    breakers[1].setImageResource(R.drawable.breaker_close_orange);
                                    break;
                                case 5:
                                    breakers[1].setImageResource(R.drawable.breaker_open_orange);
                                    break;
                                case 6:
                                    breakers[2].setImageResource(R.drawable.breaker_left_close_white);
                                    break;
                                case 7:
                                    breakers[2].setImageResource(R.drawable.breaker_left_open_white);
                                    break;
                                case 8:
                                    breakers[3].setImageResource(R.drawable.breaker_right_open_white);
                                    power_line_3_a.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_3_b.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    power_line_3_c.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
                                    break;
                                case 9:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.emergency_stop);
                                    layerDrawable = new LayerDrawable(layers);
                                    tco_emergency_stop.setImageDrawable(layerDrawable);
                                    break;
                                // While the generator fail icon is GONE, the fail symbol goes on
                                // source 1 instead; breaker 1 is drawn open in both cases.
                                case 10:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                                    layerDrawable = new LayerDrawable(layers);
                                    if (tco_generator_failed.getVisibility() == View.GONE) {
                                        sources[1].setImageDrawable(layerDrawable);
                                    } else {
                                        tco_generator_failed.setImageDrawable(layerDrawable);
                                    }
                                    breakers[1].setImageResource(R.drawable.breaker_open_white);
                                    break;
                                case 11:
                                    if (renewable) {
                                        layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
                                    } else {
                                        layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                                    }
                                    layerDrawable = new LayerDrawable(layers);
                                    sources[2].setImageDrawable(layerDrawable);
                                    breakers[2].setImageResource(R.drawable.breaker_left_open_white);
                                    break;
                                case 12:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
                                    layerDrawable = new LayerDrawable(layers);
                                    if (tco_utility_fail.getVisibility() == View.GONE) {
                                        sources[0].setImageDrawable(layerDrawable);
                                    } else {
                                        tco_utility_fail.setImageDrawable(layerDrawable);
                                    }
                                    breakers[0].setImageResource(R.drawable.breaker_open_white);
                                    break;
                                // This case overrides layers[0] with green, shows source 0 on a
                                // green background, closes breaker 0 and opens breakers 1 and 2.
                                // The next matching alarm resets layers[0] to its own priority.
                                case 13:
                                    layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.utility);
                                    layerDrawable = new LayerDrawable(layers);
                                    sources[0].setImageDrawable(layerDrawable);
                                    breakers[0].setImageResource(R.drawable.breaker_close_white);
                                    breakers[1].setImageResource(R.drawable.breaker_open_white);
                                    breakers[2].setImageResource(R.drawable.breaker_left_open_white);
                                    break;
                                case 14:
                                    layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                                    layerDrawable = new LayerDrawable(layers);
                                    sources[1].setImageDrawable(layerDrawable);
                                    break;
                                // Shows breaker 1 closed with breakers 0 and 2 open, the mirror of
                                // case 13.
                                case 15:
                                    breakers[0].setImageResource(R.drawable.breaker_open_white);
                                    breakers[1].setImageResource(R.drawable.breaker_close_white);
                                    breakers[2].setImageResource(R.drawable.breaker_left_open_white);

                                    break;
                                case 16:
                                    // renewable(sps)
                                    layers[0] = ContextCompat.getDrawable(context, R.drawable.green);
                                    if (renewable) {
                                        layers[1] = ContextCompat.getDrawable(context, R.drawable.solar);
                                    } else {
                                        layers[1] = ContextCompat.getDrawable(context, R.drawable.generator);
                                    }
                                    layerDrawable = new LayerDrawable(layers);
                                    sources[2].setImageDrawable(layerDrawable);
                                    break;
                                case 17:
                                    breakers[0].setImageResource(R.drawable.breaker_open_white);
                                    breakers[1].setImageResource(R.drawable.breaker_open_white);
                                    breakers[2].setImageResource(R.drawable.breaker_left_close_white);
                                    break;
                                // Ids 18 to 21 repaint meters 0 to 3 with the alarm's priority
                                // background.
                                case 18:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                                    layerDrawable = new LayerDrawable(layers);
                                    power_meters[0].setImageDrawable(layerDrawable);
                                    break;
                                case 19:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                                    layerDrawable = new LayerDrawable(layers);
                                    power_meters[1].setImageDrawable(layerDrawable);
                                    break;
                                case 20:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                                    layerDrawable = new LayerDrawable(layers);
                                    power_meters[2].setImageDrawable(layerDrawable);
                                    break;
                                case 21:
                                    layers[1] = ContextCompat.getDrawable(context, R.drawable.ac_power_meter);
                                    layerDrawable = new LayerDrawable(layers);
                                    power_meters[3].setImageDrawable(layerDrawable);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // These run after every other step, so both lines end each pass hidden, even where
            // option bit 5 made power_line_3_inv visible.
            power_line_3.setVisibility(View.INVISIBLE);
            power_line_3_inv.setVisibility(View.INVISIBLE);
            // remove the unnesssary UI elements on double main_mtn
            if (mPageNumber==0 || mPageNumber==2){
                // Pages 0 and 2 always show breaker 2 as a closed right-facing breaker labelled
                // Q02 A, overriding status and alarms. Other pages label it Q02M B and keep the
                // computed image.
                breakers[2].setImageResource(R.drawable.breaker_right_close_white);
                breakers_text[2].setText("Q02 A");
            }
            else{
                breakers_text[2].setText("Q02M B");
            }
        }

    /**
     * Draws breakers[meter] from a status word, with bits applied in order so that a later set bit
     * replaces an earlier image. A clear bit 0 shows red open only when option bit 1 is set; then
     * bit 1 gives closed white, bit 2 closed orange and bit 3 open orange. For example, a word of
     * 6 (binary 0110) ends on closed orange. options_tco must already be set.
     */
    private void update_breaker_status(double definer, int meter)
    {
        // The double is narrowed to a short before its bits are split, which is how the -1 marker
        // arrives here as well.
        Boolean[] WORD1= UC_commons.convert_Int16_to_bool((short) definer);
        if (!WORD1[0]){
            if (options_tco[1])
            {
                // red
                breakers[meter].setImageResource(R.drawable.breaker_open_red);
            }
        }
        if (WORD1[1]){
            // remove error color
            breakers[meter].setImageResource(R.drawable.breaker_close_white);
        }
        // orange
        if (WORD1[2]){
            breakers[meter].setImageResource(R.drawable.breaker_close_orange);
        }
        // orange
        if (WORD1[3]){
            breakers[meter].setImageResource(R.drawable.breaker_open_orange);
        }
        if (definer==-1){breakers[meter].setImageResource(R.drawable.breaker_open_grey);}
        // On pages 0 and 2, breaker 2 is reset after every call, whichever meter was just updated.
        if (mPageNumber==0 || mPageNumber==2){
            breakers[2].setImageResource(R.drawable.breaker_right_close_white);
        }
    }

    /**
     * Turns the TCO state code into the status line. Codes 1 to 10 describe the first generator
     * and 11 to 20 the second; 21 to 26 and 30 describe the utility, and 27 to 29 the TCO itself.
     * Code 0 clears the text, and any other value leaves the previous text in place. Example: on
     * page 1 with a null alarms_info[2], code 6 gives "GENERATOR B: ON LOAD".
     */
    private void update_tco_status(double status)
    {
        // set the types
        String gen_share="A";
        String sps_share="B";
        // Page 0 takes entries 1 and 2 of alarms_info[2] at genController, while every other page
        // swaps them. Removing "Generator" from a name such as "Generator 2" leaves " 2", so the
        // text reads "GENERATOR  2: ...".
        if (mPageNumber==0){
            try {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2]!=null){
                    gen_share = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "");
                    sps_share = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "");
                }

            }catch (Exception e){
                gen_share="A";
                sps_share="B";
            }
        }
        else{
            try {
                if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2]!=null){
                    gen_share = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(2).alarm_type_name.replace("Generator", "");
                    sps_share = (String) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).bms_client_site_alarms_info[2].get(genController).get(1).alarm_type_name.replace("Generator", "");
                }
                else{
                    gen_share="B";
                    sps_share="A";
                }

            }catch (Exception e){
                gen_share="B";
                sps_share="A";
            }
        }
        if (status == 0) {
            TCO_status.setText("");
        }// set tco text view
        else if (status == 1) {
            TCO_status.setText("GENERATOR "+gen_share+": STARTING ATTEMPT 1");
        } else if (status == 2) {
            TCO_status.setText("GENERATOR "+gen_share+": STARTING ATTEMPT 2");
        } else if (status == 3) {
            TCO_status.setText("GENERATOR "+gen_share+": STARTING ATTEMPT 3");
        } else if (status == 4) {
            TCO_status.setText("GENERATOR "+gen_share+": TRANSFER IN");
        } else if (status == 5) {
            TCO_status.setText("GENERATOR "+gen_share+": NO LOAD READY");
        } else if (status == 6) {
            TCO_status.setText("GENERATOR "+gen_share+": ON LOAD");
        } else if (status == 7) {
            TCO_status.setText("GENERATOR "+gen_share+": COOL DOWN");
        } else if (status == 8) {
            TCO_status.setText("GENERATOR "+gen_share+": FAIL TO START");
        } else if (status == 9) {
            TCO_status.setText("GENERATOR "+gen_share+": BREAKER FAIL TO OPEN");
        } else if (status == 10) {
            TCO_status.setText("GENERATOR "+gen_share+":  BREAKER FAIL TO CLOSE");
        }
        else if (status == 11) {
            TCO_status.setText("GENERATOR "+sps_share+": STARTING ATTEMPT 1");
        } else if (status == 12) {
            TCO_status.setText("GENERATOR "+sps_share+": STARTING ATTEMPT 2");
        } else if (status == 13) {
            TCO_status.setText("GENERATOR "+sps_share+": STARTING ATTEMPT 3");
        } else if (status == 14) {
            TCO_status.setText("GENERATOR "+sps_share+": TRANSFER IN");
        } else if (status == 15) {
            TCO_status.setText("GENERATOR "+sps_share+": NO LOAD READY");
        } else if (status == 16) {
            TCO_status.setText("GENERATOR "+sps_share+": ON LOAD");
        } else if (status == 17) {
            TCO_status.setText("GENERATOR "+sps_share+": COOL DOWN");
        } else if (status == 18) {
            TCO_status.setText("GENERATOR "+sps_share+": FAIL TO START");
        } else if (status == 19) {
            TCO_status.setText("GENERATOR "+sps_share+": BREAKER FAIL TO OPEN");
        } else if (status == 20) {
            TCO_status.setText("GENERATOR "+sps_share+":  BREAKER FAIL TO CLOSE");
        } else if (status == 21) {
            TCO_status.setText("UTILITY: HEALTHY");
        } else if (status == 22) {
            TCO_status.setText("UTILITY: TRANSFER IN");
        } else if (status == 23) {
            TCO_status.setText("UTILITY: NO LOAD READY");
        } else if (status == 24) {
            TCO_status.setText("UTILITY: ON LOAD");
        } else if (status == 25) {
            TCO_status.setText("UTILITY: BREAKER FAIL TO OPEN");
        } else if (status == 26) {
            TCO_status.setText("UTILITY:  BREAKER FAIL TO CLOSE");
        } else if (status == 27) {
            TCO_status.setText("TCO EMERGENCY");
        } else if (status == 28) {
            TCO_status.setText("TCO: Requesting Lead Generator");
        } else if (status == 29) {
            TCO_status.setText("TCO: NOT IN AUTO");
        }else if (status == 30) {
            TCO_status.setText("UTILITY: WAITING FOR MAINS GEN");
        }
    }

    /**
     * Option bits from entry 8, assigned in update_display; null until the first pass that finds a
     * status record.
     */
    Boolean[]  options_tco;

    /**
     * Picks the partner controller from entry 6 of type_status[0] at this controller and instance.
     * A value of 1 means the next controller, 2 the previous one, and anything else this same
     * controller. For example, controller 2 with a value of 1 gives 3.
     */
    private int Find_other_controller()
    {
        // default
        int controller2_int=controller;
        // other_controllerNumber
        int other_controller= (int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[0].get(controller).get(instance).get(0).get(6)[1];
        if (other_controller==1)
        {
            controller2_int=controller+1;
        }
        else if (other_controller==2){
            controller2_int=controller-1;
        }
        return controller2_int;
    }
     /**
      * Fills the four meter addresses for this page and sets TYPE to 8 for power_meter. Sites
      * other than id 73 take each pair from site_pue_ac_meters: page 0 uses slots 12, 10, 11 and
      * 0, and every other page uses slots 13, 11, 10 and 1, so meters 1 and 2 swap sources between
      * page 0 and the rest. Site 73 uses fixed pairs on controller 1.
      */
     private void define_meters()
    {
        // type
        TYPE= 8;

        // One-based page, so index 1 means page 0.
        int index=mPageNumber+1;
        ELEM[0]=0;
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site!=73){
            if (index==1){CNTRL[0]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[12].pm_controller;INST[0]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[12].pm_instance;}
            else{CNTRL[0]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[13].pm_controller; INST[0]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[13].pm_instance;}
        }
        else{
            // For site 73 each index has its own instances; for example, index 3 gives meter 0
            // instance 7.
            if (index==1){CNTRL[0]=1;INST[0]=1;}
            else if (index==2){CNTRL[0]=1;INST[0]=2;}
            else if (index==3){CNTRL[0]=1;INST[0]=7;}
            else {CNTRL[0]=1;INST[0]=8;}
        }

        ELEM[1]=0;
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site!=73){
            if (index==1){CNTRL[1]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_controller; INST[1]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_instance;}
            else{CNTRL[1]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_controller; INST[1]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_instance;}
        }
        else{
            if (index==1){CNTRL[1]=1;INST[1]=5;}
            else if (index==2){CNTRL[1]=1;INST[1]=12;}
            else if (index==3){CNTRL[1]=1;INST[1]=11;}
            else{CNTRL[1]=1;INST[1]=12;}
        }
        ELEM[2]=0;
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site!=73){
            if (index==1){CNTRL[2]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_controller;INST[2]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[11].pm_instance;}
            else {CNTRL[2]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_controller;INST[2]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[10].pm_instance;}
        }
        else{
            if (index==1){CNTRL[2]=1;INST[2]=12;}
            else if (index==2){CNTRL[2]=1;INST[2]=5;}
            else if (index==3){CNTRL[2]=1;INST[2]=12;}
            else{CNTRL[2]=1;INST[2]=11;}
        }
        ELEM[3]=0;
        if (UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site!=73){
            if (index==1){CNTRL[3]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[0].pm_controller; INST[3]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[0].pm_instance;}
            else{CNTRL[3]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[1].pm_controller; INST[3]=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).site_pue_ac_meters[1].pm_instance;}
        }
        else{
            if (index==1){ CNTRL[3]=1;INST[3]=3;}
            else if (index==2){ CNTRL[3]=1;INST[3]=4;}
            else if (index==3){ CNTRL[3]=1;INST[3]=9;}
            else{ CNTRL[3]=1;INST[3]=10;}
        }
    }

    /**
     * Records which meter was tapped, reads its limit, spins the icon and opens power_meter when
     * the spin ends.
     */
    @Override
    public void onClick(View view) {
        // select the clicked meter
        switch (view.getId()) {
            case R.id.power_meter_1:
                this.gui_index=0;
                break;
            case R.id.power_meter_2:
                this.gui_index=1;
                break;
            case R.id.power_meter_3:
                this.gui_index=2;
                break;
            case R.id.power_meter_4:
                this.gui_index=3;
                break;
            default:break;
        }
        // check if limits defined
        this.excep[gui_index]=0;
        // Only the tapped meter's excep flag has just been cleared, and the other meters keep
        // their earlier values.
        try {
            switch (view.getId()) {
                case R.id.power_meter_1:
                    // Meters 0 and 3 take their limit from entry 3 of their type_status[8] record
                    // divided by 10, using integer division so 2505 gives 250. Meters 1 and 2 use
                    // entry 1 of type_status[2] unchanged.
                    this.LIMIT[0]=((int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[8].get(CNTRL[0]).get(INST[0]).get(0).get(3)[1])/10;
                    break;
                case R.id.power_meter_2:
                    this.LIMIT[1]=(int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[2].get(CNTRL[1]).get(INST[1]).get(0).get(1)[1];
                    break;
                case R.id.power_meter_3:
                    this.LIMIT[2]=(int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[2].get(CNTRL[2]).get(INST[2]).get(0).get(1)[1];
                    break;
                case R.id.power_meter_4:
                    this.LIMIT[3]=((int) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).type_status[8].get(CNTRL[3]).get(INST[3]).get(0).get(3)[1])/10;
                    break;
                default:break;
            }
        }catch (Exception e){
            // Any lookup failure sets all four limits to 1000 and flags all four as defaults, not
            // just the tapped meter.
            for (int i=0;i<4;i++ ){
                this.LIMIT[i]=1000;
                this.excep[i]=1;
            }
        }

        // Create Rotate Animation
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, power_meters[gui_index].getMeasuredWidth()/2, power_meters[gui_index].getMeasuredHeight()/2);
        // One full turn about the icon's measured centre in 150 ms; setFillAfter keeps the final
        // frame.
        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);
        // Start Animating the Image
        power_meters[gui_index].startAnimation(rotateAnimation);
        // power_meter is started only from the end callback, so the activity opens after the spin
        // has finished.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                    Intent rc = new Intent(Mtn_change_over_fragment.this.getActivity(), power_meter.class);
                    // PM_DATA for power_meter holds, in this order: type, then the tapped meter's
                    // controller, instance, element, limit and default flag.
                    rc.putExtra("PM_DATA", new int[]{TYPE, CNTRL[gui_index],INST[gui_index],ELEM[gui_index],LIMIT[gui_index],excep[gui_index]});
                    startActivity(rc);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
