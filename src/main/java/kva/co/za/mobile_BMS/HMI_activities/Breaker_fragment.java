/*
 * A compound view that inflates the breaker layout into itself, so it can be placed in XML layouts
 * like any LinearLayout.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import kva.co.za.mobile_BMS.R;

public class Breaker_fragment extends LinearLayout {
    public Breaker_fragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        // breaker view

        // breaker layout

        LayoutInflater.from(context).inflate(R.layout.breaker,this);

    }
}
