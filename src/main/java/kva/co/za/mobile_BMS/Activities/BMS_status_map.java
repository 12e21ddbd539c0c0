/*
 * Shows a floor-plan image for the selected site's building and overlays one marker per alarm
 * instance, each placed from stored coordinates, with the instance's uncleared alarms listed in a
 * table. onCreate loads the map from app-private storage, or shows a placeholder and starts a
 * background download. A global-layout listener then sizes the image on the first measured pass
 * and builds the markers and table on the next one, scaling positions by the measured container
 * width. Each marker's tag {alarm type, controller, instance} is read back by its tap handler to
 * build a tooltip, and by its long-press handler to run a password-confirmed pepper-spray or door
 * command on a worker thread, or otherwise to open the trend graph. Alarm data is read from, and
 * selection state written to, the shared UC_commons statics.
 */
package kva.co.za.mobile_BMS.Activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import kva.co.za.mobile_BMS.BMS_models.Temperature_Humidity;
import kva.co.za.mobile_BMS.GPSTracker;
import kva.co.za.mobile_BMS.Models.BMS_client_site_alarms_info;
import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UC_commons;
import kva.co.za.mobile_BMS.ZoomableViewGroup;
import kva.co.za.mobile_BMS.analog_graph.Trend_Graph;

/**
 * Hosts one building page. mPageNumber selects the building_info entry for the title and map
 * offsets, and also picks the map file name.
 */
