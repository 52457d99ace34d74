/*
 * Profile tab. On every resume it fetches the parent's portrait and nickname, but only when the
 * stored AlreadyLogin flag is true. Its five rows open the profile, child account, course list and
 * settings screens, or a share dialog. getInstance returns one shared instance created lazily.
 * showShare is static and builds a one-click share dialog with a fixed title, text, links and
 * image, limited to one platform when a platform is given.
 */
package com.alvatia.parmentclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.activities.AlreadyBindUserActivity;
import com.alvatia.parmentclient.activities.CourseListActivity;
import com.alvatia.parmentclient.activities.ProfileActivity;
import com.alvatia.parmentclient.activities.SettingsActivity;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.CurrentAccountBaseDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.widget.CircleImageView;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class MyselfFragment extends BaseFragment implements OnClickListener{

	/**
	 * Shared instance returned by getInstance; it stays null until the first call.
	 */
	private static MyselfFragment mFragment = null;
	
	@ViewInject(R.id.minefragment_headname)
	private TextView mHeadTv;
	@ViewInject(R.id.minefragment_headimg)
	private CircleImageView mHeadImg;
	
	@ViewInject(R.id.minefragment_profile)
	private LinearLayout mProfile;
	@ViewInject(R.id.minefragment_kid_account)
	private LinearLayout mKidAccount;
	@ViewInject(R.id.minefragment_invite)
	private LinearLayout mInvite;
	@ViewInject(R.id.minefragment_course_list)
	private LinearLayout mCourselist;
	@ViewInject(R.id.minefragment_settings)
	private LinearLayout mSettings;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageLoaderOptions;

	/**
	 * Checks without the lock first so later calls skip locking, then checks again inside the lock
	 * so that two first callers racing each other create only one instance.
	 */
	public static MyselfFragment getInstance(){
		if (mFragment == null) {
			synchronized (MyselfFragment.class) {
				if (mFragment == null) {
					mFragment = new MyselfFragment();
				}
			}
		}
		return mFragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initView();
	}
	
	/**
	 * Runs on every resume: it rebuilds the image loader setup, then requests profile data only
	 * when logged in. When logged out, the header views keep whatever they already show.
	 */
	private void initView(){
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		mImageLoaderOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultpicturebackground) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.defaultpicturebackground) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true).cacheOnDisc(true) // 设置下载的图片是否缓存在内存中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (isLogin()) {
			SpUtil sp = new SpUtil(activity, "parment_client_sp");
			PostParams params = new PostParams(); 
			// Uid of the signed-in parent stored in parment_client_sp.
			params.put("uid", sp.getStringValue("parment_client_uid"));
			HttpUtils.getParmentData(activity, params, new RespListener(activity) { 
				
				@Override
				public void getResp(JSONObject obj) {
					CurrentAccountBaseDate mCurrentAccountBaseDate = GsonTools.getVo(obj.toString(), CurrentAccountBaseDate.class); 
					// A missing or empty uid in the reply leaves the header unchanged.
					if (mCurrentAccountBaseDate.getUid()==null||"".equals(mCurrentAccountBaseDate.getUid())) {
						
					}else {
						// The portrait path is appended to Const.DOMAIN to form the image address.
						mImageLoader.displayImage(Const.DOMAIN+mCurrentAccountBaseDate.getPortrait(),  mHeadImg, mImageLoaderOptions);
						mHeadTv.setText(mCurrentAccountBaseDate.getNickName());
					}
				}
				@Override
				public void doFailed() {
					Toast.makeText(activity, "获取头像失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	} 
	
	private boolean isLogin(){ 
		SpUtil spUtil = new SpUtil(getActivity(), "parment_client_sp");
		// Login state comes only from the stored AlreadyLogin flag.
		return spUtil.getBoolValueFalse("AlreadyLogin");
	}
	
	@Override
	protected void setListener() {
		mProfile.setOnClickListener(this);
		mKidAccount.setOnClickListener(this);
		mInvite.setOnClickListener(this);
		mCourselist.setOnClickListener(this);
		mSettings.setOnClickListener(this);
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_mine;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. The invite row opens the share dialog with no platform preset
		// and with editing turned off.
		switch (v.getId()) {
		case R.id.minefragment_profile:
			startActivity(new Intent(getActivity(),ProfileActivity.class));
			break;
		case R.id.minefragment_kid_account:
			startActivity(new Intent(getActivity(),AlreadyBindUserActivity.class));
			break;
		case R.id.minefragment_invite:
			showShare(activity, null, false);
			break;
		case R.id.minefragment_course_list:
			startActivity(new Intent(getActivity(),CourseListActivity.class));
			break;
		case R.id.minefragment_settings:
			startActivity(new Intent(getActivity(),SettingsActivity.class));
			break;

		default:
			break;
		}
	}
	
	/**
	 * showContentEdit is inverted into setSilent, so passing false turns on silent mode. A null
	 * platformToShare leaves the platform unset, so the share dialog offers its platform list.
	 */
	public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(!showContentEdit);
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// Dialog mode shows the share screen as a dialog rather than full screen.
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.addHiddenPlatform("");
		// Title, text, links and image are fixed, so every share carries the same content.
		oks.setTitle("最优秀的老师，尽在优学霸");  
		oks.setTitleUrl("http://203.0.113.10:8080/share-teacher/index.html");
		oks.setText("最优秀的老师，尽在优学霸");  
		oks.setImageUrl("http://99touxiang.com/public/upload/nvsheng/125/27-011820_433.jpg");    
		oks.setUrl("http://203.0.113.10:8080/share-teacher/index.html");   
		oks.setComment("分享");  
		oks.setSite("优秀学霸");
		oks.setSiteUrl("http://203.0.113.10:8080/share-teacher/index.html");
		oks.setVenueName("优学霸");
		oks.setVenueDescription("最优秀的老师，尽在优学霸");
		oks.setShareFromQQAuthSupport(false);
		oks.show(context);
	}

}
