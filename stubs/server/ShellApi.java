/*
 * Part of the replacement for the app's server (which can't be had): stored files (served under
 * "files/", the app's imgFileUrl), the storage cloud's form upload and its upload tokens (the
 * qiniu SDK posts here once its Configuration has a zone pointing at this server), album photo
 * records (uploadCloud), crash reports, the update version JSON and APK, and the square's
 * drop-down lists.
 *
 * Upload token: accessKey:urlsafe_base64(hmac_sha1(secretKey, encodedPutPolicy)):encodedPutPolicy,
 * with put policy {"scope": bucket, "deadline": unix seconds}; keys and bucket come from the seed's
 * "qiniu" object. The form upload (multipart POST to "/": token, key, crc32, file) answers
 * 200 {"hash","key"}, 614 when the key exists, 401 for a missing/bad/expired token.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Store.str;

public class ShellApi {

	static void register(Server s) {
		s.prefix("files/", r -> file(s.store, r.path.substring("files/".length())));
		s.open("", r -> formUpload(s.store, r));
		s.route("mobile/new_album/getUpToken", r -> obj("code", 200, "result", "success", "upToken", upToken(s.store)));
		s.route("mobile/new_album/uploadCloud", r -> uploadCloud(s.store, r));
		s.open("sys/exception_info/upload", r -> crashReport(s.store, r));
		s.prefix("update/", r -> update(s.store, r));
		s.open("mobile/diary_activity/drop_down", r -> ok("ok", obj("activityTypes", s.store.list("activityTypes"),
				"address", s.store.list("address"), "timeType", s.store.list("timeType"), "queryType", s.store.list("queryType"))));
	}

	static Object file(Store st, String path) {
		byte[] data = st.files.get(path);
		if (data == null) {
			return Server.Reply.json(404, fail(404, "no such file"));
		}
		String p = path.toLowerCase();
		return new Server.Reply(200, p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg")
				? "image/jpeg" : "application/octet-stream", data);
	}

	// ---- the storage cloud's upload ----

	static JsonObject qiniu(Store st) {
		return st.data.getAsJsonObject("qiniu");
	}

	static String b64(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	static String sign(Store st, String encodedPolicy) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(str(qiniu(st), "secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return b64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
	}

	/** A token for the seed's bucket, good for an hour. */
	public static String upToken(Store st) throws Exception {
		String policy = obj("scope", str(qiniu(st), "bucket"), "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
		String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
		return str(qiniu(st), "accessKey") + ":" + sign(st, encoded) + ":" + encoded;
	}

	static Server.Reply cloud(int status, JsonObject body) {
		return Server.Reply.json(status, body).header("X-Reqid", Long.toHexString(System.nanoTime()));
	}

	static Object formUpload(Store st, Req r) throws Exception {
		String token = r.param("token");
		if (token == null) {
			return cloud(401, obj("error", "token not specified"));
		}
		String[] t = token.split(":");
		if (t.length != 3 || !t[0].equals(str(qiniu(st), "accessKey")) || !t[1].equals(sign(st, t[2]))) {
			return cloud(401, obj("error", "bad token"));
		}
		JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
		if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
			return cloud(401, obj("error", "token out of date"));
		}
		Req.Part file = r.file("file");
		if (file == null) {
			return cloud(400, obj("error", "file not specified"));
		}
		if (r.param("crc32") != null) {
			CRC32 crc = new CRC32();
			crc.update(file.data);
			if (crc.getValue() != Long.parseLong(r.param("crc32"))) {
				return cloud(406, obj("error", "crc32 not match"));
			}
		}
		String hash = etag(file.data);
		String key = r.param("key", hash);
		String scope = str(policy, "scope");
		String bucket = scope.contains(":") ? scope.substring(0, scope.indexOf(':')) : scope;
		if (!bucket.equals(str(qiniu(st), "bucket")) || scope.contains(":") && !scope.equals(bucket + ":" + key)) {
			return cloud(403, obj("error", "key doesn't match scope"));
		}
		if (st.files.containsKey(key) && !scope.contains(":")) {
			return cloud(614, obj("error", "file exists"));
		}
		st.files.put(key, file.data);
		return cloud(200, obj("hash", hash, "key", key));
	}

	/** The storage's content hash: sha1 of the data (of the 4 MB blocks' sha1s when larger), prefixed, url-safe base64. */
	static String etag(byte[] data) throws Exception {
		int block = 4 << 20;
		if (data.length <= block) {
			return b64(concat((byte) 0x16, MessageDigest.getInstance("SHA-1").digest(data)));
		}
		MessageDigest all = MessageDigest.getInstance("SHA-1");
		for (int i = 0; i < data.length; i += block) {
			all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
		}
		return b64(concat((byte) 0x96, all.digest()));
	}

	static byte[] concat(byte first, byte[] rest) {
		byte[] out = new byte[rest.length + 1];
		out[0] = first;
		System.arraycopy(rest, 0, out, 1, rest.length);
		return out;
	}

	/** Records an uploaded file (link = its key) as a photo of album typeId, or of the user's own home/class album. */
	static Object uploadCloud(Store st, Req r) {
		String link = r.param("link", "");
		if (!st.files.containsKey(link)) {
			return fail(500, "文件未上传");
		}
		JsonObject album = st.byId("albums", r.param("typeId"));
		if (album == null) {
			boolean teacher = "teacher".equals(str(r.user, "role"));
			for (JsonObject a : st.all("albums", teacher ? "classId" : "familyId", str(r.user, teacher ? "classId" : "familyId"))) {
				album = album == null ? a : album;
			}
		}
		if (album == null) {
			album = st.add("albums", obj("name", "家庭相册", "albumType", 1, "familyId", str(r.user, "familyId")));
		}
		JsonObject photo = st.add("photos", obj("albumId", str(album, "id"), "link", link, "thumbLink", link,
				"name", r.param("fileName", link), "descr", "", "storageType", 1, "creatorId", str(r.user, "id"),
				"createTime", String.valueOf(System.currentTimeMillis())));
		return ok("上传成功", obj("id", str(photo, "id")));
	}

	static Object crashReport(Store st, Req r) {
		JsonObject report = obj("createTime", String.valueOf(System.currentTimeMillis()));
		for (String k : new String[] {"exceptionTime", "content", "version", "model", "userId", "system"}) {
			report.addProperty(k, r.param(k, ""));
		}
		st.add("crashReports", report);
		return ok("ok", null);
	}

	/** update/<name>.apk is the APK offered; any other name under update/ is the version JSON. */
	static Object update(Store st, Req r) throws IOException {
		JsonObject u = st.data.getAsJsonObject("update");
		if (!r.path.endsWith(".apk")) {
			return obj("verCode", u.get("verCode"), "verName", u.get("verName"), "updateInfo", u.get("updateInfo"));
		}
		// The package offered: a small zip holding the version it stands for.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry("version.txt");
		entry.setTime(315532800000L); // a fixed date, so each download of it is the same bytes
		zip.putNextEntry(entry);
		zip.write((str(u, "verCode") + " " + str(u, "verName")).getBytes(StandardCharsets.UTF_8));
		zip.close();
		return new Server.Reply(200, "application/vnd.android.package-archive", out.toByteArray());
	}
}
