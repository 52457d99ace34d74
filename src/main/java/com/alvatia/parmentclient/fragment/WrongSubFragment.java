/*
 * Shows the fragment_wrong_sub layout and attaches no listeners, so the screen stays static here.
 */
package com.alvatia.parmentclient.fragment;

import com.alvatia.parmentclient.R;
import com.dorvelio.commonjar.fragment.BaseFragment;

public class WrongSubFragment extends BaseFragment {
    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_wrong_sub;
    }

    @Override
    protected void setListener() {
        
    }
}
