package com.dalvonix.forum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonix.forum.R;
import com.dalvonix.forum.data.TopicData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrilin.data.AFListAdapter;
import com.torrilin.tools.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {
	@Before
	public void setUp() throws Exception {
		Forum.reset();
	}

	static StreamActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamActivity.class)
				.putExtra("section", ConfigManager.GetInstance().getSectionId());
		return Robolectric.buildActivity(StreamActivity.class, intent).setup().get();
	}

	static PullToRefreshListView list(StreamActivity stream, int page) {
		return (PullToRefreshListView) stream.mAdapter.getItem(page).getView().findViewById(R.id.stream_fragment_list);
	}

	@Test
	public void newTabShowsTheSectionsTopicsAndPagesToTheEnd() throws Exception {
		Forum.Account other = Forum.register();
		for (int i = 0; i < 19; i++) Forum.post(other, "stream topic " + i, i == 18 ? "http://images.example/avatar/1001.png" : null);
		StreamActivity stream = open();
		stream.findViewById(R.id.tab_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final PullToRefreshListView list = list(stream, 1);
		final AFListAdapter adapter = (AFListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		Forum.waitFor(() -> adapter.getCount() == 18);
		TopicData top = (TopicData) adapter.getItem(0);
		assertEquals(other.name, top.getAuthor());
		ListView lv = list.getRefreshableView();
		// first row: the newest topic with its preview
		android.view.View row = adapter.getView(0, null, lv);
		assertEquals("stream topic 18", ((TextView) row.findViewById(R.id.topic_item_text)).getText().toString());
		assertEquals(other.name, ((TextView) row.findViewById(R.id.topic_item_user)).getText().toString());
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.topic_item_image).getVisibility());
		Forum.pull(list, true);
		Forum.waitFor(() -> adapter.getCount() > 18);
		// pull up until the server has no more pages
		final String end = stream.getString(R.string.download_end);
		for (int i = 0; i < 20 && !end.equals(ShadowToast.getTextOfLatestToast()); i++) {
			int n = adapter.getCount();
			Forum.pull(list, true);
			Forum.waitFor(() -> adapter.getCount() > n || end.equals(ShadowToast.getTextOfLatestToast()));
		}
		Forum.pull(list, false);
		Forum.waitFor(() -> adapter.getCount() == 18);
	}
}
