/*
 * Shows the splash layout with a legend image. Tapping the image finishes the activity, which
 * returns the user to the previous screen on the back stack.
 */
package kva.co.za.mobile_BMS.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import kva.co.za.mobile_BMS.R;

public class splash extends Activity {
    ImageView legend_pic;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        legend_pic = (ImageView) findViewById(R.id.legend_pic);
        legend_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splash.this.finish();
            }
        });
    }
}
