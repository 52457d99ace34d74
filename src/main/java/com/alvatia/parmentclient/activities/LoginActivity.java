/*
 * Logs a parent in with phone and password, always as userType "3". On success it records the
 * login flag, the parent uid and the child binding in "parment_client_sp", makes the response the
 * current account in ParmentApplication, starts the chat login and opens MainActivity. The uid is
 * saved before hxLogin runs because hxLogin reads it from the preferences. Any failure only shows
 * a toast.
 */
package com.alvatia.parmentclient.activities;

import android.view.View;
import android.widget.EditText;

import com.alvatia.parmentclient.MainActivity;
import com.alvatia.parmentclient.ParmentApplication;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.component.TitleBar;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.LoginRespVo;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.utils.Utils;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 家长登录
 */
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pass)
    private EditText et_pass;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_login;
    }

    @Override
    public void doBusiness() {
        new TitleBar(activity).setTitle("登录");
    }

    @OnClick(R.id.btn_login)
    private void login(View v) {
        showDialog();
        PostParams params = new PostParams();
        params.put("username", et_phone.getText().toString().trim());
        params.put("passwd", et_pass.getText().toString().trim());
        params.put("userType", "3");
        HttpUtils.login(activity, params, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                LoginRespVo vo = GsonTools.getVo(obj.toString(), LoginRespVo.class);
                // A response that fails to parse, or any rst other than "true", stops here before
                // any stored state is changed.
                if (vo == null || !"true".equals(vo.getRst())) {
                    toast("登录失败");
                    return;
                }
                SpUtil sp = new SpUtil(activity, "parment_client_sp");
                sp.setValue("AlreadyLogin", true);
                sp.setValue("parment_client_uid", vo.getUid());
                // 绑定状态与孩子信息；未绑定孩子时清空，不留上一个账号的孩子
                sp.setValue("isBInd", !Utils.isEmpty(vo.getChild_uid()));
                sp.setValue("child_client_uid", vo.getChild_uid());
                sp.setValue("userName", vo.getChild_name());
                sp.setValue("portrait", vo.getChild_portrait());
                // 登录返回的 uid、nickName、portrait 即当前账号
                ParmentApplication.getInstance().setmCurrentAccountBaseDate(vo);
                // With a null callback, the outcome of the chat login is never reported back to
                // this screen.
                ParmentApplication.getInstance().hxLogin(null);
                skip(MainActivity.class);
                // Finishing removes the login screen, so Back from MainActivity does not return
                // here.
                finish();
            }

            @Override
            public void doFailed() {
                toast("登录失败");
            }
        });
    }

    @OnClick(R.id.tv_forget_pass)
    private void forgetPass(View v) {
        // Passes the trimmed phone text as an extra to the reset screen.
        skip(ResetPassActivity.class, et_phone.getText().toString().trim());
    }
}
