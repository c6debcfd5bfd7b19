/*
 * Robolectric tests for the topic detail screen: paging comments, commenting and replying through
 * TopicEditActivity, liking, reporting, deleting, and the login prompt for signed-out taps. open
 * stores the topic in DataCenter before building the activity with an empty intent, while the
 * first test instead reaches the screen from a real tap on a stream row. The comment list has two
 * header rows, the pull-to-refresh frame and the topic header, so helpers turn an adapter index n
 * into ListView position n + 2. Server-side results are read back through serverComments or the
 * server's JSON listings.
 */
package com.dalvonix.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.forum.R;
import com.dalvonix.forum.data.CommentData;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.services.DataCenter;
import com.dalvonix.forum.view.CommentItemView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrilin.data.AFListAdapter;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
	@Before
	public void setUp() throws Exception {
		// Clears UserDataManager and ActionCenter so a signed-in user from one test cannot carry
		// into the next.
		Forum.reset();
	}

	/** Opens the topic as a tap on its stream row does: through DataCenter. */
	static TopicDetailActivity open(JSONObject topic) throws Exception {
		// The intent built below is empty, so the topic the screen shows comes only from this
		// call, which must happen before build.
		DataCenter.getInstance().setCurTopic(TopicData.parse(topic));
		return Robolectric.buildActivity(TopicDetailActivity.class, new Intent()).setup().get();
	}

	static ListView list(TopicDetailActivity detail) {
		// Returns the inner ListView, whose positions include both header rows.
		return ((PullToRefreshListView) detail.findViewById(R.id.topic_detail_list)).getRefreshableView();
	}

	static AFListAdapter comments(TopicDetailActivity detail) {
		// The unwrapped adapter holds only comments; in these tests index 0 is the newest.
		return (AFListAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
	}

	/** The topic header: the list's second header, after the pull-to-refresh frame. */
	static View header(TopicDetailActivity detail) {
		// HeaderViewListAdapter hands back the header view object itself for a header position, so
		// clicks on it and text read from it act on the live screen.
		return list(detail).getAdapter().getView(1, null, list(detail));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the n-th comment row and picks an item of the menu it opens. */
	static AlertDialog pick(TopicDetailActivity detail, int row, int item) {
		// row + 2 skips the pull-to-refresh frame and the topic header.
		list(detail).performItemClick(null, row + 2, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// A negative item only opens the menu, leaving it to the caller to inspect.
		if (item >= 0) shadowOf(menu).clickOnItem(item);
		return menu;
	}

	static JSONArray serverComments(long topic) throws Exception {
		// The second element of the reply array holds the comment listing; limit=500 is far above
		// any count these tests create.
		return new JSONArray(HttpUtils.requestHtml("http://forum.example/comments/" + topic + "/.json?limit=500"))
				.getJSONObject(1).getJSONObject("data").getJSONArray("children");
	}

	/** Posts in TopicEditActivity as the user would and hands the result back to the detail screen. */
	static void write(TopicDetailActivity detail, String text) throws Exception {
		// Takes the editor intent the detail screen just started; if nothing was started this is
		// null and the build fails.
		Intent edit = shadowOf(detail).getNextStartedActivity();
		TopicEditActivity editor = Robolectric.buildActivity(TopicEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.topic_edit_input)).setText(text);
		editor.findViewById(R.id.topic_edit_send).performClick();
		Forum.waitFor(editor::isFinishing);
		// Passing the same request intent lets the detail screen match the editor's result to its
		// request.
		shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void aStreamRowOpensTheTopicWithItsImageAndCommentsPaged() throws Exception {
		Forum.Account author = Forum.register(), reader = Forum.register();
		String said = "look at this " + System.nanoTime();
		JSONObject topic = Forum.post(author, said, "http://images.example/avatar/1001.png");
		long first = Forum.comment(reader, topic.getLong("id"), "oldest, with a picture", "http://images.example/avatar/1001.png");
		for (int i = 0; i < 99; i++) Forum.comment(reader, topic.getLong("id"), "comment " + i, null);
		Forum.comment(author, first, "thanks", null);
		// tap the topic's row in the stream's new tab
		StreamActivity stream = StreamActivityTest.open();
		PullToRefreshListView rows = StreamActivityTest.list(stream, 1);
		Forum.waitFor(() -> StreamActivityTest.adapter(rows).getCount() > 0);
		// Position 1 is the first topic row after the list's single header, the newest topic in
		// the new tab, which is the one just posted.
		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent started = shadowOf(stream).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, started).setup().get();
		AFListAdapter adapter = comments(detail);
		Forum.waitFor(() -> adapter.getCount() == 100);
		View head = header(detail);
		assertEquals(author.name, text(head, R.id.topic_item_user));
		// The header counts all 101 comments although only 100 rows are loaded.
		assertEquals("评论 101", text(head, R.id.topic_item_comment));
		ViewGroup bodies = (ViewGroup) head.findViewById(R.id.topic_body_list);
		assertEquals(said, text(bodies.getChildAt(0), R.id.topic_item_text));
		// the newest comment answers the oldest one: it names that comment's author
		View reply = adapter.getView(0, null, list(detail));
		assertEquals("thanks", text(reply, R.id.comment_item_text));
		// comment_item_at holds rows of mention labels; the first label of its first row names the
		// parent comment's author.
		ViewGroup at = (ViewGroup) ((ViewGroup) reply.findViewById(R.id.comment_item_at)).getChildAt(0);
		assertEquals("@" + reader.name, ((TextView) at.getChildAt(0)).getText().toString());
		// the last page brings the oldest comment with its picture
		Forum.pull((PullToRefreshListView) detail.findViewById(R.id.topic_detail_list), true);
		Forum.waitFor(() -> adapter.getCount() == 101);
		View oldest = adapter.getView(100, null, list(detail));
		assertEquals(View.VISIBLE, oldest.findViewById(R.id.comment_item_image).getVisibility());
		// pull down starts again from the first page
		Forum.pull((PullToRefreshListView) detail.findViewById(R.id.topic_detail_list), false);
		Forum.waitFor(() -> adapter.getCount() == 100 && "thanks".equals(((CommentData) adapter.getItem(0)).getBody()));
		// a tap on the topic's picture opens it full screen
		bodies.getChildAt(0).findViewById(R.id.topic_item_image).performClick();
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(WallpaperDetailActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("http://images.example/avatar/1001.png", full.getStringExtra("image"));
	}

	@Test
	public void aCommentAndAReplyComeBackOnTopAndCount() throws Exception {
		Forum.Account author = Forum.register();
		Forum.Account me = Forum.signIn();
		JSONObject topic = Forum.post(author, "what do you think", null);
		TopicDetailActivity detail = open(topic);
		header(detail).findViewById(R.id.topic_item_comment).performClick();
		write(detail, "nice one");
		assertEquals(detail.getString(R.string.post_comment_success), ShadowToast.getTextOfLatestToast());
		// Read right after write with no wait, so receiving the editor's result must update the
		// count and the rows at once.
		assertEquals("评论 1", text(header(detail), R.id.topic_item_comment));
		CommentData mine = (CommentData) comments(detail).getItem(0);
		assertEquals("nice one", mine.getBody());
		pick(detail, 0, 0);
		write(detail, "me again");
		assertEquals("评论 2", text(header(detail), R.id.topic_item_comment));
		assertEquals("me again", ((CommentData) comments(detail).getItem(0)).getBody());
		// Item index 3 of the menu on one's own comment is the delete entry.
		assertEquals(detail.getString(R.string.topic_delete), shadowOf(pick(detail, 0, -1)).getItems()[3].toString()); // its author may delete it
		// Element 0 of the server listing is the newest comment, the reply.
		JSONObject reply = serverComments(topic.getLong("id")).getJSONObject(0).getJSONObject("data");
		assertEquals(mine.getId(), reply.getLong("parent_id"));
		assertEquals(me.name, reply.getJSONArray("atusers").getJSONObject(0).getString("name"));
	}

	@Test
	public void likeThenUndoTheTopicAndDingAComment() throws Exception {
		Forum.Account author = Forum.register();
		Forum.signIn();
		JSONObject topic = Forum.post(author, "like me", null);
		Forum.comment(author, topic.getLong("id"), "and me", null);
		TopicDetailActivity detail = open(topic);
		Forum.waitFor(() -> comments(detail).getCount() == 1);
		View head = header(detail);
		head.findViewById(R.id.topic_item_ding).performClick();
		Forum.waitFor(() -> detail.getString(R.string.topic_ding_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("喜欢 1", text(head, R.id.topic_item_ding));
		head.findViewById(R.id.topic_item_ding).performClick();
		Forum.waitFor(() -> detail.getString(R.string.topic_ding_cancel).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("喜欢 0", text(head, R.id.topic_item_ding));
		pick(detail, 0, 1);
		Forum.waitFor(() -> detail.getString(R.string.topic_ding_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, serverComments(topic.getLong("id")).getJSONObject(0).getJSONObject("data").getInt("ups"));
	}

	@Test
	public void theTopicsOwnRowIsNoCommentAndFailedActionsAreNotKept() throws Exception {
		Forum.Account me = Forum.signIn();
		JSONObject topic = Forum.post(me, "like me later", null);
		TopicDetailActivity detail = open(topic);
		list(detail).performItemClick(null, 1, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the like and the delete fail while the server is out of reach, then a second tap likes
		View head = header(detail);
		Forum.outOfReach(true);
		try {
			head.findViewById(R.id.topic_item_ding).performClick();
			Forum.waitFor(() -> detail.getString(R.string.topic_ding_fail).equals(ShadowToast.getTextOfLatestToast()));
			detail.findViewById(R.id.topic_detail_more).performClick();
			// For the topic's author, item 0 of the more menu deletes the topic, as in
			// theAuthorDeletesOwnCommentAndTopic.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Forum.waitFor(() -> detail.getString(R.string.delete_topic_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Forum.outOfReach(false);
		}
		head.findViewById(R.id.topic_item_ding).performClick();
		Forum.waitFor(() -> detail.getString(R.string.topic_ding_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("喜欢 1", text(head, R.id.topic_item_ding));
	}

	@Test
	public void mentionedNamesWrapBeforeTheScreensEdge() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CommentItemView row = new CommentItemView(host);
		Paint p = new Paint();
		p.setTextSize(((TextView) row.findViewById(R.id.comment_item_text)).getTextSize());
		int width = DeviceUtils.GetScreenWidth(host);
		String name = "n";
		while (p.measureText("@" + name) < 0.4f * width) name += "n";
		List<CommentData.AtUser> users = new ArrayList<CommentData.AtUser>();
		for (int i = 0; i < 4; i++) {
			users.add(new CommentData.AtUser());
			users.get(i).setName(name);
		}
		CommentData comment = new CommentData();
		comment.setAtUsers(users);
		row.update(comment);
		ViewGroup rows = (ViewGroup) row.findViewById(R.id.comment_item_at);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup line = (ViewGroup) rows.getChildAt(r);
			float w = 0;
			// Only the label texts are measured with the same Paint, so padding and margins are
			// not counted.
			for (int i = 0; i < line.getChildCount(); i++) w += p.measureText(((TextView) line.getChildAt(i)).getText().toString());
			assertTrue(w + " > " + width, w <= width);
		}
	}

	@Test
	public void othersReportTheTopicAndACommentButGetNoDelete() throws Exception {
		Forum.Account author = Forum.register();
		Forum.signIn();
		JSONObject topic = Forum.post(author, "report me", null);
		Forum.comment(author, topic.getLong("id"), "me too", null);
		TopicDetailActivity detail = open(topic);
		Forum.waitFor(() -> comments(detail).getCount() == 1);
		detail.findViewById(R.id.topic_detail_more).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(0);
		Forum.waitFor(() -> detail.getString(R.string.report_topic_ok).equals(ShadowToast.getTextOfLatestToast()));
		// Clearing toasts makes the next wait pass only on the comment report's own toast, not the
		// topic report's.
		ShadowToast.reset();
		assertEquals(3, pick(detail, 0, 2).getListView().getCount());
		Forum.waitFor(() -> detail.getString(R.string.report_topic_ok).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theAuthorDeletesOwnCommentAndTopic() throws Exception {
		Forum.Account me = Forum.signIn();
		JSONObject topic = Forum.post(me, "delete me " + System.nanoTime(), null);
		Forum.comment(me, topic.getLong("id"), "mine", null);
		TopicDetailActivity detail = open(topic);
		Forum.waitFor(() -> comments(detail).getCount() == 1);
		assertEquals(4, pick(detail, 0, 3).getListView().getCount());
		Forum.waitFor(() -> detail.getString(R.string.delete_topic_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, serverComments(topic.getLong("id")).length());
		// Clears the comment deletion's toast so the check below must come from the topic
		// deletion.
		ShadowToast.reset();
		detail.findViewById(R.id.topic_detail_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Forum.waitFor(detail::isFinishing);
		assertEquals(detail.getString(R.string.delete_topic_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(0, HttpUtils.request("http://forum.example/user/" + me.name + "/submitted/.json?limit=18")
				.getJSONObject("data").getJSONArray("children").length());
	}

	@Test
	public void signedOutEachActionAsksToLogIn() throws Exception {
		Forum.Account author = Forum.register();
		JSONObject topic = Forum.post(author, "sign in first", null);
		Forum.comment(author, topic.getLong("id"), "a comment", null);
		TopicDetailActivity detail = open(topic);
		Forum.waitFor(() -> comments(detail).getCount() == 1);
		View head = header(detail);
		Runnable[] taps = {
			() -> head.findViewById(R.id.topic_item_comment).performClick(),
			() -> head.findViewById(R.id.topic_item_ding).performClick(),
			() -> { detail.findViewById(R.id.topic_detail_more).performClick(); shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); },
			() -> pick(detail, 0, 0),
		};
		for (Runnable tap : taps) {
			// Cleared before each tap so the toast checked belongs to that tap;
			// getNextStartedActivity also removes the intent it returns, so each tap's own start
			// is checked.
			ShadowToast.reset();
			tap.run();
			assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
			assertEquals(detail.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		}
	}
}
