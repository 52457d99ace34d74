/*
 * Switches between two child pages, CourseTitleFragment and TimeFragment, held in a ViewPager.
 * Tapping either header TextView moves the pager. Every page selection, by tap or by swipe,
 * repaints both headers through changeBtn, so the highlight always follows the visible page.
 * getInstance hands out one static instance.
 */
package com.alvatia.parmentclient.fragment;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.dorvelio.commonjar.adapter.FragPagerAdapter;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.fragment.FragmentVo;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 课表
 */
public class CourseFragment extends BaseFragment {
    /**
     * Created when the class is initialised, so the null check in getInstance never builds a new
     * one and every caller gets this same object.
     */
    private static final CourseFragment fragment=new CourseFragment();
    public final static  CourseFragment getInstance(){
        return fragment==null?new CourseFragment():fragment;
    }

    @ViewInject(R.id.tv_course)
    private TextView tv_course;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    /**
     * 课表 tab
     */
    @ViewInject(R.id.course_pager)
    private ViewPager vp_pager;
    @Override
    protected void setListener() {
        ArrayList<FragmentVo> pageVo=new ArrayList<FragmentVo>();
        pageVo.add(new FragmentVo(new CourseTitleFragment(),"课程"));
        pageVo.add(new FragmentVo(new TimeFragment(),"课表"));
        // The child fragment manager is used because the pages are nested inside this fragment.
        FragPagerAdapter adapter=new FragPagerAdapter(getChildFragmentManager(), pageVo);
        vp_pager.setAdapter(adapter);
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
        // addOnPageChangeListener does not fire for the page shown at start, so the headers are
        // painted for page 0 explicitly.
        changeBtn(0);
    }
   @OnClick(R.id.tv_course)
    void left(View view){
        vp_pager.setCurrentItem(0);
    }

    @OnClick(R.id.tv_time)
    void right(View view){
        vp_pager.setCurrentItem(1);
    }

    /**
     * Position 0 highlights the course header with orange text on white and paints the other
     * header inverted; any other position swaps the two. The drawable set after a background color
     * replaces that color with the tab shape.
     */
    private void changeBtn(int position){
        if(position==0){
            tv_course.setTextColor(Color.parseColor("#F68720"));
            tv_course.setBackgroundColor(Color.parseColor("#ffffff"));
            tv_time.setTextColor(Color.parseColor("#ffffff"));
            tv_time.setBackgroundColor(Color.parseColor("#F68720"));
            tv_time.setBackgroundDrawable(activity.getDrawableRes(R.drawable.msg_title_right));
        }else{
            tv_course.setTextColor(Color.parseColor("#ffffff"));
            tv_course.setBackgroundDrawable(activity.getDrawableRes(R.drawable.msg_title_left));
            tv_time.setTextColor(Color.parseColor("#F68720"));
            tv_time.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }
    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_course;
    }
}
