package com.ralsadex.aircondition.fragment;

/**
 * The menu page of the device list: the rows of TclOwnMenuFragment, whose host here is the
 * device list, not a TclOwnHomePageActivity.
 */
public class TclOwnOutMenuFragment extends TclOwnMenuFragment {

	@Override
	protected void init() {
	}
}
