/*
 * Builds a weekly timetable grid for the stored student and marks the class slots the server
 * returns. The header row and each hour row get a label cell, then each hour row gets seven day
 * cells; only after that does the state query run, so its results always find cells to mark. Each
 * returned record marks cells by its day and by the set bits of its state code, and stores the
 * course and record ids as view tags. Tapping a marked cell opens a dialog that posts an update
 * request for that cell's day and record id; unmarked cells ignore taps.
 */
package com.alvatia.parmentclient.fragment;

import android.app.Dialog;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.TableStateVo;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespJSONArrayListener;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.AppUtils;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.utils.Utils;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeFragment extends BaseFragment {

    /**
     * Header row: a blank corner cell followed by the seven day names.
     */
    @ViewInject(R.id.ll_time1)
    private LinearLayout ll_time1;
    @ViewInject(R.id.ll_time10)
    private LinearLayout ll_time10;
    @ViewInject(R.id.ll_time11)
    private LinearLayout ll_time11;
    @ViewInject(R.id.ll_time12)
    private LinearLayout ll_time12;
    @ViewInject(R.id.ll_time13)
    private LinearLayout ll_time13;
    @ViewInject(R.id.ll_time14)
    private LinearLayout ll_time14;
    @ViewInject(R.id.ll_time15)
    private LinearLayout ll_time15;
    @ViewInject(R.id.ll_time16)
    private LinearLayout ll_time16;
    @ViewInject(R.id.ll_time17)
    private LinearLayout ll_time17;
    @ViewInject(R.id.ll_time18)
    private LinearLayout ll_time18;
    /**
     * The hour rows ll_time8 through ll_time18 each hold one time label and seven day cells;
     * setImageSelect maps bit positions 1 to 11 onto them, from 08:00 to 18:00.
     */
    @ViewInject(R.id.ll_time8)
    private LinearLayout ll_time8;
    @ViewInject(R.id.ll_time9)
    private LinearLayout ll_time9;
    /**
     * Preferences holding the logged-in student's id. It is set in setListener and read again when
     * an update is submitted, so showDialog relies on setListener having run first.
     */
    SpUtil sp;

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_time;
    }

    @Override
    protected void setListener() {
        // The grid must exist before the query below returns, because setImageSelect finds cells
        // by their child index.
        buildLineOne();

        sp = new SpUtil(activity, "parment_client_sp");
        PostParams params = new PostParams();
        params.put("student_id", sp.getStringValue("parment_client_uid"));
        // Each record marks cells in one day column; a failed request leaves every cell unmarked
        // and not tappable.
        HttpUtils.queryTableState(activity, params, new RespJSONArrayListener(activity) {
            @Override
            public void getResp(JSONArray obj) {
                List<TableStateVo> lstData = GsonTools.getList(obj, TableStateVo.class);
                // An empty or missing list marks nothing.
                if (!Utils.isEmpty(lstData)) {
                    for (TableStateVo vo : lstData) {
                        setImageSelect(vo.getWeek_day(), vo.getStudent_state_code(), vo.getCourse_id(), vo.getId());
                    }
                }
            }

            @Override
            public void doFailed() {

            }
        });


    }

    /**
     * Turns the state code into an 18-character bit string, most significant bit first, and marks
     * one hour row for each set bit. Example: 131072 is 2^17, a 1 followed by seventeen 0s,
     * already 18 long, so index 0 is set and the 08:00 row is marked; 65536 (2^16) is 17
     * characters, gains one leading 0, and marks 09:00.
     */
    private void setImageSelect(int week_day, int student_state_code, int course_id, int id) {
        String binaryCode=Integer.toBinaryString( student_state_code);
        StringBuilder buffer=new StringBuilder(binaryCode);
        // Left-pads with zeros up to 18 characters; a binary string already 18 or longer is left
        // as it is.
        while(true){
            if(buffer.length()<18){
                buffer.insert(0,"0");
            }else{
                break;
            }
        }

        for(int i=0;i<buffer.length();i++){
            if(buffer.charAt(i)=='1'){
                LinearLayout parent=null;
                // Bit positions 12 to 18 match no branch, so parent stays null and selectImage
                // ignores them.
                int itemPosition=i+1;
                if(itemPosition==1){
                    parent=ll_time8;
                }else if(itemPosition==2){
                    parent=ll_time9;
                }else if(itemPosition==3){
                    parent=ll_time10;
                }else if(itemPosition==4){
                    parent=ll_time11;
                }else if(itemPosition==5){
                    parent=ll_time12;
                }else if(itemPosition==6){
                    parent=ll_time13;
                }else if(itemPosition==7){
                    parent=ll_time14 ;
                }else if(itemPosition==8){
                    parent=ll_time15;
                }else if(itemPosition==9){
                    parent=ll_time16;
                }else if(itemPosition==10){
                    parent=ll_time17;
                }else if(itemPosition==11){
                    parent=ll_time18;
                }
                selectImage(parent,week_day,course_id,id);
            }
        }

    }

    /**
     * week_day 以1开始 7为结束
     */
    private void selectImage(LinearLayout aimLayout, int week_day, int course_id, int id) {
        // Child 0 of each hour row is its time label, so week_day 1 to 7 picks the Monday to
        // Sunday cells added by createImage. The course id tag makes the cell respond to taps, and
        // the record id tag is what showDialog sends.
        if(aimLayout!=null){
            ImageView imageView= (ImageView)aimLayout.getChildAt(week_day);
            imageView.setImageResource(R.drawable.icon_time_selected);
            imageView.setBackgroundDrawable(activity.getDrawableRes(R.drawable.time3_bg));
            imageView.setTag(R.id.tag_click, course_id);
            imageView.setTag(R.id.tag_id, id);
        }
    }

    /**
     * Fills the header row and then, for each hour row, adds the label before the seven day cells.
     * Reversing those two groups of calls would shift every day cell's index and break the lookups
     * in selectImage.
     */
    private void buildLineOne() {
        //第一行标题
        createView(ll_time1, "", false);
        createView(ll_time1, "周一", false);
        createView(ll_time1, "周二", false);
        createView(ll_time1, "周三", false);
        createView(ll_time1, "周四", false);
        createView(ll_time1, "周五", false);
        createView(ll_time1, "周六", false);
        createView(ll_time1, "周日", false);

        //第一列标题
        createView(ll_time8, "08:00", true);
        createView(ll_time9, "09:00", true);
        createView(ll_time10, "10:00", true);
        createView(ll_time11, "11:00", true);
        createView(ll_time12, "12:00", true);
        createView(ll_time13, "13:00", true);
        createView(ll_time14, "14:00", true);
        createView(ll_time15, "15:00", true);
        createView(ll_time16, "16:00", true);
        createView(ll_time17, "17:00", true);
        createView(ll_time18, "18:00", true);

        //上课事件
        createImage(ll_time8, "08:00");
        createImage(ll_time9, "09:00");
        createImage(ll_time10, "10:00");
        createImage(ll_time11, "11:00");
        createImage(ll_time12, "12:00");
        createImage(ll_time13, "13:00");
        createImage(ll_time14, "14:00");
        createImage(ll_time15, "15:00");
        createImage(ll_time16, "16:00");
        createImage(ll_time17, "17:00");
        createImage(ll_time18, "18:00");
    }

    /**
     * Adds seven square day cells, each width/8 on a side, so the label plus seven cells span the
     * screen width. Each cell is tagged with its day name, its hour and an empty click tag; the
     * click tag becomes non-empty only when selectImage writes a course id into it.
     */
    private void createImage(final LinearLayout parentLayout, final String time) {
        for (int j = 0; j < 7; j++) {
            final ImageView image = (ImageView) activity.makeView(R.layout.item_time2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.getWidth(activity) / 8, AppUtils.getWidth(activity) / 8);
            image.setLayoutParams(params);
            String day = "周一";
            if (j == 0) {
                day = "周一";
            } else if (j == 1) {
                day = "周二";
            } else if (j == 2) {
                day = "周三";
            } else if (j == 3) {
                day = "周四";
            } else if (j == 4) {
                day = "周五";
            } else if (j == 5) {
                day = "周六";
            } else if (j == 6) {
                day = "周日";
            }
            image.setTag(R.id.tag_day, day);
            image.setTag(R.id.tag_time, time);
            image.setTag(R.id.tag_click, "");
            // Day numbers run 1 to 7 to match week_day from the server; for example j = 2 gives 3,
            // Wednesday.
            final int tempDay=j+1;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unmarked cells keep the empty-string tag and do nothing on tap.
                    if (image.getTag(R.id.tag_click) != null && !image.getTag(R.id.tag_click).toString().isEmpty()) {
                        showDialog(image, tempDay);
                        return;
                    }
                }
            });
            parentLayout.addView(image);
        }
    }

    /**
     * Shows the update dialog for one marked cell. tempDay is the cell's 1-based day, and the
     * record id comes from the tag_id that selectImage set on the cell.
     */
    private void showDialog(final ImageView image,final int tempDay) {
        AlertDialog.Builder builderTime = new AlertDialog.Builder(activity);
        View viewTime = activity.makeView(R.layout.time_table_update_dialog);
        builderTime.setView(viewTime);
        // show() both creates and displays the dialog; the returned instance is kept so both
        // buttons can dismiss it.
        final Dialog dialog = builderTime.show();

        NumberPicker np_p1 = (NumberPicker)viewTime.findViewById(R.id.np_p1);
        NumberPicker np_p2 = (NumberPicker)viewTime.findViewById(R.id.np_p2);
        NumberPicker np_p3 = (NumberPicker)viewTime.findViewById(R.id.np_p3);
        Button btn_close = (Button)viewTime.findViewById(R.id.btn_close);
        Button btn_sure = (Button)viewTime.findViewById(R.id.btn_sure);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the stored student id, the cell's day number and its record
                // id, all as strings.
                PostParams params = new PostParams();
                params.put("student_id", sp.getStringValue("parment_client_uid"));
                params.put("week_day", tempDay + "");
                params.put("id", image.getTag(R.id.tag_id) + "");
                activity.showDialog();
                HttpUtils.updateTableState(activity, params, new RespListener(activity) {
                    @Override
                    public void getResp(JSONObject obj) {
                        // Only an rst value of exactly true counts as success and closes the
                        // dialog; any other value shows the failure toast and leaves the dialog
                        // open for another try.
                        if (obj.optString("rst").equals("true")) {
                            activity.toast("申请成功");
                            dialog.dismiss();
                        } else {
                            activity.toast("申请失败");
                        }
                    }

                    @Override
                    public void doFailed() {
                        // A network failure closes the dialog without a toast from this code.
                        dialog.dismiss();
                    }
                });
            }
        });

        // Each picker shows labels but works on indexes 0 to length-1; its listener copies the
        // chosen label into the picker's tag.
        final String[] propInfo = {"周一","周二", "周三","周四","周五", "周六","周日"};
        setPickerValue(np_p1, propInfo, new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.setTag(propInfo[newVal]);
            }
        });

        final String[] propInfo2 = {"08:00","09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00","18:00"};
        setPickerValue(np_p2, propInfo2, new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.setTag(propInfo2[newVal]);
            }
        });

        final String[] propInfo3 = {"08:00","09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00","18:00"};
        setPickerValue(np_p3, propInfo3, new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.setTag(propInfo3[newVal]);
            }
        });
    }

    /**
     * Sets the labels and an index range that matches their count, starts at index 0, and seeds
     * the tag with the first label, so the tag holds a value even if the user never scrolls.
     */
    private void setPickerValue(NumberPicker picker, String[] propInfo,NumberPicker.OnValueChangeListener listener) {
        picker.setDisplayedValues(propInfo);
        picker.setMinValue(0);
        picker.setMaxValue(propInfo.length - 1);
        picker.setValue(0);
        picker.setOnValueChangedListener(listener);
        picker.setTag(propInfo[0]);
    }

    /**
     * Makes one square label cell, width/8 on each side like the day cells; the hour labels get a
     * background and the header cells do not.
     */
    private void createView(final LinearLayout parentLayout, String text, boolean isNeedBg) {
        TextView tv = (TextView) activity.makeView(R.layout.item_time1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.getWidth(activity) / 8, AppUtils.getWidth(activity) / 8);
        tv.setLayoutParams(params);
        tv.setText(text);
        if (isNeedBg) {
            tv.setBackgroundDrawable(activity.getDrawableRes(R.drawable.time2_bg));
        }
        parentLayout.addView(tv);
    }
}
