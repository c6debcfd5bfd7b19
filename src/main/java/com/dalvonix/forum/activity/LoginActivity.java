/*
 * Runs the forum sign-in screen. A two-page pager switches between a password login form and a
 * registration form, and other buttons start Weibo or QQ authorization, close the screen or begin
 * a password reset. Each network call runs on a new background thread. It reports back either by
 * posting a Message whose what code and Bundle the shared handler dispatches, or by running code
 * on the UI thread. Social sign-in goes onComplete, check, then loginBySns or doSNSReg followed by
 * loginBySns, and password registration goes doReg then loginByPwd. A reset goes forget,
 * forgetCheck, passwordReset, loginByPwdResetPwd, doReset.
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.torrilin.tools.HttpUtils;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.services.Utils;
import com.dalvonix.forum.tools.UrlParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, ShareSDK platform and page-change listener, so one onClick dispatches
 * by view id and the three page callbacks do nothing.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
	PlatformActionListener, ViewPager.OnPageChangeListener {
	private boolean isReg = false;
	private View loginView;
	private View regView;
	/**
	 * Index 0 is the login page and index 1 the registration page; onClick's setCurrentItem calls
	 * depend on this order.
	 */
	private List<View> viewList;
	ViewPager mPager;
	LoginPagerAdapter mAdapter;
	
	private static int MSG_UPDATE_USER = 101;
	
	/**
	 * Codes in the 200s report SNS checks and logins, and codes in the 300s report registrations;
	 * the handler tells them apart only by msg.what.
	 */
	private static int MSG_CHECK_FAIL = 201;
	private static int MSG_CHECK_OK = 202;
	private static int MSG_START_REG = 203;
	private static int MSG_LOGIN_FAIL = 204;
	private static int MSG_LOGIN_OK = 205;
	
	private static int MSG_REG_NAME_EXIST = 301;
	private static int MSG_REG_EMAIL_EXIST = 302;
	private static int MSG_REG_FAIL = 303;
	private static int MSG_REG_OK = 304;
	private static int MSG_REG_SNS_OK = 305;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so worker threads post here to touch the UI or start the next request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if ( msg.what == MSG_CHECK_FAIL ) {
				String snsType = msg.getData().getString("snsType");
				// Password logins carry no snsType because login gets a null loginType, so only
				// SNS failures clear a stored platform account.
				if(snsType != null){
					clearSnsAccount(snsType);
				}
				Toast.makeText(LoginActivity.this, 
						R.string.login_fail, Toast.LENGTH_SHORT).show();
			} else if( msg.what == MSG_CHECK_OK ) {
				String snsType = msg.getData().getString("snsType");
				String userId = msg.getData().getString("userId");
				String name = msg.getData().getString("name");
				// Here name is the forum username the server returned, not the SNS screen name,
				// and it becomes the user parameter of the SNS login call.
				loginBySns(snsType, userId, name);
			} else if( msg.what == MSG_START_REG ) {
				String snsType = msg.getData().getString("snsType");
				String userId = msg.getData().getString("userId");
				String name = msg.getData().getString("name");
				String icon = msg.getData().getString("icon");
				String token = msg.getData().getString("token");
				long expTime = msg.getData().getLong("expTime");
				// A linked forum user does not exist yet, so the SNS profile is registered first;
				// MSG_REG_SNS_OK then logs in.
				doSNSReg(snsType, userId, name, icon, token, expTime);
			} else if( msg.what == MSG_LOGIN_FAIL ) {
				String snsType = msg.getData().getString("snsType");
				if(snsType != null){
					clearSnsAccount(snsType);
				}
				ToastUtils.showToast(LoginActivity.this, 
						msg.getData().getString("msg") );
			} else if( msg.what == MSG_LOGIN_OK ) {
				finish();
			} else if( msg.what == MSG_REG_FAIL ) {
				String snsType = msg.getData().getString("snsType");
				// clearSnsAccount tolerates null, and doReg sends no snsType, so password
				// registration failures skip the clearing.
				clearSnsAccount(snsType);
				String errorMsg = msg.getData().getString("msg");
				// doSNSReg may put a null msg when the reply had no error text, so the generic
				// reg_fail text is shown instead.
				if(errorMsg != null){
					ToastUtils.showToast(LoginActivity.this, 
							errorMsg);
				} else {
					ToastUtils.showToast(LoginActivity.this, 
						R.string.reg_fail);
				}
			} else if( msg.what == MSG_REG_OK ) {
				String name = msg.getData().getString("user");
				String pwd = msg.getData().getString("pwd");
				// After a password registration, logs in at once with the same name and password
				// the form sent.
				loginByPwd(name, pwd);
			} else if( msg.what == MSG_REG_SNS_OK ) {
				String snsType = msg.getData().getString("snsType");
				// The user key carries the SNS user id, which loginBySns sends as sns_id.
				String user = msg.getData().getString("user");
				String name = msg.getData().getString("name");
				loginBySns(snsType, user, name);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, because the window features are fixed
		// once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		mPager = (ViewPager)findViewById(R.id.login_pager);
		LayoutInflater lf = LayoutInflater.from(this);
		// The pages are inflated with no parent because the adapter's instantiateItem attaches
		// them to the pager.
		loginView = lf.inflate(R.layout.login_fragment, null);
		regView = lf.inflate(R.layout.reg_fragment, null);
		viewList = new ArrayList<View>();
		viewList.add(loginView);
		viewList.add(regView);
		mAdapter = new LoginPagerAdapter();
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// The SNS, close and forget buttons are looked up on the activity layout, while the switch
		// and submit buttons are looked up on their own page views.
		findViewById(R.id.login_weibo_wrap).setOnClickListener(this);
		findViewById(R.id.login_qq_wrap).setOnClickListener(this);
		findViewById(R.id.login_close).setOnClickListener(this);
		findViewById(R.id.login_forget_icon).setOnClickListener(this);
		loginView.findViewById(R.id.login_switch_reg).setOnClickListener(this);
		regView.findViewById(R.id.reg_switch_login).setOnClickListener(this);
		regView.findViewById(R.id.reg_reg_btn).setOnClickListener(this);
		loginView.findViewById(R.id.login_login_btn).setOnClickListener(this);
	}
	
	/**
	 * Maps "weibo" to the SinaWeibo platform and any other non-null value to QQ, the reverse of
	 * the mapping in check. It then drops the stored authorization so the next tap authorizes
	 * again.
	 */
	private void clearSnsAccount(String snsType){
		if(snsType != null){
			String name;
			if(snsType.equals("weibo")){
				name = SinaWeibo.NAME;
			} else {
				name = QQ.NAME;
			}
			Platform plat = ShareSDK.getPlatform(LoginActivity.this, name);
			plat.getDb().removeAccount();
			plat.removeAccount(true);
		}
	}
	
	/**
	 * Asks the server whether the SNS id is linked to a forum user. The request runs on a worker
	 * thread and the reply is parsed on the UI thread, which still posts its result to the
	 * handler. Inside the runnable a local name shadows the parameter, so the name sent onward
	 * comes from the reply.
	 */
	public void check(final String plat, String userId, final String name, final String token,
			final long expTime){
		final String snsType;
		// The ShareSDK platform name becomes the API's sns_type: SinaWeibo gives "weibo" and
		// anything else gives "qq".
		if(plat.equals(SinaWeibo.NAME)){
			snsType = "weibo";
		} else {
			snsType = "qq";
		}
		StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/apiv3/check?");
		buf.append("sns_type=" + snsType );
		buf.append("&sns_id=" + userId);
		buf.append("&token=" + token );
		buf.append("&expire_date=" + expTime);
		buf.append("&"+UrlParams.getAppParams(LoginActivity.this));
		// The bundle is shared with the runnable, which adds name, icon, token and expTime only on
		// the success paths before sending it.
		final Bundle b = new Bundle();
		b.putString("snsType", snsType);
		b.putString("userId", userId);
		final StringBuffer buf1 = buf;
		new Thread(){
	    	public void run() {
	    		final JSONObject jsonObj = HttpUtils.request(buf1.toString());
	    		runOnUiThread(new Runnable(){
	    			public void run() {
	    				// A missing reply or a reply with no status counts as a failed check, and
	    				// the handler clears the stored SNS account.
	    				if(jsonObj != null && jsonObj.has("status")){
	    					int code = 0;
	    					String status;
		    				String name = "";
		    				String icon = "";
		    				try{
								status = jsonObj.getString("status");
								// code is read after status, so a reply with a status but no code
								// throws and takes the failure path.
								code = jsonObj.getInt("code");
								// 50202: SNS account already has a forum user, 50203: forum user still has to be registered
								if(code == 50202 ){
		    						name = jsonObj.getJSONObject("info").getString("ar_username");
		    					} else if(code == 50203 ){
		    						name = jsonObj.getJSONObject("info").getString("screen_name");
		    						icon = jsonObj.getJSONObject("info").getString("avatar");
		    					}
							} catch (JSONException e) {
								Message msg = handler.obtainMessage();
								msg.setData(b);
								msg.what = MSG_CHECK_FAIL;
								handler.sendMessage(msg);
								return;
							}
		    				// On success, code 50202 sends MSG_CHECK_OK to log in, and code 50203
		    				// sends MSG_START_REG with the token and expiry needed for
		    				// registration.
		    				if(!status.equals("success")){
		    					Message msg = handler.obtainMessage();
								msg.setData(b);
		    					msg.what = MSG_CHECK_FAIL;
		    					handler.sendMessage(msg);
		    				} else {
		    					Message msg = handler.obtainMessage();
		    					if(code == 50202 ){
		    						b.putString("name", name);
			    					msg.setData(b);
			    					msg.what = MSG_CHECK_OK;
		    					} else if(code == 50203 ){
		    						b.putString("name", name);
		    						b.putString("icon", icon);
		    						b.putString("token", token);
		    						b.putLong("expTime", expTime);
			    					msg.setData(b);
			    					msg.what = MSG_START_REG;
		    					}
		    					handler.sendMessage(msg);
		    				}
	    				} else {
    						Message msg = handler.obtainMessage();
    						msg.setData(b);
	    					msg.what = MSG_CHECK_FAIL;
	    					handler.sendMessage(msg);
    					}
			    	}
    			});
	    	}
    	}.start();
	}
	
	/**
	 * Logs in with the temporary password the reset issued, storing cookies and the parsed user.
	 * On success it calls doReset on the same worker thread to set the new password. A failure
	 * here goes out as MSG_LOGIN_FAIL with no snsType.
	 */
	private void loginByPwdResetPwd(final String name, final String oldPwd, final String newPwd){
		StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/api/login2?");
		// The one-argument URLEncoder.encode uses the platform default charset.
		buf.append("user=" + URLEncoder.encode(name) );
		buf.append("&passwd=" + URLEncoder.encode(oldPwd) );
		buf.append("&api_type=json");
		buf.append("&rem=on");
		buf.append("&applang=cn");
		buf.append("&"+UrlParams.getAppParams(LoginActivity.this));
		final StringBuffer buf1 = buf;
		new Thread(){
	    	public void run() {
	    		// The form map is empty because every parameter travels in the query string.
	    		JSONObject jsonObj = HttpUtils.post(buf1.toString(), new HashMap<String, String>());
	    		String msg = null;
	    		if(jsonObj != null && jsonObj.has("json")){
	    			boolean flag = false;
					try {
						// A data object means success. Otherwise the message is element 1 of the
						// first error, so errors [["X","Bad password"]] gives "Bad password".
						if( jsonObj.getJSONObject("json").has("data") ){
							String cookStr;
							if( jsonObj.has("cookies") ){
								cookStr = jsonObj.getString("cookies");
								// Cookies are saved before the user is parsed so that doReset can
								// load them for its authenticated request.
								Utils.saveCookies(LoginActivity.this, cookStr);
							}
							UserData user = UserData.parse(jsonObj.getJSONObject("json").getJSONObject("data"));
							UserDataManager.getInstance(LoginActivity.this).setUserData(user);
							flag = true;
						} else {
							flag=false;
							msg = jsonObj.getJSONObject("json").getJSONArray("errors").getJSONArray(0).getString(1);
						}
					} catch (JSONException e) {
						flag=false;
					}
	    			if(!flag){
	    				Message message = handler.obtainMessage(MSG_LOGIN_FAIL);
	    				// Message.getData creates an empty Bundle when none is set, so the text
	    				// can be put straight into it.
	    				message.getData().putString("msg", msg != null ? msg : getResources().getString(R.string.login_fail));
	    				handler.sendMessage(message);
	    			} else {
	    				// doReset starts yet another thread, so this worker ends right after the
	    				// call.
	    				doReset(name, oldPwd, newPwd, Utils.loadCookies(LoginActivity.this));
	    			}
	    		} else {
	    			// no reply: the same failure as a reply without a message
	    			Message message = handler.obtainMessage(MSG_LOGIN_FAIL);
	    			message.getData().putString("msg", getResources().getString(R.string.login_fail));
	    			handler.sendMessage(message);
	    		}
	    	}
		}.start();
	}
	
	/**
	 * Builds only the base URL with the encoded credentials; login appends the shared parameters.
	 * Both the login button and MSG_REG_OK come here.
	 */
	private void loginByPwd(String name, String pwd){
		StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/api/login2?");
		buf.append("user="+URLEncoder.encode(name));
		buf.append("&passwd="+URLEncoder.encode(pwd));
		login(buf.toString(), null);
	}
	
	/**
	 * snsType is passed on as loginType, so a success records it in UserData and a failure clears
	 * that platform's stored account.
	 */
	private void loginBySns(String snsType, String userId, String name){
		StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/api/login3?");
		buf.append("sns_type="+snsType);
		buf.append("&sns_id="+userId);
		// Only the name is URL-encoded; snsType and userId go in as they are.
		buf.append("&user="+URLEncoder.encode(name));
		login(buf.toString(), snsType);
	}
	
	/**
	 * urlPrefix must already end its query with at least one parameter, because every appended
	 * part starts with "&".
	 */
	private void login(String urlPrefix, final String loginType){
		StringBuffer buf = new StringBuffer();
		buf.append(urlPrefix);
		buf.append("&api_type=json");
		buf.append("&rem=on");
		buf.append("&applang=cn");
		buf.append("&"+UrlParams.getAppParams(LoginActivity.this));
		final StringBuffer buf1 = buf;
		new Thread(){
	    	public void run() {
	    		String msg = null;
	    		JSONObject jsonObj = HttpUtils.post(buf1.toString(), new HashMap<String, String>());
	    		if(jsonObj != null && jsonObj.has("json")){
	    			boolean flag = false;
	    			JSONObject data = null;
					try {
						if( jsonObj.getJSONObject("json").has("data") ){
							String cookStr;
							if( jsonObj.has("cookies") ){
								cookStr = jsonObj.getString("cookies");
								Utils.saveCookies(LoginActivity.this, cookStr);
							}
							data = jsonObj.getJSONObject("json").getJSONObject("data");
							flag = true;
						} else {
							flag=false;
							msg = jsonObj.getJSONObject("json").getJSONArray("errors").getJSONArray(0).getString(1);
						}
					} catch (JSONException e) {
						flag = false;
						// A JSON parse failure shows the exception text itself in the failure
						// toast.
						msg = e.getMessage();
					}
	    			if(flag){
	    				// UserData.parse runs outside the try, after flag confirms the data object
	    				// exists.
	    				UserData user = UserData.parse(data);
	    				user.setLoginType(loginType);
	    				UserDataManager.getInstance(LoginActivity.this).setUserData(user);
	    				Bundle b = new Bundle();
	    				// The handler's MSG_LOGIN_OK branch only closes the activity and does not
	    				// show this text.
	    				b.putString("msg", getResources().getString(R.string.login_ok));
	    				Message message = handler.obtainMessage();
	    				message.what = MSG_LOGIN_OK;
	    				message.setData(b);
	    				handler.sendMessage(message);
	    			} else {
	    				Bundle b = new Bundle();
	    				if(msg==null){
	    					msg = getResources().getString(R.string.login_fail);
	    				}
	    				b.putString("msg", msg);
	    				b.putString("snsType", loginType);
	    				Message message = handler.obtainMessage();
	    				message.what = MSG_LOGIN_FAIL;
	    				message.setData(b);
	    				handler.sendMessage(message);
	    			}
	    		} else {
	    			// no reply: the same failure as a reply without a message
	    			Message message = handler.obtainMessage(MSG_LOGIN_FAIL);
	    			message.getData().putString("msg", getResources().getString(R.string.login_fail));
	    			message.getData().putString("snsType", loginType);
	    			handler.sendMessage(message);
	    		}
	    	}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Both SNS buttons share one branch, and the chosen platform name is the only difference.
		if(v.getId() == R.id.login_weibo_wrap
				|| v.getId() == R.id.login_qq_wrap) {
			String name;
			if(v.getId() == R.id.login_weibo_wrap){
				name = SinaWeibo.NAME;
			} else {
				name = QQ.NAME;
			}
			Platform plat = ShareSDK.getPlatform(this, name);
			plat.setPlatformActionListener(this);
        	plat.SSOSetting(true);
			// The outcome arrives at onComplete, onError or onCancel through the listener set
			// above.
			plat.showUser(null);
		} else if(v.getId() == R.id.login_close) {
			this.finish();
		} else if ( v.getId() == R.id.login_switch_reg ) {
			// Page 1 is the registration form, as set by the order of viewList.
			mPager.setCurrentItem(1, true);
		} else if( v.getId() == R.id.reg_switch_login ) {
			mPager.setCurrentItem(0, true);
		} else if( v.getId() == R.id.reg_reg_btn ) {
			// The activity-level lookup finds these fields because both pager pages stay attached
			// under the pager's default offscreen limit of one page.
			String name = ((EditText)findViewById(R.id.reg_input_name)).getText().toString();
			String email = ((EditText)findViewById(R.id.reg_input_email)).getText().toString();
			String pwd = ((EditText)findViewById(R.id.reg_input_pwd)).getText().toString();
			doReg(name, email, pwd);
		} else if( v.getId() == R.id.login_login_btn ) {
			String name = ((EditText)findViewById(R.id.login_input_name)).getText().toString();
			String pwd = ((EditText)findViewById(R.id.login_input_pwd)).getText().toString();
			loginByPwd(name, pwd);
		} else if( v.getId() == R.id.login_forget_icon ) {
			forget();
		}
	}
	
	/**
	 * Asks for an account name in a dialog, and Continue passes the text to forgetCheck.
	 */
	private void forget(){
		LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.alert_input_dlg, null);
        final EditText input = (EditText) textEntryView.findViewById(R.id.dialog_input);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.forget_dlg_title);
		builder.setMessage(R.string.forget_dlg_msg);
		builder.setView(textEntryView);
		builder.setPositiveButton(R.string.str_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				forgetCheck(input.getText().toString());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
			}
		});
		builder.show();
	}
	
	private void forgetCheck(final String account){
		final StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/apiv2/reset_password");
		final Map<String, String> params = new HashMap<String, String>();
		// ida carries the telephony device id, while the deviceid field is sent as the literal
		// "NA".
		TelephonyManager tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceID = tel.getDeviceId();
		params.put("ida", deviceID);
		params.put("deviceid", "NA");
		params.put("username", account);
		new Thread(){
	    	public void run() {
	    		final JSONObject jsonObj = HttpUtils.post(buf.toString(), params);
	    		runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// A missing reply ends the flow with the reset-failed toast.
						if(jsonObj == null) {
							ToastUtils.showToast(LoginActivity.this, R.string.reset_password_fail);
							return;
						}
						boolean flag;
		    			String msg = null;
		    			String old = null;
		    			try {
		    				// The newpass in the reply becomes the current password for the next
		    				// step. If the json key is missing, the else branch throws and the
		    				// generic reset-failed text is shown.
		    				if( jsonObj.has("json") && jsonObj.getJSONObject("json").has("data") ){
		    					flag=true;
		    					old = jsonObj.getJSONObject("json").getJSONObject("data").getString("newpass");
		    				} else {
		    					flag=false;
		    					msg = jsonObj.getJSONObject("json").getJSONArray("errors").getJSONArray(0).getString(1);
		    				}
		    			} catch (JSONException e) {
		    				flag=false;
		    				msg = getResources().getString(R.string.reset_password_fail);
		    			}
		    			if(flag){
		    				passwordReset(account, old);
		    			} else {
		    				ToastUtils.showToast(LoginActivity.this, msg);
		    			}
					}
	    		});
	    	}
	    }.start();
	}
	
	/**
	 * oldPwd is the server-issued password from forgetCheck, and the text typed here becomes the
	 * new password.
	 */
	private void passwordReset(final String name, final String oldPwd){
		LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(R.layout.alert_input_dlg, null);
        final EditText input = (EditText) textEntryView.findViewById(R.id.dialog_input);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.reset_input_new_pwd);
		builder.setMessage(null);
		builder.setView(textEntryView);
		builder.setPositiveButton(R.string.str_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				loginByPwdResetPwd(name, oldPwd, input.getText().toString());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Sets the new password while signed in with the cookies saved during the temporary login.
	 * newpass and verpass both get newPwd, so the server's confirmation check always matches.
	 */
	private void doReset(final String name, final String oldPwd, String newPwd, final Map<String, String> cookies){
		StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/api/update");
		buf.append("?");
		buf.append(UrlParams.getAppParams(this));
		final Map<String, String> params = new HashMap<String, String>();
		params.put("newpass", newPwd);
		params.put("verpass", newPwd);
		params.put("api_type", "json");
		params.put("curpass", oldPwd);
		final StringBuffer buf1 = buf;
    	new Thread(){
    		public void run() {
    			final JSONObject jsonObj = HttpUtils.post(buf1.toString(), params, cookies);
    			if(jsonObj == null){
    				ToastUtils.showToast(LoginActivity.this, 
    						R.string.reset_password_fail);
    			} else {
    				runOnUiThread(new Runnable(){
    					public void run(){
    						boolean flag;
		    				String msg = null;
		    				try {
								// Success needs an errors array that is present and empty, so
								// {"json":{"errors":[]}} succeeds. A reply without errors throws
								// in the else branch and shows the generic failure.
								if( jsonObj.has("json") && 
										jsonObj.getJSONObject("json").has("errors") ){
									JSONArray errorJson = jsonObj.getJSONObject("json").getJSONArray("errors");
									if(errorJson.length() == 0) {
										flag = true;
									} else {
										flag = false;
										msg = jsonObj.getJSONObject("json").getJSONArray("errors").getJSONArray(0).getString(1);
									}
								} else {
									flag = false;
									msg = jsonObj.getJSONObject("json").getJSONArray("errors").getJSONArray(0).getString(1);
								}
							} catch (JSONException e) {
								flag = false;
								msg = getResources().getString(R.string.reset_password_fail);
							}
		    				if(flag){
		    					ToastUtils.showToast(LoginActivity.this, 
		    							R.string.update_pwd_ok);
		    					// The user was already stored by loginByPwdResetPwd, so closing
		    					// the screen leaves them signed in.
		    					finish();
		    				} else {
		    					ToastUtils.showToast(LoginActivity.this, msg );
		    				}
    					}
    				});
    			}
    		}
    	}.start();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// The toast is posted through runOnUiThread, so it shows on the UI thread whatever thread
		// ShareSDK calls from.
		this.runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(LoginActivity.this, R.string.reg_cancel, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int type, HashMap<String, Object> data) {
		// Proceeds only when the platform holds a valid authorization with a user id; otherwise
		// nothing further happens and no message is shown.
		if(platform.isValid()){
			String userId = platform.getDb().getUserId();
	        if(userId != null) {
	        	check(platform.getName(), userId, 
	        			platform.getDb().getUserName(),
	        			platform.getDb().getToken(),
	        			platform.getDb().getExpiresTime() );
	        }
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		this.runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(LoginActivity.this, R.string.reg_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Serves the two pre-inflated views as pages. instantiateItem returns the view itself, which
	 * is why isViewFromObject compares by identity.
	 */
	class LoginPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// The inherited default reports the position as unchanged, so pages are never
			// recreated after a data change.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}
	
	/**
	 * Sends all fields as a form, with the app parameters in the query string after "?". Success
	 * needs an errors array that is present and empty plus a data object. For example, errors []
	 * with data {} sends MSG_REG_OK with the name and password, and the handler then logs in.
	 */
	private void doReg(final String name, String email, final String pwd){
		StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/api/register?");
		buf.append(UrlParams.getAppParams(LoginActivity.this));
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("passwd", pwd );
		params.put("user", name);
		params.put("email", email);
		params.put("api_type", "json");
		params.put("applang","cn");
		params.put("rem", "on");
		isReg = true;
		final StringBuffer buf1 = buf;
		new Thread(){
	    	public void run() {
	    		JSONObject jsonObj = HttpUtils.post(buf1.toString(), params);
	    		boolean flag = false;
	    		String msg = null;
	    		Bundle b = new Bundle();
            	if(jsonObj != null && jsonObj.has("json")){
    				try {
    					JSONObject json = jsonObj.getJSONObject("json");
    					// A reply with no errors key leaves flag false and msg null, so the
    					// generic reg_fail text is sent.
    					if(json.has("errors")){
    						JSONArray arr = json.getJSONArray("errors");
    						if( arr.length() > 0 ){
    							msg = arr.getJSONArray(0).getString(1);
    						} else if( json.has("data") ) {
    							b.putString("user", name);
            					b.putString("pwd", pwd);
            					flag = true;
    						}
    					}
					} catch (JSONException e) {
						flag = false;
						msg = e.getMessage();
					}
            	}
            	if(flag){
            		Message message = handler.obtainMessage();
            		message.what = MSG_REG_OK;
            		message.setData(b);
            		handler.sendMessage(message);
            	} else {
            		if(msg==null){
            			msg = getResources().getString(R.string.reg_fail);
            		}
            		b.putString("msg", msg);
            		Message message = handler.obtainMessage();
            		message.what = MSG_REG_FAIL;
            		message.setData(b);
            		handler.sendMessage(message);
            	}
	    	}
		}.start();
	}
	
	/**
	 * Registers a forum user from the SNS profile, using name both as the forum user and as
	 * sns_username. result stays -1 unless the same success rule as doReg holds. The bundle
	 * already holds snsType, so a failure clears that platform's account.
	 */
	private void doSNSReg(final String snsType, final String userId, final String name,
			final String icon, String token, long expTime){
		StringBuffer buf = new StringBuffer();
		buf.append("http://board.example/api/snsregister?");
		buf.append(UrlParams.getAppParams(LoginActivity.this));
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("sns_type", snsType );
		params.put("sns_id", userId);
		params.put("api_type", "json");
		params.put("rem", "on");
		params.put("expire_date", String.valueOf(expTime));
		params.put("user", name);
		params.put("sns_username", name);
		params.put("icon", icon);
		params.put("access_token", token);
		isReg = true;
		final StringBuffer buf1 = buf;
		final Bundle b = new Bundle();
		b.putString("snsType", snsType);
		new Thread(){
	    	public void run() {
	    		JSONObject jsonObj = HttpUtils.post(buf1.toString(), params);
            	int result = -1;
            	String msg = null;
            	if(jsonObj != null && jsonObj.has("json")){
    				try {
    					JSONObject json = jsonObj.getJSONObject("json");
    					if(json.has("errors")){
    						JSONArray arr = json.getJSONArray("errors");
    						if( arr.length() > 0 ){
    							msg = arr.getJSONArray(0).getString(1);
    						} else if( json.has("data") ) {
    							result = 0;
    						}
    					}
					} catch (JSONException e) {
						msg = e.getMessage();
					}
            	}
            	Message message = handler.obtainMessage();
            	if(result == 0){
            		message.what = MSG_REG_SNS_OK;
            		// The SNS user id goes under user, which the handler passes to loginBySns as
            		// the sns_id.
            		b.putString("user", userId);
            		b.putString("name", name);
            		message.setData(b);
            	} else {
            		b.putString("msg", msg);
            		message.setData(b);
            		message.what = MSG_REG_FAIL;
            	}
            	handler.sendMessage(message);
	    	}
		}.start();
	}
	
}
