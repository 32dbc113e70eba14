/*
 * Tests where getAppidLocation points in manifest.json. The result's x is a 1-based line number.
 * Its y is a column on that line, -1 when the given appid is not on the line. When no file, or no
 * suitable widget line, is found, the result falls back to defaults.
 */
package com.prirovio.projects.ui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;

public class MKeyConfigUtilsTest {

	private static File write(String text) throws Exception {
		File file = File.createTempFile("manifest", ".json");
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void appidLocationIsOnTheFirstWidgetLine() throws Exception {
		File file = write("<app>\n  <widget id=\"X\">\n<widget version=\"1\" id=\"APP1\">\n<widget id=\"APP1\">\n");
		assertEquals(new Point(3, 24), MKeyConfigUtils.getAppidLocation(file, "APP1"));
		assertEquals(new Point(3, -1), MKeyConfigUtils.getAppidLocation(file, "NONE"));
		// without an appid, the id attribute's value starts there too
		assertEquals(new Point(3, 24), MKeyConfigUtils.getAppidLocation(file, null));
	}

	@Test
	public void defaultsWithoutFileOrWidgetLineOrId() throws Exception {
		// A missing file and a file whose only widget tag is indented both give (2, 1). A widget
		// line without an id gives that line with column 1.
		assertEquals(new Point(2, 1), MKeyConfigUtils.getAppidLocation(new File("/no/such/manifest.json"), "APP1"));
		assertEquals(new Point(2, 1), MKeyConfigUtils.getAppidLocation(write("<app>\n  <widget id=\"X\">\n"), null));
		assertEquals(new Point(1, 1), MKeyConfigUtils.getAppidLocation(write("<widget>\n"), null));
	}
}
