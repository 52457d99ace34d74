/*
 * Displays a course passed in under key "0" and lets a logged-in user mark or unmark it as
 * collected. doBusiness first builds a title bar with a collect icon, then fills the text views
 * from the CourseListVo, using fallback text where a field is empty. The icon's click handler
 * sends a delete or a set request through HttpUtils, depending on isCollected, or sends a
 * logged-out user to LoginActivity. initCollection loads the starting state. Each response updates
 * both isCollected and the icon, so the flag and the image stay in step.
 */
package com.alvatia.parmentclient;

import android.view.View;
import android.widget.TextView;

import com.alvatia.parmentclient.activities.LoginActivity;
import com.alvatia.parmentclient.component.TitleBar;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.CourseListVo;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends StudentBaseActivity {
	@ViewInject(R.id.tv_course)
	private TextView tv_course;
	@ViewInject(R.id.ty_type)
	private TextView ty_type;
	@ViewInject(R.id.tv_teacher)
	private TextView tv_teacher;
	@ViewInject(R.id.tv_subject)
	private TextView tv_subject;
	@ViewInject(R.id.tv_long)
	private TextView tv_long;
	@ViewInject(R.id.tv_start_time)
	private TextView tv_start_time;
	@ViewInject(R.id.tv_moudle)
	private TextView tv_moudle;
	@ViewInject(R.id.tv_intro)
	private TextView tv_intro;
	@ViewInject(R.id.tv_info)
	private TextView tv_info;
	@ViewInject(R.id.tv_ks)
	private TextView tv_ks;
	private String[] allPrices;

	private CourseListVo item;
	private TitleBar mTitleBar;
	/**
	 * Holds whether the course counts as collected. It starts false until initCollection answers,
	 * and it decides whether the next icon click deletes or sets the collection.
	 */
	private boolean isCollected;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_course_detail;
	}

	@Override
	public void doBusiness() {

		mTitleBar = new TitleBar(activity);
		mTitleBar.back().setTitle("课程详情页")
				.showRightImage(R.drawable.icon_collect, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isLogin()) {
							// When the course is collected, a click removes it. The delete request
							// names the course as id with collection_id 2, while the set request
							// below uses field_id and type 2. The two calls therefore take
							// different parameter names.
							if (isCollected) {
								PostParams params = new PostParams();
								params.put("id", item.getId());
								// uid is read from the parment_client_sp preferences under
								// child_client_uid on every click rather than being cached.
								params.put("uid", new SpUtil(activity,
										"parment_client_sp").getStringValue("child_client_uid"));
								params.put("collection_id", "2");
								HttpUtils.DeleteCollectionState(
										activity,
										params,
										new RespListener(activity) {

											@Override
											public void getResp(JSONObject obj) {
												try {
													// A response without rst changes nothing and shows
													// no toast. When rst is false, the delete did not
													// happen, so the course stays collected.
													if (obj != null
															&& obj.has("rst")) {
														if (obj.getBoolean("rst")) {
															isCollected = false;
															mTitleBar
																	.UpdateRightImage(R.drawable.icon_collect);
															toast("取消收藏成功");

														} else {
															isCollected = true;
															mTitleBar
																	.UpdateRightImage(R.drawable.icon_collected);
															toast("取消收藏失败");

														}

													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void doFailed() {
												// After a transport failure nothing was removed, so
												// the collected state and icon are restored.
												isCollected = true;
												mTitleBar
														.UpdateRightImage(R.drawable.icon_collected);
												toast("取消收藏失败");
											}
										});

							} else {
								PostParams params = new PostParams();
								params.put("field_id", item.getId());
								params.put("uid", new SpUtil(activity,
										"parment_client_sp").getStringValue("child_client_uid"));
								params.put("type", "2");
								HttpUtils.SetCollectionState(activity, params,
										new RespListener(activity) {

											@Override
											public void getResp(JSONObject obj) {
												try {
													if (obj != null
															&& obj.has("rst")) {
														// When rst is true, the course becomes collected.
														// When rst is false, or on failure in doFailed, the
														// course stays uncollected.
														if (obj.getBoolean("rst")) {
															isCollected = true;
															mTitleBar
																	.UpdateRightImage(R.drawable.icon_collected);
															toast("设置收藏成功");

														} else {
															isCollected = false;
															mTitleBar
																	.UpdateRightImage(R.drawable.icon_collect);
															toast("设置收藏失败");
														}

													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void doFailed() {
												isCollected = false;
												mTitleBar
														.UpdateRightImage(R.drawable.icon_collect);
												toast("设置收藏失败");
											}
										});
							}
						} else {
							// Logged-out users are sent to the login screen instead of changing
							// the collection.
							activity.skip(LoginActivity.class);
						}
					}
				});
		// The course comes from getVo under key "0". The code below calls its string getters
		// directly, so it relies on them returning non-null values.
		item = (CourseListVo) getVo("0");
		if ("".equals(item.getCourse_name())) {
			tv_course.setText("课程姓名:不详");
		} else {
			tv_course.setText(item.getCourse_name());
		}
		// Cost may hold comma-separated values, and tv_info shows only the second one. For
		// example, "30,50" shows 50, a single value is shown as is, and an empty cost shows 0.
		if (!item.getCost().equals("")) {
			if (item.getCost().contains(",")) {
				allPrices = item.getCost().split(",");
				tv_info.setText(allPrices[1] + "");
			} else {
				tv_info.setText(item.getCost() + "");

			}
		} else {
			tv_info.setText("0");

		}

		if ("".equals(item.getCourse_type_name())) {
			ty_type.setText("课程类型:不详");
		} else {
			ty_type.setText("课程类型:" + item.getCourse_type_name());
		}
		if ("".equals(item.getUser_name())) {
			tv_teacher.setText("主讲人:不详");
		} else {
			tv_teacher.setText("主讲人:" + item.getUser_name());
		}
		// The four textbook parts are joined without separators. The fallback appears only when
		// all four are empty.
		if ("".equals(item.getArea_name() + item.getGrade_name()
				+ item.getSubject_name() + item.getVersion_name())) {
			tv_subject.setText("课程教材:不详");
		} else {
			tv_subject.setText("课程教材:" + item.getArea_name()
					+ item.getGrade_name() + item.getSubject_name()
					+ item.getVersion_name());
		}
		if ("".equals(item.getSum_course())) {
			tv_long.setText("总课时:不详");
		} else {
			tv_long.setText("总课时:" + item.getSum_course() + "课时");
		}
		if ("".equals(item.getStart_time())) {
			tv_start_time.setText("开课时间:不详");
		} else {
			tv_start_time.setText("开课时间:" + item.getStart_time());
		}
		// Teaching mode and cost share one line, which gives four combinations of known or
		// fallback text. Here the whole cost string is printed, commas included, unlike tv_info.
		if ("".equals(item.getMode_name())) {
			if ("".equals(item.getCost())) {
				tv_moudle.setText("授课方式:不详  课时费用:不详");
			} else {
				tv_moudle.setText("授课方式:不详  " + item.getCost() + "元/课时");
			}
		} else {
			if ("".equals(item.getCost())) {
				tv_moudle.setText(item.getMode_name() + "  " + "课时费用:不详");
			} else {
				tv_moudle.setText(item.getMode_name() + "  " + item.getCost()
						+ "元/课时");
			}

		}
		if ("".equals(item.getIntroduction())) {
			tv_intro.setText("课程简介:不详");
		} else {
			tv_intro.setText(item.getIntroduction());
		}
		// Collection state is fetched only for logged-in users. Otherwise the icon keeps its
		// default uncollected image.
		if (isLogin()) {
			initCollection();
		}
	}

	/**
	 * A click on tv_ks only closes this activity.
	 */
	@OnClick(R.id.tv_ks)
	void buy(View v) {
		finish();
	}

	private void initCollection() {
		// Shows the activity's dialog, then asks the server whether this user has collected the
		// course. It uses the same id and collection_id parameters as the delete request.
		activity.showDialog();
		PostParams params = new PostParams();
		params.put("id", item.getId());
		params.put("uid", new SpUtil(activity,
				"parment_client_sp").getStringValue("child_client_uid"));
		params.put("collection_id", "2");
		HttpUtils.GetCollectionState(activity, params, new RespListener(activity) {

			@Override
			public void getResp(JSONObject obj) {
				try {
					// A response without rst leaves the default uncollected flag and icon in
					// place.
					if (obj != null && obj.has("rst")) {
						if (obj.getBoolean("rst")) {
							isCollected = true;
							mTitleBar
									.UpdateRightImage(R.drawable.icon_collected);
						} else {
							isCollected = false;
							mTitleBar.UpdateRightImage(R.drawable.icon_collect);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void doFailed() {
				// On failure the course is treated as uncollected, and the user is told that the
				// status could not be loaded.
				isCollected = false;
				mTitleBar.UpdateRightImage(R.drawable.icon_collect);
				activity.toast("获取收藏状态失败");
			}
		});
	}

}
