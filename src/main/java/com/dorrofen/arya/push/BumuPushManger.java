/*
 * Wraps the Umeng push agent: it starts the push service, binds the logged-in user's id as a push
 * alias, and routes opened messages or home-page ads to app screens. An activity hands an intent
 * to doPushDispatcher. If the intent carries the push action, the PushMessageBean in its extras
 * goes to doJumpByPushBean. That method maps the bean's type code to a screen and, on most paths,
 * marks the message read in the PushMsgDbManger store. doJumpByAds maps the same codes without any
 * read bookkeeping. Alias changes run on throwaway background threads and do not report failures.
 */
package com.dorrofen.arya.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.PushMsgDbManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.enterprise.EnterpriseActivity;
import com.dorrofen.arya.ui.activity.entry.other.EnterpriseNoticeActivity;
import com.dorrofen.arya.ui.activity.entry.other.HowToEntryActivity;
import com.dorrofen.arya.ui.activity.msg.MsgCenterActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.HowToOrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.OrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialIntroActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialUserActivity;
import com.dorrofen.arya.ui.activity.salary.SalaryActivity;
import com.dorrofen.arya.ui.activity.setting.SettingActivity;
import com.dorrofen.arya.ui.activity.socialinsurance.SocialSecurityActivity;
import com.dorrofen.arya.ui.activity.train.TrainActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.ui.fragment.entry.api.bean.AdListResponse;
import com.dorrofen.arya.util.StringUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * push 管理类
 */
public class BumuPushManger {
    private Context context;
    private PushAgent mPushAgent;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    public static BumuPushManger PushManger;
    
    private BumuPushManger() {
        context = BumuArayApplication.getAppContext();
    }
    
    public static BumuPushManger getInstance() {
        if (PushManger == null) {
            PushManger = new BumuPushManger();
        }
        return PushManger;
    }
    
    /**
     * 开始推送服务，包含注册和intentservice
     * @param con
     */
    public void startPush(Context con) {
        // Enables the agent and registers PushIntentService as the service that receives incoming
        // messages.
        mPushAgent = PushAgent.getInstance(con);
        mPushAgent.enable();
        mPushAgent.setPushIntentServiceClass(PushIntentService.class);
        // 检查device token. 可选
        checkToken();
        // If a user is already logged in at start, their id is bound again as the alias so pushes
        // addressed to that user reach this device.
        if (UserManger.getInstance().isLogin()) {
        	UserBean userBean = UserManger.getInstance().getCurrentUser();
        	if (userBean != null && !StringUtil.isEmpty(userBean.getUserId())) {
        		addAlias(userBean.getUserId());
        	}
        }
    }
    
    /**
     * activity启动
     * @param con
     */
    public void handleActivityStart(Context con) {
        PushAgent.getInstance(con).onAppStart();
    }
    
    /**
     * 检查DeviceToken
     */
    private void checkToken() {
        // Only prints the registration id to standard output; it is not stored.
        String deviceToken = UmengRegistrar.getRegistrationId(context);
        System.out.println("DEVICE TOKEN: " + deviceToken);
    }
    
