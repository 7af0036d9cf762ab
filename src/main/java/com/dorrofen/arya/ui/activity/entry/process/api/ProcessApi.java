/*
 * Sends the employee-side HTTP requests for company lookup, check-in, ID card, education, career
 * and extra-info data, image upload, and face detection and comparison, then hands each result to
 * the rest of the app as an event instead of a return value. Each public method builds one request
 * body (a JSON string, a multipart entity or form parameters) and passes it with a listener to
 * mHttpManager. When the request is dispatched, the listener parses the response with Gson into a
 * response bean and posts that bean on the EventBus. An empty or unparsable response, or a failed
 * request, still posts one blank bean of the same class. Subscribers therefore find results by
 * bean class and, for some calls, by a caller-supplied tag copied onto the bean. The only state
 * shared across calls is the stored Context, which the company lookup uses to cache the raw
 * response in preferences.
 */
package com.dorrofen.arya.ui.activity.entry.process.api;

import android.content.Context;

import com.dorrofen.arya.base.BaseApi;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.http.HttpListener;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.CheckinCompleteResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.CompareFaceResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.DetectResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EditEductionResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EducationMaxResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeCorpInfoResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeeCheckInResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoEditResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ExtraInfoResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.IdCardResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.IdcardUploadResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.ImgUploadResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkDeleteResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkEditResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.WorkExperienceResponse;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Takes mHttpManager and the URL_BLUEKU and URL_FACE_DETECT base addresses from BaseApi, since
 * none of them is declared in this class. Every method returns void right after dispatching its
 * request, so callers must subscribe to the matching response bean on the EventBus to get a
 * result.
 */
public class ProcessApi extends BaseApi {

	public static final String LOG_TAG = ProcessApi.class.getSimpleName();
	/**
	 * Kept so the company-info success callback, which runs after the call has returned, can still
	 * reach SimplePreference.
	 */
	private Context mContext;
	
	public ProcessApi(Context context) {
		// BaseApi is handed the same context first; this class uses mHttpManager without assigning
		// it anywhere.
		super(context);
		mContext = context;
	}
	
	/**
	 * 公司信息
	 * @param sessionId
	 * @param code	
	 */
	public void employeeCorpInfo(String sessionId, String code, final String type){
		// Each endpoint address is the base string with a fixed relative path appended, so the
		// base must end where the path can follow directly.
		String url = URL_BLUEKU + "api/v1/corp/info";
		
		JSONObject jsonObject = new JSONObject();
		// The body is a JSON object with the single key checkin_code, serialized to a string for
		// doPostRequest.
		StringUtil.jsonObjectAddPram(jsonObject, "checkin_code", code);	
		
		// The session id travels separately from the JSON body. The listener runs later, so
		// nothing about the outcome is known when this method returns.
		mHttpManager.doPostRequest(url,sessionId, jsonObject.toString(), new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				// Starts as null so that the blank-bean check below also covers an empty response
				// and a Gson exception.
				EmployeCorpInfoResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, EmployeCorpInfoResponse.class);
						// The raw response text is cached under "employe_info_bean" only when
						// fromJson finished without throwing. Malformed JSON skips the save, and
						// the previously stored value stays in place.
						SimplePreference.getPreference(mContext).saveString("employe_info_bean", response);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new EmployeCorpInfoResponse();
				}		
				
				// The caller's tag is stamped on every posted bean, parsed or blank, so
				// subscribers can tell which request the event answers.
				res.sourceType = type;
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				// On failure, subscribers get a bean with only sourceType set, the same as for an
				// unparsable reply. That lets them handle both cases on one path.
				EmployeCorpInfoResponse res = new EmployeCorpInfoResponse();
				res.sourceType = type;
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 员工 checkin
	 * @param sessionId
	 * @param corpId
	 */
	public void employeeCheckIn(String sessionId, String corpId, final String type){
		// Same JSON POST pattern as the company lookup, but the body key is corp_id and nothing is
		// cached.
		String url = URL_BLUEKU + "api/v1/employee/checkin";
		
		JSONObject jsonObject = new JSONObject();
		StringUtil.jsonObjectAddPram(jsonObject, "corp_id", corpId);	
		
		mHttpManager.doPostRequest(url,sessionId, jsonObject.toString(), new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				EmployeeCheckInResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, EmployeeCheckInResponse.class);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new EmployeeCheckInResponse();
				}
				
