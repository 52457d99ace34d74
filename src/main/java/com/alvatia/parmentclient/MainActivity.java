/*
 * Hosts a five-tab bottom bar that swaps fragments inside the fl_content frame. Each tab TextView
 * id is the key for both the click handlers and fragContainer, which creates a tab's fragment on
 * first use and reuses it after that. switchFragment first recolors the bar through
 * changeTextStatus. switchContent then hides the fragment held in lastFragment and adds or shows
 * the chosen one, so visited fragments stay attached but hidden. Local broadcasts carrying a tab
 * id take the same path, and onKeyUp finishes the activity only when back is pressed twice within
 * two seconds.
 */
package com.alvatia.parmentclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alvatia.parmentclient.chat.chatui.fragment.GoodTalkFragment;
import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.fragment.CourseFragment;
import com.alvatia.parmentclient.fragment.HomeFragment;
import com.alvatia.parmentclient.fragment.MyselfFragment;
import com.alvatia.parmentclient.fragment.WorkFragment;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.utils.InitUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

public class MainActivity extends BaseActivity {

    /**
     * Bound to the layout's tab views by ViewInject; changeTextStatus dereferences all five, so
     * they must be injected before any switch happens.
     */
    @ViewInject(R.id.tv_home)
    private TextView tv_home;
    @ViewInject(R.id.tv_course)
    private TextView tv_course;
    @ViewInject(R.id.tv_talk)
    private TextView tv_talk;

    /**
     * One fragment per tab, keyed by the tab's TextView id. Entries are only put, never removed,
     * so a tab keeps the same fragment instance for the life of this activity.
     */
    private SparseArray<Fragment> fragContainer = new SparseArray<Fragment>();


    /**
     * The fragment currently shown. It is static, so every MainActivity instance shares it;
     * doBusiness resets it to the new home fragment, and switchContent updates it on each real
     * switch.
     */
    private static Fragment lastFragment;


    @ViewInject(R.id.tv_work)
    private TextView tv_work;
    @ViewInject(R.id.tv_myself)
    private TextView tv_myself;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always counts as more than two seconds ago.
     */
    private long exitTime;
    /**
     * The home fragment is placed with replace and stored both in lastFragment and in
     * fragContainer. Later switches therefore hide this instance instead of creating a second home
     * fragment. The receiver lets other screens of this app pick a tab by a local broadcast of its id.
     */
    @Override
    public void doBusiness() {
        initBaseFolder();
        checkAutoLogin();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        HomeFragment fragment = new HomeFragment();
        lastFragment = fragment;
        fragmentTransaction.replace(R.id.fl_content,fragment);
        fragContainer.put(R.id.tv_home,fragment);
        fragmentTransaction.commit();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("ll_auth");
        mfilter.addAction("rl_course_auth");
        // Registered here and unregistered in onDestroy. LocalBroadcastManager delivers only
        // broadcasts sent through it inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(br, mfilter);
    }
    /**
     * Both actions carry a tab TextView id as a decimal string: under extra "id" for ll_auth, and
     * under extra "rl_course_auth" for rl_course_auth. Only HomeFragment sends them, locally, so no
     * other app reaches the Integer.parseInt calls.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
            // The two actions differ only in the extra key that holds the id. Integer.parseInt
            // throws NumberFormatException if the extra is missing or not a decimal number. The
            // parsed value must be one of the five tab ids for switchFragment to find a fragment.
            if ("ll_auth".equals(intent.getAction())) {
                String idStr = intent.getStringExtra("id");
                int id=Integer.parseInt(idStr);
                switchFragment(id);
            }else if("rl_course_auth".equals(intent.getAction()))
            {
                String idStr = intent.getStringExtra("rl_course_auth");
                int id=Integer.parseInt(idStr);
                switchFragment(id);
            }
        }
    };
    void checkAutoLogin() {
        // hxLogin is called, with null, only when the application reports a logged-in user;
        // otherwise nothing happens.
        if (ParmentApplication.getInstance().isLogin()) {
            ParmentApplication.getInstance().hxLogin(null);
        }
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_main;
    }

    /**
     * Not calling super leaves outState without the state the superclass would write into it,
     * including the saved fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        super.onResume();
        // JPush is told of each resume after the superclass runs; onPause below mirrors this for
        // pauses.
        JPushInterface.onResume(this);
    }

    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    /**
     * 首页
     */
    @OnClick(R.id.tv_home)
    void home(View view){
        switchFragment(R.id.tv_home);
    }

