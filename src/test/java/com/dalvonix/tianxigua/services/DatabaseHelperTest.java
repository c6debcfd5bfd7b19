/*
 * Checks two stores. TemplateHistory keeps a single row per template name with the newest first,
 * and its rows carry name and local class. TemplateMake returns the photo paths it was given,
 * leaving out any whose file does not exist.
 */
package com.dalvonix.tianxigua.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dalvonix.tianxigua.data.Template;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	@Test
	public void keepsHistoryByNameNewestFirstAndMadePhotos() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		TemplateHistory history = TemplateHistory.getInstance(c);
		history.add(Template.parseJson(new JSONObject("{\"Name\":\"Web1\",\"Local_Class\":\"Template1ViewController\"}")));
		// The sleeps separate the adds in time so the newest-first order is unambiguous.
		Thread.sleep(5);
		history.add(Template.parseJson(new JSONObject("{\"Name\":\"Web9\",\"Local_Class\":\"Template9ViewController\"}")));
		Thread.sleep(5);
		// Re-adding Web1 moves it to the front instead of adding a second row. The count over all
		// rows proves there is only one Web1 row.
		history.add(Template.parseJson(new JSONObject("{\"Name\":\"Web1\",\"Local_Class\":\"Template1ViewController\"}")));
		// the singletons may outlive one test, so only the newest rows are checked
		assertEquals("Web1", history.getHistoryTemplates().get(0).getName());
		assertEquals("Template9ViewController", history.getHistoryTemplates().get(1).getLocalClass());
		int rows = 0;
		for (Template t : history.getHistoryTemplates()) {
			rows += t.getName().equals("Web1") ? 1 : 0;
		}
		assertEquals(1, rows);

		File made = new File(c.getCacheDir(), "made.jpg");
		made.createNewFile();
		TemplateMake make = TemplateMake.getInstance(c);
		make.add(made.getPath());
		// gone.jpg is never created, so it must not be listed.
		make.add(new File(c.getCacheDir(), "gone.jpg").getPath());
		assertEquals(made.getPath(), make.getMakePhotos().get(0));
		assertFalse(make.getMakePhotos().contains(new File(c.getCacheDir(), "gone.jpg").getPath()));
	}
}
