/*
 * Builds a contacts screen with two expandable lists: the linked child, read from local
 * preferences, and the student's teachers, fetched over HTTP. Each contact is stored as one
 * "name,portrait,uid" string under a group title, and that title is also the map key. Tapping a
 * contact opens ChatActivity with a prefixed user id. A local "clickId" broadcast switches the
 * lists between normal mode and a checkbox mode. In checkbox mode, the selected ids collect in the
 * static names list, and action 2 turns that list into a group chat.
 */
package com.alvatia.parmentclient.chat.chatui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.parmentclient.constant.Const;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.alvatia.parmentclient.ParmentApplication;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.adapter.MyChildAdapter;
import com.alvatia.parmentclient.chat.chatui.ChatActivity;
import com.alvatia.parmentclient.utils.EaseUserUtils;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.utils.ListUtils;
import com.alvatia.parmentclient.vo.ListStudentForApplyVo;
import com.alvatia.parmentclient.vo.listTeacherByStudentIdVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.RespJSONArrayListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The listener interface is implemented, but clicks are not routed anywhere; the chat flows are
 * started by the list child-click listeners and by the broadcast receiver.
 */
public class FragmentContact extends Fragment implements View.OnClickListener {
	private static final String TAG = FragmentContact.class.getSimpleName();
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageLoaderOptions;
	private View view;
	ExpandableListView mainlistview = null ;
	ExpandableListView listview_mychild = null ;
	private MyAdapter adapter ;
	private MyChildAdapter mMyChildAdapter;

	/**
	 * Holds the ids ticked in checkbox mode, stored with the "teacher_" prefix. It is static, so
	 * it outlives the fragment's views, and both mode switches (1 and 3) clear it.
	 */
	public static List<String> names = new ArrayList<String>();
	/**
	 * Teacher children keyed by group title, e.g. "我的老师(3)" maps to three "name,portrait,uid"
	 * strings; rebuilt wholesale by initData.
	 */
	Map<String, List<String>> map = null ;
	/**
	 * Child-list equivalent of map, built once in onCreateView and handed to MyChildAdapter.
	 */
	Map<String, List<String>> mapchild = null ;


