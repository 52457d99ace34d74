/*
 * Fragment that inflates fragment_home, the same layout HomeFragment uses, and registers no
 * listeners.
 */
package com.alvatia.parmentclient.fragment;

import com.alvatia.parmentclient.R;
import com.dorvelio.commonjar.fragment.BaseFragment;

public class GoodTalkFragment extends BaseFragment {
	
	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_home;
	}
	
	@Override
	protected void setListener() {
		
	}
	
}
