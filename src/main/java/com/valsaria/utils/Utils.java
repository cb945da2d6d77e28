/*
 * Shared helpers for server calls, network checks, stored login values, input checks, display
 * sizes and upload images. getJSONfromURL is the main path: it adds the stored token from the
 * login preferences file to the request and maps the HTTP status to a ResponseService code with
 * getResponseCode. On any result other than success it hands the code to sendResponseCode, which
 * posts it to ResponseService on the main thread. SocketHttpRequester reuses the package-private
 * token, timeout, status-mapping and stream-reading members. The image helpers chain together:
 * decodeBitmap samples the file with decodeFile, rotates it by readPictureDegree and compresses it
 * with bmpToByteArray.
 */
package com.valsaria.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaria.service.ResponseService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class Utils {
	private static final String TAG = "Utils";
	// 登录信息保存的文件(与LoginActivity2.SHARE_LOGIN_TAG相同)
	private static final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	// 每个请求都带上的账户标识参数名
	static final String TOKEN_PARAM = "t_token";
	// 连接超时和读取超时(毫秒)
	static final int CONNECT_TIMEOUT = 10 * 1000;
	static final int READ_TIMEOUT = 30 * 1000;
	// 上传相册图片时的最大边长和压缩质量
	private static final int UPLOAD_IMAGE_SIZE = 1280;
	private static final int UPLOAD_IMAGE_QUALITY = 80;

	/*
	 * 网络请求
	 */

	/**
	 * 同步请求服务器(在后台线程中调用)。params不为null时POST表单，为null时GET。
	 * 返回解析后的json，失败返回null；登录失效、异地登录、拒绝访问和连接超时交给ResponseService处理。
	 */
	public static JSONObject getJSONfromURL(String url, List<NameValuePair> params, Context context) {
		JSONObject json = null;
		int res = ResponseService.fail;
		HttpURLConnection conn = null;
		try {
			String token = getShareToken(context);
			String requestUrl = url;
			// The token goes into the query string only for GET, and only when the URL has no
			// t_token= yet. A URL without '?' gets ?t_token=…, and one that already has a query
			// gets &t_token=…. POST carries the token in the form instead.
			if (params == null && token.length() > 0 && url.indexOf(TOKEN_PARAM + "=") < 0) {
				requestUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + TOKEN_PARAM + "=" + URLEncoder.encode(token, "UTF-8");
			}
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (params != null) {
				// The caller's list is copied so that adding the token does not change it.
				List<NameValuePair> form = new ArrayList<NameValuePair>(params);
				if (token.length() > 0 && !hasParam(params, TOKEN_PARAM)) {
					form.add(new BasicNameValuePair(TOKEN_PARAM, token));
				}
				byte[] body = formEncode(form).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length is the count of UTF-8 bytes, not of characters; fixed-length
				// streaming sends the body with that exact count instead of buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int status = conn.getResponseCode();
			// A non-200 status keeps its mapped code, so 401 gives unlogin. Only a 200 whose body
			// parses as JSON becomes success; a 200 with a non-JSON body ends as fail through the
			// JSONException branch.
			res = getResponseCode(status);
			if (status == HttpURLConnection.HTTP_OK) {
				String text = readString(conn.getInputStream());
				json = new JSONObject(text);
				res = ResponseService.success;
			}
		} catch (IOException e) {
			// 连不上或超时
			Log.e(TAG, url + " : " + e);
			// Connect and read timeouts, unreachable hosts and malformed URLs all land here.
			res = ResponseService.overTime;
		} catch (JSONException e) {
			Log.e(TAG, url + " : " + e);
			res = ResponseService.fail;
		} catch (RuntimeException e) {
			Log.e(TAG, url + " : " + e);
			res = ResponseService.fail;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Every failure returns null, so callers test only for null, while the specific code goes
		// to ResponseService instead.
		if (res != ResponseService.success) {
			json = null;
			sendResponseCode(context, res);
		}
		return json;
	}

	// 保存的账户标识，没有时为空字符串
	static String getShareToken(Context context) {
		// A null context yields no token, and requests then go out without one.
		if (context == null) {
			return "";
		}
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		String token = share.getString(Const.TOKEN_NAME, "");
		return token == null ? "" : token;
	}

	// HTTP状态码转成ResponseService的结果码
	static int getResponseCode(int status) {
		// Any status not listed, such as 404 or 500, maps to fail.
		switch (status) {
		case HttpURLConnection.HTTP_OK:
			return ResponseService.success;
		case HttpURLConnection.HTTP_UNAUTHORIZED:   // 登录失效
			return ResponseService.unlogin;
		case HttpURLConnection.HTTP_CONFLICT:       // 账号在别处登录
			return ResponseService.onlylogin;
		case HttpURLConnection.HTTP_FORBIDDEN:      // 拒绝访问
			return ResponseService.forbidden;
		default:
			return ResponseService.fail;
		}
	}

	/**
	 * 登录失效、异地登录、拒绝访问和超时在主线程交给ResponseService处理(context为Activity或Service时)
	 */
	static void sendResponseCode(final Context context, final int res) {
		// Success and plain failures stop here; only the four codes that need handling by
		// ResponseService go on.
		if (res != ResponseService.unlogin && res != ResponseService.onlylogin
				&& res != ResponseService.forbidden && res != ResponseService.overTime) {
			return;
		}
		// A context that is neither an Activity nor a Service, such as the application context,
		// drops the code.
		if (!(context instanceof Activity) && !(context instanceof Service)) {
			return;
		}
		// Posting to the main looper runs the ResponseService work on the main thread, whatever
		// thread the request ran on. The code travels in the message data under the key res.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Handler handler = new ResponseService(context).doUploadHandle(null);
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("res", res);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Null entries are skipped, so a list holding nulls can still be searched.
	 */
	private static boolean hasParam(List<NameValuePair> params, String name) {
		for (NameValuePair pair : params) {
			if (pair != null && name.equals(pair.getName())) {
				return true;
			}
		}
		return false;
	}

	// 拼成 application/x-www-form-urlencoded 表单，值为null时按空字符串
	private static String formEncode(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : params) {
			// Null or nameless pairs are dropped, and a null value becomes empty. For example, (a,
			// null) and (b, "x y") give a=&b=x+y.
			if (pair == null || pair.getName() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	// 按UTF-8读完整个流
	static String readString(InputStream in) throws IOException {
		// The stream is closed in finally, even when a read fails.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are decoded once, after all of them are collected, so a multi-byte
			// character split across two reads stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 取json中的值，没有或为null时返回null
	 */
	public static Object getJsonObj(JSONObject json, String name) {
		if (json == null || name == null) {
			return null;
		}
		Object obj = json.opt(name);
		// JSONObject.NULL is mapped to null, so callers treat an absent key and an explicit null
		// the same way.
		if (obj == JSONObject.NULL) {
			return null;
		}
		return obj;
	}

	/*
	 * 网络状态
	 */

	/**
	 * 网络是否可用，不可用时提示
	 */
	public static boolean checkNetwork(Context context) {
		if (StringUtil.isConnected(context)) {
			return true;
		}
		// This shows a Toast, so the method must be called from the main thread.
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 网络是否可用，不提示(后台刷新、上传前用)
	 */
	public static boolean checkNetworkQuietly(Context context) {
		return StringUtil.isConnected(context);
	}

	/**
	 * 指定的服务是否正在运行，serviceName为完整类名
	 */
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Integer.MAX_VALUE asks for every running service. The match is on the full class name,
		// so a name without its package never matches.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service != null && info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 登录用户信息
	 */

	/**
	 * 登录用户Id，未登录时为空字符串
	 */
	public static String getShareUserId(Context context) {
		// Reads the same preferences file as getShareToken; a missing key gives an empty string.
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		String userId = share.getString(Const.USERID_NAME, "");
		return userId == null ? "" : userId;
	}

	/**
	 * 登录返回的isnewappuser：0为学校用户，其他为新注册的家庭用户
	 */
	public static int isNewappuser(Context context) {
		SharedPreferences share = context.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		// A missing key gives 0, the school-user value.
		return share.getInt("isnewappuser", 0);
	}

	/*
	 * 格式校验
	 */

	/**
	 * 是否手机号码：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// The pattern is 1, then a digit from 3 to 9, then nine more digits: 13812345678 matches,
		// while 12345678901 and any 10-digit number do not.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 密码是否只有字母和数字(没有特殊字符)
	 */
	public static boolean getPass(String password) {
		// An empty string fails because + needs at least one character; a space or an underscore
		// also fails.
		return password != null && password.matches("^[A-Za-z0-9]+$");
	}

	/**
	 * 去掉Html.toHtml加的段落标签和换行，段落之间换成&lt;br&gt;
	 */
	public static String FilterHtml(String html) {
		if (html == null) {
			return "";
		}
		// For example, "<p dir=x>a</p>\n<p dir=x>b</p>\n" becomes "a</p>\nb</p>\n", then
		// "a</p>b</p>" once the line breaks go, then "a</p>b" once the final </p> goes, then
		// "a<br>b".
		String str = html.replaceAll("<p[^>]*>", "");
		str = str.replaceAll("[\\r\\n]", "");
		str = str.replaceAll("</p>$", "");
		str = str.replaceAll("</p>", "<br>");
		return str;
	}

	/*
	 * 显示
	 */

	/**
	 * 图片地址前缀：0 服务器，1 云存储(都放在图片文件地址下)，2 本地文件，3 已是完整地址
	 */
	public static String getImageUrl(int storageType) {
		switch (storageType) {
		case 2:
			return "file://";
		case 3:
			return "";
		default:
			return Const.imgFileUrl;
		}
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 5,
		// where getPixelByDip truncates 4.5 to 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * dp转px
	 */
	public static int getPixelByDip(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 文字加粗
	 */
	public static void setTextBold(TextView textView) {
		textView.getPaint().setFakeBoldText(true);
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void copy(Context context, String content) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is content, and the text is stored as plain text.
		cmb.setPrimaryClip(ClipData.newPlainText("content", content));
	}

	/**
	 * 毫秒时间按格式转成字符串
	 */
	public static String formateDate(long time, String format) {
		// A new SimpleDateFormat on each call means no instance of this class, which is not
		// thread-safe, is shared; it uses the default locale and time zone.
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/*
	 * 图片
	 */

	/**
	 * 按尺寸缩小读取图片：缩放到宽高都不小于width、height的最小2的幂倍
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass reads only the size and returns no bitmap.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int scale = 1;
		// For a 4000x3000 image with a 1280x1280 target, scale 2 leaves 2000x1500, but scale 4
		// would give 1000x750, below 1280. So inSampleSize is 2. An undecodable file leaves the
		// loop at 1, and the second decode returns null.
		while (o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}

	/**
	 * 读取要上传的图片：缩小、按拍摄方向转正后压缩成JPEG，失败返回null
	 */
	public static byte[] decodeBitmap(String path) {
		Bitmap bm = decodeFile(path, UPLOAD_IMAGE_SIZE, UPLOAD_IMAGE_SIZE);
		// An undecodable file ends here with null.
		if (bm == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			// createBitmap can return the same bitmap. Recycling it then would destroy the result,
			// so the source is freed only when a new bitmap was made.
			if (rotated != bm) {
				bm.recycle();
				bm = rotated;
			}
		}
		// needRecycle true frees the final bitmap once it is compressed, so the caller receives
		// only bytes.
		return bmpToByteArray(bm, true, UPLOAD_IMAGE_QUALITY);
	}

	/**
	 * 图片压缩成JPEG字节
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int quality) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		// Recycling comes after compress because the pixels must be written to the stream first.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 图片的拍摄方向(旋转角度)
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations, and any other value, leave the degree at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file also gives 0, so the image is used unrotated.
			e.printStackTrace();
		}
		return degree;
	}
}