	/**
	 * Receives "clickId" broadcasts and forwards the id to doMethod. The "id" extra must be a
	 * numeric string, or parseInt throws.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if("clickId".equals(intent.getAction())){
				Intent it = new Intent() ;
				int id = Integer.parseInt(intent.getStringExtra("id"));


				// Ids 1 and 3 each answer with a "callback" broadcast ("4" and "5") before
				// switching mode; id 2 sends no reply.
				if(id == 1){
					it.setAction("callback");
					it.putExtra("callbackid", "4");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
				}else if(id == 3){
					it.setAction("callback");
					it.putExtra("callbackid", "5");
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(it);
				}


				doMethod(id);
			}

		}
	};

	List<ListStudentForApplyVo> ListStudentForApply_data = new ArrayList<ListStudentForApplyVo>();
	List<listTeacherByStudentIdVo> data = new ArrayList<listTeacherByStudentIdVo>();

	/**
	 * Group titles for the teacher list; always a single entry whose text embeds the teacher
	 * count.
	 */
	List<String> parent = new ArrayList<String>();
	List<String> parentchild = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, container, false);

		//获取教师列表
		query() ;

		mImageLoader = ImageLoader.getInstance(); // 获取实例
		// Configures the shared ImageLoader singleton again on every view creation, using default
		// settings.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		mImageLoaderOptions =
				new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultpicturebackground)
				.showImageOnFail(R.drawable.defaultpicturebackground).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();




		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				query() ;

				// The spinner is stopped straight after query() starts the request, so it does not
				// wait for the response.
				mSwipeLayout.setRefreshing(false);
			}
		});
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);


		// A short pull distance is enough to trigger a refresh.
		mSwipeLayout.setDistanceToTriggerSync(20);
		mSwipeLayout.setSize(SwipeRefreshLayout.LARGE) ;

		mainlistview = (ExpandableListView)view.findViewById(R.id.listview_myteacher) ;
		adapter = new MyAdapter(getActivity(),0) ;
		mainlistview.setGroupIndicator(null); // 去掉分组指示器
		mainlistview.setAdapter(adapter);

		ListUtils.setListViewHeight(mainlistview) ;


		listview_mychild = (ExpandableListView)view.findViewById(R.id.listview_mychild) ;

		SpUtil sp = new SpUtil(getActivity(), "parment_client_sp") ;
		// An empty uid here means no child is bound, which selects the "(0)" branch below.
		String studentid = sp.getStringValue("child_client_uid") ;

		//如果没有绑定孩子
		if(TextUtils.isEmpty(studentid)){
			// 给子列表添加数据【重要】

			parentchild = new ArrayList<String>() ;
			parentchild.add("我的孩子(0)") ;
			mapchild = new HashMap<String, List<String>>();
			List<String> list1 = new ArrayList<String>() ;

			mapchild.put("我的孩子(0)", list1) ;

			adapter.notifyDataSetChanged() ;
		}else{



			parentchild = new ArrayList<String>() ;
			parentchild.add("我的孩子(1)") ;

			mapchild = new HashMap<String, List<String>>();
			List<String> list1 = new ArrayList<String>() ;
			// Uses the same three-field format as the teacher entries, so the click handler can
			// split it identically. The child's own name and portrait come from the stored
			// "userName" and "portrait" values.
			list1.add(sp.getStringValue("userName") + "," + sp.getStringValue("portrait") + "," + studentid);
			mapchild.put("我的孩子(" + 1 + ")", list1);

		}








		listview_mychild.setGroupIndicator(null);

		mMyChildAdapter = new MyChildAdapter(getActivity(), 0, parentchild, mapchild);
		listview_mychild.setAdapter(mMyChildAdapter);
		listview_mychild.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				String key = FragmentContact.this.parentchild.get(groupPosition);

				// Fields are recovered by position, so info[2] is the uid only if the name and
				// portrait contain no comma.
				String info[] = FragmentContact.this.mapchild.get(key).get(childPosition)
								.split(",") ;


				String name = info[0] ;
				String url = info[1] ;
				String uid = info[2] ;
				// replaceAll strips Const.DOMAIN from the user's own portrait, leaving the
				// relative path form used for contacts, whose image URLs getChildView prefixes
				// with Const.DOMAIN.
				String myImg = ((ParmentApplication)getActivity().getApplication()).getmCurrentAccountBaseDate().getPortrait() ;
				if (myImg != null) {
					EaseUserUtils.setSelfImg(myImg.replaceAll(Const.DOMAIN, ""));
				}

				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("titleNickname", name);

				// Chat ids carry a role prefix. The child is addressed as "student_" and teachers
				// as "teacher_" plus uid.
				intent.putExtra("userId", "student_" + uid);
				intent.putExtra("toChatUserImg", url);
				startActivity(intent);
				return false;
			}
		});


		ListUtils.setListViewHeight(listview_mychild) ;


		// Populates the teacher list from whatever data holds now, initially empty, giving the
		// group "我的老师(0)"; the HTTP callback rebuilds it later.
		initData() ;
		// Expands each group once here; the only group shown is the teacher group.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mainlistview.expandGroup(i); // 展开所有分组
		}



		mainlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {


				String key = FragmentContact.this.parent.get(groupPosition);
				String info[] = FragmentContact.this.map.get(key).get(childPosition)
						.split(",") ;
				String name = info[0] ;
				String url = info[1] ;
				String uid = info[2] ;
				String myImg = ((ParmentApplication)getActivity().getApplication()).getmCurrentAccountBaseDate().getPortrait() ;

				if(myImg != null){
					EaseUserUtils.setSelfImg(myImg.replaceAll(Const.DOMAIN,"")) ;
				}

				Intent intent = new Intent(getActivity(),ChatActivity.class);
				intent.putExtra("titleNickname",name);

				//需要判断好友是否是家长，如果是，需要家长前面需要加上parent_，如果是老师，需要在老师前面加上teacher_
				intent.putExtra("userId", "teacher_" + uid);
				intent.putExtra("toChatUserImg",url) ;
				startActivity(intent);
				return false;
			}
		});

		//注册广播
		IntentFilter mfilter = new IntentFilter() ;
		mfilter.addAction("clickId") ;
		// Registered on every view creation and paired with the unregister in onDestroyView, so a
		// recreated view does not leave a second live receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(br, mfilter) ;

		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
		super.onDestroyView();
	}

	/**
	 * 判断是否已经登录
	 */
	public boolean isLogin(){
		SpUtil sp = new SpUtil(getActivity(), "parment_client_sp") ;
		return sp.getBoolValueFalse("AlreadyLogin");
	}


	//type 0 隐藏教师条目的复选框
	//type 1 显示复选框，用于选择群聊成员
	void doMethod(int id){
		switch (id) {
		case 1:
			FragmentContact.names.clear() ;
			// A new adapter is needed because the checkbox mode is fixed in MyAdapter's
			// constructor.
			adapter = new MyAdapter(getActivity(),1) ;
			mainlistview.setAdapter(adapter);

			//我的孩子
			mMyChildAdapter = new MyChildAdapter(getActivity(), 1, FragmentContact.this.parentchild, FragmentContact.this.mapchild);
			listview_mychild.setAdapter(mMyChildAdapter);
			ListUtils.setListViewHeight(listview_mychild) ;
			break;
		case 2:
			//发起群聊
			String str[] = new String[FragmentContact.names.size()] ;


			// Copies the selected ids into the member array the group API expects. With nothing
			// ticked the array has length 0, which takes the toast branch.
			if(FragmentContact.names.size() != 0){
				for(int i = 0;i<FragmentContact.names.size();i++){
					str[i] = FragmentContact.names.get(i) ;
				}
			}

			if(str.length == 0){
				Toast.makeText(getActivity(), "请选择联系人", Toast.LENGTH_LONG).show() ;
			}else{
				EMGroup mEMGroup;
				try {
					// Creates a public group named "群聊" whose members are the ticked prefixed ids.
					// The returned group id then becomes the "userId" for a group-type (chatType
					// 2) ChatActivity.
					mEMGroup = EMGroupManager.getInstance().createPublicGroup("群聊", "群聊简介", str, true, 200);

					String groupId = mEMGroup.getGroupId() ;

					Intent intent = new Intent(getActivity(),ChatActivity.class);
					intent.putExtra("chatType", 2) ;
					intent.putExtra("userId", groupId) ;
					startActivityForResult(intent, 0) ;


				} catch (EaseMobException e) {
					e.printStackTrace();
					// On an EaseMobException no chat is opened; the user only sees a failure
					// toast.
					Toast.makeText(getActivity(), "发起群聊失败", Toast.LENGTH_SHORT).show() ;
				}

			}
			break;
		case 3:
			//我的老师
			adapter = new MyAdapter(getActivity(),0) ;
			mainlistview.setAdapter(adapter);

			//我的孩子，清掉已选的成员
			FragmentContact.names.clear() ;
			mMyChildAdapter = new MyChildAdapter(getActivity(), 0, FragmentContact.this.parentchild, FragmentContact.this.mapchild);
			listview_mychild.setAdapter(mMyChildAdapter);
			break;

		default:
			break;
		}

	}






	/**
	 * Reads the outer parent and map on every call rather than copying them, so initData can
	 * replace both lists and a notifyDataSetChanged is enough to redraw. type 1 shows a checkbox
	 * on each teacher row, and type 0 hides it.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		Context context; int type ;
		// 接收context,用来后面给组合控件赋值
		public MyAdapter(FragmentActivity activity,int type) {
			super();
			this.context = activity;
			this.type = type ;
		}

		public Object getChild(int groupPosition, int childPosition) {
			String key = FragmentContact.this.parent.get(groupPosition);
			return FragmentContact.this.map.get(key).get(childPosition) ;
		}

		/**
		 * Ids are simply positions, so they match only for the current contents of parent and map.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			String key = FragmentContact.this.parent.get(groupPosition);

			String info[] = FragmentContact.this.map.get(key).get(childPosition).split(",") ;
			final String name = info[0] ;
			String url = info[1] ;
			final String uid = info[2] ;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_children, null);
			}
			TextView tv =
					(TextView) convertView.findViewById(R.id.name_textview);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb) ;



			if(this.type == 1){
				cb.setVisibility(View.VISIBLE) ;
			}else{
				cb.setVisibility(View.GONE) ;
			}

			CircleImageView img = (CircleImageView) convertView.findViewById(R.id.ni_header);

			tv.setText(name);


			if (url != null) {
				mImageLoader.displayImage(Const.DOMAIN + url, img, mImageLoaderOptions);
			}

			// The old listener is detached before setChecked. Otherwise a recycled row would fire
			// the previous contact's listener and add or remove the wrong uid in names.
			cb.setOnCheckedChangeListener(null);
			// The tick state is rebuilt from names on every bind, so a selection survives
			// scrolling and view recycling.
			cb.setChecked(names.contains("teacher_" + uid));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Only adds the id when the box is checked. Unchecking removes it only if
						// present, so duplicate removals are harmless.
						names.add("teacher_" + uid);
					} else if (names.contains("teacher_" + uid)) {
						names.remove("teacher_" + uid);
					}
				}
			});

			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			String key = FragmentContact.this.parent.get(groupPosition);
			List<String> ls = FragmentContact.this.map.get(key);
			return ls.size();
		}

		public Object getGroup(int groupPosition) {

			return FragmentContact.this.parent.get(groupPosition);
		}

		public int getGroupCount() {
			return FragmentContact.this.parent.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_parent, null);
			}
			TextView tv =
					(TextView) convertView.findViewById(R.id.parent_textview);
			ImageView iv_parent = (ImageView) convertView.findViewById(R.id.iv_parent);
			tv.setText(FragmentContact.this.parent.get(groupPosition));

			// Expanded groups show the downward triangle and collapsed groups the upward one.
			if(isExpanded){
				iv_parent.setImageResource(R.drawable.icon_down_triangle);
			}else{
				iv_parent.setImageResource(R.drawable.icon_up_triangle);
			}

			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}




	void getRecommend(){


	}


	protected void setUpView() {


	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	SwipeRefreshLayout mSwipeLayout;



	/**
	 * 获取教师列表
	 */
	public void query(){
		//如果登录了。
		if(isLogin()){
			// The request goes through the hosting activity, so the host must be a BaseActivity
			// for these casts to succeed.
			HttpUtils.listTeacherByStudentId((BaseActivity)getActivity(), new RespJSONArrayListener((BaseActivity)getActivity()){

				@Override
				public void getResp(JSONArray obj) {
					// Replaces data with the parsed teacher list. initData then rebuilds the group
					// title and the children from it.
					data =
							GsonTools.getList(
									obj,
									listTeacherByStudentIdVo.class);

					initData();
				}

				@Override
				public void doFailed() {
					Toast.makeText(getActivity(),
							"获取教师列表失败", Toast.LENGTH_SHORT)
							.show();
					// On failure the lists are rebuilt from the previous data, so earlier teachers
					// stay visible after a failed refresh.
					initData() ;

				}
			});
		}else{
			// When not logged in, no request is made and data keeps its previous contents.
			Toast.makeText(getActivity(), "请先登录",Toast.LENGTH_SHORT).show() ;
		}
	}






	/**
	 * Always rebuilds parent and map as fresh objects rather than mutating them, then notifies the
	 * current adapter. For example, two teachers give parent ["我的老师(2)"] and two
	 * "name,portrait,uid" children under that same key.
	 */
	public void initData(){

		// An empty result still yields one group, "我的老师(0)", with an empty child list, so
		// getChildrenCount never looks up a missing key.
		if(data.size() == 0 || data == null){
			parent = new ArrayList<String>() ;
			parent.add("我的老师(0)") ;

			// 利用map集合给parent中的值产生一个value值
			map = new HashMap<String, List<String>>();
			List<String> list1 = new ArrayList<String>() ;

			map.put("我的老师(0)", list1) ;

			adapter.notifyDataSetChanged() ;

		}else{

			parent = new ArrayList<String>() ;
			//父条目
			parent.add("我的老师("+data.size()+")") ;


			// 利用map集合给parent中的值产生一个value值
			map = new HashMap<String, List<String>>();


			List<String> list1 = new ArrayList<String>() ;
			for(int i = 0;i< data.size(); i++){
				list1.add(data.get(i).getName()+","+data.get(i).getPortrait_url()+","+data.get(i).getUid());
			}
			// The key must equal the title added to parent above, character for character, or the
			// adapter lookups by title would return null.
			map.put("我的老师("+data.size()+")", list1) ;

			adapter.notifyDataSetChanged() ;
		}


	}



}
