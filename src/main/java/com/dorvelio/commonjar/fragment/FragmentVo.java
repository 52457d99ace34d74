/*
 * Holds one pager page: its fragment and the title FragPagerAdapter shows for it. Both are fixed
 * at construction.
 */
package com.dorvelio.commonjar.fragment;

import android.support.v4.app.Fragment;

/**
 * 一页: the fragment and its title.
 */
public class FragmentVo {
	private Fragment fragment;
	private String title;

	public FragmentVo(Fragment fragment, String title) {
		this.fragment = fragment;
		this.title = title;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public String getTitle() {
		return title;
	}
}
