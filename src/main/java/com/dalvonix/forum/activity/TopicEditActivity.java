/*
 * Lets the user write a new topic or a reply to a comment, with an optional image, and sends it.
 * onCreate reads type, image, parent and reply from the starting intent, and a type of "comment",
 * in any letter case, switches to reply mode. Tapping send starts PostThread, which calls
 * ActionCenter off the main thread. PostThread hands handler either a failure code or the reply
 * JSON, with respType 1 for a topic and 2 for a comment. handler puts both into the starting
 * intent and returns it with RESULT_OK, which TopicDetailActivity reads for comments. The cancel
 * button, the back key and the keyboard's back callback all go through cancel().
 */
package com.dalvonix.forum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilin.tools.AFLog;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.services.ActionCenter;
import com.dalvonix.forum.view.CustomEditText;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicEditActivity extends Activity implements View.OnClickListener, CustomEditText.CustomEditTextBackListener{
	private CustomEditText editView;
	private ProgressBar progressView;
	private ImageView imageView;
	private static final int MSG_SEND_FAIL = 201;
	private static final int MSG_SEND_OK = 202;
	private static final int SRC_GALLERY = 102;
	/**
	 * Path of the image to send. It is set from the "image" extra, replaced by a gallery pick, and
	 * may stay null.
	 */
	private String uri;
	private String type;
	private long parent;
	private String reply;
    /**
     * On success the reply is written into the intent that started this screen, returned through
     * setResult, and the screen finishes.
     */
    private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if(msg.what == MSG_SEND_FAIL) {
				progressView.setVisibility(View.GONE);
				ToastUtils.showToast(TopicEditActivity.this, R.string.post_fail);
			} else if(msg.what == MSG_SEND_OK) {
				progressView.setVisibility(View.GONE);
				int respType = msg.getData().getInt("respType");
				String resp = msg.getData().getString("resp");
				// respType 1 chooses the topic toast, and any other value chooses the comment
				// toast.
				ToastUtils.showToast(TopicEditActivity.this, respType == 1 ? R.string.post_topic_success : R.string.post_comment_success);
		        Intent intent = TopicEditActivity.this.getIntent();
		        intent.putExtra("respType", respType);
		        intent.putExtra("resp", resp);
		        TopicEditActivity.this.setResult(RESULT_OK, intent);
		        finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and soft input mode are set before super.onCreate and setContentView.
		// Adjust-resize lets the layout shrink above the keyboard.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_edit);
		
    	findViewById(R.id.topic_edit_cancel).setOnClickListener(this);
    	findViewById(R.id.topic_edit_send).setOnClickListener(this);
    	
    	type = getIntent().getStringExtra("type");

    	uri = getIntent().getStringExtra("image");
    	imageView = (ImageView)findViewById(R.id.edit_add_image);
		if(uri != null) {
			imageView.setImageURI(Uri.fromFile(new File(uri)));
		}
		
    	// parent and reply are read only in comment mode, and parent falls back to 0 when the
    	// extra is absent.
    	if("comment".equalsIgnoreCase(type)) {
    		parent = getIntent().getLongExtra("parent", 0);
    		reply = getIntent().getStringExtra("reply");
    		((TextView)this.findViewById(R.id.topic_edit_title)).setText("@"+reply);
    	} else {

    		((TextView)this.findViewById(R.id.topic_edit_title)).setText(R.string.topic_edit);
    	}

		editView = (CustomEditText)findViewById(R.id.topic_edit_input);
		editView.setBackListener(this);

		progressView = (ProgressBar)findViewById(R.id.topic_edit_progress);
		
		findViewById(R.id.edit_add_image).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Asks on each resume for the keyboard to show for editView.
		imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.topic_edit_send) {
			String str = editView.getText().toString();
			// Text shorter than 4 characters is refused with a toast. For example, "abc" is
			// refused and "abcd" is sent.
			if(str.length() < 4) {
				Toast.makeText(this, R.string.topic_post_less, Toast.LENGTH_SHORT).show();
			} else if(progressView.getVisibility() != View.VISIBLE) {
				// The progress bar shows while a post is on its way; a second tap sends nothing.

				progressView.setVisibility(View.VISIBLE);
				(new PostThread(str)).start();
			}
			
		} else if(v.getId() == R.id.topic_edit_cancel) {
			cancel();
		} else if(v.getId() == R.id.edit_add_image) {
            // Asks for any openable image. The pick comes back in onActivityResult under
            // SRC_GALLERY.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra("scale", true);
			intent.setType("image/*");
			startActivityForResult(intent, SRC_GALLERY);
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AFLog.d("gallery: "+resultCode);
		// Any result code other than RESULT_CANCELED is handled, including custom codes.
		if (resultCode != RESULT_CANCELED) {
			System.gc();
			switch (requestCode) {
			case SRC_GALLERY:
				// Prefers the file path from the MediaStore DATA column. When the query yields no
				// such path, the Uri's own path is kept instead. uri holds the image sent with the
				// post.
				Uri uriS = data.getData();
				String path = changeUriToPath(uriS);
				if(path != null) {
                    uri = path;
                    imageView.setImageURI(Uri.fromFile(new File(uri)));
				} else {
                    imageView.setImageURI(uriS);
					uri = uriS.getPath();
				}
				break;
			}
		}

	}
    
    /**
     * managedQuery leaves the cursor to the activity to manage, so the cursor is not closed here.
     */
    private String changeUriToPath(Uri uri) {
    	final String[] proj = { MediaStore.Images.Media.DATA };
    	String currentImagePath = null;
		// Returns null when the query gives no cursor, no DATA column or no row.
		Cursor actualImageCursor = this.managedQuery(uri, proj, null, null,
				null);
		if (actualImageCursor != null) {
			int actual_image_column_index = actualImageCursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (actual_image_column_index >= 0 && actualImageCursor.moveToFirst()) {
				currentImagePath = actualImageCursor
						.getString(actual_image_column_index);
			}
		}
		return currentImagePath;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bRet = false;
    	// Back is consumed here and routed to cancel(), so typed text is not dropped without
    	// asking.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		cancel();
    		bRet = true;
    	} else {
    		bRet = super.onKeyDown(keyCode, event);
    	}
    	return bRet;
    }
	
	/**
	 * Non-empty text asks for confirmation: OK finishes without calling setResult, which the
	 * caller sees as RESULT_CANCELED, the default. The negative button only closes the dialog.
	 * Empty text finishes at once with RESULT_CANCELED.
	 */
	private void cancel() {
    	String str = editView.getText().toString();
    	if(str.length() != 0) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this)
        	.setPositiveButton(R.string.ok,
        			new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog,
        						int whichButton) {
        		    		finish();
        				}
        			})
        			.setNegativeButton(R.string.cancel,
        					new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog,
        								int whichButton) {

        						}
        					});
        	builder.setMessage(R.string.cancel_post);
        	builder.create().show();
    	} else {
    		this.setResult(RESULT_CANCELED);
    		finish();
    	}
	}
	
	/**
	 * Carries the text read on the main thread. type, parent and uri are read from the activity
	 * only when run starts.
	 */
	public class PostThread extends Thread {
		private String text;
		public PostThread(String text) {
			this.text = text;
		}
		
		public void run() {
	    	JSONObject data = null;
	    	try {
		    	if("comment".equalsIgnoreCase(type)) {
		    		JSONObject resp = ActionCenter.getInstance(getApplicationContext()).postComment(text, parent, uri);
		    		int respType = 2;
		    		// A comment reply is read from json.data.things[0].data. No reply or any missing
		    		// level leaves data null and reports failure.
		    		if(resp != null && resp.has("json") && resp.getJSONObject("json").has("data")) {
		    			JSONObject body = resp.getJSONObject("json").getJSONObject("data");
		    			if(body.has("things") && body.getJSONArray("things").length() > 0) {
		    				data = body.getJSONArray("things").getJSONObject(0).getJSONObject("data");
		    			}
		    		}
			        if(data != null){
			        	Message msg = handler.obtainMessage(MSG_SEND_OK);
			        	Bundle bundle = new Bundle();
			        	bundle.putString("resp", data.toString());
			        	bundle.putInt("respType", respType);
			        	msg.setData(bundle);
		        		handler.sendMessage(msg);
			        } else {
        				handler.sendEmptyMessage(MSG_SEND_FAIL);
			        }
		    	} else {
		    		JSONObject resp = ActionCenter.getInstance(getApplicationContext()).postTopic(text, uri);
		    		// A topic reply is taken directly from json.data. A missing level leaves data
		    		// null and reports failure.
		    		int respType = 1;
		    		if(resp != null && resp.has("json") && resp.getJSONObject("json").has("data")) {
		    			data = resp.getJSONObject("json").getJSONObject("data");
		    		}
			        if(data != null){
			        	Message msg = handler.obtainMessage(MSG_SEND_OK);
			        	Bundle bundle = new Bundle();
			        	bundle.putString("resp", data.toString());
			        	bundle.putInt("respType", respType);
			        	msg.setData(bundle);
		        		handler.sendMessage(msg);
			        } else {
        				handler.sendEmptyMessage(MSG_SEND_FAIL);
			        }
		    	}
	        } catch(JSONException e) {
        		// JSON errors and I/O errors from ActionCenter both end as MSG_SEND_FAIL, which
        		// hides the progress bar so that send works again.
        		handler.sendEmptyMessage(MSG_SEND_FAIL);
	        	e.printStackTrace();
	        } catch(IOException e) {
        		handler.sendEmptyMessage(MSG_SEND_FAIL);
	        	e.printStackTrace();
	        }
		}
	}

	@Override
	public void onKeyboardBack() {
		cancel();
	}
}
