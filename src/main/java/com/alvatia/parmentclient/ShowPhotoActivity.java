/*
 * Previews the image file whose path arrives as vo "0". The file is decoded at a power-of-two
 * sample size that still covers the screen width. On confirm, a thumbnail one third of the screen
 * wide is posted on the default EventBus for ErrorUploadActivity, and the screen closes; cancel
 * closes without posting.
 */
package com.alvatia.parmentclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.alvatia.parmentclient.component.TitleBar;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.utils.AppUtils;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 预览拍照或相册选中的图片（vo "0" 路径），确定后交给 ErrorUploadActivity
 */
public class ShowPhotoActivity extends BaseActivity {

    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;

    private Bitmap bitmap;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_show_photo;
    }

    @Override
    public void doBusiness() {
        new TitleBar(activity).back().setTitle("预览");
        String path = (String) getVo("0");
        // 按屏宽取样，避免大图占满内存
        int width = AppUtils.getWidth(activity);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating any pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        // Doubles the sample size while the halved image would still be at least as wide as the
        // screen, so the decoded width never drops below it; a 4000 px photo on a 1080 px screen
        // stops at 2 (4000/4 = 1000 < 1080), giving 2000 px.
        while (opts.outWidth / (opts.inSampleSize * 2) >= width) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        // A missing path or an unreadable file leaves bitmap null, which shows the toast and an
        // empty ImageView.
        bitmap = path == null ? null : BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            toast("无法读取图片");
        }
        iv_photo.setImageBitmap(bitmap);
    }

    @OnClick(R.id.quedingbtn)
    private void sure(View v) {
        if (bitmap != null) {
            // 缩到上传页一个格子（屏宽的三分之一）大小
            int slot = AppUtils.getWidth(activity) / 3;
            // Taking the smaller ratio fits the whole image inside a square slot; a 1080 px screen
            // gives a 360 px slot, and a 2000×1500 bitmap scales by min(0.18, 0.24) = 0.18 to
            // 360×270.
            float scale = Math.min((float) slot / bitmap.getWidth(), (float) slot / bitmap.getHeight());
            ErrorUploadActivity.getBitEvent event = new ErrorUploadActivity.getBitEvent();
            // Math.max(1, …) keeps each side at least one pixel, because createScaledBitmap
            // rejects a width or height of zero.
            event.setBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
            EventBus.getDefault().post(event);
        }
        // Closes even when nothing was decoded, so confirm never leaves the user stuck here.
        finish();
    }

    @OnClick(R.id.quxiaobtn)
    private void cancel(View v) {
        finish();
    }
}
