/*
 * Sends a multipart/form-data POST of text fields and files and turns the reply into a
 * ResponseService result code. The body is written in order: one part per params entry, then a
 * t_token part from Utils.getShareToken unless params already has that key, then one part per
 * non-null FormFile, then the closing boundary. A non-200 status is mapped by
 * Utils.getResponseCode; a 200 counts as success only when the JSON reply has code 200 or result
 * success. Unlike Utils.getJSONfromURL, the code is only returned and is not passed to
 * ResponseService's handler.
 */
package com.valsaria.utils;

import android.content.Context;
import android.util.Log;

import com.valsaria.service.ResponseService;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * multipart/form-data 上传文字和文件(在后台线程中调用)
 */
public class SocketHttpRequester {
	private static final String TAG = "SocketHttpRequester";
	private static final String BOUNDARY = "---------7d4a6d158c9";
	private static final String LINE_END = "\r\n";

	/**
	 * 上传一个文件，file为null时只提交文字参数
	 * @return ResponseService的结果码：0成功，-1失败，-2登录失效，-3拒绝访问，-4超时，-5异地登录
	 */
	public static int post(String path, Map<String, String> params, FormFile file, Context context) {
		// A null file becomes a null array, so only the text fields are sent.
		return post(path, params, file == null ? null : new FormFile[] { file }, context);
	}

	/**
	 * 上传多个文件，files为null时只提交文字参数
	 * @return ResponseService的结果码：0成功，-1失败，-2登录失效，-3拒绝访问，-4超时，-5异地登录
	 */
	public static int post(String path, Map<String, String> params, FormFile[] files, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(Utils.CONNECT_TIMEOUT);
			conn.setReadTimeout(Utils.READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Chunked streaming sends file bytes as they are read, so large files are not held in
			// memory and no total length is needed up front.
			conn.setChunkedStreamingMode(8192);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// 文字参数
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					writeText(out, entry.getKey(), entry.getValue());
				}
			}
			// 账户标识
			String token = Utils.getShareToken(context);
			// An empty token adds no part, and a t_token supplied by the caller takes the place of
			// the stored one.
			if (token.length() > 0 && (params == null || !params.containsKey(Utils.TOKEN_PARAM))) {
				writeText(out, Utils.TOKEN_PARAM, token);
			}
			// 文件
			if (files != null) {
				for (FormFile formFile : files) {
					if (formFile != null) {
						writeFile(out, formFile);
					}
				}
			}
			// The delimiter with a trailing -- ends the body, and the stream must be closed before
			// getResponseCode reads the reply.
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return Utils.getResponseCode(status);
			}
			String text = Utils.readString(conn.getInputStream());
			Log.d(TAG, path + " : " + text);
			JSONObject json = new JSONObject(text);
			// For example, {code:200} or {result:success} succeed, while {code:500} or a reply
			// with neither key is a failure.
			if (json.optInt("code") == 200 || "success".equals(json.optString("result"))) {
				return ResponseService.success;
			}
			return ResponseService.fail;
		} catch (FileNotFoundException e) {
			// 要上传的文件不存在
			Log.e(TAG, path + " : " + e);
			// This catch must stay before IOException, of which FileNotFoundException is a
			// subtype; otherwise a missing file would report overTime instead of fail.
			return ResponseService.fail;
		} catch (IOException e) {
			// 连不上或超时
			Log.e(TAG, path + " : " + e);
			return ResponseService.overTime;
		} catch (JSONException e) {
			Log.e(TAG, path + " : " + e);
			return ResponseService.fail;
		} catch (RuntimeException e) {
			Log.e(TAG, path + " : " + e);
			return ResponseService.fail;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeText(DataOutputStream out, String name, String value) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
		sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
		sb.append(LINE_END);
		// A null value is sent as an empty part rather than the text null.
		sb.append(value == null ? "" : value).append(LINE_END);
		out.write(sb.toString().getBytes("UTF-8"));
	}

	private static void writeFile(DataOutputStream out, FormFile formFile) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(formFile.getParameterName())
				.append("\"; filename=\"").append(formFile.getFilname()).append("\"").append(LINE_END);
		sb.append("Content-Type: ").append(formFile.getContentType()).append(LINE_END);
		sb.append(LINE_END);
		out.write(sb.toString().getBytes("UTF-8"));
		// A missing file throws FileNotFoundException here, after the earlier parts have already
		// been written; post reports it as fail.
		InputStream in = new FileInputStream(formFile.getFile());
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// The CRLF after the file bytes separates them from the next boundary line.
		out.write(LINE_END.getBytes("UTF-8"));
	}
}
