/*
 * Shows and edits the stored user's profile: nickname, avatar, and a link to the change-password
 * screen. The nickname is edited in PropertyEditActivity and lives only in the in-memory mUserBean
 * until the Save button sends it with userInfoUpdate. The avatar goes from the camera or the
 * gallery through a crop step to corpFun, which saves the cropped bitmap as a jpg and uploads it
 * at once. Both requests answer through EventBus handlers that dismiss the wait dialog, write a
 * UserBean through UserDbManger and post it. onActivityResult routes each step by request code:
 * 1001 for the nickname editor, 2001 gallery, 2002 camera, 2003 crop.
 */
package com.dorrofen.arya.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.property.PropertyEditActivity;
import com.dorrofen.arya.ui.activity.property.bean.PropertyBean;
import com.dorrofen.arya.ui.activity.user.api.UserModuleMgr;
import com.dorrofen.arya.ui.activity.user.api.bean.UserInfoUpdateResponse;
import com.dorrofen.arya.ui.activity.user.api.bean.UserInfoUploadAvatarResponse;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.PhotoPickHelperUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.circle.CircleImageView;
import com.dorrofen.arya.widget.popwin.SelectPhotoPopWin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.UUID;

/**
 * 用户资料
 */
public class UserPropertyActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private View rootView;
    private Activity mActivity;

    private CircleImageView imageView;

    private View perHeadLay,perNameLay,perPwdLay;
    private TextView perNameText;
    /**
     * Working copy of the stored user, loaded in initData; nickname edits change only this object
     * until a successful save response writes it.
     */
    private UserBean mUserBean;

    // 拍照选照片工具类
    private PhotoPickHelperUtil mPhotoPick;
    /**
     * These codes route results in onActivityResult alongside the literal 1001 used for the
     * nickname editor, so all four must stay distinct.
     */
    private int requestCodePick = 2001;
    private int requestCodeCamera = 2002;
    private int requestCorpCode = 2003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_property);
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        mPhotoPick = new PhotoPickHelperUtil(this);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        rootView = findViewById(R.id.userproperty_container);
        titleBar = (TitleBar) findViewById(R.id.userproperty_title);
        titleBar.setTitle("个人信息");
        titleBar.setLeftClickFinish(mActivity);
        titleBar.setRightTextButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFun();
            }
        });
        perHeadLay = findViewById(R.id.userproperty_per_head_lay);
        perHeadLay.setOnClickListener(this);
        imageView = (CircleImageView) findViewById(R.id.userproperty_per_head);
        perNameLay = findViewById(R.id.userproperty_per_name_lay);
        perNameLay.setOnClickListener(this);
        perNameText = (TextView) findViewById(R.id.userproperty_per_name);
        perPwdLay = findViewById(R.id.userproperty_per_pwd_lay);
        perPwdLay.setOnClickListener(this);
    }

    private void initData(){
        mUserBean = UserDbManger.getInstance().select();
        // With no stored user a blank UserBean is used, so the getters and the save check run on
        // an empty bean instead of null; the avatar then falls back to the default drawable and
        // the name shows "--".
        if (mUserBean == null) mUserBean = new UserBean();
        if (!StringUtil.isEmpty(mUserBean.getAvatarUrl())) {
            ImageLoader.getInstance().displayImage(mUserBean.getAvatarUrl(), imageView);
        } else {
            imageView.setImageResource(R.drawable.user_default_icon_on);
        }
        if (!StringUtil.isEmpty(mUserBean.getNickName())) {
            perNameText.setText(mUserBean.getNickName());
        } else {
            perNameText.setText("--");
        }
    }

    private SelectPhotoPopWin popWinHeader;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.userproperty_per_head_lay) {
            // The photo popup is built on the first tap and reused; itemsOnClickFront dismisses it
            // through this field, which is already set by the time its buttons can be clicked.
            if (popWinHeader == null) {
                popWinHeader = new SelectPhotoPopWin(mActivity, itemsOnClickFront);
            }
            popWinHeader.showAtLocation((View) mActivity.findViewById(R.id.userproperty_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if(id == R.id.userproperty_per_name_lay) {
            // Opens the generic property editor for the nickname with 10 as maxLong; its result
            // returns under request code 1001.
            startForResult("昵称", mUserBean.getNickName(), 10);
        } else if(id == R.id.userproperty_per_pwd_lay) {
            startActivity(new Intent(mActivity, UserChangePwdActivity.class));
        }
    }

    // 拍照选照片按钮点击事件
    private View.OnClickListener itemsOnClickFront = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWinHeader.dismiss();
            int id = v.getId();
            if (id == R.id.selectpop_take_photo) { // 拍照
                cameraPhoto();
            } else if (id == R.id.selectpop_pick_photo) { // 选照片
                choosePhoto();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled editor, camera, gallery or crop
        // changes nothing.
        if (resultCode == RESULT_OK) {
            if(requestCode == 1001) {
                PropertyBean bean = null;
                if (data != null) {
                    if(data.hasExtra("property_bean_intent")) {
                        bean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
                    }
                }
                if(bean != null) {
                    // An empty edited nickname is ignored, and the previous value stays on screen
                    // and in mUserBean.
                    if(!StringUtil.isEmpty(bean.content)) {
                        perNameText.setText(bean.content);
                        mUserBean.setNickName(bean.content);
                    }
                }
                rootView.postInvalidate();
            }
            else if (requestCode == requestCodePick) {
                pickResult(data);

            } else if (requestCode == requestCodeCamera) {
                // After a camera shot the helper crops its own captured file, while a gallery pick
                // goes through pickResult with the returned Uri; both paths end at request code
                // 2003 and corpFun.
                mPhotoPick.doCropPhoto(requestCorpCode);

            } else if (requestCode == requestCorpCode) {
                corpFun();
            }
        }
    }

    private void corpFun() {
        // When no crop file exists on disk, nothing is uploaded and no wait dialog appears.
        if (mPhotoPick.getCropFIle() == null || !mPhotoPick.getCropFIle().exists())
            return;
        UIUtil.showWaitDialog(mActivity);
        String filePathTemp;
        if (mPhotoPick.getCropFIle().getPath().startsWith("file://")) {
            filePathTemp = mPhotoPick.getCropFIle().getPath();
        } else {
            filePathTemp = "file://" + mPhotoPick.getCropFIle().getPath();
        }
        ImageLoader.getInstance().loadImage(filePathTemp, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // The bitmap is shown before the upload and written to a jpg in the external cache
                // under a random UUID name, so repeated uploads never overwrite one another. The
                // dialog is dismissed here only if writing the file or starting the upload throws;
                // otherwise it waits for the upload response.
                imageView.setImageBitmap(loadedImage);
                rootView.postInvalidate();
                try {
                    String filepath = FileUtil.getExternalCachePath(mActivity)
                            + File.separator + UUID.randomUUID().toString() + "_avatar.jpg";
                    //将Bitmap存为jpg文件
                    UIUtil.bitMap2File(filepath, loadedImage);
                    UserModuleMgr.getInstance().userInfoUploadAvatar(filepath);
                } catch (Exception e) {
                    UIUtil.dismissDlg();
                    UIUtil.showToast(mActivity, "亲，上传失败！");
                }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // A failed load only closes the wait dialog and shows no toast.
                UIUtil.dismissDlg();
            }
        });
    }

    private void saveFun() {
        // Save sends only the nickname, because the avatar is uploaded separately as soon as it is
        // cropped.
        if (StringUtil.isEmpty(mUserBean.getNickName())) {
            UIUtil.showToast(mActivity, "昵称不能为空");
            return;
        }
        UIUtil.showWaitDialog(mActivity);
        UserModuleMgr.getInstance().userInfoUpdate(mUserBean.getNickName());
    }

    private void startForResult(String title,String content,int maxLong) {
        //打开属性编辑页面
        PropertyBean bean = new PropertyBean();
        // A null title or content becomes an empty string, so the editor always receives non-null
        // text.
        bean.title = title == null?"":title;
        bean.maxLong = maxLong;
        bean.content = content == null?"":content;
        Intent intent = new Intent(mActivity, PropertyEditActivity.class);
        intent.putExtra("property_bean_intent", bean);
        this.startActivityForResult(intent, 1001);
    }

    /**
     * 拍照获取图片
     */
    private void cameraPhoto() {
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mPhotoPick.getPicFromCapture(requestCodeCamera);
        } else {
            UIUtil.showToast(mActivity, "未检测到SD卡，无法进行拍照！！");
        }
    }

    /**
     * 选择图片库图片
     */
    private void choosePhoto() {
        // 判断存储卡是否可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // A gallery pick needs mounted external storage and asks for any image type from the
            // external media store; pickResult reads the returned Uri.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, requestCodePick);
        } else {
            UIUtil.showToast(mActivity, "未检测到SD卡，无法读取照片！！");
        }
    }

    /**
     * 选择照片后结果
     */
    private void pickResult(Intent data) {
        Uri uri = data.getData();
        // The picked Uri goes into the helper's crop intent, which is started with the crop
        // request code so its result reaches corpFun.
        Intent intent = mPhotoPick.getCropImageIntent(uri);
        mActivity.startActivityForResult(intent, requestCorpCode);
    }


    /**
     * On code "1000" the whole mUserBean, including the edited nickname, is written and posted,
     * and the screen closes. If the insert returns 0, or any other code arrives, the screen stays
     * open with a toast, using res.msg when it is non-empty.
     */
    public void onEventMainThread(UserInfoUpdateResponse res) {
        if (res == null) return;
        UIUtil.dismissDlg();
        String msg = "亲，修改失败！";
        if ("1000".equals(res.code)) {
            long ret = UserDbManger.getInstance().insert(mUserBean);
            if(ret != 0) {
                msg = "亲，修改成功";
                EventBus.getDefault().post(mUserBean);
                UIUtil.showToast(mActivity, msg);
                finish();
                return ;
            }
        } else {
            if (!StringUtil.isEmpty(res.msg)) {
                msg = res.msg;
            }
        }
        UIUtil.showToast(mActivity, msg);
    }


    /**
     * The new URL is set on mUserBean for a later save, but storage is updated from a freshly
     * selected bean. Only the avatar URL changes in storage, and an unsaved nickname edit is not
     * persisted by the upload. The screen stays open in every case.
     */
    public void onEventMainThread(UserInfoUploadAvatarResponse res) {
        if (res == null) return;
        UIUtil.dismissDlg();
        String msg = "亲，上传失败！";
        if ("1000".equals(res.code)) {
            UserInfoUploadAvatarResponse.UserInfoUploadAvatarResult uploadAvatar = res.result;
            mUserBean.setAvatarUrl(uploadAvatar.avatar_url);
            UserBean stored = UserDbManger.getInstance().select();
            if (stored == null) stored = new UserBean();
            stored.setAvatarUrl(uploadAvatar.avatar_url);
            long ret = UserDbManger.getInstance().insert(stored);
            if(ret != 0) {
                msg = "亲，上传成功";
                EventBus.getDefault().post(stored);
            }

        } else {
            if (!StringUtil.isEmpty(res.msg)) {
                msg = res.msg;
            }
        }
        UIUtil.showToast(mActivity, msg);
    }

}
