package kva.co.za.mobile_BMS.HMI_activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kva.co.za.mobile_BMS.R;

/**
 * Placeholder page for solar panels; it carries only a page number and a title.
 */
public class Solar_Panels_fragment extends Fragment {
	public static final String ARG_PAGE = "page";

	/**
	 * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
	 */
	private int mPageNumber;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the given page number.
	 */
	public static Solar_Panels_fragment create(int pageNumber) {
		// The page number goes into the arguments bundle because Android rebuilds the fragment
		// with the empty constructor and restores only that bundle.
		Solar_Panels_fragment fragment = new Solar_Panels_fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor
	 */
	public Solar_Panels_fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() returns null unless create() set it, so this line needs create().
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	/**
	 * Inflates the shared universal_controller layout and titles it one-based, so page 0 reads
	 * "Solar_Panels Page: 1".
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout.
		ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.universal_controller, container, false);

		// Set the title view to show the page number.
		((TextView) rootView.findViewById(R.id.tabText)).setText(
				"Solar_Panels Page: " + (mPageNumber + 1));

		return rootView;
	}

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

}
