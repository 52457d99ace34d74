package com.dorvelio.commonjar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvelio.commonjar.fragment.FragmentVo;

import java.util.ArrayList;

/**
 * Fragment 页, titled by their FragmentVo.
 */
public class FragPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<FragmentVo> pages;

	public FragPagerAdapter(FragmentManager fm, ArrayList<FragmentVo> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getTitle();
	}
}
