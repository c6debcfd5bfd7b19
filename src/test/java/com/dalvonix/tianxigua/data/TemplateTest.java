package com.dalvonix.tianxigua.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
	// the server stand-in's data file
	private static JSONObject serverTemplate(String name) throws Exception {
		JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/themes.json")), StandardCharsets.UTF_8)).getJSONArray("Templates");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("Name").equals(name)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void parsesGenericTemplateElementsAndLockFlags() throws Exception {
		Template t = Template.parseJson(serverTemplate("Web68"));
		assertNull(t.getLocalClass());
		assertTrue(t.isLockForRate());
		assertFalse(t.isLockForShare());
		assertTrue(t.getOtherBgImage().isEmpty());
		assertTrue(t.getElements().get(0) instanceof ImageElement);
		assertEquals("晚安", ((LabelElement) t.getElements().get(1)).getDefaultText());
		assertEquals(110f, t.getElements().get(1).getCenterY(), 0f);
		// the history table keeps getJson() and parses it again
		assertEquals(3, Template.parseJson(new JSONObject(t.getJson())).getElements().size());
	}

	@Test
	public void localClassTemplateHasNoElements() throws Exception {
		Template t = Template.parseJson(serverTemplate("Web174"));
		assertEquals("Template174ViewController", t.getLocalClass());
		assertNull(t.getElements());
		assertTrue(t.isLockForShare());
	}
}
