/*
 * Shows and edits the user's work history: a ListView whose header row holds a leaving-certificate
 * photo and an add button, and whose rows are employment records. Loads are requested through
 * ProcessModuleMgr, and each result comes back on the main thread through the EventBus
 * onEventMainThread handlers, which close the wait dialog and refresh the screen through changeUi
 * and MyAdapter. A certificate photo from the camera or gallery comes back in onActivityResult, is
 * compressed into the cache, shown as a thumbnail and uploaded. The upload reply posts a
 * completeness event. One shared WorkExperienceDialog handles both adding and editing, and name
 * and position picks are routed back into it.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ImgUploadResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkBean;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkDeleteResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkEditResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkExperienceBean;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkExperienceResponse;
import com.dorrofen.arya.ui.activity.property.bean.PropertyBean;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.PhotoPickHelperUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ConfirmDialog;
import com.dorrofen.arya.widget.dlg.PicturePreviewDialog;
import com.dorrofen.arya.widget.dlg.WorkExperienceDialog;
import com.dorrofen.arya.widget.popwin.SelectPhotoPopWin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 工作经历Activity
 */
public class WorkExperienceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult routes results with this code to mDialog.setNameView, so the value must
     * stay distinct from the other request codes 1001, 1002 and 1004.
     */
    public static int nameRequestCode = 1003;
    public static int positionRequestCode = 1004;
    /**
     * Assigned in onCreate before initView runs, because initView, the adapter and every dialog
     * use it as their context.
     */
    private Activity mActivity;

    private TitleBar mTitleBar;
    /**
     * Added as the ListView header, so it takes list position 0 and shifts every record's list
     * position up by one.
     */
    private View headerView;
    private View leaveCertLay;
    private View leaveCertCameraView;
    private ImageView leaveCertView;//离职证明图片
    private View addExpLay;
    private ListView mListView;
    private MyAdapter myAdapter;

    /**
     * Created on first use and then reused for both adding and editing. onActivityResult and the
     * edit response handler call it without a null check, so they expect it to exist already.
     */
    private WorkExperienceDialog mDialog;
    /**
     * Built once; its preview option is reset on each show from whether leaveCertPath is empty.
     */
    private SelectPhotoPopWin popWinFront;
    // 工具
    private PhotoPickHelperUtil mPhotoPick;

    // 请求码和离职证明文件路径
    private int leaveCertRequestCode = 1001;
    private int pickRequestCode = 1002;
    /**
     * Holds either the local cache path of a newly picked image or the server value set by
     * changeUi. A non-empty value turns on the preview item.
     */
    private String leaveCertPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_experience_entry);
        // Registration must happen before initData so that the list response can reach
        // onEventMainThread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Set before initView, which uses it throughout.
        mActivity = WorkExperienceActivity.this;
        mPhotoPick = new PhotoPickHelperUtil(this);

        initView();
        // Type "1" marks the first load; the list handler posts completeness only for sourceType
        // "2".
        initData("1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops response events from reaching this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.workexperience_title);
        mTitleBar.setLeftClickFinish(mActivity);
        mTitleBar.setTitle("工作经历");

        headerView = LayoutInflater.from(mActivity).inflate(R.layout.activity_work_experience_header_entry, null);
        leaveCertLay = headerView.findViewById(R.id.workexperienceheader_leave_cert_lay);
        leaveCertLay.setOnClickListener(this);
        leaveCertCameraView = headerView.findViewById(R.id.workexperienceheader_leave_cert_camera);
        leaveCertView = (ImageView) headerView.findViewById(R.id.workexperienceheader_leave_cert);
        addExpLay = headerView.findViewById(R.id.workexperienceheader_add_exp_lay);
        addExpLay.setOnClickListener(this);

        myAdapter = new MyAdapter();
        mListView = (ListView) findViewById(R.id.workexperience_listview);
        // On older Android versions addHeaderView must be called before setAdapter, so the order
        // of these two lines matters.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Removes the header offset: list position 3 maps to record index 2. A tap on the
                // header gives -1, getItem returns null, and nothing opens.
                int newPosition = position - 1;
                WorkBean workBean = (WorkBean) myAdapter.getItem(newPosition);
                if (workBean != null) {
                    // Creates the dialog on first use and otherwise swaps in the tapped record, so
                    // only one dialog instance exists.
                    if (mDialog == null) {
                        mDialog = new WorkExperienceDialog(mActivity, workBean);
                    } else {
                        mDialog.setWorkBean(workBean);
                    }
                    mDialog.show();
                }
            }
        });
    }

    private void initData(String type) {
        // The wait dialog shown here is closed by the WorkExperienceResponse handler.
        UIUtil.showWaitDialog(mActivity);
        ProcessModuleMgr.getInstance().getCareerList(type);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.workexperienceheader_add_exp_lay) {
            if (mDialog == null) {
                // Passing a null WorkBean leaves the dialog with no existing record, which is how
                // adding differs from editing.
                mDialog = new WorkExperienceDialog(mActivity, null);
            } else {
                mDialog.setWorkBean(null);
            }
            mDialog.show();
        } else if (id == R.id.workexperienceheader_leave_cert_lay) {
            // The preview item is offered only when a certificate path or URL is known.
            boolean isShowPreView = false;
            if (!StringUtil.isEmpty(leaveCertPath)) {
                isShowPreView = true;
            }
            if (popWinFront == null) {
                popWinFront = new SelectPhotoPopWin(mActivity, isShowPreView, itemsOnClickFront);
            }
            popWinFront.setShowPreView(isShowPreView);
            // The popup is anchored to the activity's root container at the bottom centre.
            popWinFront.showAtLocation((View) mActivity.findViewById(R.id.workexperience_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 选择离职证明的弹窗,点击拍照,选择相册,预览图片
     */
    private View.OnClickListener itemsOnClickFront = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed first, so it never stays open behind the camera, the gallery
            // or the preview.
            popWinFront.dismiss();
            int id = v.getId();
            if (id == R.id.selectpop_take_photo) {
                cameraPhoto();
            } else if (id == R.id.selectpop_pick_photo) {
                choosePhoto();
            } else if (id == R.id.selectpop_preview_photo) {
                // leaveCertPath may be a local cache file or the server address loaded by
                // changeUi, and the preview receives whichever is current.
                PicturePreviewDialog previewDialog = new PicturePreviewDialog(mActivity, leaveCertPath);
                previewDialog.show();
            }
        }
    };

    // 拍照
    private void cameraPhoto() {
        // Both capture and gallery pick need external storage mounted; otherwise only a toast is
        // shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The helper owns the capture file; onActivityResult reads it back through
            // getPhotoFile when leaveCertRequestCode returns.
            mPhotoPick.getPicFromCapture(leaveCertRequestCode);
        } else {
            UIUtil.showToast(mActivity, "未检测到SD卡，无法进行拍照！！");
        }
    }

    // 读取相册图片
    private void choosePhoto() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, pickRequestCode);
        } else {
            UIUtil.showToast(mActivity, "未检测到SD卡，无法读取照片！！");
        }
    }

    /**
     * 保存照片到服务器
     */
    private void saveImg(String path) {
        // Does nothing if the path is empty or the file is missing, so no wait dialog is left open
        // without a request behind it.
        if (StringUtil.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        UIUtil.showWaitDialog(mActivity);
        // The "leave" type is what the ImgUploadResponse handler matches, so replies to other
        // uploads are ignored there.
        ProcessModuleMgr.getInstance().imgUpload("leave", path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which keeps the previous leaveCertPath and
        // thumbnail.
        if (resultCode == Activity.RESULT_OK) {
            if (leaveCertRequestCode == requestCode) {
                // Each pick gets a new random file name in the external cache, so an earlier
                // compressed copy is never overwritten. The image is compressed with a 600 limit
                // and then decoded at 150 for the thumbnail, and the camera icon is hidden once a
                // picture is shown.
                leaveCertPath = FileUtil.getExternalCachePath(mActivity) + File.separator + UUID.randomUUID().toString() + "_educ.jpg";
                BitmapUtils.compressBitmap(mPhotoPick.getPhotoFile().getPath(), leaveCertPath, 600f);
                Bitmap bitmap = BitmapUtils.decodeBitmap(leaveCertPath, 150);
                leaveCertView.setImageBitmap(bitmap);
                leaveCertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                leaveCertCameraView.setVisibility(View.GONE);
                //保存图片
                saveImg(leaveCertPath);
            } else if (pickRequestCode == requestCode) {
                if (data != null && data.getData() != null) {
                    // Turns the gallery content Uri into a file path. An empty result ends
                    // handling with a toast, and leaveCertPath stays unchanged.
                    String sourcePath = BitmapUtils.getAbsoluteImagePath(data.getData(), mActivity);
                    if (StringUtil.isEmpty(sourcePath)) {
                        UIUtil.showToast(mActivity, "选择的图片不存在");
                        return;
                    }
                    leaveCertPath = FileUtil.getExternalCachePath(mActivity) + File.separator + UUID.randomUUID().toString() + "_educ.jpg";
                    BitmapUtils.compressBitmap(sourcePath, leaveCertPath, 600f);
                    Bitmap bitmap = BitmapUtils.decodeBitmap(leaveCertPath, 150);
                    leaveCertView.setImageBitmap(bitmap);
                    leaveCertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    leaveCertCameraView.setVisibility(View.GONE);
                    //保存图片
                    saveImg(leaveCertPath);
                }
            } else if (nameRequestCode == requestCode) {
                // The picker returns a PropertyBean under "property_bean_intent". Only non-empty
                // content is passed on to the dialog.
                PropertyBean propertyBean = null;
                if (data != null && data.hasExtra("property_bean_intent")) {
                    propertyBean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
                }
                if (propertyBean != null && !StringUtil.isEmpty(propertyBean.content)) {
                    mDialog.setNameView(propertyBean.content);
                }
            } else if (positionRequestCode == requestCode) {
                PropertyBean propertyBean = null;
                if (data != null && data.hasExtra("property_bean_intent")) {
                    propertyBean = (PropertyBean) data.getSerializableExtra("property_bean_intent");
                }
                if (propertyBean != null && !StringUtil.isEmpty(propertyBean.content)) {
                    mDialog.setPositionView(propertyBean.content);
                }
            }
        }
    }

    /**
     * Handles only uploads of type "leave". Code "1000" means success; on failure the server
     * message replaces the default text when it is present.
     */
    public void onEventMainThread(ImgUploadResponse imgUploadResponse) {
        if (imgUploadResponse != null && "leave".equals(imgUploadResponse.type)) {
            UIUtil.dismissDlg();
            String msg = "离职证明保存失败";
            if ("1000".equals(imgUploadResponse.code)) {
                msg = "离职证明保存成功";
                // A certificate has just been saved, so completeness depends only on the list.
                // With 2 records, career "1" is posted; with 0 records, career "0" is posted.
                if (myAdapter.getCount() > 0) {
                    PersonalInfoEditRefreshResponse eventBean = new PersonalInfoEditRefreshResponse();
                    eventBean.career = "1";
                    EventBus.getDefault().post(eventBean);
                } else {
                    PersonalInfoEditRefreshResponse eventBean = new PersonalInfoEditRefreshResponse();
                    eventBean.career = "0";
                    EventBus.getDefault().post(eventBean);
                }
            } else if (!StringUtil.isEmpty(imgUploadResponse.msg)) {
                msg = imgUploadResponse.msg;
            }
            UIUtil.showToast(mActivity, msg);
        }
    }

    /**
     * Closes the wait dialog first. On success the list is reloaded with type "2" and the edit
     * dialog closes; on failure the dialog stays open so the input is kept.
     */
    public void onEventMainThread(WorkEditResponse workEditResponse) {
        UIUtil.dismissDlg();
        if (workEditResponse != null) {
            if ("1000".equals(workEditResponse.code)) {
                initData("2");
                mDialog.dismiss();
            } else {
                String msg = "保存失败";
                if (!StringUtil.isEmpty(workEditResponse.msg)) {
                    msg = workEditResponse.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    public void onEventMainThread(WorkDeleteResponse workDeleteResponse) {
        if (workDeleteResponse != null) {
            // The wait dialog is not closed on success: initData shows it again, and the list
            // handler closes it once the reload arrives.
            if ("1000".equals(workDeleteResponse.code)) {
                UIUtil.showToast(mActivity, "删除成功");
                initData("2");
            } else {
                UIUtil.dismissDlg();
                String msg = "删除失败";
                if (!StringUtil.isEmpty(workDeleteResponse.msg)) {
                    msg = workDeleteResponse.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * Always closes the wait dialog. Only code "1000" updates the screen; any other code shows the
     * server message or a default one.
     */
    public void onEventMainThread(WorkExperienceResponse workExperienceResponse) {
        UIUtil.dismissDlg();
        if (workExperienceResponse != null) {
            if ("1000".equals(workExperienceResponse.code)) {
                changeUi(workExperienceResponse.result);
                // 编辑或删除后刷新时，通知工作经历是否已填写完整（有离职证明且至少一条经历）
                if ("2".equals(workExperienceResponse.sourceType) && workExperienceResponse.result != null) {
                    // Completeness requires both a certificate and at least one record. For
                    // example, a certificate with 0 records gives "0", and a certificate with 1
                    // record gives "1".
                    if (StringUtil.isEmpty(workExperienceResponse.result.leaveCert) || workExperienceResponse.result.career == null || workExperienceResponse.result.career.size() <= 0) {
                        PersonalInfoEditRefreshResponse eventBean = new PersonalInfoEditRefreshResponse();
                        eventBean.career = "0";
                        EventBus.getDefault().post(eventBean);
                    } else {
                        PersonalInfoEditRefreshResponse eventBean = new PersonalInfoEditRefreshResponse();
                        eventBean.career = "1";
                        EventBus.getDefault().post(eventBean);
                    }
                }
            } else {
                String msg = "请求失败";
                if (!StringUtil.isEmpty(workExperienceResponse.msg)) {
                    msg = workExperienceResponse.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * A null result changes nothing. Otherwise leaveCertPath takes the server value even when it
     * is empty, which turns the preview item off again.
     */
    private void changeUi(WorkExperienceBean workExperience) {
        if (workExperience != null) {
            leaveCertPath = workExperience.leaveCert;
            if (!StringUtil.isEmpty(workExperience.leaveCert)) {
                ImageLoader.getInstance().loadImage(workExperience.leaveCert, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // A loading placeholder is shown stretched while the image downloads. A
                        // failed load leaves the placeholder in place because onLoadingFailed does
                        // nothing.
                        leaveCertView.setImageResource(R.drawable.img_loading);
                        leaveCertView.setScaleType(ImageView.ScaleType.FIT_XY);
                        leaveCertCameraView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            leaveCertView.setImageBitmap(loadedImage);
                            leaveCertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            leaveCertCameraView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            // Replaces the adapter's rows with the server list; a null list empties it.
            myAdapter.setDatas(workExperience.career);
        }
    }

    /**
     * Keeps its own list of WorkBean records. It is filled only through setDatas and read by
     * position.
     */
    class MyAdapter extends BaseAdapter {

        private List<WorkBean> datas;

        public MyAdapter() {
            datas = new ArrayList<>();
        }

        public void setDatas(List<WorkBean> list) {
            // The list is cleared before the copy, so a reload replaces rows and never appends
            // duplicates.
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Any out-of-range index, including the header's -1, returns null, and callers check
            // for that.
            return position >= 0 && position < datas.size() ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and its holder
            // is stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_work_experience_entry, null);
                holder = new ViewHolder();
                holder.deleteImg = (ImageView) convertView.findViewById(R.id.workexperienceitem_delete_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.workexperienceitem_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.workexperienceitem_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WorkBean info = datas.get(position);
            // The listener is rebound on every call, so a recycled row always deletes the record
            // it currently shows.
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records with a careerId can be deleted. Confirming shows the wait
                    // dialog and sends the delete, and WorkDeleteResponse handles the reply.
                    if (!StringUtil.isEmpty(info.careerId)) {
                        ConfirmDialog dialog = new ConfirmDialog(mActivity, "提示", "确定要删除么", "点错了", "确定", R.color.common_text_color_06, R.color.common_color_theme, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtil.showWaitDialog(mActivity);
                                ProcessModuleMgr.getInstance().careerDelete(info.careerId);
                            }
                        });
                        dialog.show();
                    }
                }
            });
            if (StringUtil.isEmpty(info.corpName)) {
                holder.nameView.setText("--");
            } else {
                holder.nameView.setText(info.corpName);
            }

            // Both dates are needed, or "--" is shown. The start date is formatted by getYM and
            // the end date by getWorkExperienceTime, joined with "到".
            if (StringUtil.isEmpty(info.checkinTime) || StringUtil.isEmpty(info.leaveTime)) {
                holder.timeView.setText("--");
            } else {
                holder.timeView.setText(TimeUtil.getYM(info.checkinTime) + "到" + TimeUtil.getWorkExperienceTime(info.leaveTime));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView deleteImg;
            TextView nameView;
            TextView timeView;
        }

    }

}
