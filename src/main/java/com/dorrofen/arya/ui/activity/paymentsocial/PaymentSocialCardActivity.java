/*
 * Collects photos of the front and back of an insured person's ID card and submits them for
 * upload. Each side's button opens a photo-source popup. The camera choice launches
 * PaymentSocialCameraActivity and takes the file name returned in "pic_file_name". The gallery
 * choice launches an image picker and compresses the picked image on a worker thread into the
 * external cache under pickTempFile. Either route sets frontFile or contraryFile and previews the
 * image. The next button needs both files, shows a wait dialog and calls uploadFile; the reply
 * arrives as a PersonUploadIdCardResponse event that either opens PaymentSocialInfoActivity with
 * the same person or shows a message.
 */
package com.dorrofen.arya.ui.activity.paymentsocial;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonListResponse;
import com.dorrofen.arya.ui.activity.paymentsocial.api.bean.PersonUploadIdCardResponse;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.popwin.SelectPhotoPopWin;

import java.io.File;
import java.util.UUID;

/**
 * 社保模块-身份证
 * 
 */
public class PaymentSocialCardActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBar titleBar;

	/**
	 * Created when the activity is constructed on the main thread, so runnables the gallery worker
	 * thread posts here run on the UI thread, where views may be touched.
	 */
	private Handler mhandler = new Handler();

	private TextView nextButView;
	
	private TextView frontButView;
	private TextView contraryButView;
	
	private ImageView frontImgView;
	private ImageView contraryImgView;
	
	private SelectPhotoPopWin popWinFront;
	private SelectPhotoPopWin popWinContrary;
	
	/**
	 * An empty string means that side has no photo yet, which nextButFun checks. It later holds
	 * the camera screen's returned name, or the bare pickTempFile name for a gallery pick.
	 */
	private String frontFile = "";
	private String contraryFile = "";
	
	/**
	 * Taken from the "intent_data_soin_user" extra and stays null if the extra is absent;
	 * nextButFun reads its insured_person_id, and the success handler forwards it to the next
	 * screen.
	 */
	private PersonListResponse.PersonListResult personInfo;
	
	/**
	 * Codes 1001/1002 mark camera results and 1003/1004 mark gallery picks; onActivityResult uses
	 * them to tell both the side and the source.
	 */
	private int requestCodeFront = 1001;
	private int requestCodeContrary = 1002;
	
	private int requestCodePickFront = 1003;
	private int requestCodePickContrary = 1004;
	
	/**
	 * One field is shared by both sides and regenerated by each choosePhoto call, so pickResult
	 * uses the name from the most recent pick.
	 */
	private String pickTempFile = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_social_card);
		
		// Register this activity to eventbus
		if (EventBus.getDefault().isRegistered(this)==false) {
			EventBus.getDefault().register(this);
		}
		
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister this activity from eventbus
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.paymentsocialcard_title);
		titleBar.setTitle("上传身份证");
		titleBar.setLeftClickFinish(this);
		
		nextButView = (TextView) findViewById(R.id.paymentsocialcard_next_but);
		nextButView.setOnClickListener(this);

		frontButView = (TextView) findViewById(R.id.paymentsocialcard_front_but);
		frontButView.setOnClickListener(this);
		
		contraryButView = (TextView) findViewById(R.id.paymentsocialcard_contrary_but);
		contraryButView.setOnClickListener(this);

		frontImgView = (ImageView) findViewById(R.id.paymentsocialcard_front_img);
		// FIT_XY applies to the empty placeholder only; once a photo is set, the view switches to
		// CENTER_CROP.
		frontImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		contraryImgView = (ImageView) findViewById(R.id.paymentsocialcard_contrary_img);
		contraryImgView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent!=null)
		{
			// 获取参保人信息
			if(intent.hasExtra("intent_data_soin_user"))
			{
				personInfo = (PersonListResponse.PersonListResult)intent.getSerializableExtra("intent_data_soin_user");
			}
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		if (viewId == R.id.paymentsocialcard_next_but) {
			//下一步，上传身份证照片
			nextButFun();
		}
		else if (viewId == R.id.paymentsocialcard_front_but) {
			//身份证正面
			if(popWinFront==null)
			{
				popWinFront = new SelectPhotoPopWin(PaymentSocialCardActivity.this, itemsOnClickFront);
			}
			popWinFront.showAtLocation((View) findViewById(R.id.paymentsocialcard_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		else if (viewId == R.id.paymentsocialcard_contrary_but) {
			//身份证反面
			if(popWinContrary==null)
			{
				popWinContrary = new SelectPhotoPopWin(PaymentSocialCardActivity.this, itemsOnClickContrary);
			}
			popWinContrary.showAtLocation((View) findViewById(R.id.paymentsocialcard_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClickFront = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed before the camera or gallery screen is launched, so it is not
			// left showing on return.
			popWinFront.dismiss();
			int viewId = v.getId();
			if (viewId == R.id.selectpop_take_photo) {
				// 拍照
				cameraFun(requestCodeFront, "front");
			} else if (viewId == R.id.selectpop_pick_photo) {
				// 相册选择图片
				choosePhoto("front",requestCodePickFront);
			}
		}
	};
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClickContrary = new View.OnClickListener() {
		public void onClick(View v) {
			popWinContrary.dismiss();
			int viewId = v.getId();
			if (viewId == R.id.selectpop_take_photo) {
				// 拍照
				cameraFun(requestCodeContrary, "contrary");
			} else if (viewId == R.id.selectpop_pick_photo) {
				// 相册选择图片
				choosePhoto("contrary",requestCodePickContrary);
			}
		}
	};
	
	private void choosePhoto(String diff,int code) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if("front".equals(diff))
		{
			// A random UUID gives each pick a new file name, e.g. "<uuid>_front.jpg" or
			// "<uuid>_back.jpg", so a new pick does not write over an earlier copy.
			pickTempFile = UUID.randomUUID().toString() + "_front.jpg";
		}
		else
		{
			pickTempFile = UUID.randomUUID().toString() + "_back.jpg";
		}
		
		startActivityForResult(intent, code);
	}
	
	private void nextButFun()
	{
		// The front side is checked before the back, so the toast names the first missing side.
		if(StringUtil.isEmpty(frontFile))
		{
			UIUtil.showToast(PaymentSocialCardActivity.this, "亲，请拍摄身份证正面照！");
		}
		else if(StringUtil.isEmpty(contraryFile))
		{
			UIUtil.showToast(PaymentSocialCardActivity.this, "亲，请拍摄身份证背面照！");
		}
		else
		{
			// 先申请上传图片
			UIUtil.showWaitDialog(PaymentSocialCardActivity.this);
			// Nothing is returned here; the outcome comes back as a PersonUploadIdCardResponse
			// event, and onEventMainThread dismisses this wait dialog.
			PaymentSocialModuleMgr.getInstance().uploadFile(personInfo.insured_person_id, frontFile, contraryFile);
		}
	}
	
	private void cameraFun(int code,String sourceType) {
		Intent intent = new Intent(PaymentSocialCardActivity.this, PaymentSocialCameraActivity.class);
		// Tells the camera screen which side it is capturing: "front" or "contrary".
		intent.putExtra("source_type", sourceType);
		startActivityForResult(intent, code);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 处理返回结果
		if(resultCode == RESULT_OK) {
			// 设置图片
			String fileName = null;
			// Only camera request codes update a side in this block. A result without
			// "pic_file_name" leaves both sides unchanged.
			if(data != null && data.hasExtra("pic_file_name")) {
				fileName = data.getStringExtra("pic_file_name");
				if(requestCode==requestCodeFront)
				{
					frontFile = fileName;
					frontImgView.setImageDrawable(UIUtil.getBitmapDrawable(PaymentSocialCardActivity.this, frontFile));
					frontImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else if(requestCode==requestCodeContrary)
				{
					contraryFile = fileName;
					contraryImgView.setImageDrawable(UIUtil.getBitmapDrawable(PaymentSocialCardActivity.this, contraryFile));
					contraryImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
			
			// Gallery picks are routed separately; the Intent is passed on because it carries the
			// picked image's Uri.
			if(requestCode==requestCodePickFront)
			{
				pickResult("front",data);
			}
			else if(requestCode==requestCodePickContrary)
			{
				pickResult("contrary",data);
			}
		}
	}

	private void pickResult(final String diff,final Intent data)
	{
		UIUtil.showWaitDialog(PaymentSocialCardActivity.this);
		// The query and compression run off the main thread. Every path posts back through
		// mhandler to dismiss the wait dialog.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try
				{
					// The destination is the external cache directory plus pickTempFile, while the
					// side field later stores just pickTempFile.
					String filepath = FileUtil.getExternalCachePath(PaymentSocialCardActivity.this) + File.separator + pickTempFile;
				    Uri uri = data.getData();
				    String pojo[] = { MediaStore.Images.Media.DATA };
				    // Asks the content provider for the MediaStore DATA column, which holds a file
				    // path for media Uris.
				    Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);
				    int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				    cursor.moveToFirst();
				    
				    String path = cursor.getString(colunm_index);
				    // If the DATA column is empty, the path is resolved through BitmapUtils
				    // instead. Both branches compress into filepath with the same argument, 600.
				    if(StringUtil.isEmpty(path))
				    {
				    	// 转化曾绝对路径
				    	path = BitmapUtils.getAbsoluteImagePath(uri, PaymentSocialCardActivity.this);
				    	//进行压缩
				    	BitmapUtils.compressBitmap(path, filepath, 600);
				    }
				    else
				    {
				    	//进行压缩
				    	BitmapUtils.compressBitmap(path, filepath, 600);
				    }

				    if("front".equals(diff))
				    {
				    	mhandler.post(new Runnable(){
							@Override
							public void run() {
								UIUtil.dismissDlg();
								// pickTempFile is read when this runnable runs on the main thread,
								// not when the worker started.
								frontFile = pickTempFile;
							    frontImgView.setImageDrawable(UIUtil.getBitmapDrawable(PaymentSocialCardActivity.this, frontFile));
							    frontImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}});
				    }
				    else
				    {
				    	mhandler.post(new Runnable(){
							@Override
							public void run() {
								UIUtil.dismissDlg();
								contraryFile = pickTempFile;
								contraryImgView.setImageDrawable(UIUtil.getBitmapDrawable(PaymentSocialCardActivity.this, contraryFile));
								contraryImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}});
				    }
				}catch(Exception exp)
				{
					// Any exception from the query, the path lookup or the compression ends here,
					// and the side keeps its previous file.
					mhandler.post(new Runnable(){
						@Override
						public void run() {
							UIUtil.dismissDlg();
							UIUtil.showToast(PaymentSocialCardActivity.this, "相册获取图片失败");
						}});
				}
			}});
		thread.start();
	}

	/**
	 * 图片上传结果
	 * 
	 * @param resp
	 */
	public void onEventMainThread(PersonUploadIdCardResponse resp) {
		// A null event is ignored and leaves the wait dialog showing.
		if (resp != null)
		{
			UIUtil.dismissDlg();
			String msg = "亲，图片上传失败！";
			// "1000" is the success code. This screen is not finished, so it stays on the back
			// stack beneath the info screen.
			if ("1000".equals(resp.code)) {
				// 上传成功后跳转
				Intent intent = new Intent(PaymentSocialCardActivity.this, PaymentSocialInfoActivity.class);
				intent.putExtra("intent_data_soin_user", personInfo);
				startActivity(intent);
			} 
			else {
				// A non-empty server message replaces the default failure text.
				if (!StringUtil.isEmpty(resp.msg)) {
					msg = resp.msg;
				}
				UIUtil.showToast(PaymentSocialCardActivity.this, msg);
			}
		}
	}
}
