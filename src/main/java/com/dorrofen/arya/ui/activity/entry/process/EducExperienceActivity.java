/*
 * Lets the user view and edit one education record: level, school, major, start and graduation
 * dates, and a certificate photo. On creation it loads the level and major choice lists from
 * bundled JSON assets, builds the views, then asks the process module manager for the existing
 * record; the EducationMaxResponse event fills the fields through changeUI. Each field is picked
 * in a child activity or a date dialog, and onActivityResult writes the choice into both the text
 * view and the code field that confirmFun later checks. Saving goes through the same manager, and
 * the EditEductionResponse event posts a refresh event and closes the screen.
 */
package com.dorrofen.arya.ui.activity.entry.process;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.ui.activity.entry.other.api.bean.PersonalInfoEditRefreshResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EditEductionResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EducationMaxBean;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EducationMaxResponse;
import com.dorrofen.arya.ui.activity.entry.process.bean.EducationBean;
import com.dorrofen.arya.ui.activity.entry.process.bean.MajorBean;
import com.dorrofen.arya.ui.activity.property.PropertyEditActivity;
import com.dorrofen.arya.ui.activity.property.bean.PropertyBean;
import com.dorrofen.arya.util.BitmapUtils;
import com.dorrofen.arya.util.FileUtil;
import com.dorrofen.arya.util.PhotoPickHelperUtil;
import com.dorrofen.arya.util.ReadAssets;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.TimeUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.MyDatePickerDialog;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.PicturePreviewDialog;
import com.dorrofen.arya.widget.listdata.ListData2Activity;
import com.dorrofen.arya.widget.listdata.ListDataActivity;
import com.dorrofen.arya.widget.listdata.bean.ListDataBean;
import com.dorrofen.arya.widget.popwin.SelectPhotoPopWin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 
 * 文件描述 ：学历信息
 * 
 */
