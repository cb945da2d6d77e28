/*
 * Part of the replacement for the app's server (which can't be had): the photo album calls.
 * mobile/new_album/list-by-type (folders, or photos grouped by day and paged), list-photo (one
 * album's photos, paged), the old mobile/album/* calls (view, edit, delete; they answer
 * {"success":"success"}), and json/game/create/puzzle (a puzzle made from one photo, shared by id).
 *
 * Records: "albums" {id, name, albumType (1 home, 2 class, 3 school), familyId | classId | schoolId};
 * "photos" {id, albumId, link, thumbLink, name, descr, storageType, creatorId, createTime (ms)}
 * (ShellApi's uploadCloud adds them); "puzzles" {id, link, storageType, photoId, creatorId}.
 * A user sees the home albums of their family, the class albums of their class (a parent's: their
 * child's class) and the school albums of that class's school; home photos may be deleted or edited
 * by the family, any photo by whoever uploaded it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Server.obj;
import static server.Store.num;
import static server.Store.str;

class AlbumApi {
	/** Day groups per page of the by-date list, photos per page of an album. */
	static final int DAYS_PER_PAGE = 10, PHOTOS_PER_PAGE = 20;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of("Asia/Shanghai"));

	static void register(Server s) {
		s.route("mobile/new_album/list-by-type", r -> listByType(s.store, r));
		s.route("mobile/new_album/list-photo", r -> listPhoto(s.store, r));
		s.route("mobile/album/delete", r -> delete(s.store, r));
		s.route("mobile/album/view", r -> view(s.store, r));
		s.route("mobile/album/edit", r -> edit(s.store, r));
		s.route("json/game/create/puzzle", r -> puzzle(s.store, r));
	}

	// ---- who sees which album ----

	static String classOf(Store st, JsonObject u) {
		String c = str(u, "classId");
		return c.isEmpty() ? str(st.find("children", "familyId", str(u, "familyId")), "classId") : c;
	}

	/** The user's albums of one type (1 home, 2 class, 3 school; others: none). */
	static List<JsonObject> albumsOf(Store st, JsonObject u, int type) {
		String field = type == 1 ? "familyId" : type == 2 ? "classId" : "schoolId";
		String value = type == 1 ? str(u, "familyId") : type == 2 ? classOf(st, u)
				: type == 3 ? str(st.byId("classes", classOf(st, u)), "schoolId") : "";
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : st.all("albums", field, value)) {
			if (!value.isEmpty() && num(a, "albumType") == type) {
				out.add(a);
			}
		}
		return out;
	}

	static boolean sees(Store st, JsonObject u, JsonObject album) {
		return album != null && albumsOf(st, u, num(album, "albumType")).contains(album);
	}

	static boolean mayChange(Store st, JsonObject u, JsonObject photo) {
		JsonObject album = st.byId("albums", str(photo, "albumId"));
		return str(photo, "creatorId").equals(str(u, "id")) || num(album, "albumType") == 1 && sees(st, u, album);
	}

	/** The albums' photos, newest first. */
	static List<JsonObject> photos(Store st, List<JsonObject> albums) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : albums) {
			out.addAll(st.all("photos", "albumId", str(a, "id")));
		}
		out.sort(Comparator.comparingLong((JsonObject p) -> Long.parseLong(str(p, "createTime"))).reversed());
		return out;
	}

	static int page(Req r) {
		return Math.max(1, Integer.parseInt(r.param("pageNo", "1")));
	}

	// ---- the calls ----

	/** albumType, queryType (1 folders: {data:[album]}; 0 by day: {totalPages, result:[{time, photo_list}]}), pageNo. */
	static Object listByType(Store st, Req r) {
		List<JsonObject> albums = albumsOf(st, r.user, Integer.parseInt(r.param("albumType", "1")));
		if ("0".equals(r.param("queryType"))) {
			Map<String, List<String>> days = new LinkedHashMap<String, List<String>>();
			for (JsonObject p : photos(st, albums)) {
				String day = DAY.format(Instant.ofEpochMilli(Long.parseLong(str(p, "createTime"))));
				days.computeIfAbsent(day, k -> new ArrayList<String>());
				if (!str(p, "link").isEmpty()) {
					days.get(day).add(str(p, "link"));
				}
			}
			List<String> keys = new ArrayList<String>(days.keySet());
			JsonArray result = new JsonArray();
			for (int i = (page(r) - 1) * DAYS_PER_PAGE; i < Math.min(keys.size(), page(r) * DAYS_PER_PAGE); i++) {
				result.add(obj("time", keys.get(i), "photo_list", String.join(",", days.get(keys.get(i)))));
			}
			return obj("code", 200, "totalPages", String.valueOf((keys.size() + DAYS_PER_PAGE - 1) / DAYS_PER_PAGE), "result", result);
		}
		JsonArray data = new JsonArray();
		for (JsonObject a : albums) {
			List<JsonObject> ps = photos(st, java.util.Collections.singletonList(a));
			JsonObject cover = ps.isEmpty() ? null : ps.get(0);
			data.add(obj("id", str(a, "id"), "name", str(a, "name"), "photoCount", ps.size(),
					"cover", cover == null ? null : str(cover, "thumbLink"), "coverStorageType", num(cover, "storageType")));
		}
		return obj("code", 200, "data", data);
	}

	/** id (album), albumType, pageNo: {data: {result: [photo]}}, newest first. */
	static Object listPhoto(Store st, Req r) {
		JsonObject album = st.byId("albums", r.param("id"));
		JsonArray result = new JsonArray();
		if (sees(st, r.user, album)) {
			List<JsonObject> ps = photos(st, java.util.Collections.singletonList(album));
			for (int i = (page(r) - 1) * PHOTOS_PER_PAGE; i < Math.min(ps.size(), page(r) * PHOTOS_PER_PAGE); i++) {
				result.add(photo(ps.get(i)));
			}
		}
		return obj("code", 200, "data", obj("result", result));
	}

	static JsonObject photo(JsonObject p) {
		return obj("id", str(p, "id"), "link", str(p, "link"), "thumbLink", str(p, "thumbLink"), "name", str(p, "name"),
				"descr", str(p, "descr"), "storageType", num(p, "storageType"));
	}

	/** items (repeated photo ids): all are deleted, or none when one is unknown or not the user's to delete. */
	static Object delete(Store st, Req r) {
		List<JsonObject> gone = new ArrayList<JsonObject>();
		for (String id : r.params("items")) {
			JsonObject p = st.byId("photos", id);
			if (p == null || !mayChange(st, r.user, p)) {
				return obj("success", "fail", "message", "不能删除该照片");
			}
			gone.add(p);
		}
		for (JsonObject p : gone) {
			st.remove("photos", p);
		}
		return obj("success", gone.isEmpty() ? "fail" : "success");
	}

	/** id: {albumPhoto: {id, name, descr, link}, typeId: the photo's album}. */
	static Object view(Store st, Req r) {
		JsonObject p = st.byId("photos", r.param("id"));
		if (p == null || !sees(st, r.user, st.byId("albums", str(p, "albumId")))) {
			return obj("success", "fail", "message", "没有该照片");
		}
		return obj("success", "success", "albumPhoto", photo(p), "typeId", str(p, "albumId"));
	}

	/** id, name, descr (typeId, codeId as view gave them): the photo's name and description. */
	static Object edit(Store st, Req r) {
		JsonObject p = st.byId("photos", r.param("id"));
		if (p == null || !mayChange(st, r.user, p)) {
			return obj("success", "fail", "message", "不能修改该照片");
		}
		p.addProperty("name", r.param("name", str(p, "name")));
		p.addProperty("descr", r.param("descr", ""));
		return obj("success", "success");
	}

	/** k (a photo's link), s (its storage type): {result: "success", data: the puzzle's id}. */
	static Object puzzle(Store st, Req r) {
		for (JsonElement e : st.list("photos")) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "link").equals(r.param("k")) && sees(st, r.user, st.byId("albums", str(p, "albumId")))) {
				JsonObject game = st.add("puzzles", obj("link", str(p, "link"), "storageType", r.param("s", "0"),
						"photoId", str(p, "id"), "creatorId", str(r.user, "id")));
				return obj("result", "success", "data", str(game, "id"));
			}
		}
		return obj("result", "fail", "message", "没有该照片");
	}
}
