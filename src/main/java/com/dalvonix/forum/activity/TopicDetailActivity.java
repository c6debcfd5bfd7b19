/*
 * Shows one topic, taken from DataCenter's current topic, with a header view on top and a
 * pull-to-refresh list of its comments below. DownloadListThread fetches pages of comments off the
 * main thread and posts each result to handler. On the main thread, handler advances the after
 * cursor and the page count, routes comments marked top into the header's topic text, and appends
 * the rest to the adapter. Tapping a comment or the more button opens a choice dialog whose
 * actions run ActionCenter calls on background threads, and each outcome returns to handler as a
 * message code that picks a toast. A reply goes through TopicEditActivity and comes back in
 * onActivityResult, where the new comment is placed first.
 */
package com.dalvonix.forum.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilin.data.AFListAdapter;
import com.torrilin.network.AFData;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.CommentData;
import com.dalvonix.forum.data.ResponseData;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.TopicImageItem;
import com.dalvonix.forum.data.TopicText;
import com.dalvonix.forum.data.TopicTextItem;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.ActionCenter;
import com.dalvonix.forum.services.DataCenter;
import com.dalvonix.forum.services.StreamManager;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.view.CommentItemView;
import com.dalvonix.forum.view.TopicDetailHeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Message codes carried in what. The download pair carries a page stamp in arg1 and, on
	 * success, a ResponseData in obj. The other pairs only choose a toast in handler.
	 */
	private static final int MSG_DOWNLOAD_COMMENT_OK = 101;
	private static final int MSG_DOWNLOAD_COMMENT_FAIL = 102;
	private static final int MSG_DELETE_FAIL = 103;
	private static final int MSG_DELETE_OK = 104;
	private static final int MSG_REPORT_OK = 105;
	private static final int MSG_REPORT_FAIL = 106;
	private static final int MSG_DING_OK = 107;
	private static final int MSG_DING_FAIL = 108;
	private static final int MSG_DELETE_COMMENT_FAIL = 109;
	private static final int MSG_DELETE_COMMENT_OK = 110;
	
	/**
	 * Request code for the TopicEditActivity started by reply. onActivityResult acts only on this
	 * code together with RESULT_OK.
	 */
	public static final int REQUEST_POST_COMMENT = 201;
	
	TopicData topicData;
	
	TextView topicDetail;
	
	private TopicDetailHeaderView headerView;
	
	private PullToRefreshListView commentList;
	
	/**
	 * Cursor sent with each fetch and taken from the last accepted ResponseData. It is 0 after a
	 * reset, and when it is -1 a pull up starts no fetch.
	 */
	long after = 0;
	
	/**
	 * Count of pages accepted since the last reset. Each fetch is stamped with it, and handler
	 * drops any reply whose stamp no longer matches.
	 */
	int page = 0;
	
	/**
	 * Scratch list that is only touched on the main thread inside handler.
	 */
	ArrayList<AFData> newComments = new ArrayList<AFData>();
	
	private AFListAdapter listAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topic_detail);

        topicData = DataCenter.getInstance().getCurTopic();
        // Without a current topic the screen shows a toast and closes, and the rest of onCreate is
        // skipped.
        if(topicData == null) {
        	ToastUtils.showToast(this, R.string.topic_detail_fail);
        	finish();
        } else {

            commentList = ((PullToRefreshListView)findViewById(R.id.topic_detail_list));

            findViewById(R.id.topic_detail_more).setOnClickListener(this);
            findViewById(R.id.topic_detail_back).setOnClickListener(this);

            headerView = new TopicDetailHeaderView(this);
            headerView.setDividerVisible();
            headerView.update(topicData);

            // headerView is added before setAdapter below, because older ListView versions reject
            // a header added after an adapter is set.
            commentList.getRefreshableView().addHeaderView(headerView);
            commentList.getRefreshableView().invalidate();
            commentList.setOnItemClickListener(this);

        	// listAdapter is null on every fresh onCreate, so the first page download always
        	// starts here.
        	if(listAdapter == null) {
        		listAdapter = new AFListAdapter(this, CommentItemView.class);
        		commentList.setAdapter(listAdapter);

        		(new DownloadListThread()).start();

        	}
        	// A topic with zero comments gets no pulling at all. Otherwise pull down reloads and
        	// pull up fetches the next page.
        	if(topicData.getComments() == 0) {
        		commentList.setMode(PullToRefreshBase.Mode.DISABLED);
        	} else {
        		commentList.setMode(PullToRefreshBase.Mode.BOTH);
        	}
        	
        	commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
	                // Pull down empties the shown list and fetches again from the first page.
	                listAdapter.clear();
	                after = 0;
	                page = 0;

					(new DownloadListThread()).start();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// When the last reply's cursor is -1, no fetch runs, and the failure message
					// only ends the refresh animation.
					if(after == -1) {
						handler.sendEmptyMessage(MSG_DOWNLOAD_COMMENT_FAIL);
					} else {
		        		(new DownloadListThread()).start();
					}
					
				}
			});
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
    		long id) {
        // Position counts two rows ahead of the first comment, the list's refresh header and
        // headerView, so subtracting 2 maps a tap to its adapter index. A tap on headerView is no
        // comment's.
        if(position < 2) {
        	return;
        }
        final CommentData commentData = (CommentData)listAdapter.getItem(position-2);
    	Resources res = getResources();
    	// isOwner needs a signed-in user with a non-zero id equal to the comment's author id, and
    	// only then is the fourth choice, delete, listed. For example, a user with id 0 never owns
    	// a comment, even one whose author id is also 0.
    	final UserData userData = UserDataManager.getInstance(this).getUserData();
		boolean isOwner = userData != null && userData.getId() != 0 && userData.getId() == commentData.getAuthorID();
		final String[] chooses = isOwner ?new String[]{res.getString(R.string.reply_comment),
    			res.getString(R.string.ding), res.getString(R.string.topic_report),
    			res.getString(R.string.topic_delete)}:
    				new String[]{res.getString(R.string.reply_comment),
    			res.getString(R.string.ding), res.getString(R.string.topic_report)};
        new AlertDialog.Builder(this).setItems(chooses, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A signed-out user still sees the dialog, but any choice opens LoginActivity with
				// a toast instead of running the action.
				if(userData == null) {
                	Intent intent = new Intent();
            		intent.setClass(TopicDetailActivity.this, LoginActivity.class);
            		startActivity(intent);
            		Toast.makeText(TopicDetailActivity.this, R.string.login_first, Toast.LENGTH_LONG).show();
				} else {

					// which indexes chooses, so case 3 (delete) can only come from the owner's
					// four-item list.
					switch(which) {
					case 0:
						reply(commentData.getId(), commentData.getAuthor());
						break;
					case 1:
						ding(userData.getName(), commentData);
						break;
					case 2:
						report(commentData.getId(), userData.getName());
						break;
					case 3:
						delete(userData.getName(), commentData.getId());
						break;

					}
				}
			}
		}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
    }
    
    /**
     * Sends a vote for the comment: 0 when isDing is already true, 1 when it is false. The outcome
     * shows only as a toast.
     */
    private void ding(final String userName, final CommentData comment) {
    	(new Thread(){

			@Override
			public void run() {
				
				(new Thread() {
					
					@Override
					public void run() {
						try {
							// For example, isDing false sends 1, and on a true reply isDing is
							// flipped to true, so the next tap sends 0. A false reply or a
							// JSONException leaves the flag unchanged.
							boolean ret = ActionCenter.getInstance(getApplicationContext()).vote(userName, comment.getId(), comment.isDing()?0:1);
							if(ret) {
								handler.sendEmptyMessage(MSG_DING_OK);
								comment.setIsDing(comment.isDing()?false:true);
							} else {
								handler.sendEmptyMessage(MSG_DING_FAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_DING_FAIL);
						}
					}
				}).start();
			}
    	}).start();
    }
    
    private void reply(long commentId, String commentAuth) {
        Intent intent = new Intent();
        intent.setClass(this, TopicEditActivity.class);
		intent.putExtra("type", "comment");
		intent.putExtra("parent", commentId);
		intent.putExtra("reply", commentAuth);
		startActivityForResult(intent, REQUEST_POST_COMMENT);
	}
    
    /**
     * Sends the comment id and the given name to reportTopic on a background thread. The result is
     * only a toast.
     */
    private void report(final long commentId, final String authorName) {
    	(new Thread(){
			
			@Override
			public void run() {
				boolean ret = ActionCenter.getInstance(getApplicationContext()).reportTopic(authorName, commentId);
				if(ret) {
					handler.sendEmptyMessage(MSG_REPORT_OK);
				} else {
					handler.sendEmptyMessage(MSG_REPORT_FAIL);
				}
			}
    	}).start();
    	
    }
    
    /**
     * Sends the given name and the comment id to ActionCenter.deleteTopic on a background thread.
     * For either outcome, handler only shows a toast.
     */
    private void delete(final String authorName, final long commentId) {
    	(new Thread(){
			
			@Override
			public void run() {
				try {
					boolean ret = ActionCenter.getInstance(getApplicationContext()).deleteTopic(authorName, commentId);
					if(ret) {
						handler.sendEmptyMessage(MSG_DELETE_COMMENT_OK);
					} else {
						handler.sendEmptyMessage(MSG_DELETE_COMMENT_FAIL);
					}
				} catch(JSONException e) {
					handler.sendEmptyMessage(MSG_DELETE_COMMENT_FAIL);
				}
			}
    	}).start();
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.topic_detail_more) {
			Resources res = getResources();
	    	final UserData userData = UserDataManager.getInstance(this).getUserData();
			// parseInt is reached only when a user with a non-zero id is signed in, because the &&
			// checks short-circuit.
			boolean isOwner = userData != null && userData.getId() != 0 && userData.getId() == Integer.parseInt(topicData.getAuthorId());
			// The owner's list puts delete at 0 and report at 1, while everyone else gets report
			// alone at 0.
			final String[] chooses = isOwner ?new String[]{
	    			res.getString(R.string.topic_delete), res.getString(R.string.topic_report)}:
	    				new String[]{res.getString(R.string.topic_report)};
			// A final copy, so the dialog listener can read the owner decision made here.
			final boolean selfTopic = isOwner;
	        new AlertDialog.Builder(this).setItems(chooses, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(userData == null) {
	                	Intent intent = new Intent();
	            		intent.setClass(TopicDetailActivity.this, LoginActivity.class);
	            		startActivity(intent);
	            		Toast.makeText(TopicDetailActivity.this, R.string.login_first, Toast.LENGTH_LONG).show();
					} else {
						// The two switches map the same which to different actions, because the
						// two lists differ in length and order.
						if(selfTopic) {
							switch(which) {
							case 0:
								(new Thread(){

									@Override
									public void run() {
										try {
											boolean ret = ActionCenter.getInstance(getApplicationContext()).deleteTopic(userData.getName(), topicData.getId());
											if(ret) {
												// MSG_DELETE_OK shows its toast and then closes this
												// screen.
												handler.sendEmptyMessage(MSG_DELETE_OK);
											} else {
												handler.sendEmptyMessage(MSG_DELETE_FAIL);
											}
										} catch (JSONException e) {
											handler.sendEmptyMessage(MSG_DELETE_FAIL);
										}
									}
						    	}).start();
								break;
							case 1:

								(new Thread(){
									
									@Override
									public void run() {
										boolean ret = ActionCenter.getInstance(getApplicationContext()).reportTopic(userData.getName(), topicData.getId());
										if(ret) {
											handler.sendEmptyMessage(MSG_REPORT_OK);
										} else {
											handler.sendEmptyMessage(MSG_REPORT_FAIL);
										}
									}
						    	}).start();
								break;
							}
						} else {
							switch(which) {

							case 0:
								(new Thread(){
									
									@Override
									public void run() {
										boolean ret = ActionCenter.getInstance(getApplicationContext()).reportTopic(userData.getName(), topicData.getId());
										if(ret) {
											handler.sendEmptyMessage(MSG_REPORT_OK);
										} else {
											handler.sendEmptyMessage(MSG_REPORT_FAIL);
										}
									}
						    	}).start();
								break;
							}

						}
					}
				}
			}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		} else if(v.getId() == R.id.topic_detail_back) {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the reply JSON that TopicEditActivity put under "resp". A parse failure or no
		// signed-in user leaves everything as it was.
		if(requestCode == REQUEST_POST_COMMENT && resultCode == RESULT_OK) {
			String resp = data.getStringExtra("resp");
			CommentData comment = null;
	    	try {
				JSONObject response = new JSONObject(resp);
				comment = CommentData.parseFromPost(response);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	UserData userData = UserDataManager.getInstance(this).getUserData();
	    	if(comment != null && userData!=null) {
	    		// Author id, name, icon and badge come from the signed-in user rather than from the
	    		// post response.
	    		comment.setAuthorID(userData.getId());
	    		comment.setAuthor(userData.getName());
	    		comment.setAuthorIcon(userData.getUpIcon());
	    		comment.setAuthorBadgeImg(userData.getBadgeImg());

		    	// The comment count, the topic's own comment list and the adapter all take the new
		    	// comment, the last two at index 0, so it shows first, just under the header.
		    	topicData.setComments(topicData.getComments()+1);

	    		topicData.getCommentsData().add(0, comment);

		        headerView.update(topicData);
	    		
	    		listAdapter.insert(comment, 0);
	    		listAdapter.notifyDataSetChanged();
	    	}
			
			
		}
	}

    /**
     * Created on the main thread and runs there. Download results change after, page, newComments
     * and the adapter only through this handler.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_DOWNLOAD_COMMENT_OK:
                // A page asked for before a pull down started again from the first page, or
                // before another load came back, is dropped.
                if(msg.arg1 != page) {
                	commentList.onRefreshComplete();
                	break;
                }
                // For example, when page is 0 and a fetch stamped 0 returns, it is accepted, after
                // takes the reply's cursor and page becomes 1. A second fetch also stamped 0 that
                // returns later is dropped.
                after = ((ResponseData) msg.obj).getAfter();
                newComments.addAll(((ResponseData) msg.obj).getDatas());
                page++;
                for(AFData data :newComments) {
                	CommentData comment = (CommentData)data;
                	// Comments marked top are not listed. Their body and image become one more
                	// TopicText block on the topic, which headerView.update below shows.
                	if(comment.isTop()) {
                		TopicText text = new TopicText();

                		if(comment.getBody()!=null) {
                    		TopicTextItem textItem = new TopicTextItem();
                    		textItem.setText(comment.getBody());
                    		text.getItems().add(textItem);
                    	}
                    	
                    	if(comment.getImage()!=null) {
                    		TopicImageItem imageItem = new TopicImageItem();
                    		imageItem.setHeight(comment.getImage().getHeight());
                    		imageItem.setWidth(comment.getImage().getWidth());
                    		imageItem.setImgUrl(comment.getImage().getUrl());
                    		
                    		text.getItems().add(imageItem);
                    	}
                    	topicData.getText().add(text);
                    	
                	} else {
    	                listAdapter.add(data);
                	}
                }
                // newComments is filled and drained here. Clearing it keeps a later message from
                // adding the same comments twice.
                newComments.clear();
                
	            headerView.update(topicData);
	            
                listAdapter.notifyDataSetChanged();
                commentList.onRefreshComplete();
				break;
			case MSG_DOWNLOAD_COMMENT_FAIL:
				commentList.onRefreshComplete();
				break;
			case MSG_DELETE_FAIL:
				ToastUtils.showToast(TopicDetailActivity.this, R.string.delete_topic_fail);
				break;
			case MSG_DELETE_OK:
				ToastUtils.showToast(TopicDetailActivity.this, R.string.delete_topic_ok);
				finish();
				break;
			case MSG_REPORT_OK:
				ToastUtils.showToast(TopicDetailActivity.this, R.string.report_topic_ok);
				break;
			case MSG_REPORT_FAIL:
				ToastUtils.showToast(TopicDetailActivity.this, R.string.report_topic_fail);
				break;

			case MSG_DING_OK:
		    	ToastUtils.showToast(TopicDetailActivity.this, R.string.topic_ding_success);
				break;
			case MSG_DING_FAIL:
				ToastUtils.showToast(TopicDetailActivity.this, R.string.topic_ding_fail);
				break;

			case MSG_DELETE_COMMENT_OK:
				ToastUtils.showToast(TopicDetailActivity.this, R.string.delete_topic_ok);
				break;
			case MSG_DELETE_COMMENT_FAIL:
				ToastUtils.showToast(TopicDetailActivity.this, R.string.delete_topic_fail);
				break;
			}
		}
    	
    };
    
	/**
	 * One page fetch whose result always returns to handler as exactly one message. page, after
	 * and the topic id are read when run starts, on the worker thread.
	 */
	private class DownloadListThread extends Thread {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.arg1 = page;
			// Fetches up to 100 comments past the cursor after, for the current page. after and
			// page advance only on a non-null response, on the main thread, so a failed fetch asks
			// for the same page next time.
			ResponseData resp = StreamManager.getInstance().getCommentById(after, 100, msg.arg1, topicData.getId());
			if(resp != null) {
				msg.obj = resp;
				msg.what = MSG_DOWNLOAD_COMMENT_OK;
			} else {
				msg.what = MSG_DOWNLOAD_COMMENT_FAIL;
			}
			handler.sendMessage(msg);
			
		}
		
	}
}
