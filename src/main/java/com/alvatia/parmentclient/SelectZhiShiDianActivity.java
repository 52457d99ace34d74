/*
 * Drives a stepwise picker in which each instance shows one level, chosen by getVo("0"): 0 lists
 * subjects, 1 grades, 2 editions, and 3 knowledge items for the chosen subject, grade and edition.
 * On levels 0 to 2, tapping a row calls skip on this same activity with the next level number, the
 * ids gathered so far and the tapped item's id. Deeper levels send those ids, read through
 * getVo("1") to getVo("3"), as request parameters. Level 3 shows checkboxes that allow one checked
 * item. Its right title button posts that item as ErrorUploadActivity.getZSDEvent on EventBus and
 * then returns to ErrorUploadActivity.
 */
package com.alvatia.parmentclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.SubjectTask;
import com.dorvelio.commonjar.adapter.CommonAdapter;
import com.dorvelio.commonjar.adapter.ViewHolder;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespJSONArrayListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SelectZhiShiDianActivity extends StudentBaseActivity {


    /**
     * The single list reused by every level; each successful response sets a new adapter on it.
     */
    @ViewInject(R.id.classify_listview)
    private ListView lvClassify;

    //适配器
    private CommonAdapter classifyAdapter;
    //数据源
    private List<SubjectTask> classifyData = new ArrayList<>();

    /**
     * Level shown by this instance, from 0 to 3. A value outside the four query cases sends no
     * request and leaves the list empty.
     */
    private int tag; //0:学科


    @Override
    protected int setLayoutResID() {
        return R.layout.activity_select_zhi_shi_dian;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getVo("0") must hold an Integer, since a null makes the unboxing throw. tag is set
        // before initView and query because both of them read it.
        this.tag = (Integer) getVo("0");
        initView();
        query();
    }

    private void query() {
        switch (tag){
            case 0:
                HttpUtils.querySubjectTask(activity, new RespJSONArrayListener(activity) {
                    @Override
                    public void getResp(JSONArray array) {
                        // The parsed list replaces classifyData, which both the adapter and
                        // rightCompleteEvent read. Until a response arrives, classifyData is the
                        // empty initial list.
                        classifyData = GsonTools.getList(array, SubjectTask.class);
                        classifyAdapter = new CommonAdapter<SubjectTask>(activity,classifyData,R.layout.item_select_zhishidian1){

                            @Override
                            public void convert(ViewHolder helper, final SubjectTask item, int position) {
                                TextView zhishidianTv = helper.getView(R.id.zhishidian_tv);
                                zhishidianTv.setText(item.getSubjectName());
                                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // From level 0 only the tapped subject's id is carried
                                        // forward, with 1 as the next level.
                                        activity.skip(SelectZhiShiDianActivity.class,1,item.getSubjectId());
                                    }
                                });
                            }
                        };

                        lvClassify.setAdapter(classifyAdapter);
                    }

                    // On failure no adapter is set, so a first load leaves the list empty.
                    @Override
                    public void doFailed() {

                    }
                });
                break;
            case 1:  //年级
                PostParams params = new PostParams();
                // toString turns the stored value into a string for PostParams; a missing
                // getVo("1") throws NullPointerException here.
                params.put("subjectId", getVo("1").toString());
                HttpUtils.queryGradeTask(activity, params, new RespJSONArrayListener(activity) {
                    @Override
                    public void getResp(JSONArray array) {
                        classifyData = GsonTools.getList(array, SubjectTask.class);
                        classifyAdapter = new CommonAdapter<SubjectTask>(activity,classifyData,R.layout.item_select_zhishidian1){

                            @Override
                            public void convert(ViewHolder helper, final SubjectTask item, int position) {

                                TextView zhishidianTv = helper.getView(R.id.zhishidian_tv);
                                // Each level reads a different name field of SubjectTask: subject
                                // name, then grade name, then name, then knowledge name.
                                zhishidianTv.setText(item.getGradeName());

                                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Level 2 receives the subject id as a string plus the
                                        // tapped grade id.
                                        activity.skip(SelectZhiShiDianActivity.class,2,getVo("1").toString(),item.getGradeId());
                                    }
                                });
                            }
                        };

                        lvClassify.setAdapter(classifyAdapter);
                    }

                    @Override
                    public void doFailed() {

                    }
                });
                break;
            case 2:  //版本
                PostParams params1 = new PostParams();
                // Only the grade id is sent for editions; the subject id is not part of this
                // request but is still passed on in the tap handler.
                params1.put("gradeId", getVo("2").toString());
                HttpUtils.queryEditionTask(activity, params1, new RespJSONArrayListener(activity) {
                    @Override
                    public void getResp(JSONArray array) {
                        classifyData = GsonTools.getList(array, SubjectTask.class);
                        classifyAdapter = new CommonAdapter<SubjectTask>(activity,classifyData,R.layout.item_select_zhishidian1){

                            @Override
                            public void convert(ViewHolder helper, final SubjectTask item, int position) {

                                TextView zhishidianTv = helper.getView(R.id.zhishidian_tv);
                                zhishidianTv.setText(item.getName());

                                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Here getVo("1") and getVo("2") are passed as they are,
                                        // without toString, together with the edition id and 3 as
                                        // the next level.
                                        activity.skip(SelectZhiShiDianActivity.class,3,getVo("1"),getVo("2"),item.getId());
                                    }
                                });
                            }
                        };

                        lvClassify.setAdapter(classifyAdapter);
                    }

                    @Override
                    public void doFailed() {

                    }
                });
                break;

            case 3:  //知识点
                PostParams params3 = new PostParams();
                // The knowledge query needs all three ids, and each getVo must be non-null or its
                // toString throws.
                params3.put("subjectId", getVo("1").toString());
                params3.put("gradeId", getVo("2").toString());
                params3.put("editionId", getVo("3").toString());
                HttpUtils.queryKonwleceChapter(activity, params3, new RespJSONArrayListener(activity) {
                    @Override
                    public void getResp(JSONArray array) {
                        classifyData = GsonTools.getList(array, SubjectTask.class);
                        // This level uses the checkbox row layout instead of the plain text row
                        // used by the other levels.
                        classifyAdapter = new CommonAdapter<SubjectTask>(activity,classifyData,R.layout.item_select_zhishidian){

                            @Override
                            public void convert(ViewHolder helper, final SubjectTask item, final int position) {
                                CheckBox itemCheck = helper.getView(R.id.item_check);
                                itemCheck.setText(item.getKnowledgeName());
                                // 复用的视图可能仍挂着上一项的监听，先移除再设置选中状态
                                itemCheck.setOnCheckedChangeListener(null);
                                itemCheck.setChecked(item.getIsChecked());
                                itemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Checking a row clears every other row's flag, so after
                                        // any check only that row is flagged. Example: rows A, B
                                        // and C with B checked; checking C (position 2) sets C and
                                        // clears A and B, and notifyDataSetChanged rebinds B's row
                                        // unchecked. Unchecking C leaves no row checked.
                                        if (isChecked) {
                                            item.setIsChecked(true);
                                            for (int i=0;i<classifyData.size();i++) {
                                                if (i != position) {
                                                    classifyData.get(i).setIsChecked(false);
                                                }
                                            }
                                        }else {
                                            item.setIsChecked(false);
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        };

                        lvClassify.setAdapter(classifyAdapter);
                    }

                    @Override
                    public void doFailed() {

                    }
                });
                break;
        }
    }


    private void initView() {
        // Only level 3 passes the submit text 提交 with View.VISIBLE; earlier levels advance by
        // tapping a row instead.
        if (tag ==3){
            initTitle(0, "返回", 0, "知识点", "提交", View.VISIBLE, View.INVISIBLE);
        }else {
            initTitle(0, "返回", 0, "知识点", "", View.INVISIBLE, View.INVISIBLE);
        }


    }

    @Override
    public void rightCompleteEvent() {
        boolean isopen = false;
        // Takes the first checked item, which after a check is the only one. An empty list, or a
        // list with nothing checked, shows the toast instead.
        for (int i=0; i<classifyData.size(); i++) {
            if (classifyData.get(i).getIsChecked()) {
                isopen = true;

                ErrorUploadActivity.getZSDEvent event = new ErrorUploadActivity.getZSDEvent();
                event.setSubjectTask(classifyData.get(i));
                // post, unlike postSticky, delivers only to subscribers registered at that moment,
                // so it is sent before ErrorUploadActivity is started. FLAG_ACTIVITY_CLEAR_TOP
                // then finishes the picker levels above an ErrorUploadActivity that is already in
                // the task.
                EventBus.getDefault().post(event);
                Intent intent=new Intent(activity,ErrorUploadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
        if (!isopen) {
            toast("请选择知识点！");
        }
    }

    @Override
    public void leftBackEvent() {
        // Closes only this level; the previous picker level stays below it.
        finish();
    }
}