    /**
     * 添加别名
     * @param userid
     */
    public void addAlias(final String userid) {
        // Each call starts a new thread, so the alias work runs off the caller's thread and the
        // caller never sees its result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushAgent mPushAgent = PushAgent.getInstance(BumuArayApplication.getAppContext());
                try {
                	// Removes any existing binding before adding it again, under the fixed alias
                	// type shared with removeAlias; exceptions from either call are discarded.
                	mPushAgent.removeAlias(userid, "bumu");
                    mPushAgent.addAlias(userid, "bumu");
                } catch (Exception e) {
                }
            }
        }).start();
    }
    
    /**
     * UserManger calls this on logout; like addAlias it runs on its own thread and discards
     * exceptions.
     */
    public void removeAlias(final String userid) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                PushAgent mPushAgent = PushAgent.getInstance(BumuArayApplication.getAppContext());
                try {
                	mPushAgent.removeAlias(userid, "bumu");
                } catch (Exception e) {
                }
            }
        }).start();
    }


    /********************处理push消息的逻辑*****************************************************/
    /**
     * push消息的intent分发
     * @param aty
     * @param it
     */
    public void doPushDispatcher(Activity aty, Intent it) {
        if (it != null) {
            // Appending an empty string turns a null action into the text null, which simply fails
            // the match below.
            String action = it.getAction() + "";
            //push
            if ("com.dorrofen.arya.action.push".equals(action)) {
                // The message bean is read from the extras under the key push.value.
                PushMessageBean uMessageBean = (PushMessageBean) it.getExtras().getSerializable("push.value");
                //处理
                doJumpByPushBean(aty, uMessageBean);
            }
        }
    }
    
    /***
     * 根据push消息体跳转页面
     *
     * <PUSH>
     * 1，系统消息
     * 2，app推广
     * 10，网页
     * <END>
     * 
     * <SPECIFIC>
     * 20,五险一金
     * 30,订单
     * 33,财务外包
     * 
     * 40,工资查询
     * 60,在线培训
     * 
     * 70,进入公司确认-加入公司同意 (Y)
     * 71,进入公司确认-加入公司拒绝 (Y)
     * <END>
     * @param aty
     * @param uMessageBean
     */
    public void doJumpByPushBean(Activity aty, PushMessageBean uMessageBean) {
    	//PUSH
        if ("1".equals(uMessageBean.getType())) {
        	// Type 1, a system message, is only marked read; no screen opens.
        	setMsgRead(uMessageBean);
        } else if ("2".equals(uMessageBean.getType())) {
        	setMsgRead(uMessageBean);
            aty.startActivity(new Intent(aty, SettingActivity.class));
        } else if ("3".equals(uMessageBean.getType()) 
        		|| "70".equals(uMessageBean.getType())
        		|| "71".equals(uMessageBean.getType())) {
        	setMsgRead(uMessageBean);
        	// Types 3, 70 and 71 open the message center, skipped when already inside it so a
        	// second copy is not stacked.
        	if (!(aty instanceof MsgCenterActivity)) {
        		aty.startActivity(new Intent(aty, MsgCenterActivity.class));
        	}
        } else if ("10".equals(uMessageBean.getType()) 
        		&& !StringUtil.isEmpty(uMessageBean.getUrl())) {
        	// Type 10 also needs a non-empty URL; with an empty URL no later branch matches, so
        	// nothing opens and the message stays unread.
        	setMsgRead(uMessageBean);
            Intent intent = new Intent(aty, WebSiteActivity.class);
            intent.putExtra("param_wap_url", uMessageBean.getUrl());
            intent.putExtra("param_wap_is_share", "1");
            aty.startActivity(intent);
        } 
        
        //具体功能页面
        else if ("20".equals(uMessageBean.getType())) {
            //五险一金
        	if (UserManger.getInstance().isLogin()) {
            	// For the login-gated types 20, 31, 32 and 40, the message is marked read only
            	// when the target screen opens; a logged-out user is sent to login and the message
            	// stays unread.
            	setMsgRead(uMessageBean);
                aty.startActivity(new Intent(aty, SocialSecurityActivity.class));
        	} else {
                aty.startActivity(new Intent(aty, UserLoginActivity.class));
        	}
        } else if ("30".equals(uMessageBean.getType())) {
        	if (UserManger.getInstance().isLogin()) {
        		setMsgRead(uMessageBean);
        		aty.startActivity(new Intent(aty, PaymentSocialIntroActivity.class));
        	} else {
        		// Type 30 sends a logged-out user to the ordering guide, tagged with source
        		// homepage, instead of to login.
        		Intent intent = new Intent(aty, HowToOrderActivity.class);
        		intent.putExtra("intent_source_type", "homepage");
        		aty.startActivity(intent);
        	}
        } else if ("31".equals(uMessageBean.getType())) {
        	if (UserManger.getInstance().isLogin()) {
        		setMsgRead(uMessageBean);
        		aty.startActivity(new Intent(aty, OrderActivity.class));
        	} else {
        		aty.startActivity(new Intent(aty, UserLoginActivity.class));
        	}
        } else if ("32".equals(uMessageBean.getType())) {
        	if (UserManger.getInstance().isLogin()) {
        		setMsgRead(uMessageBean);
        		aty.startActivity(new Intent(aty, PaymentSocialUserActivity.class));
        	} else {
        		aty.startActivity(new Intent(aty, UserLoginActivity.class));
        	}
        } else if ("33".equals(uMessageBean.getType())) {
            //财务外包
        	setMsgRead(uMessageBean);
            // Types 33, 34 and 60 open their screens without any login check.
            aty.startActivity(new Intent(aty, EnterpriseActivity.class));
        } else if("34".equals(uMessageBean.getType())) {
        	setMsgRead(uMessageBean);
        	aty.startActivity(new Intent(aty, HowToOrderActivity.class));
        } else if ("40".equals(uMessageBean.getType())) {
			//工资查询
        	if (UserManger.getInstance().isLogin()) {
        		setMsgRead(uMessageBean);
            	aty.startActivity(new Intent(aty, SalaryActivity.class));
        	} else {
                aty.startActivity(new Intent(aty, UserLoginActivity.class));
        	}
        } else if ("50".equals(uMessageBean.getType())) {
        	//不跳转
        } else if ("60".equals(uMessageBean.getType())) {
            //在线培训
        	setMsgRead(uMessageBean);
            // Type 60 opens training; type 50 and any code not listed open nothing and leave the
            // message unread.
            aty.startActivity(new Intent(aty, TrainActivity.class));
        } else if ("72".equals(uMessageBean.getType())) {
        	//enter company confirm
        	if (UserManger.getInstance().isLogin()) {
                // Types 72 and 73 open their screens without ever marking the message read.
                aty.startActivity(new Intent(aty, EnterpriseNoticeActivity.class));
        	}else {
                aty.startActivity(new Intent(aty, UserLoginActivity.class));
        	}
        } else if ("73".equals(uMessageBean.getType())) {
        	//entry guide
            aty.startActivity(new Intent(aty, HowToEntryActivity.class));
        }
        
    }
    
    /**
     * 首页点击广告跳转软件内部
     * @param aty
     * @param ads
     */
    public void doJumpByAds(Activity aty, AdListResponse.Advertise ads) {
        // Uses the same type codes as doJumpByPushBean but never touches the message store; a null
        // jump_type opens nothing.
        if (ads.jump_type != null) {
            String jumpType = ads.jump_type;
            //PUSH
            if ("1".equals(jumpType)) {
            } else if ("2".equals(jumpType)) {
                aty.startActivity(new Intent(aty, SettingActivity.class));
            } else if ("3".equals(jumpType) 
            		|| "70".equals(jumpType)
            		|| "71".equals(jumpType)) {
            	// Types 3, 70 and 71 skip the launch when the caller is already the message
            	// center.
            	if (!(aty instanceof MsgCenterActivity)) {
            		aty.startActivity(new Intent(aty, MsgCenterActivity.class));
            	}
            } else if ("10".equals(jumpType) 
            		&& !StringUtil.isEmpty(ads.url)) {
                // A type 10 ad with an empty URL matches no branch and opens nothing.
                Intent intent = new Intent(aty, WebSiteActivity.class);
                intent.putExtra("param_wap_url", ads.url);
                intent.putExtra("param_wap_is_share", "1");
                aty.startActivity(intent);
            } 
            
            //具体功能页面
            else if ("20".equals(jumpType)) {
                //五险一金
            	if (UserManger.getInstance().isLogin()) {
            		aty.startActivity(new Intent(aty, SocialSecurityActivity.class));
            	} else {
            		aty.startActivity(new Intent(aty, UserLoginActivity.class));
            	}
            } else if ("30".equals(jumpType)) {
            	if (UserManger.getInstance().isLogin()) {
            		// Unlike the push path, type 30 sends a logged-out user to login rather than
            		// to the ordering guide.
            		aty.startActivity(new Intent(aty, PaymentSocialIntroActivity.class));
            	} else {
            		aty.startActivity(new Intent(aty, UserLoginActivity.class));
            	}
            } else if ("31".equals(jumpType)) {
            	if (UserManger.getInstance().isLogin()) {
                	aty.startActivity(new Intent(aty, OrderActivity.class));
            	} else {
            		aty.startActivity(new Intent(aty, UserLoginActivity.class));
            	}
            } else if ("32".equals(jumpType)) {
            	if (UserManger.getInstance().isLogin()) {
            		aty.startActivity(new Intent(aty, PaymentSocialUserActivity.class));
            	} else {
            		aty.startActivity(new Intent(aty, UserLoginActivity.class));
            	}
            } else if ("33".equals(jumpType)) {
                //财务外包
                aty.startActivity(new Intent(aty, EnterpriseActivity.class));
            } else if("34".equals(jumpType)) {
            	// Type 34, like 33 and 60, opens without a login check.
            	aty.startActivity(new Intent(aty, HowToOrderActivity.class));
            } else if ("40".equals(jumpType)) {
    			//工资查询
            	if (UserManger.getInstance().isLogin()) {
                	aty.startActivity(new Intent(aty, SalaryActivity.class));
            	} else {
                    aty.startActivity(new Intent(aty, UserLoginActivity.class));
            	}
            } else if ("50".equals(jumpType)) {
            	//不跳转
            } else if ("60".equals(jumpType)) {
                //在线培训
                aty.startActivity(new Intent(aty, TrainActivity.class));
            } else if ("72".equals(jumpType)) {
            	//enter company confirm
            	if (UserManger.getInstance().isLogin()) {
                    // Type 72 opens the notice screen for a logged-in user, otherwise login; type
                    // 73 opens the entry guide for anyone.
                    aty.startActivity(new Intent(aty, EnterpriseNoticeActivity.class));
            	}else {
                    aty.startActivity(new Intent(aty, UserLoginActivity.class));
            	}
            } else if ("73".equals(jumpType)) {
            	//entry guide
                aty.startActivity(new Intent(aty, HowToEntryActivity.class));
            }
        }
    }
    
    /**
     * Sets the read flag on the in-memory bean before saving it. Any exception from the update is
     * discarded, so the bean can show as read while the stored row does not.
     */
    private void setMsgRead(PushMessageBean bean) {
    	bean.setIsRead("1");
    	try {
        	PushMsgDbManger.getInstance().update(bean);
    	}catch (Exception e) {
		}
    }
}
