/*
 * Collects one wrong-question upload. The user picks a question type and an exam type from a
 * shared drop-down list, picks a knowledge point on another screen, and attaches up to three
 * photos taken with the camera or chosen from the gallery. The chosen photos and the knowledge
 * point come back as EventBus events, so the activity registers on creation and unregisters in
 * onDestroy. Option choices live in mQuestionsClassifyMap, keyed by their classify key, and photos
 * live in mBitmaps, keyed by the tag of the tapped slot. Save checks the two types and the
 * knowledge point, then sends every field and image file in one UploadUtil.httpPost call.
 */
package com.alvatia.parmentclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.utils.UploadUtil;
import com.alvatia.parmentclient.vo.QuestionsClassify;
import com.alvatia.parmentclient.vo.RegisterReturnResult;
import com.alvatia.parmentclient.vo.SubjectTask;
import com.dorvelio.commonjar.adapter.CommonAdapter;
import com.dorvelio.commonjar.adapter.ViewHolder;
import com.dorvelio.commonjar.utils.AppUtils;
import com.dorvelio.commonjar.utils.CropFileUtils;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.InitUtil;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.utils.Utils;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorUploadActivity extends StudentBaseActivity {

    /**
     * 标识请求照相的activity
     */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 0;

    /**
     * 标识请求从相册选择图片的activity
     */
    private static final int REQUEST_CODE_IMAGE_SELECTE = 1;

    /**
     * Target file for a camera capture. It is set each time the camera option is tapped and is
     * read in onActivityResult to find the photo. It is always temp.png in the image cache folder,
     * so each capture overwrites the previous one.
     */
    private File mCurrentPhotoFile;

    private PopupWindow popupWindow;//底部弹出的pop
    private PopupWindow popupWindowSelect;//顶部弹出的pop
    private View popupView;
    /**
     * Slot ImageView the user tapped last. onEventMainThread(getBitEvent) shows the returned
     * bitmap in it and uses its tag as the key in mBitmaps.
     */
    private ImageView selectImg;

    /**
     * Attached photos keyed by slot tag (file1, file2, file3). A new photo in the same slot
     * replaces that slot's entry, and on save each key becomes the field name of its file.
     */
    private Map<Object, Bitmap> mBitmaps = new HashMap<Object, Bitmap>();

    @ViewInject(R.id.tv_question_types)
    private TextView tvQuestionTypes;

    @ViewInject(R.id.tv_textbook_type)
    private TextView tvTextbookType;

    @ViewInject(R.id.tv_knowledge_point)
    private TextView tvKnowledgePoint;

    @ViewInject(R.id.layout_add_img)
    private LinearLayout llAddImg;

    @ViewInject(R.id.tv_examination_type)
    private TextView tvExaminationType;

    /**
     * Backing list for the shared classify drop-down. It is cleared and refilled by the
     * question-type or exam-type handler just before the popup opens. The adapter built in
     * showPopupWindow holds this same list object.
     */
    private List<QuestionsClassify> classifyData = new ArrayList<QuestionsClassify>();

    private CommonAdapter classifyAdapter;
    private ListView lvClassify;
    /**
     * Tells the item handler which text view a pick updates: 0 means question type, and any other
     * value means exam type.
     */
    private int popupWindowTab;
    /**
     * Chosen options keyed by classify key (error_type or test_type), so a later pick of the same
     * kind replaces the earlier one. On save, each entry becomes one request parameter.
     */
    private Map<Object, QuestionsClassify> mQuestionsClassifyMap = new HashMap<>();

    /**
     * Knowledge point delivered by getZSDEvent. It stays null until one is chosen, and while it is
     * null, saving is refused.
     */
    private SubjectTask mSubjectTask;

    /**
     * EventBus payload that carries a chosen photo bitmap back to this activity. It is handled in
     * onEventMainThread(getBitEvent).
     */
    public static class getBitEvent {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * EventBus payload that carries the knowledge point picked on another screen. It is handled in
     * onEventMainThread(getZSDEvent).
     */
    public static class getZSDEvent {
        private SubjectTask subjectTask;

        public SubjectTask getSubjectTask() {
            return subjectTask;
        }

        public void setSubjectTask(SubjectTask subjectTask) {
            this.subjectTask = subjectTask;
        }
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_error_upload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initTitle(0, "返回", 0, "错题上传", "保存", View.VISIBLE, View.INVISIBLE);
        // This registration is paired with the unregister in onDestroy, and both event handlers
        // depend on it.
        EventBus.getDefault().register(this);
        // 加载图片
        setAddImgView();
    }

    @Override
    public void leftBackEvent() {
        finish();
    }

    @Override
    public void rightCompleteEvent() {
        // Checks run in the order question type, exam type, knowledge point, so only the first
        // missing field is reported. Photos are optional: if mBitmaps is empty, the form is still
        // sent with no files.
        if (mQuestionsClassifyMap.get("error_type") == null) {
            toast("请选择题目类型");
        } else if (mQuestionsClassifyMap.get("test_type") == null) {
            toast("请选择考试类型");
        } else if (mSubjectTask != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("knowledgeID", mSubjectTask.getKnowledgeId() + "");
            // Adds one parameter per chosen option, using its key as the name and its value as the
            // value. For example, picking 填空题 and 期中考试 gives error_type=2 and test_type=4.
            for (Map.Entry<Object, QuestionsClassify> mQuestionsClassifyMapValue : mQuestionsClassifyMap
                    .entrySet()) {
                params.put(mQuestionsClassifyMapValue.getValue().getKey(),
                        mQuestionsClassifyMapValue.getValue().getValue());
            }
            // The child's uid comes from the parment_client_sp preferences file, the same file
            // GuideActivity writes apk_version into.
            params.put("uuid", new SpUtil(activity, "parment_client_sp")
                    .getStringValue("child_client_uid"));
            Map<String, File> p = new HashMap<String, File>();
            // Each bitmap is written to a file in the image cache folder and sent under its slot
            // tag. For example, a photo in the second slot goes up as file2.
            for (Map.Entry<Object, Bitmap> bitmap : mBitmaps.entrySet()) {
                p.put(bitmap.getKey().toString(), Utils.saveBitmapFile(activity,
                        bitmap.getValue(), Const.IMAGE_CACHE_FOLDER_NAME));
            }

            showDialog();
            // The dialog shown above is dismissed in the callback whatever the outcome. Only a
            // parsed result whose rst is the string true counts as success and closes the screen;
            // an unparsable reply or any other rst shows a failure toast.
            UploadUtil.httpPost(Const.UPLOAD_ERROR, params, p, "coursePic",
                    new UploadUtil.UploadListener() {
                        @Override
                        public void getResp(String obj) {
                            dismissDialog();
                            RegisterReturnResult registerReturnResult = GsonTools
                                    .getVo(obj, RegisterReturnResult.class);
                            if (registerReturnResult != null) {
                                if ("true".equals(registerReturnResult.getRst())) {
                                    toast("上传成功");
                                    finish();
                                } else {
                                    toast("上传失败");
                                }
                            } else {
                                toast("上传失败");
                            }
                        }
                    });
        } else {
            toast("请选择知识点");
        }
    }

    @OnClick(R.id.tv_question_types)
    void selectQuestionTypes(View view) {
        // Refills the shared list with the four question types, each keyed error_type with values
        // 1 to 4, then opens the drop-down with tab 0.
        classifyData.clear();
        classifyData.add(new QuestionsClassify("error_type", "选择题", "1"));
        classifyData.add(new QuestionsClassify("error_type", "填空题", "2"));
        classifyData.add(new QuestionsClassify("error_type", "解答题", "3"));
        classifyData.add(new QuestionsClassify("error_type", "计算题", "4"));
        showPopupWindow(0, view);
    }

    @OnClick(R.id.tv_examination_type)
    void selectExaminationType(View view) {
        // Refills the shared list with seven exam types keyed test_type with values 1 to 7, shown
        // with tab 1 so the pick fills the exam-type field.
        classifyData.clear();
        classifyData.add(new QuestionsClassify("test_type", "平时考试", "1"));
        classifyData.add(new QuestionsClassify("test_type", "每周考试", "2"));
        classifyData.add(new QuestionsClassify("test_type", "月度考试", "3"));
        classifyData.add(new QuestionsClassify("test_type", "期中考试", "4"));
        classifyData.add(new QuestionsClassify("test_type", "期末考试", "5"));
        classifyData.add(new QuestionsClassify("test_type", "模拟考试", "6"));
        classifyData.add(new QuestionsClassify("test_type", "自我考试", "7"));
        showPopupWindow(1, view);
    }

    @OnClick(R.id.tv_textbook_type)
    void selectTextbookType(View view) {

    }

    @OnClick(R.id.tv_knowledge_point)
    void selectKnowledgePoint(View view) {
        // The chosen knowledge point comes back through getZSDEvent.
        skip(SelectZhiShiDianActivity.class, 0);
    }

    /**
     * Opens or closes the photo-source sheet at the bottom of the screen. The view and its
     * listeners are built only on the first call, marked by popupView being null, and are reused
     * afterwards.
     */
    private void showWindow() {
        Utils.hideKeyboard(activity);

        if (popupView == null) {
            popupView = makeView(R.layout.photo_selectlayout);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);// 获取焦点，点击别处弹框会消失
            popupWindow.setOutsideTouchable(true);
            // 本地照片
            TextView localPhoto = (TextView) popupView.findViewById(R.id.photographiclayout_bendizhaopian);

            // 照相
            TextView camera = (TextView) popupView.findViewById(R.id.photographiclayout_zhaoxiang);

            // 取消
            TextView quxiao = (TextView) popupView.findViewById(R.id.photographiclayout_quxiao);

            // 标题
            TextView title = (TextView) popupView.findViewById(R.id.photographiclayout_title);
            title.setText("选择相片");

            camera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The camera writes the full photo to this file through EXTRA_OUTPUT, so
                    // onActivityResult reads the file rather than the returned intent.
                    mCurrentPhotoFile = new File(InitUtil.getImageCachePath(activity,
                            Const.IMAGE_CACHE_FOLDER_NAME), "temp.png");
                    Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(mCurrentPhotoFile));
                    startActivityForResult(it_camera, REQUEST_CODE_IMAGE_CAPTURE);
                }
            });

            localPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The gallery pick is limited to images, and the chosen item's URI comes back
                    // in the result intent's data.
                    Intent it_photo = new Intent(Intent.ACTION_PICK, null);
                    it_photo.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(it_photo,
                            REQUEST_CODE_IMAGE_SELECTE);
                }
            });

            quxiao.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    popupWindow.dismiss();
                }
            });
        }

        // The same call toggles the sheet: a second call while it is showing closes it.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(llAddImg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * @Description:添加图片视图
     */
    private void setAddImgView() {
        // Builds one horizontal row of three add-image slots, each a square one third of the
        // screen width. For example, on a 1080-pixel-wide screen each slot is 360 by 360 with
        // 27-pixel padding on every side.
        LinearLayout imagesRow = new LinearLayout(activity);
        imagesRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams imagesParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        llAddImg.addView(imagesRow, imagesParams);

        int width = AppUtils.getWidth(activity);
        FrameLayout.LayoutParams addImageParams =
                new FrameLayout.LayoutParams(width / 3, width / 3);
        for (int i = 1; i < 4; i++) {
            ImageView newIV = new ImageView(activity);
            newIV.setScaleType(ImageView.ScaleType.FIT_XY);
            newIV.setPadding(width / 40, width / 40, width / 40, width / 40);
            newIV.setImageResource(R.drawable.add_upload_img);
            // Tags file1 to file3 identify each slot; they become the keys of mBitmaps and the
            // upload field names.
            newIV.setTag("file" + i);
            newIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slot is remembered before the sheet opens, so the photo that comes back
                    // lands in this slot.
                    selectImg = (ImageView) v;
                    showWindow();
                }
            });

            imagesRow.addView(newIV, addImageParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch needs RESULT_OK and reads the saved file. The gallery branch needs a
        // returned URI instead and does not check the result code. Both pass the image path on to
        // ShowPhotoActivity.
        if (requestCode == REQUEST_CODE_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (mCurrentPhotoFile != null) {
                skip(ShowPhotoActivity.class,
                        CropFileUtils.getPath(activity, Uri.fromFile(mCurrentPhotoFile)), 1);
            }
        } else if (requestCode == REQUEST_CODE_IMAGE_SELECTE && data != null
                && data.getData() != null) {
            skip(ShowPhotoActivity.class, CropFileUtils.getPath(activity, data.getData()), 1);
        }
    }

    // 从跳转界面跳回来
    public void onEventMainThread(getBitEvent event) {
        // The bitmap is stored only when the bottom sheet exists, which is the case once any slot
        // has been tapped. The sheet is closed here because picking a source does not close it.
        if (selectImg != null) {
            selectImg.setImageBitmap(event.getBitmap());
            if (popupWindow != null) {
                popupWindow.dismiss();
                mBitmaps.put(selectImg.getTag(), event.getBitmap());
            }
        }
    }

    public void onEventMainThread(getZSDEvent event) {
        mSubjectTask = event.getSubjectTask();
        // Uses the same defaultfont_light_black colour the drop-down applies to the other chosen
        // fields.
        tvKnowledgePoint.setText(mSubjectTask.getKnowledgeName());
        tvKnowledgePoint.setTextColor(getResources().getColor(R.color.defaultfont_light_black));
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows or hides the full-screen drop-down under v. The popup, adapter and item handler are
     * built once and reused for both lists. popupWindowTab is set on every call so the handler
     * knows which field a pick fills.
     */
    private void showPopupWindow(int tab, View v) {
        popupWindowTab = tab;
        if (popupWindowSelect == null) {
            View commentView = activity.makeView(R.layout.window_classify);
            popupWindowSelect =
                    new PopupWindow(commentView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            // 手动设置PopupWindow的背景
            popupWindowSelect.setBackgroundDrawable(new BitmapDrawable());
            lvClassify = (ListView) commentView.findViewById(R.id.classify_listview);
            classifyAdapter =
                    new CommonAdapter<QuestionsClassify>(activity, classifyData,
                            R.layout.item_text1) {

                        @Override
                        public void convert(ViewHolder helper, QuestionsClassify item, int position) {
                            ((TextView) helper.getView(R.id.text)).setText(item.getName());
                        }
                    };
            lvClassify.setAdapter(classifyAdapter);

            lvClassify.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads classifyData at click time, so it sees whichever list was loaded last.
                    QuestionsClassify mQuestionsClassify = classifyData.get(position);
                    // Keyed by the item's classify key, so picking the same kind again replaces
                    // the earlier choice.
                    mQuestionsClassifyMap.put(mQuestionsClassify.getKey(), mQuestionsClassify);
                    if (popupWindowTab == 0) {
                        tvQuestionTypes.setText(mQuestionsClassify.getName());
                        tvQuestionTypes.setTextColor(getResources().getColor(R.color.defaultfont_light_black));
                    } else {
                        tvExaminationType.setText(mQuestionsClassify.getName());
                        tvExaminationType.setTextColor(getResources().getColor(R.color.defaultfont_light_black));
                    }
                    popupWindowSelect.dismiss();
                }
            });
        }

        if (popupWindowSelect.isShowing()) {
            popupWindowSelect.dismiss();
        } else {
            popupWindowSelect.showAsDropDown(v);
        }
    }

}
