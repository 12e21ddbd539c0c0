package kva.co.za.mobile_BMS.HMI_activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kva.co.za.mobile_BMS.R;

/**
 * Page for the mobile generator; it carries only a page number and shows the blank layout.
 */
public class Mobile_Generator_fragment extends Fragment {
	public static final String ARG_PAGE = "page";

	/**
	 * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
	 */
	private int mPageNumber;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the given page number.
	 */
	public static Mobile_Generator_fragment create(int pageNumber) {
		// Android rebuilds the fragment with the empty constructor and restores only the
		// arguments, so the page number must go through the bundle.
		Mobile_Generator_fragment fragment = new Mobile_Generator_fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Constructor
	 */
	public Mobile_Generator_fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless create() set it, so build instances only through create().
		mPageNumber = getArguments().getInt(ARG_PAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout.
		ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.blank, container, false);

		// Only the blank layout is inflated; nothing is bound to it.
		return rootView;
	}

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}
}
