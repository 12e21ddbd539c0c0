/*
 * Shows one page of a paged view: create stores the page index in the fragment's arguments,
 * onCreate reads it back into mPageNumber, and onCreateView puts a one-based label into the
 * tabText view of the universal_controller layout.
 */
package kva.co.za.mobile_BMS.HMI_activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;

public class Temperature_Humidity_fragment extends Fragment {

	public static final String ARG_PAGE = "page";
	private int mPageNumber;
	
	/**
	 * Use this factory rather than the constructor, because onCreate reads the index from
	 * getArguments(), which is null when no arguments were set.
	 */
	public static Temperature_Humidity_fragment create(int pageNumber) {
		Temperature_Humidity_fragment fragment = new Temperature_Humidity_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.universal_controller, container, false);

        TextView txt = (TextView) rootView.findViewById(R.id.tabText);
        // The stored index is zero-based, so page 0 shows "Temperature_Humidity Page: 1".
        txt.setText("Temperature_Humidity Page: " + (mPageNumber+1));
        return rootView;
    }
	
	public int getPageNumber() {
        return mPageNumber;
    }
}
