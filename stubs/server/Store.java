/*
 * Stands for the app's server-side data (its own server can't be had): the replacement server's
 * in-memory store, seeded from stubs/server/seed.json.
 *
 * The seed is one JSON object of named lists ("users", "families", "children", "classes",
 * "friends", "diaries", "albums", ...), each a list of records (JSON objects) with a string "id".
 * Routes read and write these records directly; an area adds its own lists to seed.json and
 * reads them with list(name). Uploaded and stored files live in files (path -> bytes) and are
 * served under "files/". Login tokens are kept here too.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
	public final JsonObject data;
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** live token -> user id */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** token replaced by a newer login of the same account -> user id */
	private final Map<String, String> replaced = new HashMap<String, String>();
	/** phone -> the last code sent to it */
	public final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private long seq = 1000;

	public Store(JsonObject seed) throws IOException {
		this.data = seed;
		// "images": {"path": "#rrggbb"} are made as plain one-colour pictures.
		if (seed.has("images")) {
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
				files.put(e.getKey(), solidJpeg(Color.decode(e.getValue().getAsString())));
			}
		}
	}

	/** Seed from property huayoutong.seed (a file), else class path server/seed.json, else stubs/server/seed.json. */
	public static Store load() throws IOException {
		String path = System.getProperty("huayoutong.seed");
		InputStream in = path == null ? Store.class.getResourceAsStream("/server/seed.json") : null;
		if (in == null) {
			in = Files.newInputStream(Paths.get(path != null ? path : "stubs/server/seed.json"));
		}
		try {
			return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
		} finally {
			in.close();
		}
	}

	/** The named list, made empty when the seed has none. */
	public JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** Records of a list whose field equals value (all records when field is null). */
	public List<JsonObject> all(String list, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (field == null || str(o, field).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	/** First record of a list whose field equals value, or null. */
	public JsonObject find(String list, String field, String value) {
		List<JsonObject> l = all(list, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public JsonObject byId(String list, String id) {
		return id == null ? null : find(list, "id", id);
	}

	/** Adds a record, giving it a new "id" when it has none. */
	public JsonObject add(String list, JsonObject record) {
		if (!record.has("id")) {
			record.addProperty("id", newId());
		}
		list(list).add(record);
		return record;
	}

	public boolean remove(String list, JsonObject record) {
		return list(list).remove(record);
	}

	public String newId() {
		return String.valueOf(++seq);
	}

	/** A field as a string, "" when missing or null. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	// ---- who is logged in ----

	/** A new token for the user; the user's earlier token now answers 409. */
	public String login(JsonObject user) {
		String id = str(user, "id");
		for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(tokens.entrySet())) {
			if (e.getValue().equals(id)) {
				tokens.remove(e.getKey());
				replaced.put(e.getKey(), id);
			}
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, id);
		return token;
	}

	/** Ends a token (logout, or left behind by a role switch): it then answers 401. */
	public void logout(String token) {
		if (token != null) {
			tokens.remove(token);
		}
	}

	/** The user of a live token, or null. */
	public JsonObject userOf(String token) {
		return token == null ? null : byId("users", tokens.get(token));
	}

	public boolean isReplaced(String token) {
		return token != null && replaced.containsKey(token);
	}

	/** Makes a 6-digit code for a phone and keeps it. */
	public String makeCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		return code;
	}

	static byte[] solidJpeg(Color c) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
