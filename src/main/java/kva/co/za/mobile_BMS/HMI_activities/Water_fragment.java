/*
 * Placeholder page for a water tab that only shows its page number, counted from 1, in the shared
 * universal_controller layout.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;

public class Water_fragment extends Fragment {
    public static final String ARG_PAGE = "page";

    private int mPageNumber;


    /**
     * Stores the page number in the arguments bundle, which onCreate reads back.
     */
    public static Water_fragment create(int pageNumber) {
        Water_fragment fragment = new Water_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public Water_fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.universal_controller, container, false);
        // The number is shown one higher than stored, so page 0 displays "Water Page: 1".
        TextView textView = (TextView) rootView.findViewById(R.id.tabText);
        // Show the page number
        textView.setText("Water Page: " + (mPageNumber + 1));

        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }
}