				// On this bean the caller's tag goes into the field named type, not sourceType, so
				// subscribers must read that field.
				res.type = type;
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				// A blank bean carrying the tag is posted so the waiting screen still receives
				// exactly one event when the request fails.
				EmployeeCheckInResponse res = new EmployeeCheckInResponse();
				res.type = type;
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 上传idcard
	 * @param sessionId
	 * @param name
	 * @param sex
	 * @param nativ
	 * @param birth
	 * @param add
	 * @param cardId
	 * @param office
	 * @param time
	 */
	public void idcardUpload(String sessionId, String name, String sex, String nativ, String birth, String add, String cardId, 
			String office, String time, String frontFullpath, String backFFullpath, String photoPath) {
	
		// Sent as multipart because the ID card images travel in the same request as the text
		// fields.
		String url = URL_BLUEKU + "api/v1/employee/idcard/upload";
		
		MultipartEntity entity = new MultipartEntity();
		
		// Building the parts and dispatching share one try block. If anything in it throws, the
		// exception is swallowed before doUploadFileName runs, and no IdcardUploadResponse event
		// is posted for that call.
		try {
			// All eight text parts are added whatever their values, encoded as UTF-8 so non-ASCII
			// names and addresses reach the server intact. The part names differ from some
			// parameter names: nativ goes out as nation, add as address, and time as expire_time.
			entity.addPart("name", 	 	new StringBody(name, 	Charset.forName("UTF-8")));
			entity.addPart("sex", 		new StringBody(sex, 	Charset.forName("UTF-8")));
			entity.addPart("nation", 		new StringBody(nativ, 	Charset.forName("UTF-8")));
			entity.addPart("birthday", 	new StringBody(birth, 	Charset.forName("UTF-8")));
			entity.addPart("address", 	new StringBody(add, 	Charset.forName("UTF-8")));
			entity.addPart("idcard_no", 	new StringBody(cardId, 	Charset.forName("UTF-8")));
			entity.addPart("office", 		new StringBody(office, 	Charset.forName("UTF-8")));
			entity.addPart("expire_time", new StringBody(time, 	Charset.forName("UTF-8")));

			// Each image part is added only when its path is non-empty. For example, a call with
			// only photoPath set uploads just idcard_face_file next to the text fields.
			if(!StringUtil.isEmpty(frontFullpath)) {
				entity.addPart("idcard_front_file", 	new FileBody(new File(frontFullpath)));
			}
			
			if(!StringUtil.isEmpty(backFFullpath)) {
				entity.addPart("idcard_back_file", 	new FileBody(new File(backFFullpath)));
			}
			
			if(!StringUtil.isEmpty(photoPath)) {
				entity.addPart("idcard_face_file", 	new FileBody(new File(photoPath)));
			}
		
			// The session-carrying upload variant is used here, unlike the face detection upload
			// further down.
			mHttpManager.doUploadFileName(url, sessionId, entity, new HttpListener() {		
				
				@Override
				public void onSuccess(String response) {
					IdcardUploadResponse res = null;
					
					if(!StringUtil.isEmpty(response)) {
						try{
							Gson gson = new Gson();
							res = gson.fromJson(response, IdcardUploadResponse.class);
						} catch(Exception e) {
							
						}
					}
					
					// Fall back to empty bean
					if(res == null) {
						res = new IdcardUploadResponse();
					}
					
					// Post event bus
					EventBus.getDefault().post(res);
				}
				
				@Override
				public void onFailure(String msg, Throwable throwable) {
					// This failure bean carries no tag, so subscribers cannot tell which upload it
					// answers if several are in flight.
					IdcardUploadResponse res = new IdcardUploadResponse();
					EventBus.getDefault().post(res);
				}
			});
		} catch (Exception e) {
				
		}
	}
	
	
	/**
	 * 获取idcard信息
	 * @param sessionId
	 */
	public void getIdCard(String sessionId){
		// A GET with an empty parameter set; the server tells which employee's ID card to return
		// from the session id alone.
		String url = URL_BLUEKU + "api/v1/employee/idcard";
		
		RequestParams params = new RequestParams();
		
		mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				IdCardResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, IdCardResponse.class);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new IdCardResponse();
				}
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				IdCardResponse res = new IdCardResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 教育经历编辑
	 * @param sessionId
	 * @param educationId
	 * @param educationCode
	 * @param school
	 * @param majorCode
	 * @param major
	 * @param start_time
	 * @param end_time
	 * @param certPath
	 */
	public void editEduction(String sessionId, String educationId,String educationCode, String school,
			String majorCode, String major, String start_time, String end_time, String certPath) {
			
		// Multipart is used so the optional certificate image can go in the same request as the
		// education fields.
		String url = URL_BLUEKU + "api/v1/employee/eduction/edit";
			
		MultipartEntity entity = new MultipartEntity();
			
		try {
			
			// The education_id part is omitted when empty, so the request carries no id at all
			// rather than an empty one.
			if(!StringUtil.isEmpty(educationId))  {
				entity.addPart("education_id", 	new StringBody(educationId, Charset.forName("UTF-8")));
			}
			
			// The remaining six text parts are always added, with the parameter names mapped to
			// education, school, major_code, major, start_time and end_time.
			entity.addPart("education", 		new StringBody(educationCode, 	Charset.forName("UTF-8")));
			entity.addPart("school", 	 	    new StringBody(school, Charset.forName("UTF-8")));
			entity.addPart("major_code",      new StringBody(majorCode, 	Charset.forName("UTF-8")));
			entity.addPart("major", 	        new StringBody(major, 	Charset.forName("UTF-8")));
			entity.addPart("start_time", 	    new StringBody(start_time, 	Charset.forName("UTF-8")));
			entity.addPart("end_time", 	    new StringBody(end_time, 	    Charset.forName("UTF-8")));
			
			// The certificate image is attached only when a path is given, so editing text fields
			// without a new image sends no file part.
			if(!StringUtil.isEmpty(certPath)) {
				entity.addPart("education_cert_file", new FileBody(new File(certPath)));
			}

			mHttpManager.doUploadFileName(url, sessionId, entity, new HttpListener() {		
					
				@Override
				public void onSuccess(String response) {
					EditEductionResponse res = null;
						
					if(!StringUtil.isEmpty(response)) {
						try{
							Gson gson = new Gson();
							res = gson.fromJson(response, EditEductionResponse.class);
						} catch(Exception e) {
							
						}
					}
						
					// Fall back to empty bean
					if(res == null) {
						res = new EditEductionResponse();
					}
						
					// Post event bus
					EventBus.getDefault().post(res);
				}
					
				@Override
				public void onFailure(String msg, Throwable throwable) {
					EditEductionResponse res = new EditEductionResponse();
					EventBus.getDefault().post(res);
				}
			});
		} catch (Exception e) {
				
		}
	}
	

	/**
	 * 获取教育经历	
	 * @param sessionId
	 */
	public void getEducation(String sessionId){
			
		// Results come back as EducationMaxResponse; nothing here tags them, so any subscriber to
		// that class receives every result.
		String url = URL_BLUEKU + "api/v1/employee/education";
			
		RequestParams params = new RequestParams();
		
		mHttpManager.doGetRequest(url,sessionId, params, new HttpListener() {		
				
			@Override
			public void onSuccess(String response) {
				EducationMaxResponse res = null;
					
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, EducationMaxResponse.class);
					} catch(Exception e) {
							
					}
				}
					
				// Fall back to empty bean
				if(res == null) {
					res = new EducationMaxResponse();
				}
			
				// Post event bus
				EventBus.getDefault().post(res);
			}
				
			@Override
			public void onFailure(String msg, Throwable throwable) {
				EducationMaxResponse res = new EducationMaxResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 获取工作经历
	 * @param sessionId
	 */
	public void getCareerList(String sessionId, final String type){
			
		// The caller's type is copied onto both parsed and blank results as sourceType, so several
		// screens can request the list and each can filter its own reply.
		String url = URL_BLUEKU + "api/v1/employee/career/list";
				
		RequestParams params = new RequestParams();
		
		mHttpManager.doGetRequest(url,sessionId, params, new HttpListener() {		
				
			@Override
			public void onSuccess(String response) {
				WorkExperienceResponse res = null;
					
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, WorkExperienceResponse.class);
					} catch(Exception e) {
							
					}
				}
					
				// Fall back to empty bean
				if(res == null) {
					res = new WorkExperienceResponse();
				}
				
				res.sourceType = type;
					
				// Post event bus
				EventBus.getDefault().post(res);
			}
				
			@Override
			public void onFailure(String msg, Throwable throwable) {
				WorkExperienceResponse res = new WorkExperienceResponse();
				res.sourceType = type;
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 删除工作经历
	 * @param sessionId
	 * @param careerId
	 */
	public void careerDelete(String sessionId, String careerId){
			
		// The JSON body holds only career_id, and the deletion result is posted as
		// WorkDeleteResponse.
		String url = URL_BLUEKU + "api/v1/employee/career/delete";
			
		JSONObject jsonObject = new JSONObject();
		StringUtil.jsonObjectAddPram(jsonObject, "career_id", careerId);
		
		mHttpManager.doPostRequest(url,sessionId,jsonObject.toString(), new HttpListener() {		
				
			@Override
			public void onSuccess(String response) {
				WorkDeleteResponse res = null;
					
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, WorkDeleteResponse.class);
					} catch(Exception e) {
							
					}
				}
					
				// Fall back to empty bean
				if(res == null) {
					res = new WorkDeleteResponse();
				}
			
				// Post event bus
				EventBus.getDefault().post(res);
			}
				
			@Override
			public void onFailure(String msg, Throwable throwable) {
				WorkDeleteResponse res = new WorkDeleteResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 编辑工作经历
	 * @param sessionId
	 * @param careerId
	 * @param corpName
	 * @param position
	 * @param checkinTime
	 * @param leaveTime
	 */
	public void careerEdit(String sessionId, String careerId, String corpName, String position, String checkinTime, String leaveTime){
			
		String url = URL_BLUEKU + "api/v1/employee/career/edit";
				
		JSONObject jsonObject = new JSONObject();
		// The career_id key is added only when an id is present, so the JSON holds four keys
		// without it and five with it.
		if (!StringUtil.isEmpty(careerId)) {
			StringUtil.jsonObjectAddPram(jsonObject, "career_id", careerId);
		}
		// The other four fields are always passed to jsonObjectAddPram, whatever their values.
		StringUtil.jsonObjectAddPram(jsonObject, "corp_name", corpName);
		StringUtil.jsonObjectAddPram(jsonObject, "position", position);
		StringUtil.jsonObjectAddPram(jsonObject, "checkin_time", checkinTime);
		StringUtil.jsonObjectAddPram(jsonObject, "leave_time", leaveTime);
			
		
		mHttpManager.doPostRequest(url,sessionId,jsonObject.toString(), new HttpListener() {		
				
			@Override
			public void onSuccess(String response) {
				WorkEditResponse res = null;
					
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, WorkEditResponse.class);
					} catch(Exception e) {
							
					}
				}
					
				// Fall back to empty bean
				if(res == null) {
					res = new WorkEditResponse();
				}
			
				// Post event bus
				EventBus.getDefault().post(res);
			}
				
			@Override
			public void onFailure(String msg, Throwable throwable) {
				WorkEditResponse res = new WorkEditResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 员工 checkincomplete
	 * @param sessionId
	 * @param corpId
	 */
	public void checkinComplete(String sessionId, String corpId){
		// Posts the same single corp_id JSON body as the check-in call, but to the completion
		// endpoint. Its result bean carries no caller tag.
		String url = URL_BLUEKU + "api/v1/employee/checkin/complete";
		
		JSONObject jsonObject = new JSONObject();
		StringUtil.jsonObjectAddPram(jsonObject, "corp_id", corpId);	
		
		mHttpManager.doPostRequest(url,sessionId, jsonObject.toString(), new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				CheckinCompleteResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, CheckinCompleteResponse.class);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new CheckinCompleteResponse();
				}
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				CheckinCompleteResponse res = new CheckinCompleteResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	
	/**
	 * 照片上传
	 * @param sessionId
	 * @param type
	 * @param isVerifi
	 * @param filePath
	 */
	public void imgUpload(String sessionId, final String type, boolean isVerifi , String filePath) {
		
		// One endpoint serves several photo kinds, told apart by the type part sent with the file.
		String url = URL_BLUEKU + "api/v1/employee/img/upload";
		
		MultipartEntity entity = new MultipartEntity();
		
		try {
			entity.addPart("type", 	 	new StringBody(type, 	Charset.forName("UTF-8")));

			// The face_match flag is sent only when both conditions hold. For example, type
			// "idcard_face" with isVerifi true adds face_match=1, while the same type with
			// isVerifi false, or any other type, sends no flag.
			if ("idcard_face".equals(type)) {
				if (isVerifi) {
					entity.addPart("face_match", 	 	new StringBody("1", 	Charset.forName("UTF-8")));
				}
			}
			
			
			// Unlike the ID card upload, the file part is added without checking filePath first.
			entity.addPart("file", 	new FileBody(new File(filePath)));
		
			mHttpManager.doUploadFileName(url, sessionId, entity, new HttpListener() {		
				
				@Override
				public void onSuccess(String response) {
					ImgUploadResponse res = null;
					
					if(!StringUtil.isEmpty(response)) {
						try{
							Gson gson = new Gson();
							res = gson.fromJson(response, ImgUploadResponse.class);
						} catch(Exception e) {
							
						}
					}
					
					// Fall back to empty bean
					if(res == null) {
						// The blank fallback still gets its type set below, so each photo slot can
						// match its own result even when parsing fails.
						res = new ImgUploadResponse();
					}
					
					// 设置照片类型
					res.type = type;
					
					// Post event bus
					EventBus.getDefault().post(res);
				}
				
				@Override
				public void onFailure(String msg, Throwable throwable) {
					// Failure results carry the same type so the screen can reset the right photo
					// slot.
					ImgUploadResponse res = new ImgUploadResponse();
					res.type = type;
					EventBus.getDefault().post(res);
				}
			});
		} catch (Exception e) {
				
		}
	}
	
	
	
	/**
	 * 其他信息编辑
	 * @param sessionId
	 * @param province		 省份
	 * @param city			 城市
	 * @param county		 县/城区
	 * @param address		 详细地址
	 * @param marriage		 婚姻状况
	 * @param contact	 联系人
	 * @param contactPhone 联系人电话
	 */	
	public void extraInfoEdit(String sessionId, String province, String city, String county,
			String address, String marriage, String contact, String contactPhone){
			
		// The address fields, marriage status and emergency contact go out as one JSON body, and
		// nothing in it is a file.
		String url = URL_BLUEKU + "api/v1/employee/extra_info/edit";
		
		JSONObject jsonObject = new JSONObject();
		
		StringUtil.jsonObjectAddPram(jsonObject, "province", 	 			province);
		StringUtil.jsonObjectAddPram(jsonObject, "city", 	 	 			city);
		StringUtil.jsonObjectAddPram(jsonObject, "county", 		 		county);
		StringUtil.jsonObjectAddPram(jsonObject, "address", 	 			address);
		StringUtil.jsonObjectAddPram(jsonObject, "marriage", 	 			marriage);
		// The key names differ from the parameter names: contact is sent as urgent_contact and
		// contactPhone as urgent_contact_phone.
		StringUtil.jsonObjectAddPram(jsonObject, "urgent_contact",	 	contact);
		StringUtil.jsonObjectAddPram(jsonObject, "urgent_contact_phone", 	contactPhone);
		
		mHttpManager.doPostRequest(url,sessionId,jsonObject.toString(), new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				ExtraInfoEditResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, ExtraInfoEditResponse.class);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new ExtraInfoEditResponse();
				}
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				ExtraInfoEditResponse res = new ExtraInfoEditResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 其他信息界面数据获取
	 * @param sessionId
	 */
	public void getExtraInfo(String sessionId){
		// A GET with no parameters that loads the current extra-info values for the session.
		String url = URL_BLUEKU + "api/v1/employee/extra_info";
		
		RequestParams params = new RequestParams();
		
		mHttpManager.doGetRequest(url, sessionId, params, new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				ExtraInfoResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, ExtraInfoResponse.class);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new ExtraInfoResponse();
				}
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				ExtraInfoResponse res = new ExtraInfoResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/******   人脸识别相关     ******/
	
	
	/**
	 * 人脸检测
	 * @param path 图片地址或文件路径
	 * @param type
	 * @param fileType  01  网络图片  其他 本地图片
	 */
	public void uploadDetect(String path, final String type, String fileType){
		
		// Goes to the separate face service base address, sends no session id, and puts its
		// credentials in the multipart form itself.
		String url = URL_FACE_DETECT + "v2/detection/detect";
		
		MultipartEntity entity = new MultipartEntity();
		
		try {
			entity.addPart("api_key", 	 	new StringBody("YOUR_API_KEY", 	Charset.forName("UTF-8")));
			entity.addPart("api_secret", 	 	new StringBody("YOUR_API_SECRET",Charset.forName("UTF-8")));
			// Sending attributes as "false" keeps the request limited to detection.
			entity.addPart("attributes", 	 	new StringBody("false",	Charset.forName("UTF-8")));

			// Only the exact string "01" sends path as a remote image address. Any other value,
			// including null or "02", reads path as a local file and attaches it as img_file.
			if ("01".equals(fileType)) {
				entity.addPart("img_url", 	new StringBody(path,	Charset.forName("UTF-8")));
			} else {
				entity.addPart("img_file", 	new FileBody(new File(path)));
			}
			
		
		} catch (Exception e) {
			// Unlike the other uploads, this catch only prints the trace and execution continues,
			// so the request below is still sent with whatever parts were added before the
			// exception.
			e.printStackTrace();
		}
		
		// This upload overload takes no session id, matching the credential-in-form style of the
		// face service.
		mHttpManager.doUploadFileName(url, entity, new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				DetectResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, DetectResponse.class);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new DetectResponse();
				}
				
				// The caller's type is copied onto every result, so the face detection for the ID
				// card photo and the one for a live photo can be told apart by subscribers.
				res.type = type;
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				DetectResponse res = new DetectResponse();
				res.type = type;
				EventBus.getDefault().post(res);
			}
		});
	}
	
	
	/**
	 * 人脸比对
	 * @param face01
	 * @param face02
	 */
	public void getCompareFace(String face01, String face02){
		
		String url = URL_FACE_DETECT + "v2/recognition/compare_face";
		
		// Plain form parameters are enough here because both faces are referenced by id and no
		// file is uploaded.
		RequestParams ps = new RequestParams();
		
		// The credentials go as ordinary form fields next to the two face ids.
		ps.add("api_key", "YOUR_API_KEY");
		ps.add("api_secret", "YOUR_API_SECRET");
		// The ids are sent in argument order as face_id1 and face_id2.
		ps.add("face_id1", face01);
		ps.add("face_id2", face02);
		
		// doPostNoJson is used because this service takes a form-encoded body rather than the JSON
		// string that the other POST calls send.
		mHttpManager.doPostNoJson(url, ps, new HttpListener() {		
			
			@Override
			public void onSuccess(String response) {
				CompareFaceResponse res = null;
				
				if(!StringUtil.isEmpty(response)) {
					try{
						Gson gson = new Gson();
						res = gson.fromJson(response, CompareFaceResponse.class);
					} catch(Exception e) {
						
					}
				}
				
				// Fall back to empty bean
				if(res == null) {
					res = new CompareFaceResponse();
				}
				
				// Post event bus
				EventBus.getDefault().post(res);
			}
			
			@Override
			public void onFailure(String msg, Throwable throwable) {
				// The comparison result bean carries no tag, so only one comparison should be
				// outstanding if subscribers need to match replies to requests.
				CompareFaceResponse res = new CompareFaceResponse();
				EventBus.getDefault().post(res);
			}
		});
	}
}
