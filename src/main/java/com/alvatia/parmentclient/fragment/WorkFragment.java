/*
 * Shows a three-page pager of homework, wrong-question and good-question screens under three tab
 * labels, or sends the user to log in first. Login is read from a stored flag. When the flag is
 * missing, setListener only records that and opens LoginActivity, and onResume runs setListener
 * again once the flag is set. Swiping recolours the tabs through the page listener and tapping a
 * tab moves the pager, so both stay in step through changeBtn.
 */
package com.alvatia.parmentclient.fragment;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.activities.LoginActivity;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.dorvelio.commonjar.adapter.FragPagerAdapter;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.fragment.FragmentVo;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONObject;

public class WorkFragment extends BaseFragment {

    @ViewInject(R.id.work_pager)
    private ViewPager vp_pager;
    @ViewInject(R.id.tv_study)
    private TextView tv_study;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_homework)
    private TextView tv_homework;
    /**
     * False only between sending the user to login and the first resume that finds them logged in;
     * it keeps onResume from building the pager more than once.
     */
    private boolean isDenglu=true;

    @Override
    protected int setLayoutResID() {


        return R.layout.fragment_work;
    }

    @Override
    protected void setListener() {
        if(!isLogin()){
            isDenglu=false;
            activity.skip(LoginActivity.class);

        }else {
            ArrayList<FragmentVo> fraVos = new ArrayList<>();
            // 第一个fragment标题为固定为孩子作业
            fraVos.add(new FragmentVo(new ChildWorkFragment(), "孩子作业"));
            SpUtil sp=new SpUtil(activity, "parment_client_sp");
            // The two web pages request the first ten entries for the stored student id; only the
            // wrong-question page shows the button bar.
            fraVos.add(new FragmentVo(new WebViewFragment(Const.SERVER + "ssm1120/mobile/listBadShiti.do?nowSize=0&page_size=10&student_id=" + sp.getStringValue("parment_client_uid"), View.VISIBLE), "错题"));
            fraVos.add(new FragmentVo(new WebViewFragment(Const.SERVER + "ssm1120/mobile/listGoodShiti.do?nowSize=0&page_size=10&student_id=" + sp.getStringValue("parment_client_uid"), View.GONE), "好题本"));
            FragPagerAdapter fragPagerAdapter = new FragPagerAdapter(getChildFragmentManager(), fraVos);
            vp_pager.setAdapter(fragPagerAdapter);
            vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    changeBtn(position);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The page listener fires only on changes, so the first tab is coloured here by hand.
            changeBtn(0);

            // The response is only printed to standard output.
            HttpUtils.test(activity, new RespListener(activity) {
                @Override
                public void getResp(JSONObject obj) {
                    System.out.println("obj = "+obj);
                }

                @Override
                public void doFailed() {

                }
            });
        }
    }

    @OnClick(R.id.tv_study)
    void left(View v){
        // Each tab jumps to its page (0, 1 and 2 from left to right), and onPageSelected then
        // recolours the tabs.
        vp_pager.setCurrentItem(0);
    }

    @OnClick(R.id.tv_time)
    void right(View v){
        vp_pager.setCurrentItem(1);
    }
    @OnClick(R.id.tv_homework)
    void tv_homework(View v){
        vp_pager.setCurrentItem(2);
    }

    /**
     * 改变上面的按钮颜色
     */
    private void changeBtn(int flag){
        // The selected tab gets #F68720 text on white; the others get white text on a #F68720
        // background or on the left and right edge drawables. Any position other than 0 or 1 is
        // treated as page 2.
        if(flag==0){
            tv_study.setTextColor(Color.parseColor("#F68720"));
            tv_study.setBackgroundColor(Color.parseColor("#ffffff"));
            tv_time.setTextColor(Color.parseColor("#ffffff"));
            tv_time.setBackgroundColor(Color.parseColor("#F68720"));
            tv_homework.setTextColor(Color.parseColor("#ffffff"));
            tv_homework.setBackgroundColor(Color.parseColor("#F68720"));
            tv_homework.setBackgroundDrawable(activity.getDrawableRes(R.drawable.msg_title_right));
        }else if(flag==1){
            tv_study.setTextColor(Color.parseColor("#ffffff"));
            tv_study.setBackgroundDrawable(activity.getDrawableRes(R.drawable.msg_title_left));
            tv_time.setTextColor(Color.parseColor("#F68720"));
            tv_time.setBackgroundColor(Color.parseColor("#ffffff"));
            tv_homework.setTextColor(Color.parseColor("#ffffff"));
            tv_homework.setBackgroundDrawable(activity.getDrawableRes(R.drawable.msg_title_right));
        }else{
            tv_study.setTextColor(Color.parseColor("#ffffff"));
            tv_study.setBackgroundDrawable(activity.getDrawableRes(R.drawable.msg_title_left));
            tv_time.setTextColor(Color.parseColor("#ffffff"));
            tv_time.setBackgroundColor(Color.parseColor("#F68720"));
            tv_homework.setTextColor(Color.parseColor("#F68720"));
            tv_homework.setBackgroundColor(Color.parseColor("#ffffff"));

        }
    }

    /**
     * 判断是否已登录
     */
    public boolean isLogin(){
        // Reads the AlreadyLogin flag from the same preferences file that stores the student id.
        SpUtil sp = new SpUtil(getActivity(), "parment_client_sp");
        boolean alreadyLogin = sp.getBoolValueFalse("AlreadyLogin");
        if (alreadyLogin) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume. Once login is detected it builds the pager through
        // setListener, and because isDenglu then becomes true, this happens at most once per wait
        // for login.
        if(!isDenglu) {
            if (isLogin()) {
                isDenglu = true;
                setListener();
            }
        }
        super.onResume();
    }
    
}
