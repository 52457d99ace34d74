/*
 * Shows and edits the parent's own profile. On open it configures the ImageLoader, reads the
 * parent uid from "parment_client_sp" and fetches the nickname, gender and portrait. The nickname
 * is edited in a dialog and the gender in a bottom popup; both go through save, which posts one
 * field with the uid and updates the label only when the server answers rst "true". A new avatar
 * comes from the camera or the gallery through a second popup and onActivityResult, then upload
 * sends the file and shows the portrait path the server returns.
 */
package com.alvatia.parmentclient.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.component.TitleBar;
import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.CropFileUtils;
import com.dorvelio.commonjar.utils.InitUtil;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

import java.io.File;

/**
 * 家长个人资料：昵称、性别、头像
 */
public class ProfileActivity extends BaseActivity {

    @ViewInject(R.id.mydataactivity_headimg)
    private ImageView headImg;
    @ViewInject(R.id.user_nickname)
    private TextView user_nickname;
    @ViewInject(R.id.mydataactivity_gendertv)
    private TextView genderTv;

    /**
     * Both popups are built on first use and reused on later taps.
     */
    private PopupWindow genderWindow;
    private PopupWindow photoWindow;
    /**
     * Set just before the camera starts and read back in onActivityResult, because the camera
     * writes to the EXTRA_OUTPUT file and the result path is known only through this field.
     */
    private File mCurrentPhotoFile;
    private String uid;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_profile;
    }

    @Override
    public void doBusiness() {
        new TitleBar(activity).back().setTitle("个人资料");
        // Runs before any displayImage on this screen, including the one in upload.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        // Kept in a field because save sends it with every change.
        uid = new SpUtil(activity, "parment_client_sp").getStringValue("parment_client_uid");
        showDialog();
        PostParams params = new PostParams();
        params.put("uid", uid);
        HttpUtils.getParmentData(activity, params, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                user_nickname.setText(obj.optString("nickName"));
                genderTv.setText(genderName(obj.optString("gender")));
                ImageLoader.getInstance().displayImage(Const.DOMAIN + obj.optString("portrait"), headImg);
            }

            @Override
            public void doFailed() {
                toast("获取个人信息失败");
            }
        });
    }

    // 1 男 2 女
    private String genderName(String gender) {
        // "1" maps to 男 and "2" to 女; anything else, including an empty string, shows blank.
        return "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "";
    }

    /** 修改一项资料，成功后显示在 tv 上 */
    private void save(String key, final String value, final TextView tv, final String text) {
        showDialog();
        PostParams params = new PostParams();
        params.put("uid", uid);
        params.put(key, value);
        HttpUtils.setUserData(activity, params, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                if ("true".equals(obj.optString("rst"))) {
                    tv.setText(text);
                    toast("修改成功");
                } else {
                    toast("修改失败");
                }
            }

            @Override
            public void doFailed() {
                toast("修改失败");
            }
        });
    }

    @OnClick(R.id.mydataactivity_namell)
    private void editName(View v) {
        final EditText et = new EditText(activity);
        // The dialog starts with the current nickname.
        et.setText(user_nickname.getText());
        new AlertDialog.Builder(activity).setTitle("修改昵称").setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = et.getText().toString().trim();
                        // A name that is empty after trimming sends no request, and the dialog
                        // simply closes.
                        if (name.length() > 0) {
                            save("nickName", name, user_nickname, name);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    @OnClick(R.id.mydataactivity_genderll)
    private void selectGender(View v) {
        if (genderWindow == null) {
            View view = makeView(R.layout.window_select_gender);
            genderWindow = popup(view);
            // One listener serves all three items; cancel only dismisses, because its id matches
            // neither branch.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderWindow.dismiss();
                    if (v.getId() == R.id.tv_nan) {
                        save("gender", "1", genderTv, "男");
                    } else if (v.getId() == R.id.tv_nv) {
                        save("gender", "2", genderTv, "女");
                    }
                }
            };
            view.findViewById(R.id.tv_nan).setOnClickListener(l);
            view.findViewById(R.id.tv_nv).setOnClickListener(l);
            view.findViewById(R.id.tv_cancel).setOnClickListener(l);
        }
        // Shown at the bottom of the window, centred horizontally, at full width.
        genderWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @OnClick(R.id.mydataactivity_headerll)
    private void selectPhoto(View v) {
        if (photoWindow == null) {
            View view = makeView(R.layout.window_select_photo);
            photoWindow = popup(view);
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoWindow.dismiss();
                    if (v.getId() == R.id.tv_photo) {
                        // 拍照
                        mCurrentPhotoFile = new File(InitUtil.getImageCachePath(activity,
                                Const.IMAGE_CACHE_FOLDER_NAME), "portrait.png");
                        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera save the full image to this file instead
                        // of returning a small thumbnail.
                        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
                        startActivityForResult(it, Const.REQUEST_CODE_IMAGE_CAPTURE);
                    } else if (v.getId() == R.id.tv_select) {
                        // 相册
                        Intent it = new Intent(Intent.ACTION_PICK, null);
                        // ACTION_PICK on the media images collection returns the chosen image as a
                        // content Uri in data.getData().
                        it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(it, Const.REQUEST_CODE_IMAGE_SELECTE);
                    }
                }
            };
            view.findViewById(R.id.tv_photo).setOnClickListener(l);
            view.findViewById(R.id.tv_select).setOnClickListener(l);
            view.findViewById(R.id.tv_cancel).setOnClickListener(l);
        }
        photoWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private PopupWindow popup(View view) {
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets a tap
        // outside or the Back key dismiss the popup.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        return window;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored without a message.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A camera result is read from the file set before the launch, not from data, which can be
        // null when EXTRA_OUTPUT was used.
        if (requestCode == Const.REQUEST_CODE_IMAGE_CAPTURE && mCurrentPhotoFile != null) {
            upload(mCurrentPhotoFile.getPath());
        } else if (requestCode == Const.REQUEST_CODE_IMAGE_SELECTE && data != null && data.getData() != null) {
            // CropFileUtils.getPath turns the content Uri into a file path; a null result is
            // handled in upload.
            upload(CropFileUtils.getPath(activity, data.getData()));
        }
    }

    /** 上传头像，成功后显示新头像 */
    private void upload(String path) {
        if (path == null) {
            toast("无法读取图片");
            return;
        }
        showDialog();
        PostParams params = new PostParams();
        // The file itself is sent as the "portrait" parameter.
        params.put("portrait", new File(path));
        HttpUtils.uploadAvatar(activity, params, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                if ("true".equals(obj.optString("rst"))) {
                    // Shows the portrait path the server returns, not the local file, so the image
                    // matches what was stored.
                    ImageLoader.getInstance().displayImage(Const.DOMAIN + obj.optString("portrait"), headImg);
                    toast("头像上传成功");
                } else {
                    toast("头像上传失败");
                }
            }

            @Override
            public void doFailed() {
                toast("头像上传失败");
            }
        });
    }
}
