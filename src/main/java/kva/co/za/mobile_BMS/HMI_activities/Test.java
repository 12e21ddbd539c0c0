/*
 * Draws the same six category slices into two pie charts. One chart is on the activity's own
 * layout and is filled once from onCreate. The other lives in a multi_chart layout that is never
 * attached to the window. IconGenerator turns that layout into a bitmap, which the first button
 * shows in the ImageView. The context field is set in onCreate before either chart is filled,
 * since every slice colour is resolved through it.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.maps.android.ui.IconGenerator;

import kva.co.za.mobile_BMS.Pie_chart.PieChart;
import kva.co.za.mobile_BMS.R;

public class Test extends AppCompatActivity {
	PieChart pie, pie_page;
	/**
	 * Normal is passed through Math.round before use, so 1.49 becomes 1, and both charts get
	 * Normal 1, Critical 1 and zero for the other four categories.
	 */
	float Normal = (float) 1.49, Event = 0, Warning = 0, Urgent = 0, Critical = 1, Undefined = 0;
	ImageView imageView;
	Context context;
	private IconGenerator mClusterIconGenerator;
	private int mDimension;
	public static final String ARG_PAGE = "page";
	private int mPageNumber;
	/**
	 * Starts false and is set after the first fill, so repeated clicks of the first button do not
	 * add the six slices to pie a second time.
	 */
	private boolean pieFilled;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		context = getApplicationContext();
		mClusterIconGenerator = new IconGenerator(context);
		// The view is inflated with no parent and given fixed square layout params of chart_width
		// on each side, because IconGenerator measures and draws it off-screen rather than through
		// the activity's layout.
		View multiProfile = getLayoutInflater().inflate(R.layout.multi_chart, null);
		mDimension = (int) getResources().getDimension(R.dimen.chart_width);
		multiProfile.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
		mClusterIconGenerator.setContentView(multiProfile);
		// Looked up inside multiProfile, not the activity layout, so this chart only ever appears
		// through the generated icon bitmap.
		pie = (PieChart) multiProfile.findViewById(R.id.Pie);		
		pie_page = (PieChart) findViewById(R.id.test_Pie);
		Button button = (Button) findViewById(R.id.button);
		Button button1 = (Button) findViewById(R.id.button2);
		Button button2 = (Button) findViewById(R.id.button3);
		imageView = (ImageView) findViewById(R.id.imageView);
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getResources();
                if (!pieFilled) {
                pie.addItem("Normal", Math.round(Normal), ContextCompat.getColor(context, R.color.green));
                pie.addItem("Event", Event, ContextCompat.getColor(context, R.color.lightblue));
                pie.addItem("Warning", Warning, ContextCompat.getColor(context, R.color.yellow));				
                pie.addItem("Urgent", Urgent, ContextCompat.getColor(context, R.color.orange));	
                pie.addItem("Critical", Critical, ContextCompat.getColor(context, R.color.red));
                pie.addItem("Undefined", Undefined, ContextCompat.getColor(context, R.color.grey));
                pieFilled = true;
                }
				// Runs on every click, not only the first, so each click renders the current
				// contents of multiProfile into a new bitmap for the ImageView.
				Bitmap icon = mClusterIconGenerator.makeIcon("test_name");
				imageView.setImageBitmap(icon);
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Must run after pie_page is looked up and context is assigned, since draw_pie uses both.
		draw_pie();
	}
	
	/**
	 * Has no guard like pieFilled, so each call appends all six slices to pie_page again.
	 */
	private void draw_pie(){ 
		getResources();
		pie_page.addItem("Normal", Math.round(Normal), ContextCompat.getColor(context, R.color.green));
		pie_page.addItem("Event", Event, ContextCompat.getColor(context, R.color.lightblue));
		pie_page.addItem("Warning", Warning, ContextCompat.getColor(context, R.color.yellow));
		pie_page.addItem("Urgent", Urgent, ContextCompat.getColor(context, R.color.orange));
		pie_page.addItem("Critical", Critical, ContextCompat.getColor(context, R.color.red));
		pie_page.addItem("Undefined", Undefined, ContextCompat.getColor(context, R.color.grey));
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
