package com.ralsadex.aircondition.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fixed fragments, in list order: the control page first, then the menu.
 */
public class ControlPageFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mListFragment;

	public ControlPageFragmentPagerAdapter(FragmentManager fm, List<Fragment> listFragment) {
		super(fm);
		mListFragment = listFragment;
	}

	@Override
	public Fragment getItem(int position) {
		return mListFragment.get(position);
	}

	@Override
	public int getCount() {
		return mListFragment.size();
	}
}
