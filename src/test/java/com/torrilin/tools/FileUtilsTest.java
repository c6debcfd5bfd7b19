/*
 * Checks FileUtils' file round trip in a JUnit temporary folder. A missing file reads as null, and
 * a written JSON string reads back unchanged. delAllFile removes the contents but keeps the folder
 * itself, so its size drops to 0.
 */
package com.torrilin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsBackWhatWasWrittenAndClearingKeepsTheFolder() throws Exception {
		String path = new File(tmp.getRoot(), "list").getPath();
		assertNull(FileUtils.readFromSD(path));
		// The escaped character lies outside ASCII, so a charset mismatch between writing and
		// reading would change it.
		FileUtils.writeString2SD("{\"a\":\"\u4e2d\"}", path);
		assertEquals("{\"a\":\"\u4e2d\"}", FileUtils.readFromSD(path));
		assertTrue(FileUtils.getDirSize(tmp.getRoot().getPath(), System.currentTimeMillis()) > 0);

		FileUtils.delAllFile(tmp.getRoot().getPath());
		assertTrue(tmp.getRoot().isDirectory());
		assertEquals(0, FileUtils.getDirSize(tmp.getRoot().getPath(), System.currentTimeMillis()));
	}
}
