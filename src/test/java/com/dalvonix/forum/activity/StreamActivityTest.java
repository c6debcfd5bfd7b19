/*
 * Robolectric tests that drive the stream screens (StreamActivity's tabs, a lone StreamFragment,
 * TopicEditActivity and TopicItemView) against the forum server through the Forum helpers. Each
 * test first builds server state with Forum.register, post or comment, then builds the screen,
 * taps or pulls, and lets background loads finish through Forum.waitFor, which sleeps and idles
 * the main looper. Assertions read the unwrapped list adapter and, in some tests, the server's own
 * listing. The helpers open, list and adapter are also called from TopicDetailActivityTest.
 */
package com.dalvonix.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.forum.R;
import com.dalvonix.forum.data.TopicData;
import com.dalvonix.forum.data.TopicStreamType;
import com.dalvonix.forum.data.TopicTextItem;
import com.dalvonix.forum.data.UserStreamType;
import com.dalvonix.forum.services.ActionCenter;
import com.dalvonix.forum.view.TopicItemView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrilin.data.AFListAdapter;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test so no test sees a UserDataManager or ActionCenter built by an
		// earlier one, such as one holding a signed-in user.
		Forum.reset();
	}

	/**
	 * Passes ConfigManager's section id as the "section" extra and runs the full setup() cycle, so
	 * the pager and its fragments exist on return; their content may still be loading, hence the
	 * waitFor calls in callers.
	 */
	static StreamActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamActivity.class)
				.putExtra("section", ConfigManager.GetInstance().getSectionId());
		return Robolectric.buildActivity(StreamActivity.class, intent).setup().get();
	}

	/**
	 * Finds the pull-to-refresh list inside the pager fragment at the given page; in these tests
	 * page 0 is the hot tab and page 1 the new tab. The fragment's view must already exist, or
	 * getView() returns null and this throws.
	 */
	static PullToRefreshListView list(StreamActivity stream, int page) {
		return (PullToRefreshListView) stream.mAdapter.getItem(page).getView().findViewById(R.id.stream_fragment_list);
	}

	/**
	 * The pull-to-refresh list wraps the app's AFListAdapter in a HeaderViewListAdapter;
	 * unwrapping gives positions where 0 is the first topic, while ListView positions also count
	 * the header row.
	 */
	static AFListAdapter adapter(PullToRefreshListView list) {
		return (AFListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/**
	 * With 19 topics posted, the first load must show exactly 18, so one page holds 18 here; pulls
	 * up must add rows until the download_end toast, and a pull down must cut the list back to one
	 * page.
	 */
	@Test
	public void newTabShowsTheSectionsTopicsAndPagesToTheEnd() throws Exception {
		Forum.Account other = Forum.register();
		// Only i == 18 gets a picture, and it is posted last, so it is the newest topic and should
		// be row 0.
		for (int i = 0; i < 19; i++) Forum.post(other, "stream topic " + i, i == 18 ? "http://images.example/avatar/1001.png" : null);
		StreamActivity stream = open();
		stream.findViewById(R.id.tab_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final PullToRefreshListView list = list(stream, 1);
		final AFListAdapter adapter = adapter(list);
		// Forum.waitFor polls 100 times at 100 ms, so this fails after roughly ten seconds if the
		// first page never reaches 18 rows.
		Forum.waitFor(() -> adapter.getCount() == 18);
		TopicData top = (TopicData) adapter.getItem(0);
		assertEquals(other.name, top.getAuthor());
		Forum.waitFor(() -> adapter(list(stream, 0)).getCount() > 0); // the hot tab too
		ListView lv = list.getRefreshableView();
		// first row: the newest topic with its preview
		android.view.View row = adapter.getView(0, null, lv);
		assertEquals("stream topic 18", ((TextView) row.findViewById(R.id.topic_item_text)).getText().toString());
		assertEquals(other.name, ((TextView) row.findViewById(R.id.topic_item_user)).getText().toString());
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.topic_item_image).getVisibility());
		// This first pull up must add at least one row, since 19 topics exceed one page of 18.
		Forum.pull(list, true);
		Forum.waitFor(() -> adapter.getCount() > 18);
		// pull up until the server has no more pages
		final String end = stream.getString(R.string.download_end);
		// Capped at 20 pulls; each round records the count n before pulling, then waits for either
		// more rows or the end toast, so a round that adds nothing only passes once the end is
		// reported.
		for (int i = 0; i < 20 && !end.equals(ShadowToast.getTextOfLatestToast()); i++) {
			int n = adapter.getCount();
			Forum.pull(list, true);
			Forum.waitFor(() -> adapter.getCount() > n || end.equals(ShadowToast.getTextOfLatestToast()));
		}
		// A pull down reloads from the first page instead of appending, which is why the count
		// drops back to exactly 18.
		Forum.pull(list, false);
		Forum.waitFor(() -> adapter.getCount() == 18);
	}

	/**
	 * Hosts a lone new-tab fragment and pulls down right after its view is created, while its own
	 * first load may still run; the set of ids then proves that overlapping loads left no topic
	 * listed twice.
	 */
	@Test
	public void aPullDownWhileTheFirstPageLoadsListsEachTopicOnce() throws Exception {
		Forum.post(Forum.register(), "pulled early", null);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment page = StreamFragment.newInstance(TopicStreamType.New, ConfigManager.GetInstance().getSectionId());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(R.id.stream_fragment_list);
		Forum.pull(list, false);
		// The fixed sleep lets both the initial load and the pull's load finish; waitFor alone
		// would return as soon as the first batch arrived, before any duplicate could show.
		Thread.sleep(1000);
		AFListAdapter adapter = adapter(list);
		Forum.waitFor(() -> adapter.getCount() > 0);
		// A set drops repeated ids, so its size equals the row count only when every row's id is
		// distinct.
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < adapter.getCount(); i++) ids.add(((TopicData) adapter.getItem(i)).getId());
		assertEquals(adapter.getCount(), ids.size());
	}

	/**
	 * One TopicItemView is updated twice; the second topic's only item is a picture, so the text
	 * view must be emptied rather than keep "words" from the first update.
	 */
	@Test
	public void aRowReusedForATopicStartingWithAPictureShowsNoOldText() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TopicItemView row = new TopicItemView(host);
		// put changes this same object, so both parses share id, tags and author_id and differ
		// only in selftext.
		JSONObject topic = new JSONObject().put("id", 7).put("tags", "").put("author_id", "3");
		row.update(TopicData.parse(topic.put("selftext", "{\"items\":[{\"type\":\"text\",\"text\":\"words\"}]}")));
		row.update(TopicData.parse(topic.put("selftext", "{\"items\":[{\"type\":\"picture\",\"url\":\"http://images.example/avatar/1001.png\",\"width\":120,\"height\":120}]}")));
		assertEquals("", ((TextView) row.findViewById(R.id.topic_item_text)).getText().toString());
	}

	/**
	 * Native graphics lets Bitmap.compress write a real JPEG. The editor is opened from the
	 * stream's edit button, fed a gallery result, refused a too-short text, then posts a longer
	 * one, and its result is handed back so the new tab shows the topic first.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postsATopicWithAGalleryImageToTheTopOfTheNewTab() throws Exception {
		Forum.Account me = Forum.signIn();
		StreamActivity stream = open();
		stream.findViewById(R.id.stream_edit).performClick();
		// The same intent object is later given to receiveResult, which lets StreamActivity match
		// the editor's result to the request it made.
		Intent edit = shadowOf(stream).getNextStartedActivity();
		TopicEditActivity editor = Robolectric.buildActivity(TopicEditActivity.class, edit).setup().get();
		// the gallery hands back a picture the user chose
		editor.findViewById(R.id.edit_add_image).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(editor.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		EditText input = (EditText) editor.findViewById(R.id.topic_edit_input);
		input.setText("abc");
		editor.findViewById(R.id.topic_edit_send).performClick();
		// Three characters are refused with topic_post_less; the same input field is then reused
		// for a valid text.
		assertEquals(editor.getString(R.string.topic_post_less), ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the server lookup below cannot match a topic left by
		// an earlier run.
		String text = "my make " + System.nanoTime();
		input.setText(text);
		editor.findViewById(R.id.topic_edit_send).performClick();
		Forum.waitFor(editor::isFinishing);
		assertEquals(editor.getString(R.string.post_topic_success), ShadowToast.getTextOfLatestToast());
		// The adapter is read right after this call with no wait, so handing back the result alone
		// must place the new topic at row 0 of the new tab.
		shadowOf(stream).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		AFListAdapter adapter = adapter(list(stream, 1));
		TopicData top = (TopicData) adapter.getItem(0);
		assertEquals(me.name, top.getAuthor());
		assertEquals(text, ((TopicTextItem) top.getText().get(0).getItems().get(0)).getText());
		// 48 is the height of the 64 by 48 bitmap picked above, so the preview size comes from the
		// uploaded picture.
		assertEquals(48, top.getText().get(0).getPreviewHeight());
		// the server has it too, with the uploaded picture
		JSONObject listed = HttpUtils.request("http://forum.example/ssl/ar_discuss/34860/new/.json?limit=1")
				.getJSONObject("data").getJSONArray("children").getJSONObject(0).getJSONObject("data");
		assertEquals(top.getId(), listed.getLong("id"));
		assertTrue(new JSONObject(listed.getString("selftext")).getString("preview_pic_url").startsWith("http://images.example/u/"));
	}

	/**
	 * Two failure paths: postTopic given a zero-length file throws IOException, and a send with
	 * the proxy port aimed at a closed socket ends in the post_fail toast.
	 */
	@Test
	public void aFailedImageUploadOrNoReplyFailsThePost() throws Exception {
		Forum.signIn();
		File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.jpg");
		// createNewFile leaves a file of zero bytes.
		empty.createNewFile();
		// the server takes no empty picture; TopicEditActivity answers the IOException with post_fail
		assertThrows(IOException.class, () -> ActionCenter.getInstance(RuntimeEnvironment.getApplication()).postTopic("an empty picture", empty.getPath()));
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), TopicEditActivity.class).putExtra("type", "topic");
		TopicEditActivity editor = Robolectric.buildActivity(TopicEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.topic_edit_input)).setText("nobody gets this");
		// The finally below restores the proxy port even when waitFor fails, so later tests still
		// reach the server.
		Forum.outOfReach(true);
		try {
			editor.findViewById(R.id.topic_edit_send).performClick();
			Forum.waitFor(() -> editor.getString(R.string.post_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Forum.outOfReach(false);
		}
	}

	/**
	 * The cursor answers -1 for every column and throws from getColumnIndexOrThrow, like a
	 * provider with no file-path column, so the picture can only be had from the registered input
	 * stream; a non-null drawable on the add-image button shows it was read that way.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureFromAProviderWithoutAFilePathIsShown() throws Exception {
		TopicEditActivity editor = Robolectric.buildActivity(TopicEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TopicEditActivity.class).putExtra("type", "topic")).setup().get();
		editor.findViewById(R.id.edit_add_image).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		// a provider that serves the picture but has no file-path column
		Uri picked = Uri.parse("content://com.example.files/picture/1");
		shadowOf(editor.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return -1;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				throw new IllegalArgumentException("column '" + column + "' does not exist");
			}
		});
		// Each call builds a new stream over the full JPEG bytes, so the picture can be opened
		// more than once.
		shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picked, () -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			return new ByteArrayInputStream(out.toByteArray());
		});
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(((ImageView) editor.findViewById(R.id.edit_add_image)).getDrawable() != null);
	}

	@Test
	public void theMeGridOpensTheStream() throws Exception {
		Forum.signIn();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		((GridView) me.findViewById(R.id.me_user_grid)).performItemClick(null, 0, 0);
		assertEquals(StreamActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signedOutTheEditButtonAsksToLogIn() {
		StreamActivity stream = open();
		stream.findViewById(R.id.stream_edit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(stream).getNextStartedActivity().getComponent().getClassName());
		assertEquals(stream.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aUsersPageShowsOnlyThatUsersTopics() throws Exception {
		Forum.Account me = Forum.register(), other = Forum.register();
		Forum.post(me, "first of mine", null);
		Forum.post(other, "not mine", null);
		Forum.post(me, "second of mine", null);
		// the "me" pager's page of the user's posts
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment page = StreamFragment.newInstance(UserStreamType.SHARE, me.name);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		AFListAdapter adapter = adapter((PullToRefreshListView) page.getView().findViewById(R.id.stream_fragment_list));
		// Waiting for exactly 2 also fails, by timing out, if the other account's topic were
		// listed and the count reached 3.
		Forum.waitFor(() -> adapter.getCount() == 2);
		assertEquals(me.name, ((TopicData) adapter.getItem(0)).getAuthor());
		assertEquals(me.name, ((TopicData) adapter.getItem(1)).getAuthor());
		assertEquals("second of mine", ((TopicTextItem) ((TopicData) adapter.getItem(0)).getText().get(0).getItems().get(0)).getText());
	}
}
