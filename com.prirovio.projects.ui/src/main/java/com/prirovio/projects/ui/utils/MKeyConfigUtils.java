/*
 * Works with the app configuration file whose root element begins a line with "<widget".
 * getAppidLocation scans a java.io.File line by line and returns where the appid sits as a line
 * and column point. setAppid reads a workspace IFile whole in its own charset, rewrites the
 * widget's id attribute with a regex, and writes the file back.
 */
package com.prirovio.projects.ui.utils;

import com.aptana.core.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

import org.eclipse.swt.graphics.Point;

public class MKeyConfigUtils {

	/**
	 * 查找AppID属性在配置文件中的位置
	 * 
	 * @param configFile
	 * @return
	 */
	public static Point getAppidLocation(File configFile, String appid) {
		// x is the 1-based line number and y a column. Both keep these starting values when no
		// line starts with "<widget" or the file cannot be read.
		int x = 2;
		int y = 1;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(configFile));
			String line = null;
			int lineNum = 1;
			while ((line = reader.readLine()) != null) {
				// Only a line whose very first characters are "<widget" counts, so an indented
				// element is not found.
				if (line.startsWith("<widget")) { //$NON-NLS-1$
					x = lineNum;
					if (StringUtil.isNotEmpty(appid)) {
						// With an appid given, y is its zero-based index in that line, or -1 if
						// the line does not contain it.
						y = line.indexOf(appid);
						break;
					}
					String appidAttrName = " id="; //$NON-NLS-1$
					// This matches the id attribute, not the "id" inside "widget". y then counts
					// characters after it up to and including the quote, so it is where the appid
					// starts, as above.
					int pos = line.indexOf(appidAttrName);
					// With no id attribute on the line, y keeps its starting value.
					if (pos == -1) {
						break;
					}
					pos += appidAttrName.length();
					String chars = line.substring(pos);
					if (StringUtil.isNotEmpty(chars)) {
						// Example: for <widget id="abc">, pos is 7 + 4 = 11; the first char is the
						// quote, so pos becomes 12 and y = 12, the index of 'a'.
						for (char c : chars.toCharArray()) {
							pos += 1;
							if (c == '\'' || c == '"') {
								y = pos;
								break;
							}
						}
					}
					break;
				}
				lineNum += 1;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new Point(x, y);
	}

	/**
	 * The id attribute of the first line starting with "<widget".
	 */
	private static final Pattern WIDGET_ID = Pattern.compile("^(<widget\\b[^>]*?\\sid\\s*=\\s*([\"']))[^\"']*", Pattern.MULTILINE); //$NON-NLS-1$

	/**
	 * 将appid写入配置文件的widget元素的id属性
	 */
	public static void setAppid(IFile configFile, String appid) throws CoreException {
		try (InputStream in = configFile.getContents(true)) {
			String contents = new String(in.readAllBytes(), configFile.getCharset());
			Matcher matcher = WIDGET_ID.matcher(contents);
			// Group 1 ends just after the opening quote, and the whole match stops before the next
			// quote, so only the old value is replaced. For example, <widget id="old"> becomes
			// <widget id="new">.
			if (matcher.find()) {
				contents = contents.substring(0, matcher.end(1)) + appid + contents.substring(matcher.end());
			} else {
				// With no id attribute, one is inserted right after "<widget" on the first line
				// that starts with it. quoteReplacement keeps any $ or backslash in the appid
				// literal.
				contents = contents.replaceFirst("(?m)^<widget", Matcher.quoteReplacement("<widget id=\"" + appid + "\"")); //$NON-NLS-1$
			}
			// Writes with the force and keep-history flags set, encoding in the same charset the
			// file was read with.
			configFile.setContents(new ByteArrayInputStream(contents.getBytes(configFile.getCharset())), true, true, null);
		} catch (IOException e) {
			// I/O failures are wrapped so that callers only handle CoreException.
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}
}
