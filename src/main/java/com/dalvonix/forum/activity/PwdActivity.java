/*
 * Changes the signed-in user's password. The form input is checked locally, posted to the server
 * on a worker thread, and the outcome is passed back to the UI thread through a Handler. Success
 * shows a toast and closes the screen; failure shows the server's message or a default one and
 * leaves the form open.
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.torrilin.tools.HttpUtils;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.services.Utils;
import com.dalvonix.forum.tools.UrlParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PwdActivity extends Activity implements View.OnClickListener{
	public static final int MSG_PWD_OK = 201;
	public static final int MSG_PWD_FAIL = 202;
	/**
	 * Created on the main thread with the activity, so its messages run there and can show toasts
	 * and call finish().
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PWD_FAIL){
				String detail = getResources().getString(R.string.update_pwd_fail);
				// Messages sent with sendEmptyMessage carry no "error" string, so they fall back
				// to the default failure text.
				if (msg.getData() != null && msg.getData().getString("error") != null){
					detail = msg.getData().getString("error");
				}
				ToastUtils.showToast(PwdActivity.this,detail);
			}else if(msg.what == MSG_PWD_OK){
				ToastUtils.showToast(PwdActivity.this,R.string.update_pwd_ok);
				finish();
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pwd_layout);
		findViewById(R.id.pwd_ok).setOnClickListener(this);
		findViewById(R.id.pwd_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pwd_ok){
			final EditText old = (EditText)findViewById(R.id.pwd_old);
			final EditText newEdit = (EditText)findViewById(R.id.pwd_new);
			final String oldStr = old.getEditableText().toString();
			final String newStr = newEdit.getEditableText().toString();
			// Both passwords need at least 4 characters and must differ; each failed check shows
			// its own toast and sends nothing.
			if (oldStr.isEmpty() || oldStr.length() < 4){
				ToastUtils.showToast(this, R.string.invalid_old_pwd);
				return;
			}
			if (newStr.isEmpty() || newStr.length() < 4){
				ToastUtils.showToast(this, R.string.invalid_new_pwd);
				return;
			}
			if (newStr.equals(oldStr)){
				ToastUtils.showToast(this, R.string.equal_old_new);
				return;
			}
			// The request runs off the main thread, and its outcome reaches the UI only through
			// handler messages.
			new Thread(){
				public void run() {
					String rep = "";
					try {
						rep = updatePwd(oldStr, newStr);
					} catch (JSONException e) {
						handler.sendEmptyMessage(MSG_PWD_FAIL);
						return;
					}
					// updatePwd returns null on success and the server's error text otherwise;
					// that text becomes the toast.
					if (rep == null){
						handler.sendEmptyMessage(MSG_PWD_OK);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = MSG_PWD_FAIL;
						Bundle data = new Bundle();
						data.putString("error", rep);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				};
			}.start();
		}else if (v.getId() == R.id.pwd_back){
			finish();
		}
	}
	
	/**
	 * Posts the old password and the new one twice, as the new and confirmation fields, with the
	 * app parameters in the query string and the stored cookies for the session.
	 */
	private String updatePwd(String oldPwd, String newPwd) throws JSONException {
		StringBuffer buf = new StringBuffer();
		buf.append("https://forum.demo.example/api/update");
		buf.append("?" + UrlParams.getAppParams(this));
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("curpass", oldPwd);
		postParams.put("newpass", newPwd);
		postParams.put("verpass", newPwd);
		postParams.put("api_type", "json");
		
		Map<String, String> cookies = Utils.loadCookies(this);
	      
		JSONObject result = HttpUtils.post(buf.toString(),postParams,cookies);
	    // Expects {"json":{"errors":[...]}}. No reply or a missing key throws JSONException, which
	    // the caller treats as failure.
	    if (result == null) {
	    	throw new JSONException("no reply");
	    }
	    JSONObject json = result.getJSONObject("json");
		JSONArray errors = json.getJSONArray("errors");  

		if (errors.length() == 0){
			return null;
		}else{
			// Only the first error is reported. It must be an array whose second element is the
			// message, so [["X","text"]] returns "text"; any other shape throws JSONException.
			JSONArray error = errors.getJSONArray(0);
			return error.getString(1);
		}
	}

}
