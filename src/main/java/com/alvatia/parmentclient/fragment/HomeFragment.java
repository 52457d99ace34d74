/*
 * Home screen that wires three tiles to clicks and, on every resume, reloads the parent's profile
 * to show the portrait and nickname, along with a bound or unbound label taken from preferences.
 * Two tiles send local broadcasts with the actions ll_auth and rl_course_auth, each carrying the
 * tv_course id as a string, and leave the reaction to whatever receives them. The info tile opens
 * the bound-user screen or the bind screen depending on the stored isBInd flag. The response
 * callback uses the image loader and options built in setListener, so that setup has to run before
 * a reply arrives.
 */
package com.alvatia.parmentclient.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.activities.AlreadyBindUserActivity;
import com.alvatia.parmentclient.activities.BindUserActivity;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.CurrentParmentBaseDate;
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

public class HomeFragment extends BaseFragment implements OnClickListener {

	private CurrentParmentBaseDate date;
	@ViewInject(R.id.rl_course_auth)
	private RelativeLayout rl_course_auth;
	@ViewInject(R.id.ll_auth)
	private RelativeLayout ll_auth;
	@ViewInject(R.id.ll_show_info)
	private RelativeLayout ll_show_info;
	@ViewInject(R.id.ci_hedaer)
	private CircleImageView ci_hedaer;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	 SpUtil sp;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageLoaderOptions;
	@ViewInject(R.id.text_isbind)
	private TextView text_isbind;

	@Override
	protected void setListener() {
		rl_course_auth.setOnClickListener(this);
		ll_show_info.setOnClickListener(this);
		ll_auth.setOnClickListener(this);

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// RGB_565 uses two bytes per pixel instead of four, and caching in memory and on disk
		// avoids downloading the portrait again on each resume.
		mImageLoaderOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultpicturebackground) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.defaultpicturebackground) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true).cacheOnDisk(true) // 设置下载的图片是否缓存在内存中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This local SpUtil is used both for the uid sent in the request and for the isBInd flag
		// read below.
		SpUtil sp = new SpUtil(activity, "parment_client_sp");
		PostParams params = new PostParams(); 
		// Uid of the signed-in parent from parment_client_sp.
		params.put("uid", sp.getStringValue("parment_client_uid"));
		HttpUtils.getParmentData(activity, params, new RespListener(activity) { 

			@Override
			public void getResp(JSONObject obj) {
				CurrentParmentBaseDate mCurrentAccountBaseDate = GsonTools.getVo(obj.toString(), CurrentParmentBaseDate.class); 
				// A missing or empty uid in the reply leaves the header as it was.
				if (mCurrentAccountBaseDate.getUid() == null || "".equals(mCurrentAccountBaseDate.getUid())) {

				} else {
					// The portrait is a path appended to Const.DOMAIN.
					mImageLoader.displayImage(Const.DOMAIN + mCurrentAccountBaseDate.getPortrait(), ci_hedaer, mImageLoaderOptions);

					tv_name.setText(mCurrentAccountBaseDate.getNickName());

				}
			}
			@Override
			public void doFailed() {
				Toast.makeText(activity, "获取头像失败", Toast.LENGTH_SHORT).show();
			}
		});
		// Read right after the request is started rather than in its callback, so the label
		// follows the stored flag whatever the network result.
		boolean isBind = sp.getBoolValue("isBInd");
		 
		text_isbind.setText(isBind ? "已绑定" : "未绑定");

	}

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_home;
	}

	@Override
	public void onClick(View v) {
		if (v == ll_auth) {
			Intent intent = new Intent();
			intent.setAction("ll_auth");
			// The extra is the tv_course resource id turned into a string, for the broadcast
			// receiver to use.
			intent.putExtra("id", R.id.tv_course + "");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

		} else if (v == ll_show_info) {
			SpUtil sp = new SpUtil(activity, "parment_client_sp");
			boolean isBind = sp.getBoolValue("isBInd");
			// The same isBInd flag as the label chooses which screen opens.
			if (isBind) {
				activity.skip(AlreadyBindUserActivity.class);

			} else {
				activity.skip(BindUserActivity.class);
			}
		} else if (v == rl_course_auth) {
			Intent intent = new Intent();
			intent.setAction("rl_course_auth");
			// Same payload as the ll_auth branch, but under the extra key rl_course_auth.
			intent.putExtra("rl_course_auth", R.id.tv_course + "");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}
}
