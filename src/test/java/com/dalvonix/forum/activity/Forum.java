package com.dalvonix.forum.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.ActionCenter;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.services.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torrilin.tools.HttpUtils;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test support: accounts on the server stand-in, waiting for worker threads, the pull gesture's end. */
class Forum {
	private static final String STUB_PORT = System.getProperty("http.proxyPort");

	/** A freshly registered user: name, its session cookie and the login reply's user object. */
	static class Account {
		String name;
		Map<String, String> cookies = new HashMap<String, String>();
		JSONObject user;
	}

	static Account register() throws Exception {
		Account a = new Account();
		a.name = "t" + (System.nanoTime() % 1000000000000L);
		Map<String, String> form = new HashMap<String, String>();
		form.put("user", a.name);
		form.put("passwd", "secret1");
		form.put("email", a.name + "@mail.example");
		HttpUtils.post("http://board.example/api/register?", form);
		JSONObject r = HttpUtils.post("http://board.example/api/login2?user=" + a.name + "&passwd=secret1&api_type=json", new HashMap<String, String>());
		String[] kv = r.getString("cookies").split("=");
		a.cookies.put(kv[0], kv[1]);
		a.user = r.getJSONObject("json").getJSONObject("data");
		return a;
	}

	/** The app's singletons keep the first Context they get; each test starts them on its own. */
	static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] {UserDataManager.class, ActionCenter.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Stores the account as LoginActivity does after a login. */
	static Account signIn() throws Exception {
		Account a = register();
		Context ctx = RuntimeEnvironment.getApplication();
		Utils.saveCookies(ctx, "session=" + a.cookies.get("session"));
		UserDataManager.getInstance(ctx).setUserData(UserData.parse(a.user));
		return a;
	}

	/** Posts a topic as another client would; answers the topic object. */
	static JSONObject post(Account a, String text, String imageUrl) throws Exception {
		JSONObject t = new JSONObject().put("type", "hybrid").put("sections", new org.json.JSONArray().put(34860));
		org.json.JSONArray items = new org.json.JSONArray().put(new JSONObject().put("type", "text").put("text", text));
		if (imageUrl != null) {
			items.put(new JSONObject().put("type", "picture").put("url", imageUrl).put("width", 320).put("height", 240));
			t.put("preview_pic_url", imageUrl).put("preview_pic_width", 320).put("preview_pic_height", 240);
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("uh", a.name);
		form.put("text", t.put("items", items).toString());
		return HttpUtils.post("http://forum.example/api/submit_withtitle/?", form, a.cookies).getJSONObject("json").getJSONObject("data");
	}

	/** Comments on a topic or a comment as another client would; answers the new id. */
	static long comment(Account a, long parent, String text, String imageUrl) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		if (imageUrl != null) form.put("imagejson", new JSONObject().put("imgurl", imageUrl).put("width", 120).put("height", 90).toString());
		form.put("uh", a.name);
		form.put("parent", "" + parent);
		form.put("comment", text);
		return HttpUtils.post("http://forum.example/api/comment?", form, a.cookies).getJSONObject("json").getJSONObject("data")
				.getJSONArray("things").getJSONObject(0).getJSONObject("data").getLong("id");
	}

	/** Puts the server stand-in out of the app's reach (its proxy port is a closed one), or back. */
	static void outOfReach(boolean out) throws Exception {
		String port = STUB_PORT;
		if (out) {
			try (ServerSocket closed = new ServerSocket(0)) {
				port = "" + closed.getLocalPort();
			}
		}
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyPort", port);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	/** What releasing a pull gesture on the list calls. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshBase<?> list, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(list);
		if (up) l.onPullUpToRefresh(list); else l.onPullDownToRefresh(list);
	}
}