    /**
     * 教学
     */
    @OnClick(R.id.tv_course)
    void teach(View view){
        switchFragment(R.id.tv_course);
    }

    /**
     * 优聊
     */
    @OnClick(R.id.tv_talk)
    void talk(View view){
        switchFragment(R.id.tv_talk);
    }

    /**
     * 发现
     */
    @OnClick(R.id.tv_work)
    void discover(View view){
        // The tv_work tab, whose icons in changeTextStatus are the discover ones, maps to
        // WorkFragment.
        switchFragment(R.id.tv_work);
    }

    /**
     * 个人
     */
    @OnClick(R.id.tv_myself)
    void myself(View view){
        switchFragment(R.id.tv_myself);
    }


    /**
     * 初始创建数据文件夹
     */
    public void initBaseFolder(){
        InitUtil.createDbFolder(activity, Const.DB_FOLDER_NAME);
        InitUtil.createImageCacheFolder(activity, Const.IMAGE_CACHE_FOLDER_NAME);
    }
    /**
     * 切换帧布局frame layout
     * 将fragment加入所属的容器当中
     * @param viewId
     */
    public void switchFragment(int viewId){
        // Recoloring comes first and runs even when the tab is already current; in that case
        // switchContent changes nothing.
        changeTextStatus(viewId);
        Fragment fragment = null;
        // Each case looks up the cached fragment for the tab and creates it only on first use.
        // Callers must pass one of the five tab ids, because any other id leaves fragment null.
        switch (viewId){
            case R.id.tv_course:
                fragment = fragContainer.get(viewId);
                if (null == fragment) {
                    fragment =  new CourseFragment();
                    fragContainer.put(viewId,fragment);
                }
                break;
            case R.id.tv_home:
                // The home entry is normally already stored by doBusiness, so this reuses the
                // fragment placed there with replace.
                fragment = fragContainer.get(viewId);
                if (null == fragment) {
                    fragment =  new HomeFragment();
                    fragContainer.put(viewId,fragment);
                }
                break;
            case R.id.tv_talk:
                fragment = fragContainer.get(viewId);
                if (null == fragment) {
                    fragment =  new GoodTalkFragment();
                    fragContainer.put(viewId,fragment);
                }
                break;
            case R.id.tv_work:
                fragment = fragContainer.get(viewId);
                if (null == fragment) {
                    fragment =  new WorkFragment();
                    fragContainer.put(viewId,fragment);
                }
                break;
            case R.id.tv_myself:
                fragment = fragContainer.get(viewId);
                if (null == fragment) {
                    fragment =  new MyselfFragment();
                    fragContainer.put(viewId,fragment);
                }
                break;
        }
        // The fragment to hide comes from lastFragment, not from a tab id.
        switchContent(lastFragment,fragment);
    }
     /*
     * 切换内容，frame布局的帧切换
     * 内容中加入了fragment
     * 更新lastFragment
	 */
    public void switchContent(Fragment pre, Fragment next) {
	    /*
	     * 判断需要切换的fragment是否是lastFragment
		 * 如果不是，则进入
		 * 通过fragment的事务进行判断
		 */
        if (lastFragment != next) {
            // Set before the transaction is committed, so a second call for the same fragment
            // finds it already current and starts no transaction.
            lastFragment = next;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Example: with home shown, a first tap on course finds course not added, so home is
            // hidden and course is added. Tapping home again finds home added by doBusiness, so
            // course is hidden and home is shown. Nothing is removed, so every visited tab stays
            // in the fragment manager.
            if (!next.isAdded()) {
			    /*
			     * 前面判断过，不是最后一个，就进行switch操作
				 * 将pre（上一个界面fragment）隐藏
				 * 将next加入内容当中
				 * 提交事务切换
				 */
                transaction.hide(pre).add(R.id.fl_content, next).commit();
            } else {
                /*
			     * 前面判断过，不是最后一个，如果加入界面中就进行switch操作
				 * 将pre（上一个界面fragment）隐藏
				 * 显示将next
				 * 提交事务切换
				 */
                transaction.hide(pre).show(next).commit();
            }
        }
    }

