/*
 * Binds a child to the logged-in parent by posting the parent's uid together with the child's
 * username and password. On an rst of "true", it stores the binding flag and the child's uid, name
 * and portrait in "parment_client_sp", where the child profile, course list and report screens
 * read them, and then closes. Any other outcome only shows a toast and leaves the stored values
 * unchanged.
 */
package com.alvatia.parmentclient.activities;

import android.view.View;
import android.widget.EditText;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.component.TitleBar;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.LoginRespVo;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 用孩子的账号和密码绑定孩子
 */
public class BindUserActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pass)
    private EditText et_pass;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_bind_user;
    }

    @Override
    public void doBusiness() {
        new TitleBar(activity).back().setTitle("绑定孩子");
    }

    @OnClick(R.id.btn_sure)
    private void bind(View v) {
        showDialog();
        // Declared final so the response callback can write to the same preferences.
        final SpUtil sp = new SpUtil(activity, "parment_client_sp");
        PostParams params = new PostParams();
        params.put("uid", sp.getStringValue("parment_client_uid"));
        // Both fields are trimmed, so leading or trailing spaces never reach the server.
        params.put("username", et_phone.getText().toString().trim());
        params.put("passwd", et_pass.getText().toString().trim());
        HttpUtils.bind_Child_user(activity, params, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                LoginRespVo vo = GsonTools.getVo(obj.toString(), LoginRespVo.class);
                // A response that fails to parse (null) and any rst other than "true" both count
                // as failure, and nothing is stored.
                if (vo != null && "true".equals(vo.getRst())) {
                    // The key is spelled "isBInd", exactly as LoginActivity writes it; readers
                    // must use the same spelling.
                    sp.setValue("isBInd", true);
                    sp.setValue("child_client_uid", vo.getChild_uid());
                    sp.setValue("userName", vo.getChild_name());
                    sp.setValue("portrait", vo.getChild_portrait());
                    toast("绑定成功");
                    finish();
                } else {
                    toast("绑定失败");
                }
            }

            @Override
            public void doFailed() {
                toast("绑定失败");
            }
        });
    }
}
