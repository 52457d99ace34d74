/*
 * Lets the user set a new password: the Next button posts the entered password, with the username
 * handed to this screen, through HttpUtils.resetPass. The JSON reply is parsed into a LoginRespVo,
 * and when its rst field equals "true" the screen moves on to LoginActivity.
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
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ResetPassActivity extends BaseActivity
{
    
    @ViewInject(R.id.et_pass)
    private EditText et_pass;
    
    @OnClick(R.id.btn_next)
    void next(View v)
    {
        showDialog();
        PostParams params = new PostParams();
        // The username is whatever getVo returns for key "0"; the cast throws ClassCastException
        // if that value is not a String.
        params.put("username", (String) getVo("0"));
        // Only leading and trailing spaces are trimmed; an empty password is still sent, because
        // nothing here checks its length.
        params.put("passwd", et_pass.getText().toString().trim());
        params.put("userType", "3");
        HttpUtils.resetPass(activity, params, new RespListener(activity)
        {
            @Override
            public void getResp(JSONObject obj)
            {
                LoginRespVo resetRespVo = GsonTools.getVo(obj.toString(), LoginRespVo.class);
                // Writing "true".equals(...) keeps a null rst from throwing. Any other value
                // leaves the user on this screen with no message, since the failure toast appears
                // only from doFailed.
                if ("true".equals(resetRespVo.getRst()))
                {
                    ResetPassActivity.this.activity.skip(LoginActivity.class);
                }
            }
            
            @Override
            public void doFailed()
            {
                ResetPassActivity.this.toast("修改失败");
            }
        });
    }
    
    @Override
    protected int setLayoutResID()
    {
        return R.layout.activity_reset_pass;
    }
    
    @Override
    public void doBusiness()
    {
        // The title bar gets a back button and the screen title.
        new TitleBar(activity).back().setTitle("设置新密码");
    }
}