public class EducExperienceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Held so inner listeners and dialogs can use the activity as their context.
	 */
	private Activity mActivity;
	private TitleBar mTitleBar;

	/**
	 * Camera helper whose photo file is read back in onActivityResult for the camera request code.
	 */
	private PhotoPickHelperUtil mPhotoPick;
	
	/**
	 * Each dialog is created on its first tap and reused, so it keeps its picker state between
	 * openings.
	 */
	private MyDatePickerDialog startDateDlg, overDateDlg;

	private View maxCertLay, maxCertCamera, educationLay, schoolLay, majorLay, starttimeLay, overtimeLay;
	private TextView educationTextView, schoolTextView, majorTextView, starttimeTextView, overtimeTextView, confirmTextView;
	
	private ImageView maxCert;

	private SelectPhotoPopWin popWinFront;

	/**
	 * Parsed from asset files in initDefaultData; the list builders and changeUI guard against
	 * these being null.
	 */
	private List<EducationBean> educationData;
	private List<MajorBean> majorData;

	/**
	 * The codes pair with the text views, and confirmFun needs both the code and the visible text.
	 * An empty educationId makes confirmFun require a local certificate file. imgCertNetPath holds
	 * the server image URL and imgCertPath a compressed local copy; picking a new photo clears the
	 * URL.
	 */
	private String majorCode, educationCode, educationId, imgCertNetPath, imgCertPath;
	
	/**
	 * Milliseconds; zero means not chosen, which confirmFun rejects.
	 */
	private long startTime = 0, overTime = 0;
	
	/**
	 * Distinct codes let onActivityResult tell which picker returned.
	 */
	private int educationRequestCode = 1001, schoolRequestCode = 1002, majorRequestCode = 1003, maxCertRequestCode = 1004, pickRequestCode = 1005;

	/**
	 * Seeds the date first shown by both picker dialogs.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_educ_experience);
		// The isRegistered check avoids a second registration; the onEventMainThread methods below
		// receive the responses.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mActivity = this;
		mPhotoPick = new PhotoPickHelperUtil(this);
		// Order matters: the choice lists must exist before changeUI maps a level id to its name,
		// and the views must exist before the record request is sent.
		initDefaultData();
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Gson turns each JSON array into a typed list through a TypeToken, because a plain List class
	 * would lose the element type.
	 */
	public void initDefaultData() {
		Gson gson = new Gson();
		String educationStr = new ReadAssets().readAssetsData(mActivity, "education_json");
		educationData = gson.fromJson(educationStr, new TypeToken<List<EducationBean>>() {
		}.getType());

		String majorStr = new ReadAssets().readAssetsData(mActivity, "major_json");
		majorData = gson.fromJson(majorStr, new TypeToken<List<MajorBean>>() {
		}.getType());
	}
	
	/**
	 * The wait dialog shown here is dismissed by either response handler.
	 */
	private void initData() {
		UIUtil.showWaitDialog(mActivity);
		ProcessModuleMgr.getInstance().getEducation();
	}

	private void initView() {
		// 标题
		mTitleBar = (TitleBar) findViewById(R.id.educexperience_title);
		mTitleBar.setLeftClickFinish(mActivity);
		mTitleBar.setTitle("学历");

		maxCertLay = findViewById(R.id.educexperience_max_cert_lay);
		maxCertLay.setOnClickListener(this);
		
		maxCertCamera = findViewById(R.id.educexperience_max_cert_camera);
		maxCert = (ImageView)findViewById(R.id.educexperience_max_cert);
		
		educationLay = findViewById(R.id.educexperience_education_lay);
		educationLay.setOnClickListener(this);
		educationTextView = (TextView)findViewById(R.id.educexperience_education_text);
		
		schoolLay = findViewById(R.id.educexperience_school_lay);
		schoolLay.setOnClickListener(this);
		schoolTextView = (TextView)findViewById(R.id.educexperience_school_text);
		
		majorLay = findViewById(R.id.educexperience_major_lay);
		majorLay.setOnClickListener(this);
		majorTextView = (TextView)findViewById(R.id.educexperience_major_text);
		
		starttimeLay = findViewById(R.id.educexperience_starttime_lay);
		starttimeLay.setOnClickListener(this);
		starttimeTextView = (TextView)findViewById(R.id.educexperience_starttime_text);
		
		overtimeLay = findViewById(R.id.educexperience_overtime_lay);
		overtimeLay.setOnClickListener(this);
		overtimeTextView = (TextView)findViewById(R.id.educexperience_overtime_text);
		
		confirmTextView = (TextView)findViewById(R.id.educexperience_confirm);
		confirmTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Branches on the tapped view id; each picker returns through onActivityResult with its
		// own request code.
		if(viewId == R.id.educexperience_max_cert_lay) {
			// 已有证书图片时才显示预览项
			boolean isShowPreView = false;
			if(!StringUtil.isEmpty(imgCertNetPath) || !StringUtil.isEmpty(imgCertPath)) {
				isShowPreView = true;
			}
			// The popup is built once, and on later taps only its preview flag is updated.
			if(popWinFront == null) {
				popWinFront = new SelectPhotoPopWin(mActivity, isShowPreView, itemsOnClickFront);
			}
			popWinFront.setShowPreView(isShowPreView);
			popWinFront.showAtLocation((View) mActivity.findViewById(R.id.educexperience_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else if(viewId == R.id.educexperience_education_lay) {
			Intent intent = new Intent(mActivity, ListDataActivity.class);
			intent.putExtra("title_name_intent", "学历");
			// The list is rebuilt from educationData on each tap; passing the current code lets
			// the list know the existing choice.
			intent.putExtra("list_datas_intent", initListData());
			if(!StringUtil.isEmpty(educationCode)) {
				intent.putExtra("current_code_intent", educationCode);
			}
			startActivityForResult(intent, educationRequestCode);
		}else if(viewId == R.id.educexperience_school_lay) {
			// The school name is free text capped at 16, edited in the property edit screen.
			startForResult("学校", schoolTextView.getText().toString(), 16, schoolRequestCode);
		}else if(viewId == R.id.educexperience_major_lay) {
			Intent intent = new Intent(mActivity, ListData2Activity.class);
			intent.putExtra("title_name_intent", "专业");
			intent.putExtra("list_datas_intent", initListDataMajor());
			if(!StringUtil.isEmpty(majorCode)) {
				intent.putExtra("current_code_intent", majorCode);
			}
			startActivityForResult(intent, majorRequestCode);
		}else if(viewId == R.id.educexperience_starttime_lay) {
			if(startDateDlg == null) {
				// Future dates are blocked by the max date. The confirm button reads the picker
				// directly and stores both the display text and startTime, while the shared
				// onDateSetListener only updates dateAndTime.
				startDateDlg = new MyDatePickerDialog(mActivity,3, onDateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
				startDateDlg.setTitle("入学时间");
				startDateDlg.getDatePicker().setMaxDate(System.currentTimeMillis());
				startDateDlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						int year = startDateDlg.getDatePicker().getYear();
						int month = startDateDlg.getDatePicker().getMonth();
						int day = startDateDlg.getDatePicker().getDayOfMonth();
						starttimeTextView.setText(TimeUtil.getDataByYMD(year, month, day));
						startTime = TimeUtil.getDataMillisByYMD(year, month, day);
					}
				});
			}
			startDateDlg.show();
		}else if(viewId == R.id.educexperience_overtime_lay) {
			if(overDateDlg == null) {
				// Same setup as the start dialog, but its confirm button fills the graduation text
				// and overTime.
				overDateDlg = new MyDatePickerDialog(mActivity,3, onDateSetListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
				overDateDlg.setTitle("毕业时间");
				overDateDlg.getDatePicker().setMaxDate(System.currentTimeMillis());
				overDateDlg.setButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						int year = overDateDlg.getDatePicker().getYear();
						int month = overDateDlg.getDatePicker().getMonth();
						int day = overDateDlg.getDatePicker().getDayOfMonth();
						overtimeTextView.setText(TimeUtil.getDataByYMD(year, month, day));
						overTime = TimeUtil.getDataMillisByYMD(year, month, day);
					}
				});
			}
			overDateDlg.show();
		}else if(viewId == R.id.educexperience_confirm) {
			confirmFun();
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, each with a toast. The first two checks
	 * concern the certificate: with no educationId a local file must exist, and any local path
	 * that is set must still exist. A record that has an educationId and only a server image
	 * passes both. Level, school, major and both dates must then be set.
	 */
	public void confirmFun() {
		String school = schoolTextView.getText().toString().trim();
		String education = educationTextView.getText().toString().trim();
		String major = majorTextView.getText().toString().trim();
		if(StringUtil.isEmpty(educationId) && (StringUtil.isEmpty(imgCertPath) || !new File(imgCertPath).exists())) {
			UIUtil.showToast(mActivity, "学历证书文件不存在");
		}else if(!StringUtil.isEmpty(imgCertPath) && !new File(imgCertPath).exists()) {
			UIUtil.showToast(mActivity, "学历证书文件不存在");
		}else if(StringUtil.isEmpty(educationCode) || StringUtil.isEmpty(education)) {
			UIUtil.showToast(mActivity, "请选择学历");
		}else if(StringUtil.isEmpty(school)) {
			UIUtil.showToast(mActivity, "学校不能为空");
		}else if(StringUtil.isEmpty(majorCode) || StringUtil.isEmpty(major)) {
			UIUtil.showToast(mActivity, "请选择专业");
		}else if(startTime == 0) {
			UIUtil.showToast(mActivity, "请选择入学时间");
		}else if(overTime == 0) {
			UIUtil.showToast(mActivity, "请选择毕业时间");
		}else {
			// Both times are formatted and compared as strings; a start not strictly before
			// graduation is rejected, so equal dates fail too. If either string is empty, the
			// comparison is skipped.
			String startTimeStr = TimeUtil.getYMD02(startTime);
			String overTimeStr = TimeUtil.getYMD02(overTime);
			if(!StringUtil.isEmpty(startTimeStr) && !StringUtil.isEmpty(overTimeStr)) {
				if(startTimeStr.compareTo(overTimeStr) >= 0) {
					UIUtil.showToast(mActivity, "入学时间或毕业时间不正确");
					return;
				}
			}
			UIUtil.showWaitDialog(mActivity);
			// Times are sent as millisecond strings. imgCertPath stays null when the server image
			// is kept.
			ProcessModuleMgr.getInstance().editEduction(educationId, educationCode, school, majorCode, major,
					startTime+"", overTime+"", imgCertPath);
		}
	}
	
	/**
	 * A null title or content becomes empty, so the edit screen always gets strings.
	 */
	private void startForResult(String title, String content, int maxLong, int requestCode) {
		PropertyBean bean = new PropertyBean();
		bean.title = title == null ? "" : title;
		bean.maxLong = maxLong;
		bean.content = content == null ? "" : content;
		Intent intent = new Intent(mActivity, PropertyEditActivity.class);
		intent.putExtra("property_bean_intent", bean);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving every field as it was.
		if(Activity.RESULT_OK == resultCode) {
			if(educationRequestCode == requestCode) {
				if(data != null && data.hasExtra("select_item_intent")) {
					ListDataBean bean = (ListDataBean)data.getSerializableExtra("select_item_intent");
					if(bean != null) {
						educationCode = bean.code;
						educationTextView.setText(bean.name);
					}
				}
			}else if(schoolRequestCode == requestCode) {
				PropertyBean bean = null;
				if(data != null && data.hasExtra("property_bean_intent")) {
					bean = (PropertyBean)data.getSerializableExtra("property_bean_intent");
				}
				// An empty returned school is ignored, so the previous text stays.
				if(bean != null && !StringUtil.isEmpty(bean.content)) {
					schoolTextView.setText(bean.content);
				}
			}else if(majorRequestCode == requestCode) {
				if(data != null && data.hasExtra("select_item_intent")) {
					ListDataBean bean = (ListDataBean)data.getSerializableExtra("select_item_intent");
					if(bean != null) {
						majorCode = bean.code;
						majorTextView.setText(bean.name);
					}
				}
			}else if(maxCertRequestCode == requestCode) {
				// Each photo gets a fresh UUID-named file in the external cache, so earlier copies
				// are not overwritten. Clearing imgCertNetPath makes preview and save use the
				// local file. The capture is compressed into that file, then decoded again for the
				// thumbnail.
				imgCertPath = FileUtil.getExternalCachePath(mActivity) + File.separator
						+ UUID.randomUUID().toString() + "_educ.jpg";
				imgCertNetPath =null;
				BitmapUtils.compressBitmap(mPhotoPick.getPhotoFile().getPath(), imgCertPath, 600f);
				Bitmap bitmap = BitmapUtils.decodeBitmap(imgCertPath, 150);
				maxCert.setImageBitmap(bitmap);
				maxCert.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Hiding the camera placeholder lets the thumbnail show.
				maxCertCamera.setVisibility(View.GONE);
			}else if(pickRequestCode == requestCode) {
				if(data != null && data.getData() != null) {
					// The gallery's content URI is resolved to a file path; an empty path shows a
					// toast and leaves the current certificate unchanged.
					String sourcePath = BitmapUtils.getAbsoluteImagePath(data.getData(),mActivity);
					if(!StringUtil.isEmpty(sourcePath)) {
						imgCertPath = FileUtil.getExternalCachePath(mActivity) + File.separator
								+ UUID.randomUUID().toString() + "_educ.jpg";
						imgCertNetPath =null;
						BitmapUtils.compressBitmap(sourcePath, imgCertPath, 600f);
						Bitmap bitmap = BitmapUtils.decodeBitmap(imgCertPath, 150);
						maxCert.setImageBitmap(bitmap);
						maxCert.setScaleType(ImageView.ScaleType.CENTER_CROP);
						maxCertCamera.setVisibility(View.GONE);
					}else {
						UIUtil.showToast(mActivity, "选择的图片不存在");
					}
				}
			}
		}
	}
	
	// 拍照
	private void cameraPhoto() {
		// Capture starts only when external storage is mounted; otherwise only a toast is shown.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			mPhotoPick.getPicFromCapture(maxCertRequestCode);
		} else {
			UIUtil.showToast(mActivity, "未检测到SD卡，无法进行拍照！！");
		}
	}
	
	private void choosePhoto() {
		// Same storage check as for the camera, then the system gallery is opened for images only.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, pickRequestCode);
		} else {
			UIUtil.showToast(mActivity, "未检测到SD卡，无法读取照片！！");
		}
	}
	
	/**
	 * The code "1000" marks success. On success with a result, the returned id is stored, a
	 * refresh event with education set to "1" is posted on the bus, and the activity finishes. A
	 * success with a null result only dismisses the dialog. A failure shows the server message, or
	 * a default one when that is empty.
	 */
	public void onEventMainThread(EditEductionResponse res) {
		UIUtil.dismissDlg();
		if(res != null) {
			if("1000".equals(res.code)) {
				if(res.result != null) {
					educationId = res.result.educationId;
					UIUtil.showToast(mActivity, "保存成功");
					PersonalInfoEditRefreshResponse eventBean = new PersonalInfoEditRefreshResponse();
					eventBean.education = "1";
					EventBus.getDefault().post(eventBean);
					finish();
				}
			}else {
				String msg = "保存失败";
				if(!StringUtil.isEmpty(res.msg)) {
					msg = res.msg;
				}
				UIUtil.showToast(mActivity, msg);
			}
		}
	}
	
	/**
	 * Uses the same success code; on failure the fields stay blank and a toast explains why.
	 */
	public void onEventMainThread(EducationMaxResponse res) {
		UIUtil.dismissDlg();
		if(res != null) {
			if("1000".equals(res.code)) {
				changeUI(res.result);
			}else {
				String msg = "请求失败";
				if(!StringUtil.isEmpty(res.msg)) {
					msg = res.msg;
				}
				UIUtil.showToast(mActivity, msg);
			}
		}
	}
	
	/**
	 * Copies the server record into both the state fields and the views, so a save without edits
	 * resends the loaded values.
	 */
	private void changeUI(EducationMaxBean maxBean) {
		if(maxBean != null) {
			educationId = maxBean.educationId;
			imgCertNetPath = maxBean.educationCertUrl;
			if (!StringUtil.isEmpty(maxBean.educationCertUrl)) {
				// The image loads asynchronously. A stretched loading placeholder shows until the
				// bitmap arrives, and a failure or cancel leaves the placeholder in place.
				ImageLoader.getInstance().loadImage(maxBean.educationCertUrl, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						maxCert.setImageResource(R.drawable.img_loading);
						maxCert.setScaleType(ImageView.ScaleType.FIT_XY);
						maxCertCamera.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						if (bitmap != null) {
							maxCert.setImageBitmap(bitmap);
							maxCert.setScaleType(ImageView.ScaleType.CENTER_CROP);
							maxCertCamera.setVisibility(View.GONE);
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			// The level code is matched against the asset ids. If nothing matches, the code is
			// still set but the text view keeps its previous text.
			educationCode = maxBean.education;
			if(StringUtil.isEmpty(maxBean.education)) {
				educationTextView.setText("");
			}else {
				if(educationData != null) {
					for(EducationBean bean : educationData) {
						if(maxBean.education.equals(bean.id)) {
							educationTextView.setText(bean.name);
							break;
						}
					}
				}else {
					educationTextView.setText("");
				}
			}
			if(StringUtil.isEmpty(maxBean.school)) {
				schoolTextView.setText("");
			}else {
				schoolTextView.setText(maxBean.school);
			}
			majorCode = maxBean.majorCode;
			if(StringUtil.isEmpty(maxBean.major)) {
				majorTextView.setText("");
			}else {
				majorTextView.setText(maxBean.major);
			}
			if(StringUtil.isEmpty(maxBean.startTime)) {
				starttimeTextView.setText("");
			}else {
				// The server string is shown through getYM and parsed with string2long into
				// startTime, so an unchanged date passes the zero check in confirmFun.
				starttimeTextView.setText(TimeUtil.getYM(maxBean.startTime));
				startTime = StringUtil.string2long(maxBean.startTime);
			}
			if(StringUtil.isEmpty(maxBean.endTime)) {
				overtimeTextView.setText("");
			}else {
				// Mirrors the start time handling for the graduation date and overTime.
				overtimeTextView.setText(TimeUtil.getYM(maxBean.endTime));
				overTime = StringUtil.string2long(maxBean.endTime);
			}
		}
	}
	
	/**
	 * Only updates dateAndTime. The text and millisecond fields are set by each dialog's own
	 * confirm button.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			System.out.println("");
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
	};

	/**
	 * Dismisses the popup first, then acts on the chosen item.
	 */
	private View.OnClickListener itemsOnClickFront = new View.OnClickListener() {
		public void onClick(View v) {
			popWinFront.dismiss();
			int i = v.getId();
			if (i == R.id.selectpop_take_photo) {
				cameraPhoto();
			}else if (i == R.id.selectpop_pick_photo) {
				choosePhoto();
			}else if (i == R.id.selectpop_preview_photo) {
				// The local path is checked last, so a newly picked photo wins over the server
				// URL.
				String path = "";
				if(!StringUtil.isEmpty(imgCertNetPath)) {
					path = imgCertNetPath;
				}
				if(!StringUtil.isEmpty(imgCertPath)) {
					path = imgCertPath;
				}
				PicturePreviewDialog previewDialog = new PicturePreviewDialog(mActivity, path);
				previewDialog.show();
			}
		}
	};


	/**
	 * Maps each education entry to a code and name pair; a null or empty source yields an empty
	 * list.
	 */
	private ArrayList<ListDataBean> initListData() {
		ArrayList<ListDataBean> list = new ArrayList<ListDataBean>();
		if (educationData != null && educationData.size() > 0) {
			for (EducationBean bean : educationData) {
				ListDataBean bean01 = new ListDataBean();
				bean01.code = bean.id;
				bean01.name = bean.name;
				list.add(bean01);
			}
		}
		return list;
	}
	
	/**
	 * Builds a two-level list in which each major group becomes a parent and its type entries
	 * become the children; a group with no types gets an empty child list. For example, a group
	 * with three types yields one parent holding three children.
	 */
	private ArrayList<ListDataBean> initListDataMajor() {
		ArrayList<ListDataBean> list = new ArrayList<ListDataBean>();
		if (majorData != null && majorData.size() > 0) {
			for (MajorBean majorBean : majorData) {
				ArrayList<ListDataBean> child = new ArrayList<ListDataBean>();
				if(majorBean.type != null && majorBean.type.size() > 0) {
					for (MajorBean bean : majorBean.type) {
						ListDataBean beanChild = new ListDataBean();
						beanChild.code = bean.id;
						beanChild.name = bean.name;
						child.add(beanChild);
					}
				}
				ListDataBean bean01 = new ListDataBean();
				bean01.code = majorBean.id;
				bean01.name = majorBean.name;
				bean01.children = child;
				list.add(bean01);
			}
		}
		return list;
	}
}
