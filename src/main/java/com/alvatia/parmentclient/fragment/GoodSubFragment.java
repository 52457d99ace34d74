/*
 * Fragment that only inflates fragment_good_sub and registers no listeners or data loading.
 */
package com.alvatia.parmentclient.fragment;

import com.alvatia.parmentclient.R;
import com.dorvelio.commonjar.fragment.BaseFragment;

public class GoodSubFragment extends BaseFragment {
	
	
	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_good_sub;
	}
	
	@Override
	protected void setListener() {
		
	}
	
}
