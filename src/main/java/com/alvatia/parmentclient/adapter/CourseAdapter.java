/*
 * Adapter that shows StudyVo course orders as rows: course type, current state, course name and a
 * summary line. An extra section appears only for some state ids. Tapping a row queries the course
 * by the order's id and opens CourseDetailActivity with the first result. The caller supplies the
 * list through setDataSource or addDataSource, and removeAll and removeItem change that same list
 * in place.
 */
package com.alvatia.parmentclient.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.alvatia.parmentclient.CourseDetailActivity;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.CourseListVo;
import com.alvatia.parmentclient.vo.StudyVo;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespJSONArrayListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.Utils;

import java.util.List;

import org.json.JSONArray;

public class CourseAdapter extends BaseAdapter {

    /**
     * The caller's list is stored by reference, not copied. It stays null until a data source is
     * set, so removeAll and removeItem need one first.
     */
    private List<StudyVo> vo;
    private BaseActivity context;
    
    public CourseAdapter(BaseActivity context) {
        this.context = context;
    }
    
    public void removeAll() {
        vo.clear();
        notifyDataSetChanged();
    }
    
    /**
     * List.remove(int) throws IndexOutOfBoundsException unless 0 <= position < size.
     */
    public void removeItem(int position) {
        vo.remove(position);
        notifyDataSetChanged();
    }

    public void setDataSource(List<StudyVo> _obj) {
        vo = _obj;
        notifyDataSetChanged();
    }

    /**
     * Each branch ends by replacing the list with _obj and notifying, so nothing is appended. _obj
     * must not be null, because size() is called before anything else.
     */
    public void addDataSource(List<StudyVo> _obj) {
        if (_obj.size() == 0) {
            vo = _obj;
            notifyDataSetChanged();
        } else if (vo == null) {
            setDataSource(_obj);
        } else {
            vo = _obj;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With no list set, the adapter reports zero rows instead of failing.
        return vo != null ? vo.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set or the position is past the end. getView relies on
        // ListView asking only for positions below getCount.
        return vo != null && position < vo.size() ? vo.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        LinearLayout ll_more;
        RelativeLayout rl_item;
        NetworkImageView ni_header;
        TextView tv_type;
        TextView tv_status;
        TextView tv_course;
        TextView tv_info;
        TextView tv_manage;
        TextView tv_cancel;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no recycled view. The holder is kept in the
        // view's tag so recycled rows skip the findViewById lookups.
        if (itemView == null) {
            holder = new Holder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_course, null);
            holder.ll_more = (LinearLayout) itemView.findViewById(R.id.ll_more);
            holder.tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            holder.tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            holder.tv_course = (TextView) itemView.findViewById(R.id.tv_course);
            holder.tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            holder.tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            holder.tv_manage = (TextView) itemView.findViewById(R.id.tv_manage);
            holder.rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            holder.ni_header = (NetworkImageView) itemView.findViewById(R.id.ni_header);
            itemView.setTag(holder);
        } else
            holder = (Holder) itemView.getTag();
        final StudyVo item = (StudyVo) getItem(position);
        // The ll_more section is shown only when state id is "4" or "5". Both branches set
        // visibility explicitly, because a recycled row would otherwise keep the previous item's
        // setting.
        if ("4".equals(item.getState_id()) || "5".equals(item.getState_id())) {
            holder.ll_more.setVisibility(View.VISIBLE);
        } else {
            holder.ll_more.setVisibility(View.GONE);
        }
        holder.tv_type.setText(item.getCourse_type_name());
        holder.tv_status.setText(item.getCurrent_state());
        holder.tv_course.setText(item.getCourse_name());
        // Joins name, remaining lesson count and mode with spaces. For example, name "A", 12
        // lessons left and mode "M" give "A   12课时    M".
        holder.tv_info.setText(item.getName() + "   " + item.getSurplus_num() + "课时" + "    " + item.getMode_name());
        // A new listener is attached on every bind, capturing the final item, so a recycled row
        // always acts on the item it currently shows.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PostParams params = new PostParams();
                // The StudyVo's id is sent as the "id" parameter of the course lookup.
                params.put("id", item.getId());
                HttpUtils.queryCourseByOrderId(context, params, new RespJSONArrayListener(context) {
                    
                    @Override
                    public void getResp(JSONArray array) {
                        List<CourseListVo> vo = GsonTools.getList(array, CourseListVo.class);
                        // Only the first CourseListVo is passed to the detail screen. An empty or
                        // null list shows the same failure toast as a network failure.
                        if (!Utils.isEmpty(vo)){
                            context.skip(CourseDetailActivity.class, vo.get(0));
                        } else
                            context.toast("查询课程失败");
                    }
                    
                    @Override
                    public void doFailed() {
                        context.toast("查询课程失败");
                    }
                });
                
            }
        });
        return itemView;
    }

}
