/*
 * Part of the replacement for the app's server (which can't be had): the "me" tab's calls. The
 * school snapshot of a day (mobile/my/my_school_snapsot), the school notifications and their read
 * marks, friend groups, the lists of records the user collected, attends, was invited to or talked
 * on (rendered by DiaryApi.entry), the class address book, feedback, and two web pages: the diary
 * books (html/diary_activity_album/*, driving the app through alert("cmd::...") messages) and the
 * share page with its QR code (mobilex/view/share).
 *
 * Records (seed.json):
 *   checkIns     {id, childId, cardCode, operateTime (epoch ms), type (0 gate, 1 sick leave,
 *                2 personal leave), checkType (1 in, else out), note}
 *   studyPlans   {id, classId, date (yyyy-MM-dd), title, content}: a class's teaching plan of a day
 *   friendGroups {id, userId, groupName, memberIds [user ids of userId's friends]}
 *   feedbacks    {id, userId, content, createTime}
 * and the other areas' lists: notifications {receivers, readBy, senderName, content, createTime}
 * (TeacherApi), recipes {schoolId, weekday (0 Sunday .. 6), contents, suggestion} (TeacherApi),
 * diaries (DiaryApi), diaryBooks / bookEntries (BookApi), friends.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Store.num;
import static server.Store.str;

class MeApi {
	static void register(Server s) {
		s.route("mobile/my/my_school_snapsot", r -> snapshot(s.store, r));
		s.route("mobile/my/my_school_notification", r -> notifications(s.store, r));
		s.route("mobile/my/mark_notification_read", r -> markRead(s.store, r));
		s.route("mobile/my/my_friend_group", r -> groups(s.store, r));
		s.route("mobile/my/my_friend_group_info", r -> groupInfo(s.store, r));
		s.route("mobile/my/save_friend_group", r -> saveGroup(s.store, r));
		s.route("mobile/my/delete_friend_group_member", r -> deleteMember(s.store, r));
		s.route("mobile/my/my_collect", r -> records(s.store, r, "collects"));
		s.route("mobile/my/my_attend", r -> records(s.store, r, "attends"));
		s.route("mobile/my/my_invite", r -> records(s.store, r, "invites"));
		s.route("mobile/my/my_message", r -> records(s.store, r, null));
		s.route("mobile/my/my_contact", r -> contacts(s.store, r));
		s.route("mobile/feedback/create", r -> feedback(s.store, r));
		s.route("html/diary_activity_album/album_list", r -> bookListPage(s.store, r));
		s.route("html/diary_activity_album/album_view", r -> bookPage(s.store, r));
		s.open("mobilex/view/share", r -> sharePage(r));
		s.open("mobilex/view/share_qr", r -> shareQr(r));
	}

	// ---- school ----

	static JsonObject child(Store st, JsonObject user) {
		return TeacherApi.childOf(st, user);
	}

	/** "2015-7-3" or "2015-07-03"; today when missing. */
	static LocalDate day(String s) {
		String[] p = s == null ? new String[0] : s.trim().split("-");
		return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : LocalDate.now();
	}

	static boolean on(LocalDate day, String millis) {
		long ms = DiaryApi.millis(millis), from = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return ms >= from && ms < day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The day's attendance of the user's child, the class teacher's diaries, the school's recipe and the class's plan. */
	static Object snapshot(Store st, Req r) {
		LocalDate day = day(r.param("time"));
		JsonObject child = child(st, r.user);
		JsonObject cls = st.byId("classes", str(child, "classId"));
		JsonArray checkIns = new JsonArray(), diaries = new JsonArray(), plans = new JsonArray();
		for (JsonObject c : st.all("checkIns", "childId", str(child, "id"))) {
			if (on(day, str(c, "operateTime"))) {
				checkIns.add(obj("cardCode", str(c, "cardCode"), "operateTime", str(c, "operateTime"), "type", num(c, "type"),
						"checkType", num(c, "checkType"), "note", str(c, "note")));
			}
		}
		for (JsonObject d : DiaryApi.newest(st)) {
			if (cls != null && str(d, "creatorId").equals(str(cls, "teacherId")) && on(day, str(d, "createTime"))
					&& DiaryApi.visible(st, d, r.user)) {
				diaries.add(obj("id", str(d, "id"), "content", str(d, "content"), "storageType", num(d, "storageType"),
						"link", DiaryApi.join(DiaryApi.array(d, "links"))));
			}
		}
		JsonObject recipe = new JsonObject();
		for (JsonObject m : st.all("recipes", "schoolId", str(cls, "schoolId"))) {
			if (num(m, "weekday") == day.getDayOfWeek().getValue() % 7) {
				recipe = obj("contents", m.get("contents"), "suggestion", str(m, "suggestion"));
			}
		}
		for (JsonObject p : st.all("studyPlans", "classId", str(cls, "id"))) {
			if (str(p, "date").equals(day.toString())) {
				// the app shows each plan's "id" as its title
				plans.add(obj("id", str(p, "title"), "content", str(p, "content")));
			}
		}
		return obj("checkInJson", checkIns, "diaryJson", diaries, "recipeJson", recipe,
				"studyPlanJson", plans.size() == 0 ? new JsonObject() : obj("datas", plans));
	}

	/** The notifications the user received, newest first, a page at a time. */
	static Object notifications(Store st, Req r) {
		JsonPrimitive me = new JsonPrimitive(str(r.user, "id"));
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject n : st.all("notifications", null, null)) {
			if (DiaryApi.array(n, "receivers").contains(me)) {
				mine.add(0, n);
			}
		}
		JsonArray page = new JsonArray();
		for (JsonObject n : TeacherApi.page(mine, Integer.parseInt(r.param("pageNo", "1")))) {
			page.add(obj("id", str(n, "id"), "content", str(n, "content"), "readed", DiaryApi.array(n, "readBy").contains(me),
					"notificationCreateTime", str(n, "createTime"), "notificationSenderName", str(n, "senderName")));
		}
		return ok("ok", obj("totalPages", TeacherApi.pages(mine.size()), "result", page));
	}

	static Object markRead(Store st, Req r) {
		JsonObject n = st.byId("notifications", r.param("id"));
		JsonPrimitive me = new JsonPrimitive(str(r.user, "id"));
		if (n == null || !DiaryApi.array(n, "receivers").contains(me)) {
			return fail(404, "通知不存在");
		}
		if (!DiaryApi.array(n, "readBy").contains(me)) {
			DiaryApi.array(n, "readBy").add(me);
		}
		return ok("ok", null);
	}

	/** The parents of the user's child's class (the class address book). */
	static Object contacts(Store st, Req r) {
		JsonArray list = new JsonArray();
		for (JsonObject c : st.all("children", "classId", str(child(st, r.user), "classId"))) {
			for (JsonObject u : TeacherApi.parentsOf(st, str(c, "familyId"))) {
				list.add(obj("id", str(u, "id"), "name", str(u, "truename"), "phone", str(u, "username"), "childName", str(c, "name")));
			}
		}
		return ok("ok", list);
	}

	static Object feedback(Store st, Req r) {
		String content = r.param("content", "").trim();
		if (content.isEmpty()) {
			return fail(500, "内容不能为空");
		}
		st.add("feedbacks", obj("userId", str(r.user, "id"), "content", content, "createTime", String.valueOf(System.currentTimeMillis())));
		return ok("提交成功", null);
	}

	// ---- friend groups ----

	static JsonObject myGroup(Store st, Req r, String id) {
		JsonObject g = st.byId("friendGroups", id);
		return g != null && str(g, "userId").equals(str(r.user, "id")) ? g : null;
	}

	static Object groups(Store st, Req r) {
		JsonArray list = new JsonArray();
		for (JsonObject g : st.all("friendGroups", "userId", str(r.user, "id"))) {
			list.add(obj("id", str(g, "id"), "groupName", str(g, "groupName"), "membersCount", DiaryApi.array(g, "memberIds").size()));
		}
		return ok("ok", list);
	}

	static Object groupInfo(Store st, Req r) {
		JsonObject g = myGroup(st, r, r.param("id"));
		if (g == null) {
			return fail(404, "分组不存在");
		}
		JsonArray members = new JsonArray();
		for (JsonElement id : DiaryApi.array(g, "memberIds")) {
			JsonObject u = st.byId("users", id.getAsString());
			JsonObject f = BookApi.friend(st, str(r.user, "id"), id.getAsString());
			members.add(obj("userId", id.getAsString(), "userShowName", BookApi.showName(f, u), "userShowPhoto", str(u, "photo")));
		}
		return ok("ok", obj("groupName", str(g, "groupName"), "friendList", members));
	}

	/** A new group (groupName, friendIds "3,7,"), or more members for group id. */
	static Object saveGroup(Store st, Req r) {
		JsonObject g = r.param("id", "").isEmpty() ? null : myGroup(st, r, r.param("id"));
		String name = r.param("groupName", "").trim();
		if (g == null && (!r.param("id", "").isEmpty() || name.isEmpty())) {
			return fail(500, name.isEmpty() ? "分组名不能为空" : "分组不存在");
		}
		JsonArray ids = new JsonArray();
		for (String id : r.param("friendIds", "").split(",")) {
			if (!id.isEmpty() && !ids.contains(new JsonPrimitive(id))) {
				if (BookApi.friend(st, str(r.user, "id"), id) == null) {
					return fail(500, "只能添加好友");
				}
				ids.add(id);
			}
		}
		if (ids.size() == 0) {
			return fail(500, "请选择好友");
		}
		if (g == null) {
			g = st.add("friendGroups", obj("userId", str(r.user, "id"), "groupName", name, "memberIds", new JsonArray()));
		}
		for (JsonElement id : ids) {
			if (!DiaryApi.array(g, "memberIds").contains(id)) {
				DiaryApi.array(g, "memberIds").add(id);
			}
		}
		return ok("保存成功", obj("id", str(g, "id")));
	}

	static Object deleteMember(Store st, Req r) {
		JsonObject g = myGroup(st, r, r.param("groupId"));
		if (g == null || !DiaryApi.array(g, "memberIds").remove(new JsonPrimitive(r.param("id", "")))) {
			return fail(404, "成员不存在");
		}
		return ok("删除成功", null);
	}

	// ---- records ----

	/**
	 * Activities the user marked (field "collects", "attends" or "invites"), or, for field null,
	 * the records the user talked on: own ones that got comments or likes and others' the user
	 * commented on. Newest first; totalPages as a string.
	 */
	static Object records(Store st, Req r, String field) {
		JsonPrimitive me = new JsonPrimitive(str(r.user, "id"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : DiaryApi.newest(st)) {
			boolean talked = false;
			for (JsonElement c : DiaryApi.array(d, "comments")) {
				talked |= str(c.getAsJsonObject(), "creatorId").equals(me.getAsString());
			}
			boolean own = str(d, "creatorId").equals(me.getAsString());
			boolean take = field != null ? num(d, "diaryOrActivity") == 1 && DiaryApi.array(d, field).contains(me)
					: talked || own && (DiaryApi.array(d, "comments").size() > 0 || DiaryApi.array(d, "likes").size() > 0);
			if (take && DiaryApi.visible(st, d, r.user)) {
				list.add(d);
			}
		}
		JsonObject out = obj("code", 200, "message", "ok", "totalPages", String.valueOf(DiaryApi.pages(list)));
		out.add("result", DiaryApi.page(st, list, r, r.user));
		return out;
	}

	// ---- web pages ----

	static Server.Reply html(int status, String title, String head, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title>" + head + "</head><body>" + body + "</body></html>";
		return new Server.Reply(status, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Text for alert("cmd::...") inside a double-quoted JS string in a script element. */
	static String js(String s) {
		return s.replace("\\", "\\\\").replace("\"", "'").replace("::", ":").replace("\n", " ").replace("<", "\\u003c");
	}

	static String base(Req r) {
		return "http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/";
	}

	/** The diary books: own ones, then those friends shared; "+" on the title bar creates one. */
	static Object bookListPage(Store st, Req r) {
		String me = str(r.user, "id"), token = r.param("t_token");
		StringBuilder own = new StringBuilder(), shared = new StringBuilder();
		for (JsonObject b : st.all("diaryBooks", null, null)) {
			int a = BookApi.authority(b, me);
			String row = "<li><a href=\"album_view?id=" + esc(str(b, "id")) + "&amp;t_token=" + esc(token) + "\">" + esc(str(b, "name"))
					+ "</a> " + st.all("bookEntries", "bookId", str(b, "id")).size() + "篇<br><small>" + esc(str(b, "note")) + "</small></li>";
			if (a > 0) {
				(a == 3 ? own : shared).append(row);
			}
		}
		String body = "<h3>我的日记本</h3>" + (own.length() > 0 ? "<ul>" + own + "</ul>" : "<p>还没有日记本，点右上角的“+”新建一个。</p>")
				+ (shared.length() > 0 ? "<h3>好友分享的日记本</h3><ul>" + shared + "</ul>" : "");
		return html(200, "我的日记本", "<script>alert(\"setTopBtn::0\");alert(\"setBackUrl::0\");</script>", body);
	}

	/** One book's diaries, newest first; a picture opens the app's viewer, the settings button shows the book's note. */
	static Object bookPage(Store st, Req r) {
		JsonObject book = st.byId("diaryBooks", r.param("id"));
		if (book == null || BookApi.authority(book, str(r.user, "id")) == 0) {
			return html(404, "日记本", "<script>alert(\"toast::0::没有这个日记本\");</script>", "<p>没有这个日记本</p>");
		}
		List<JsonObject> entries = st.all("bookEntries", "bookId", str(book, "id"));
		entries.sort((a, b) -> Long.compare(DiaryApi.millis(str(b, "time")), DiaryApi.millis(str(a, "time"))));
		StringBuilder body = new StringBuilder("<h3>" + esc(str(book, "name")) + "</h3>");
		int shown = 0;
		for (JsonObject e : entries) {
			JsonObject d = st.byId("diaries", str(e, "diaryId"));
			if (d == null) {
				continue;
			}
			shown++;
			JsonObject u = st.byId("users", str(d, "creatorId"));
			body.append("<div><p><b>").append(esc(str(u, "nickname"))).append("</b> ")
					.append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(DiaryApi.millis(str(e, "time"))))).append("</p><p>")
					.append(str(d, "content")).append("</p>");
			List<String> urls = new ArrayList<String>();
			for (JsonElement l : DiaryApi.array(d, "links")) {
				urls.add(base(r) + "files/" + l.getAsString());
			}
			for (int i = 0; i < urls.size(); i++) {
				body.append("<img width=\"96\" src=\"").append(esc(urls.get(i))).append("\" onclick='alert(\"showImg::").append(i)
						.append("::").append(esc(String.join(",", urls))).append("\")'>");
			}
			body.append("</div>");
		}
		String info = js(str(book, "name") + "：" + (str(book, "note").isEmpty() ? "" : str(book, "note") + "，") + shown + "篇日记");
		String head = "<script>alert(\"setTopBtn::1\");alert(\"setBackUrl::1\");function albumInfo(){alert(\"toast::0::" + info + "\");}"
				+ (shown == 0 ? "alert(\"toast::0::这个日记本里还没有日记\");" : "") + "</script>";
		return html(200, str(book, "name"), head, body.toString());
	}

	/** The page shared to WeChat and shown in the app: what the app is and a QR code of its download. */
	static Object sharePage(Req r) {
		return html(200, "华幼通", "", "<h3>华幼通</h3><p>随手记录孩子成长点滴，创建孩子专属私密空间，让孩子成长与爱相伴!</p>"
				+ "<p><img width=\"200\" src=\"" + base(r) + "mobilex/view/share_qr\"></p><p>扫描二维码下载，或<a href=\"" + base(r)
				+ "update/huayoutong.apk\">点此下载</a></p>");
	}

	static Object shareQr(Req r) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(base(r) + "update/huayoutong.apk", BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Server.Reply(200, "image/png", out.toByteArray());
	}
}
