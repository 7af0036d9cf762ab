/*
 * Compares the face on an ID-card photo with a face captured by a live-detection screen, and saves
 * the live photo once the two match. The card photo's path and its kind arrive as intent extras,
 * and the card photo is sent for face detection at once with type "01"; its face id is kept in
 * faceId01. Tapping the live area shows a warning dialog whose button opens LiveDetectActivity,
 * and a passing result is written to a cache file and sent for detection with type "02". Replies
 * arrive as EventBus events handled on the main thread: a "02" detection triggers a face
 * comparison, and a score of at least 0.85 uploads the live photo. A successful upload posts a
 * refresh event and closes the screen.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.CompareFaceResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.DetectResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ImgUploadResponse;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.WarnDialog;
import com.livedetect.LiveDetectActivity;
import com.livedetect.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.UUID;

/**
 * 人脸认证页
 */
public class FaceVerifiActivity extends BaseActivity implements View.OnClickListener {
    //View
    private TitleBar    mTitleBar;
    private ImageView   cardPhotoView;
    private ImageView   photoAgainView,livePhotoView;
    private View        photoAgainTxtView,liveLay,liveBtnLay;
    private View        noticeLay,nextButView;
    private TextView    noticeView;
    //Values
    private Activity    mActivity;
    private WarnDialog  mWarnDialog;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the live-detection result.
     */
    private final int   START_LIVEDETECT = 0;
    /**
     * photoPath holds either a URL or a local file path, told apart by fileType being "url"; if
     * either is empty, initIntent finishes the activity.
     */
    private String photoPath,fileType;//身份证头像路径
    private String livePhotoPath;//活体识别照片路径
    /**
     * Face ids returned by detection: faceId01 for the card photo and faceId02 for the live photo.
     * Both start empty, so compareFace reports a failure until detection fills them.
     */
    private String faceId01 = "",faceId02 = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_verifi);
        // Registration comes before initIntent because initIntent already starts a detection
        // request, and its DetectResponse must find the handlers in place.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        initIntent();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that events posted after the screen is destroyed are not delivered to it.
        EventBus.getDefault().unregister(this);
    }
    /**
     * finish() does not return early from onCreate, so initView still runs after an empty extra is
     * found here.
     */
    private void initIntent(){
        Intent intent = getIntent();
        if(intent!=null){
            if(intent.hasExtra("photo_path_intent")){
                photoPath = intent.getStringExtra("photo_path_intent");
            }
            if(intent.hasExtra("photo_type_intent")){
                fileType = intent.getStringExtra("photo_type_intent");
            }
        }
        if(StringUtil.isEmpty(photoPath)||StringUtil.isEmpty(fileType)){
            finish();
        }else {
            // The third argument tells the detection request how to read the path: "01" for a URL
            // and "02" for a local file.
            if("url".equals(fileType)){
                uploadDetect01(photoPath,"01","01");
            }else{
                uploadDetect01(photoPath,"01","02");
            }
        }
    }
    private void initView(){
        //TitleBar
        mTitleBar = (TitleBar)findViewById(R.id.faceverifi_title);
        mTitleBar.setTitle("身份认证");
        mTitleBar.setLeftClickFinish(mActivity);
        //识别图片
        cardPhotoView = (ImageView)findViewById(R.id.faceverifi_card_photo);
        // URL sources load asynchronously through Universal Image Loader and show a loading
        // placeholder stretched with FIT_XY until the bitmap arrives; local files are decoded
        // directly from the path.
        if("url".equals(fileType)){
            ImageLoader.getInstance().loadImage(photoPath,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    cardPhotoView.setImageResource(R.drawable.img_loading);
                    cardPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if(bitmap!=null){
                        cardPhotoView.setImageBitmap(bitmap);
                        cardPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });
        }else{
            cardPhotoView.setImageDrawable(Drawable.createFromPath(photoPath));
        }
        //活体检测图片
        photoAgainView = (ImageView)findViewById(R.id.faceverifi_live_face_camera);
        photoAgainTxtView = findViewById(R.id.faceverifi_live_face_txt);
        liveLay = findViewById(R.id.faceverifi_live_lay);
        liveLay.setOnClickListener(this);
        livePhotoView = (ImageView)findViewById(R.id.faceverifi_live_photo);
        // The live photo and the next button stay hidden until a live check passes or a comparison
        // fails.
        livePhotoView.setVisibility(View.GONE);
        liveBtnLay = findViewById(R.id.faceverifi_live_btn_lay);
        //提示
        noticeLay = findViewById(R.id.faceverifi_notice_lay);
        noticeView = (TextView)findViewById(R.id.faceverifi_notice_text);
        //下一步按钮
        nextButView = findViewById(R.id.faceverifi_next_but);
        nextButView.setVisibility(View.GONE);
        nextButView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.faceverifi_live_lay){//活体检测
            // The dialog is built once and reused; its button is handled by MyOnClickListener,
            // which starts the live check.
            if(mWarnDialog==null){
                String notice = mActivity.getString(R.string.face_live_detect_noface);
                mWarnDialog = new WarnDialog(mActivity, "提示", notice, new MyOnClickListener());
            }
            mWarnDialog.show();
        }else if(id == R.id.faceverifi_next_but){//下一步
            // Uploads the live photo with isVerifi true; this button is shown only after a
            // comparison came back empty or below the threshold.
            uploadLivePhoto(livePhotoPath,true);
        }
    }

    /**
     * Clears any earlier notice and hides the next button before a new attempt. It then
     * initialises the live-detect library's file helper with the application context and launches
     * LiveDetectActivity for a result.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            noticeLay.setVisibility(View.GONE);
            nextButView.setVisibility(View.GONE);
            noticeView.setText("");
            FileUtils.init(getApplicationContext());
            Intent it = new Intent(mActivity, LiveDetectActivity.class);
            startActivityForResult(it, START_LIVEDETECT);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the START_LIVEDETECT code and a non-null "result" bundle is handled;
        // anything else leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == START_LIVEDETECT) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("result");
                    if (bundle != null) {
                        bundle.getString("mMove");
                        String mRezion = bundle.getString("mRezion");
                        boolean isLivePassed = bundle.getBoolean("check_pass");
                        byte[] picbyte = bundle.getByteArray("pic_result");
                        if(isLivePassed){
                            // Each passing check writes to a new cache file named with a random
                            // UUID, so earlier live photos are not overwritten.
                            livePhotoPath = FileUtil.getExternalCachePath(mActivity)+ File.separator + UUID.randomUUID().toString() + "_livePhotoPath.jpg";
                            UIUtil.bitMap2File(livePhotoPath,picbyte);
                            livePhotoView.setImageDrawable(Drawable.createFromPath(livePhotoPath));
                            livePhotoView.setVisibility(View.VISIBLE);
                            liveBtnLay.setVisibility(View.GONE);
                            //开始解析人脸
                            faceId02 = "";
                            uploadDetect01(livePhotoPath,"02","02");
                        }else{
                            // On failure the reason code is turned into a message, and the retry
                            // icon replaces the camera prompt.
                            String notice = noticeStr(mRezion);
                            noticeLay.setVisibility(View.VISIBLE);
                            noticeView.setText(notice);
                            liveBtnLay.setVisibility(View.VISIBLE);
                            photoAgainView.setImageResource(R.drawable.face_camera_icon_again);
                            photoAgainTxtView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the reason-code string to a message resource; for example, "1" gives the no-face text
     * and "5" the timeout text. Null or any unlisted code gets the generic retry message.
     */
    private String noticeStr(String mRezion){
        String notice = "";
        if("0".equals(mRezion)){//默认
            notice = mActivity.getString(R.string.htjc_fail_remind_default);
        }else if("1".equals(mRezion)){//未检测到人脸
            notice = mActivity.getString(R.string.htjc_fail_remind_noface);
        }else if("2".equals(mRezion)){//多个人脸
            notice = mActivity.getString(R.string.htjc_fail_remind_moreface);
        }else if("3".equals(mRezion)){//未检测到活体
            notice = mActivity.getString(R.string.htjc_fail_remind_notlive);
        }else if("4".equals(mRezion)){//动作类型不符
            notice = mActivity.getString(R.string.htjc_fail_remind_badmovementtype);
        }else if("5".equals(mRezion)){//超时
            notice = mActivity.getString(R.string.htjc_fail_remind_timeout);
        }else if("6".equals(mRezion)){
            notice = mActivity.getString(R.string.htjc_fail_remind_pgp_fail);
        }else if("7".equals(mRezion)){//3D攻击
            notice = mActivity.getString(R.string.htjc_fail_remind_3d);
        }else if("8".equals(mRezion)){//颜色异常
            notice = mActivity.getString(R.string.htjc_fail_remind_badcolor);
        }else if("9".equals(mRezion)){//连续性校验失败
            notice = mActivity.getString(R.string.htjc_fail_remind_badcontinuity);
        }else if("-1".equals(mRezion)){//系统异常
            notice = mActivity.getString(R.string.htjc_fail_remind_abnormality);
        }else{
            notice = "检测失败，请重新尝试";
        }
        return notice;
    }

    /**
     * type "01" is the card photo and "02" the live photo. A card photo given as a URL ("01","01")
     * skips the file check, but every other case needs an existing local file; otherwise a toast
     * is shown and neither the request nor the wait dialog starts. The wait dialog stays up until
     * the DetectResponse handler dismisses it.
     */
    private void uploadDetect01(String filePath,String type,String fileType){
        if("01".equals(type)){
            if("02".equals(fileType)){
                if(StringUtil.isEmpty(filePath)||!(new File(filePath)).exists()){
                    UIUtil.showToast(mActivity,"身份证头像图片不存在或保存失败");
                    return;
                }
            }
        }else{
            if(StringUtil.isEmpty(filePath)||!(new File(filePath)).exists()){
                UIUtil.showToast(mActivity,"人脸识别图片不存在或保存失败");
                return;
            }
        }
        UIUtil.showWaitDialog(mActivity,"识别中");
        ProcessModuleMgr.getInstance().uploadDetect(filePath,type,fileType);
    }
    //比较两个人脸
    public void compareFace(String face01,String face02){
        if(StringUtil.isEmpty(face01)){
            UIUtil.dismissDlg();
            UIUtil.showToast(mActivity,"身份证头像人脸识别失败");
        }else if(StringUtil.isEmpty(face02)){
            UIUtil.dismissDlg();
            UIUtil.showToast(mActivity,"人脸识别失败");
        }else{
            ProcessModuleMgr.getInstance().getCompareFace(face01,face02);
        }
    }
    /**
     * Uploads under the tag "idcard_face", which the ImgUploadResponse handler uses to pick out
     * its own reply; a missing file only shows a toast.
     */
    private void uploadLivePhoto(String filePath,boolean isVerifi){
        if(!StringUtil.isEmpty(filePath)&&(new File(filePath)).exists()){
            ProcessModuleMgr.getInstance().imgUpload("idcard_face",isVerifi,filePath);
        }else{
            UIUtil.showToast(mActivity,"人脸识别图片不存在");
        }
    }

    /**
     * Responses with an empty type are ignored. For "01" the dialog closes here because nothing
     * follows. For "02" it stays open when a face is found, because the comparison continues the
     * same wait.
     */
    public void onEventMainThread(DetectResponse res) {
        if(StringUtil.isEmpty(res.type)){
            return;
        }
        if("01".equals(res.type)){
            UIUtil.dismissDlg();
            if(res.faces!=null&&res.faces.size()>0){
                // Only the first detected face is used.
                faceId01 = res.faces.get(0).id;
            }else{
                UIUtil.showToast(mActivity,"身份证头像人脸识别失败");
            }
        }else if("02".equals(res.type)){
            if(res.faces!=null&&res.faces.size()>0){
                faceId02 = res.faces.get(0).id;
                compareFace(faceId01,faceId02);
            }else{
                UIUtil.dismissDlg();
                UIUtil.showToast(mActivity,"人脸识别失败");
            }
        }
    }

    public void onEventMainThread(ImgUploadResponse res) {
        if(res!=null&& "idcard_face".equals(res.type)){
            UIUtil.dismissDlg();
            String msg = "人脸识别图片保存失败";
            // "1000" is the success code: a PersonalInfoEditRefreshResponse with idcard "1" is
            // posted for other screens and this one finishes. Otherwise the server message, if
            // present, replaces the default text.
            if("1000".equals(res.code)){
                msg = "人脸识别图片保存成功";
                UIUtil.showToast(mActivity,msg);
                PersonalInfoEditRefreshResponse eventBean = new PersonalInfoEditRefreshResponse();
                eventBean.idcard = "1";
                EventBus.getDefault().post(eventBean);
                finish();
            }else{
                if(!StringUtil.isEmpty(res.msg)){
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity,msg);
            }
        }
    }

    public void onEventMainThread(CompareFaceResponse res) {
        if(res!=null){
            // An empty score or final_time is handled like a low match, showing the notice, the
            // retry prompt and the next button.
            if(StringUtil.isEmpty(res.score)||StringUtil.isEmpty(res.final_time)){
                UIUtil.dismissDlg();
                noticeLay.setVisibility(View.VISIBLE);
                noticeView.setText("匹配度较低，请重新认证");
                liveBtnLay.setVisibility(View.VISIBLE);
                photoAgainView.setImageResource(R.drawable.face_camera_icon_again);
                photoAgainTxtView.setVisibility(View.INVISIBLE);
                nextButView.setVisibility(View.VISIBLE);
                return;
            }
            // The score string is converted to BigDecimal and compared with 0.85 inclusively, so
            // "0.85" passes and "0.849" fails. A pass uploads with isVerifi false, and the dialog
            // stays open until the upload reply.
            BigDecimal score = StringUtil.string2BigDecimal(res.score);
            BigDecimal standard = new BigDecimal("0.85");
            if(score.compareTo(standard)>=0){
                uploadLivePhoto(livePhotoPath,false);
            }else{
                UIUtil.dismissDlg();
                noticeLay.setVisibility(View.VISIBLE);
                noticeView.setText("匹配度较低，请重新认证");
                liveBtnLay.setVisibility(View.VISIBLE);
                photoAgainView.setImageResource(R.drawable.face_camera_icon_again);
                photoAgainTxtView.setVisibility(View.INVISIBLE);
                nextButView.setVisibility(View.VISIBLE);
            }
        }
    }
}
