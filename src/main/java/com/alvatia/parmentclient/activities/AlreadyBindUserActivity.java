/*
 * Shows the bound child's nickname, phone and avatar. The data is fetched once on open, using the
 * "child_client_uid" that login or binding stored, with a progress dialog shown first. The
 * response fills the views; a failure only shows a toast.
 */
package com.alvatia.parmentclient.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.component.TitleBar;
import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

/**
 * 已绑定孩子的资料
 */
public class AlreadyBindUserActivity extends BaseActivity {

    @ViewInject(R.id.text_child_name)
    private TextView text_child_name;
    @ViewInject(R.id.text_child_phone)
    private TextView text_child_phone;
    @ViewInject(R.id.iv_avatar)
    private ImageView iv_avatar;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_already_bind_user;
    }

    @Override
    public void doBusiness() {
        new TitleBar(activity).back().setTitle("孩子账号");
        showDialog();
        PostParams params = new PostParams();
        // Sends the child's uid, not the parent's "parment_client_uid".
        params.put("uid", new SpUtil(activity, "parment_client_sp").getStringValue("child_client_uid"));
        HttpUtils.getUserData(activity, params, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                text_child_name.setText(obj.optString("nickName"));
                text_child_phone.setText(obj.optString("phone"));
                ImageLoader loader = ImageLoader.getInstance();
                // The shared ImageLoader is configured here, before displayImage, which needs an
                // initialised loader.
                loader.init(ImageLoaderConfiguration.createDefault(activity));
                // The server returns a relative portrait path, which is joined to Const.DOMAIN to
                // form the image address.
                loader.displayImage(Const.DOMAIN + obj.optString("portrait"), iv_avatar);
            }

            @Override
            public void doFailed() {
                toast("获取孩子信息失败");
            }
        });
    }
}