public class BMS_status_map extends FragmentActivity {
	public static final String ARG_PAGE = "page";
	private static final String TAG = "BMS_STATUS_APP";
    GPSTracker gps;
    Context context;
	TableLayout status_map_alarms;
    ProgressBar progress_status_map;
	RelativeLayout status_map_location_layout;
	ImageView status_map_image; 
	ZoomableViewGroup zoomableViewGroup;
	TooltipWindow tipWindow;
	Toast toast;
	/**
	 * Width divided by height of the loaded map drawable, used to turn the container width into a
	 * vertical scale for marker positions.
	 */
	float aspect_r;
    Button status_map_alarm_history;
	private int mPageNumber;
	TextView status_map_title;
	/**
	 * Tag of the last tapped or long-pressed marker as {alarm type, controller, instance}. It is
	 * static, and the worker threads read detail[2] after the dialog closes, so a later tap can
	 * change what they see.
	 */
	static short[] detail;
	/**
	 * Set on the first measured layout pass, when only the image width is adjusted.
	 */
	boolean first=true;
	/**
	 * Cleared once markers have been built, so later layout passes do not add them again. The
	 * download task also clears it.
	 */
	boolean once=true;
	/**
	 * Index into analog_TYPE_avg used when the tooltip adds average and maximum readings.
	 */
	int TYPE=UC_commons.alarm_types.Temperature_Humidity;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bms_status_map);
		// The application context is used for every created view, drawable and toast. Dialogs use
		// the activity itself instead.
		context= getApplicationContext();
        
		status_map_alarms = (TableLayout) findViewById(R.id.status_map_alarms);
		zoomableViewGroup=(ZoomableViewGroup) findViewById(R.id.zoomableViewGroup_status_map);
		status_map_location_layout= (RelativeLayout) findViewById(R.id.status_map_location_fragment_layout);
		// A single tooltip window is reused by all markers, and its shown state decides whether a
		// tap opens a new tooltip.
		tipWindow= new TooltipWindow(context);
        progress_status_map= (ProgressBar) findViewById(R.id.progress_status_map);

        status_map_image= (ImageView) findViewById(R.id.status_map_image);
		status_map_title= (TextView) findViewById(R.id.status_map_text);
		
		// Returns either the stored map or a placeholder. In the placeholder case a download has
		// also been started.
		Drawable d=loadImageFromStorage(mPageNumber);
		status_map_title.setText(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(mPageNumber).building_name);
		status_map_image.setImageDrawable(d);
		int h = d.getIntrinsicHeight ();
		// For example, a 1200×800 map gives 1.5. With the placeholder, the ratio comes from the
		// placeholder's own size.
		aspect_r= (float)d.getIntrinsicWidth ()/h;

	    first=true;
		// The listener is never removed, so it runs on every layout pass. The first and once flags
		// limit the real work to two passes.
		zoomableViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
            	int width=0;
                // Before measurement the width is 0, and placing markers then would put them all
                // at the origin.
                if(zoomableViewGroup.getWidth()>0) {
                	// The container's width, not the image's, is the map width used in every
                	// position formula below.
                	width=status_map_location_layout.getWidth();
                	int height=status_map_location_layout.getHeight();

                	if(first) {
                		first=false;
                    	// Changing the image width causes another layout pass. On that pass the
                    	// image's top and left are settled, and the else-branch can use them.
                    	status_map_image.getLayoutParams().width=width;
                	}
                	else {
                    	if(once) {
                    		once=false;
                    		// Clears any rows left over before refilling the alarm table.
                    		status_map_alarms.removeAllViews();
                    		
                    		// Visits every alarm type of the site. selected_alarm_type is
                    		// overwritten on each iteration and again by every tap, so it only
                    		// means "current type" inside this loop.
                    		for(byte alarm_type=0;alarm_type< 
                					UC_commons.bms_client.bms_client_site
            						.get(UC_commons.selected_site_index)
            						.bms_client_site_alarms.length;
                    					alarm_type++)
                    		{
                    			UC_commons.selected_alarm_type=alarm_type;
                    			// The two lists are parallel: entry i holds the controller and the
                    			// instance of one marker.
                    			UC_commons.selected_cntrl_list.clear();
                    			UC_commons.selected_inst_list.clear();
                    			
                    			// Alarm types without a priority table get no markers.
                    			if(UC_commons.bms_client
                    					.bms_client_site
                    					.get(UC_commons.selected_site_index)
                    					.alarm_highest_priority_per_alarm_instance[alarm_type]!=null) {

		                    		// Controller and instance indexes both start at 1, so index 0
		                    		// is never visited. A controller list of size 3 yields c = 1
		                    		// and 2.
		                    		for(Short c=1;c<UC_commons.bms_client
		                    						.bms_client_site
		                    						.get(UC_commons.selected_site_index)
		                    						.alarm_highest_priority_per_alarm_instance[alarm_type].size();
		                    						c++) {
		                    			
		                    			for(Short I=1;I<UC_commons.bms_client
		                    							.bms_client_site
		                    							.get(UC_commons.selected_site_index)
		                    							.alarm_highest_priority_per_alarm_instance[alarm_type].get(c).size();
		                    							I++) {
		                    				
		                    				UC_commons.selected_cntrl_list.add(c);
		                    				UC_commons.selected_inst_list.add(I);
		                    			}
		                    		}
						    	
		                    		// Walks the collected pairs. Each one becomes one marker plus
		                    		// zero or more table rows.
		                    		for(int i=0; i<UC_commons.selected_cntrl_list.size(); i++) {
							    		// The Short indexes are narrowed to byte, matching the
							    		// byte-typed get calls and the comparisons below.
							    		byte c=UC_commons.selected_cntrl_list.get(i).byteValue();
							    		byte I=UC_commons.selected_inst_list.get(i).byteValue();

						    			// Only instances whose building_number is 0 get a marker
						    			// on this map.
						    			if(UC_commons.bms_client.bms_client_site
						    					.get(UC_commons.selected_site_index)
						    					.bms_client_site_alarms_info[UC_commons.selected_alarm_type]
							    								.get(c)
							    								.get(I)
							    								.building_number==0) {
							    			BMS_client_site_alarms_info info=UC_commons.bms_client.bms_client_site
						    					.get(UC_commons.selected_site_index)
						    					.bms_client_site_alarms_info[UC_commons.selected_alarm_type]
							    								.get(c)
							    								.get(I);
								                int page=mPageNumber;
												// The highest priority recorded for this instance
												// chooses the marker background. A value below 0
												// means normal.
												final short priority= UC_commons.bms_client
														.bms_client_site
														.get(UC_commons.selected_site_index)
														.alarm_highest_priority_per_alarm_instance[UC_commons.selected_alarm_type].get(c).get(I);
									    		
					                    		
							                    final ImageView status_map_alarms_image= new ImageView(context);
												// The alarm type's name in lower case is resolved to
												// a drawable id, which becomes the marker icon.
												int identifier=UC_commons.getID(UC_commons.alarm_types_names_string[UC_commons.selected_alarm_type].toLowerCase());
								    	    	getResources();
												
				    		 		    	    // Layer 0 is the priority-coloured background and
				    		 		    	    // layer 1 the type icon drawn on top of it.
				    		 		    	    Drawable[] layers = new Drawable[2];
				    		 				layers[1] = ContextCompat.getDrawable(context, identifier);

								                if(priority>-1) {
								                	// Priority 4 is drawn as normal for everyone except
								                	// MPT users, matching the filter used for the alarm
								                	// list.
								                	if(UC_commons.user_level!=UC_commons.BMS_user_levels.MPT_user&&
								                			priority==4)
							    		 				layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
								                	else
							    		 				layers[0] = ContextCompat.getDrawable(context, UC_commons.alarm_priorities_drawable[priority]);
								                }
								                else
							    		 			layers[0] = ContextCompat.getDrawable(context, R.drawable.normal);
							    				
											    LayerDrawable alarm_status_map_image = new LayerDrawable(layers);
											    
							    				//list uncleared alarms of this instance; priority 4 is shown to MPT users only
							    				for(int i2=0; i2<UC_commons.bms_client.bms_client_site
																	.get(UC_commons.selected_site_index)
																	.bms_client_site_alarms[UC_commons.selected_alarm_type].size(); i2++) {
										    		
												    // Lists only the site alarms that belong to this
												    // controller and instance.
												    if(UC_commons.bms_client.bms_client_site
												    		.get(UC_commons.selected_site_index)
															.bms_client_site_alarms[UC_commons.selected_alarm_type].get(i2).alarm_BMS_controller.equals(c)
															&&UC_commons.bms_client.bms_client_site
															.get(UC_commons.selected_site_index)
															.bms_client_site_alarms[UC_commons.selected_alarm_type].get(i2).alarm_BMS_instance.equals(I)) {
												    	
											    		// The priority indexes both colour arrays, so it is
											    		// range-checked against alarm_priorities_colors
											    		// before use.
											    		short val=(short) UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index)
							    	    						.bms_client_site_alarms[UC_commons.selected_alarm_type].get(i2).alarm_priority;

											    		// Rows appear only for alarms with alarm_cleared
											    		// below 100, a priority inside the colour table, and
											    		// priority 4 only for MPT users.
											    		if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index)
			    	    									.bms_client_site_alarms[UC_commons.selected_alarm_type].get(i2).alarm_cleared<100&&
												    	   val<UC_commons.alarm_priorities_colors.length&&
												    	   (UC_commons.user_level ==UC_commons.BMS_user_levels.MPT_user
											    	   		||val!=4)) {
											    		   
												    		TextView tv1 = new TextView(context);
	        		 		    	    					// The row text is looked up by alarm type and the
	        		 		    	    					// alarm's alarm_BMS_id.
	        		 		    	    					tv1.setText(UC_commons.alarm_names[UC_commons.selected_alarm_type][(int)UC_commons.bms_client
							    	    							.bms_client_site.get(UC_commons.selected_site_index)
															.bms_client_site_alarms[UC_commons.selected_alarm_type].get(i2).alarm_BMS_id]);
		        		 		    	    					tv1.setTextColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_text_colors[val]));
		            		 						    		tv1.setBackgroundColor(ContextCompat.getColor(context, UC_commons.alarm_priorities_colors[val]));

	        		 		    	    					tv1.setLayoutParams(new TableRow.LayoutParams(
	                     		     			                    TableRow.LayoutParams.MATCH_PARENT,
	                     		     			                    TableRow.LayoutParams.MATCH_PARENT
															));
	        		 		    	    					
		        		 		    	    				// Each listed alarm gets its own row, with the text
		        		 		    	    				// view filling it.
		        		 		    	    				TableRow row = new TableRow(context);
		                 		     			            row.addView(tv1, new TableRow.LayoutParams(
	                     		     			                    TableRow.LayoutParams.MATCH_PARENT,
	                     		     			                    TableRow.LayoutParams.MATCH_PARENT
	                     		     			            ));
		        		 		    	    				status_map_alarms.addView(row, new TableLayout.LayoutParams(
	                            		    		            		TableLayout.LayoutParams.MATCH_PARENT,
	                            		    		                    TableLayout.LayoutParams.WRAP_CONTENT));}
												    	}
												    }
							                    
							                    // The marker shows the combined background and icon.
							                    status_map_alarms_image.setImageDrawable(alarm_status_map_image);
							                    // The listeners read this array back to find the
							                    // alarm type, controller and instance.
							                    status_map_alarms_image.setTag(new short[]{alarm_type,c,I});
							    	     		// The stored y is divided by xy_pos_sf, shifted by
							    	     		// the building's Y offset and a fixed 4, then scaled
							    	     		// to pixels over (100 − stretch). For example, y 50,
							    	     		// offset 0, stretch 0, width 1000 and ratio 2 give
							    	     		// (50−4)·1000/2/100 = 230.
							    	     		int ypos_=(int) (((double)info.ypos/UC_commons.xy_pos_sf-UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(page).map_offset_Y-4)*(double)width/aspect_r/(100-UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(page).map_strecth_Y));
							                    // x uses the same scheme with a fixed shift of 1 and
							                    // no aspect ratio. For example, x 50 with offset 0,
							                    // stretch 0 and width 1000 gives (50−1)·1000/100 =
							                    // 490.
							                    int xpos_=(int) (((double)info.xpos/UC_commons.xy_pos_sf-UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(page).map_offset_X-1)*(double)width/(100-UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).building_info.get(page).map_strecth_X));
							                    // Markers are square, one twentieth of the map
							                    // width, so 50 px when the width is 1000.
							                    int s=width/20;
							                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		                            	        		  	s,
		                            	        		  	s);

									                // Markers share the image's RelativeLayout, so the
									                // image's own top and left are added to map-relative
									                // positions.
									                int topExtra=status_map_image.getTop();
									                int leftExtra=status_map_image.getLeft();
									                params.topMargin=topExtra+ypos_;
									                params.leftMargin=leftExtra+xpos_;
							        		 		status_map_location_layout.addView(status_map_alarms_image,params);

							        		 		// The long-press action depends on the marker's
							        		 		// alarm type.
							        		 		status_map_alarms_image.setOnLongClickListener(new View.OnLongClickListener() {
										            	@Override
														public boolean onLongClick(View v) {
                                                            detail=(short[]) v.getTag();
                                                            UC_commons.selected_alarm_type=(byte)detail[0];
                                                            // Type 31 asks for the pepper-spray confirmation,
                                                            // type 17 goes to the door dialog, and every other
                                                            // type opens the trend graph.
                                                            if(UC_commons.selected_alarm_type==31){
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(BMS_status_map.this);
                                                                builder.setMessage("Are you sure: Activate pepper spray?\r\n"+"Enter password:");
                                                                final EditText input = new EditText(context);
                                                                // The password field masks what is typed.
                                                                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                                                builder.setView(input);
                                                                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        boolean err = true;
                                                                        try {
                                                                            // The entered text must equal the short_password
                                                                            // string resource. Otherwise a toast is shown and
                                                                            // the method returns before the error toast.
                                                                            if (input.getText().toString().equals(getString(R.string.short_password))) {

                                                                                // realtime_action runs off the UI thread. Its result
                                                                                // is shown through runOnUiThread, because a toast is
                                                                                // created from the UI thread.
                                                                                Thread myThread = new Thread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // realtime_action returns true on failure
                                                                                        final boolean failed = UC_commons.bms_client
                                                                                                .bms_client_site
                                                                                                .get(UC_commons.selected_site_index)
                                                                                                .realtime_action(
                                                                                                        UC_commons.fn_code.realtime_pepper_spray,
                                                                                                        (byte) detail[2], (byte)-1);
                                                                                        runOnUiThread(new Runnable() {
                                                                                            public void run() {
                                                                                                Toast.makeText(context, failed ? "Error activating pepper spray" : "Pepper spray for: " + String.valueOf(detail[2]), Toast.LENGTH_LONG).show();
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                });
                                                                                myThread.start();
                                                                                // err is cleared only after the thread has started,
                                                                                // so any exception before that point shows the error
                                                                                // toast.
                                                                                err = false;
                                                                            } else {
                                                                                Toast.makeText(context, "Wrong password", Toast.LENGTH_LONG).show();
                                                                                return;
                                                                            }
                                                                        } catch (Exception er) {
                                                                            err = true;
                                                                        }
                                                                        if (err)
                                                                            Toast.makeText(context, "Error activating pepper spray", Toast.LENGTH_LONG).show();
                                                                    }
                                                                });
                                                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                    }
                                                                });

                                                                builder.create().show();
                                                            }
                                                            else if(UC_commons.selected_alarm_type==17)
                                                                door_access();
                                                            else {
                                                                try{
                                                                    Intent i = new Intent(context, Trend_Graph.class);
                                                                    // PM_DATA holds type, controller and instance, then
                                                                    // 0 and the Alarm graph type.
                                                                    i.putExtra("PM_DATA",new int[]{(byte)detail[0],(byte)detail[1],(byte)detail[2],0, UC_commons.graph_type.Alarm});
                                                                    startActivity(i);
                                                                } catch(Exception err) {err.printStackTrace();}
                                                            }
															
                                                            // Returning true consumes the long press, so the
                                                            // short-tap tooltip handler does not also run.
                                                            return true;
										            	}
										            });	

							        		 		status_map_alarms_image.setOnClickListener(new View.OnClickListener() {
										            	@Override
														public void onClick(View v) {
									         				// Taps are ignored while a tooltip is already open.
									         				if(!tipWindow.isTooltipShown()) {
				      				        	         		
				      				        	         		detail=(short[]) v.getTag();
				      				        	         		UC_commons.selected_alarm_type=(byte)detail[0];
				      				        	         		boolean err=false;
                                                                    // The tooltip starts with the instance's alarm type
                                                                    // name, looked up through the tag's type, controller
                                                                    // and instance.
                                                                    String this_tooltip=UC_commons.bms_client.bms_client_site
                                                                            .get(UC_commons.selected_site_index)
                                                                            .bms_client_site_alarms_info[detail[0]]
                                                                            .get(detail[1])
                                                                            .get(detail[2]).alarm_type_name+"\r\n";
                                                                    // Any failure reading the analog averages, such as a
                                                                    // missing entry, adds N.A. instead of readings.
                                                                    try{
												                        // For type 14, the tooltip adds the first channel's
												                        // average and maximum and the second channel's
												                        // average, each divided by its scale factor and
												                        // followed by its unit.
												                        if(UC_commons.selected_alarm_type==14) {
												        					this_tooltip+="\r\navg:"+(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index)
												        						.analog_TYPE_avg[TYPE].get(detail[1]).get(detail[2]).get(0)).analog_values_avg[0]/Temperature_Humidity.analog_scale_factor[0]+Temperature_Humidity.analog_units[0]+" (max:"+
												        						(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index)
											        								.analog_TYPE_avg[TYPE].get(detail[1]).get(detail[2]).get(0)).analog_values_max[0]/Temperature_Humidity.analog_scale_factor[0]+Temperature_Humidity.analog_units[0]+")";

												        					this_tooltip+="\r\n"+(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index)
											        							.analog_TYPE_avg[TYPE].get(detail[1]).get(detail[2]).get(0)).analog_values_avg[1]/Temperature_Humidity.analog_scale_factor[1]+Temperature_Humidity.analog_units[1]+"\r\n";
												                        }
                                                                    }catch(Exception er){this_tooltip+="\r\nN.A.";}

				      				        	         			// Appends the names of matching alarms, using the
				      				        	         			// same cleared, range and priority-4 filter as the
				      				        	         			// table.
				      				        	         			for(int a=0; a<UC_commons.bms_client
				      				        	         					.bms_client_site
				      				        	         					.get(UC_commons.selected_site_index)
				      				        	         					.bms_client_site_alarms[UC_commons.selected_alarm_type]
				      		    	    										.size(); a++) {
					      				        	         		
				      				        	         			if(UC_commons.bms_client.bms_client_site
				      				        	         					.get(UC_commons.selected_site_index)
				      				        	         					.bms_client_site_alarms[UC_commons.selected_alarm_type].get(a)
				      				        	         					.alarm_BMS_controller.equals((byte)detail[1])
				      				        	         					&&UC_commons.bms_client.bms_client_site
				      				        	         					.get(UC_commons.selected_site_index)
				      				        	         					.bms_client_site_alarms[UC_commons.selected_alarm_type].get(a)
	  	      				        	         							.alarm_BMS_instance.equals((byte)detail[2])) {
						      				        	         			short val=(short) UC_commons.bms_client.bms_client_site
					      				        	         					.get(UC_commons.selected_site_index)
					      				        	         					.bms_client_site_alarms[UC_commons.selected_alarm_type]
	    	  	      				        	         							.get(a)
					      				        	         					.alarm_priority;

	  	      				        	         							    if(UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index)
															    	    			.bms_client_site_alarms[UC_commons.selected_alarm_type].get(a).alarm_cleared<100&&
	  													    	      val<UC_commons.alarm_priorities_colors.length&&
	  													    	   (UC_commons.user_level ==UC_commons.BMS_user_levels.MPT_user
														    	      ||val!=4)) {
					      				        	         			    	this_tooltip+=UC_commons.alarm_names[UC_commons.selected_alarm_type][(int)UC_commons.bms_client
			      		    	    	    										.bms_client_site.get(UC_commons.selected_site_index)
			      					    	    									.bms_client_site_alarms[UC_commons.selected_alarm_type]
				      				        	    									.get(a).alarm_BMS_id]+"\r\n";
	  													    	      // err becomes true once at least one active alarm is
	  													    	      // listed, and it is passed to showToolTip along with
	  													    	      // the zoom matrices.
	  													    	      err=true;
															    	    }
	                	    	    							}
				      				        	         		}
				      				        	         		// The tooltip is placed using the zoomable group's
				      				        	         		// current scale and translation.
				      				        	         		if(!tipWindow.isTooltipShown())
				          	    								tipWindow.showToolTip(v, 
				          	    										this_tooltip, 
                                                                            err,
                                                                            zoomableViewGroup.getmScaleMatrix(),
  	                	    	    								            zoomableViewGroup.getmTranslateMatrix());
				      				        	         	}
								            	}
										    });	
							        		 		
							    			}
			                    		}
                    		 		}
                    		}
                    	}
                	}
                }
            }
		});
	}
	
    /**
     * Returns the page index this activity shows.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
	
    
    /**
     * Loads the map for the site and page from app-private storage. A missing file triggers a
     * download, and running out of memory deletes the stored file. In both cases the placeholder
     * drawable is returned.
     */
    private Drawable loadImageFromStorage(int page)
    {
    	Drawable d;
    	// The file number is one-based and taken from mPageNumber: page 0 of a site reads
    	// site_<id_site>_1.png.
    	String map_name=UC_commons.bms_client.bms_client_site.get(UC_commons.selected_site_index).id_site+"_"+(mPageNumber+1)+".png";
    	map_name="site_"+map_name;

    	Log.i(TAG, "MAP NAME IS "+map_name);
    	if(map_name.equals("")) {
    		//no map name
    	    Log.i(TAG, "empty map name");
    		d= ContextCompat.getDrawable(context, R.drawable.map_not_loaded);
    	}
    	else
		try
        {	
    		// getDir returns the private directory app_status_maps, creating it if needed.
    		ContextWrapper cw = new ContextWrapper(context);
            // app-private directory app_status_maps, created if missing
            File directory = cw.getDir("status_maps", Context.MODE_PRIVATE);

            File f=new File(directory, map_name);
            FileInputStream fis = new FileInputStream(f);
            Bitmap b;
            try {
                // The stream is closed in the finally block even when decoding throws, including
                // on OutOfMemoryError.
                b = BitmapFactory.decodeStream(fis);
            } finally {
                try { fis.close(); } catch (java.io.IOException ignored) {}
            }
            d = new BitmapDrawable(getResources(), b);
            Log.i(TAG, "got map locally");
        } 
        catch (FileNotFoundException e) 
        {
        	// The placeholder is shown at once. The download receives the file name plus the page
        	// as a string, so onPostExecute can reload the right page.
        	d= ContextCompat.getDrawable(context, R.drawable.map_not_loaded);
    	    new DownloadFileFromURL().execute(map_name,String.valueOf(page));
    	    Log.i(TAG, "got map from download url");
        }
        catch (java.lang.OutOfMemoryError e)
        {
            // Decoding too large an image ends here. The stored file is deleted so the next load
            // downloads it again instead of failing on the same file.
            toast = Toast.makeText(context, "OutOfMemoryError (deleting file)", Toast.LENGTH_LONG);
            toast.show();

            ContextWrapper cw = new ContextWrapper(context);
            // app-private directory app_status_maps, created if missing
            File directory = cw.getDir("status_maps", Context.MODE_PRIVATE);
            
            File f=new File(directory, map_name);
            f.delete();
        	d= ContextCompat.getDrawable(context, R.drawable.map_not_loaded);
    	    Log.i(TAG, "out of memory and map not loaded");
        }
        // Callers use the result directly and read its intrinsic size.
        return d;
    }
	
	//open door
	private void door_access() {
        // Follows the same flow as the pepper-spray dialog, sending the access-card command for
        // the tagged instance.
        AlertDialog.Builder builder = new AlertDialog.Builder(BMS_status_map.this);
        builder.setMessage("Are you sure: Open door?\r\n"+"Enter password:");
        final EditText input = new EditText(context);
        input.setInputType(InputType. TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean err=true;
                try {
                    // Only an exact match with the short_password resource sends the command.
                    if(input.getText().toString().equals(getString(R.string.short_password))) {

                        Thread myThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // realtime_action returns true on failure
                                final boolean failed = UC_commons.bms_client
                                        .bms_client_site
                                        .get(UC_commons.selected_site_index)
                                        .realtime_action(
                                                UC_commons.fn_code.realtime_access_card,
                                                (byte) detail[2],(byte)-1);
                                // The outcome toast must be posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(context, failed ? "Error opening door" : "Door opening for: " + String.valueOf(detail[2]), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                        myThread.start();
                        // A wrong password returns early, so only exceptions reach the error toast
                        // below.
                        err=false;
                    }
                    else {
                        Toast.makeText(context, "Wrong password", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                catch(Exception er)
                {
                    err=true;
                }
                if(err)
                    Toast.makeText(context, "Error opening door", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
	}
	
	/**
	 * Downloads a map file. The parameters are {file name, page as string}, and the result is the
	 * page string, or an empty string on failure.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until onPostExecute.
            progress_status_map.setVisibility(View.VISIBLE);
    	    toast = Toast.makeText(context, "Downloading status_map ...", Toast.LENGTH_LONG);
            toast.show();        
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            File f = null;
            try
            {
                // Fetches over plain HTTP from the server address held in UC_commons, under the
                // status_maps path.
                URL url = new URL("http://"+UC_commons.UC_server_IP+"/Installation/status_maps/"+f_url[0]);
                // The connection gives the content length for progress, while the bytes themselves
                // are read through a second stream from url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                //store the file
                ContextWrapper cw = new ContextWrapper(context);
                // app-private directory app_status_maps, created if missing
                File directory = cw.getDir("status_maps", Context.MODE_PRIVATE);

                // The file is written under the same name and directory that loadImageFromStorage
                // reads.
                f=new File(directory, f_url[0]);
            
                // Output stream to write file
                output = new FileOutputStream(f);

                byte data[] = new byte[1024];

                // total is a long so that total·100 does not overflow on large files.
                long total = 0;

                // Progress is a percentage of the reported length. For example, 51200 of 204800
                // bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                
            } 
            catch (Exception e) 
            {
                // On any failure, both streams are closed, the partial file is deleted so a
                // truncated image is not loaded later, and the page parameter is blanked to report
                // failure.
                Log.e("Error: ", e.toString());
                try { if (output != null) output.close(); } catch (Exception ce) {}
                try { if (input != null) input.close(); } catch (Exception ce) {}
                if (f != null) f.delete();
                f_url[1]="";
            }
            // Returns the page string on success, or the blank written in the catch block.
            return f_url[1];
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
	       // Progress values arrive as strings from publishProgress and are parsed back to int.
	       progress_status_map.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) 
        {
            // Hides the progress bar whether or not the download succeeded.
            progress_status_map.setVisibility(View.GONE);
            int pg;
            // Failure is signalled by the empty string assigned in doInBackground.
            if(result!="")
            {
                pg=Integer.parseInt(result);
                toast = Toast.makeText(context, "status_map downloaded. Please reset page", Toast.LENGTH_LONG);
                toast.show();
	            
	            // Clearing once stops the layout listener from building markers on later passes,
	            // hence the prompt to reset the page.
	            once=false;
	        	// Reloads the map from storage. The file name inside loadImageFromStorage still
	        	// comes from mPageNumber.
	        	Drawable d=loadImageFromStorage(pg);
	    		status_map_image.setImageDrawable(d);
            }
            else
            {
                toast = Toast.makeText(context, "status_map could not be downloaded.", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
