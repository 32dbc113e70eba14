/*
 * Requests a new appid by POSTing the user name from UserAuth and the project name as query
 * parameters, and returns the trimmed response body. A non-200 status, an empty body or an I/O
 * failure each become a ProjectException with a message.
 */
package com.prirovio.projects.service;

import com.prirovio.core.auth.UserAuth;
import com.prirovio.projects.exception.ProjectException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the cloud service, at the address in the system property prirovio.appid.url, for appids.
 */
public class ProjectService {

	public static final String SERVICE_URL = "prirovio.appid.url"; //$NON-NLS-1$

	/**
	 * 为登录用户的新项目申请appid
	 */
	public String applyProject(String name) throws ProjectException {
		// Without the system property, the request goes to a local service on port 8765.
		String service = System.getProperty(SERVICE_URL, "http://localhost:8765/apply"); //$NON-NLS-1$
		try {
			URL url = new URL(service + "?user=" + encode(UserAuth.getUsername()) + "&name=" + encode(name)); //$NON-NLS-1$ //$NON-NLS-2$
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			int code = connection.getResponseCode();
			// On an error status the body comes from the error stream, which can be null, so an
			// empty body is used then.
			try (InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
				String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(); //$NON-NLS-1$
				if (code != HttpURLConnection.HTTP_OK || body.isEmpty()) {
					throw new ProjectException("申请appid被拒绝：" + body);
				}
				return body;
			}
		} catch (IOException e) {
			throw new ProjectException("连接云端失败：" + e.getMessage());
		}
	}

	/**
	 * A null value is sent as an empty parameter rather than the text null.
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8); //$NON-NLS-1$
	}
}
