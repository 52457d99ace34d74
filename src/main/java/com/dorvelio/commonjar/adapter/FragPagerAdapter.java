/*
 * Pager adapter over a list of FragmentVo pages, where each position gives that page's fragment
 * and its title, and a null list gives zero pages. finishUpdate commits the pager's fragment
 * transactions, and when the FragmentManager refuses with IllegalStateException it tries again on
 * the container's next message.
 */
package com.dorvelio.commonjar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

	/**
	 * A pager filled while the FragmentManager runs its own changes (e.g. from a fragment's
	 * onResume) cannot commit at once: its pages are committed on the next loop instead.
	 */
	@Override
	public void finishUpdate(final ViewGroup container) {
		try {
			super.finishUpdate(container);
		} catch (IllegalStateException e) {
			// The retry calls finishUpdate itself, so it keeps posting until a commit succeeds.
			container.post(new Runnable() {
				@Override
				public void run() {
					finishUpdate(container);
				}
			});
		}
	}
}