    /**
     * 切换文本状态
     * 将正在操作对象的颜色变为橘黄色其他的颜色变为深灰色
     * 对图片drawable进行适配操作
     * @param resId
     */
    private void changeTextStatus(int resId){
        // Each branch sets all five tabs, so no earlier highlight is left behind. The chosen tab
        // gets text #F68720 and its selected icon, and the rest get #585c68 and their plain icons.
        // The talk tab's icon pair is youliao and youliao_gray rather than a _pressed name. An id
        // that matches no branch changes nothing.
        if (resId == R.id.tv_home){//首页
            tv_home.setTextColor(Color.parseColor("#F68720"));
            tv_course.setTextColor(Color.parseColor("#585c68"));
            tv_talk.setTextColor(Color.parseColor("#585c68"));
            tv_work.setTextColor(Color.parseColor("#585c68"));
            tv_myself.setTextColor(Color.parseColor("#585c68"));
            tv_home.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_home_pressed), null, null);
            tv_course.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_class), null, null);
            tv_talk.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.youliao_gray), null, null);
            tv_work.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_discover), null, null);
            tv_myself.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_myself), null, null);
        }else if (resId == R.id.tv_course){//教学
            tv_course.setTextColor(Color.parseColor("#F68720"));
            tv_home.setTextColor(Color.parseColor("#585c68"));
            tv_work.setTextColor(Color.parseColor("#585c68"));
            tv_talk.setTextColor(Color.parseColor("#585c68"));
            tv_myself.setTextColor(Color.parseColor("#585c68"));
            tv_home.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_home), null, null);
            tv_course.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_class_pressed), null, null);
            tv_talk.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.youliao_gray), null, null);
            tv_work.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_discover), null, null);
            tv_myself.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_myself), null, null);
        }else if (resId == R.id.tv_talk){//优聊
            tv_talk.setTextColor(Color.parseColor("#F68720"));
            tv_home.setTextColor(Color.parseColor("#585c68"));
            tv_work.setTextColor(Color.parseColor("#585c68"));
            tv_course.setTextColor(Color.parseColor("#585c68"));
            tv_myself.setTextColor(Color.parseColor("#585c68"));
            tv_home.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_home), null, null);
            tv_course.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_class), null, null);
            tv_talk.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.youliao), null, null);
            tv_work.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_discover), null, null);
            tv_myself.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_myself), null, null);
        }else if (resId == R.id.tv_work){//发现
            tv_work.setTextColor(Color.parseColor("#F68720"));
            tv_home.setTextColor(Color.parseColor("#585c68"));
            tv_course.setTextColor(Color.parseColor("#585c68"));
            tv_talk.setTextColor(Color.parseColor("#585c68"));
            tv_myself.setTextColor(Color.parseColor("#585c68"));
            tv_home.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_home), null, null);
            tv_course.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_class), null, null);
            tv_talk.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.youliao_gray), null, null);
            tv_work.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_discover_pressed), null, null);
            tv_myself.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_myself), null, null);
        }else if (resId == R.id.tv_myself){//个人
            tv_myself.setTextColor(Color.parseColor("#F68720"));
            tv_home.setTextColor(Color.parseColor("#585c68"));
            tv_work.setTextColor(Color.parseColor("#585c68"));
            tv_talk.setTextColor(Color.parseColor("#585c68"));
            tv_course.setTextColor(Color.parseColor("#585c68"));
            tv_home.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_home), null, null);
            tv_course.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_class), null, null);
            tv_talk.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.youliao_gray), null, null);
            tv_work.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_discover), null, null);
            tv_myself.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableRes(R.drawable.icon_myself_pressed), null, null);
        }
    }
    /**
     * 两秒内点击两次返回键退出程序
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10,000 ms shows the toast and stores 10,000. A press at 11,500
            // differs by 1,500, which is not over 2000, so the activity finishes. A press at
            // 12,500 instead would differ by 2,500 and only show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                toast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish(); // 否则退出程序
            }
            // Back is consumed on every press, whether it shows the hint or finishes; other keys
            // go to the superclass.
            flag = true;
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in doBusiness. Without
        // it, LocalBroadcastManager would keep the anonymous receiver, and through it this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        super.onDestroy();
    }
}
