/*
 * Part of the replacement for the app's server (which can't be had): the teachers' calls, and the
 * parents' side of the calls they share with the teachers: week evaluations (grow/expression/*),
 * questions (question/*), recipes, class contacts and notice recipients (bulletin/*,
 * linkman/getUsers), notices (notification/*, index/find-notification-receiver), work tasks
 * (notice/*) and the evaluation's student picker (newtea/grow_expression/load_student).
 *
 * Store lists (seed.json):
 *   "grades" {id, name, schoolId}; "classes" carry gradeId. A teacher's classes are those whose
 *   teacherId is the teacher, and the teacher's own classId. "families" carry an address.
 *   "expressionItems" {id, name, sortNum}: what is rated every week.
 *   "weekExpressions" {studentId, weekId, type, itemId, score} and "weekComments" {id, studentId,
 *   weekId, type, content}: type "1" = the school's rating (the teacher's), "2" = the home rating
 *   (the parent's). A week is named by its Monday, "yyyy-MM-dd"; a missing, empty or "null"
 *   weekId (the app sends no week) means this week.
 *   "recipes" {schoolId, weekday (0 = Sunday .. 6), contents: [{section: [{name, photo}]}],
 *   suggestion}: the school's menu for that day of every week.
 *   "questions" {id, creatorId (a parent), classId (the child's), content, createTime (ms),
 *   replies: [{replyerId, replyer, content, replyTime (ms)}]}: a parent asks, the class's teacher
 *   answers.
 *   "workTasks" {id, receiverId, title, content, beginTime, endTime, isSenderMemo 1|0, memo,
 *   isFinish "0"|"1"}: finished once the receiver gives the memo, or once read when no memo is
 *   asked for.
 *   "notifications" {id, senderId, senderName, title, content, createTime "yyyy-MM-dd HH:mm",
 *   studentIds, receivers (user ids), readBy (user ids), hasSendSMS, hasSendAll}: the school
 *   notices a user receives are those whose receivers hold the user's id (read when readBy does).
 *   A teacher's notice goes to the parents of the students picked (or of all the teacher's), and
 *   adds a push message (DiaryApi.message, jpushType 3) for each of them.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static server.Server.fail;
import static server.Server.obj;
import static server.Store.str;

public class TeacherApi {
	static final int PAGE = 10;

	static void register(Server s) {
		s.route("mobile/newtea/grow_expression/load_student", r -> loadStudent(s.store, r));
		s.route("mobile/grow/expression/week_expression_list_teacher", r -> teacherExpressions(s.store, r));
		s.route("mobile/grow/expression/week_expression_list_student", r -> parentExpressions(s.store, r));
		s.route("mobile/grow/expression/save-expression", r -> saveExpressions(s.store, r));
		s.route("mobile/recipe/list", r -> recipes(s.store, r));
		s.route("mobile/bulletin/getClassList", r -> classList(s.store, r));
		s.route("mobile/linkman/getUsers", r -> contacts(s.store, r));
		s.route("mobile/bulletin/getUsers", r -> recipients(s.store, r));
		s.route("mobile/bulletin/create_newapp", r -> sendNotice(s.store, r));
		s.route("mobile/notification/list_receive", r -> notices(s.store, r, false));
		s.route("mobile/notification/list_send", r -> notices(s.store, r, true));
		s.route("mobile/index/find-notification-receiver", r -> notice(s.store, r, false));
		s.route("mobile/notification/send_view", r -> notice(s.store, r, true));
		s.route("mobile/notice/recever/tea/list", r -> tasks(s.store, r));
		s.route("mobile/notice/recever/view", r -> task(s.store, r));
		s.route("mobile/notice/memo2", r -> memo(s.store, r));
		s.route("mobile/question/create", r -> ask(s.store, r));
		s.route("mobile/question/topList", r -> answered(s.store, r));
		s.route("mobile/question/view", r -> question(s.store, r));
		s.route("mobile/question/reply", r -> reply(s.store, r));
		// the page number is the last part of these paths: ".../list/2"
		paged(s, "mobile/question/list/", (r, page) -> myQuestions(s.store, r, page));
		paged(s, "mobile/question/person/list/", (r, page) -> classQuestions(s.store, r, page));
	}

	interface PagedHandler {
		Object handle(Req r, int page) throws Exception;
	}

	/** A call whose path ends in a page number; it needs a login, as route() does. */
	static void paged(Server s, String prefix, PagedHandler h) {
		s.prefix(prefix, r -> {
			String token = r.param("t_token");
			r.user = s.store.userOf(token);
			if (r.user == null) {
				int status = s.store.isReplaced(token) ? 409 : 401;
				return Server.Reply.json(status, fail(status, "unlogin"));
			}
			String page = r.path.substring(prefix.length());
			return h.handle(r, page.matches("\\d+") ? Integer.parseInt(page) : 1);
		});
	}

	// ---- who is who ----

	static boolean isTeacher(JsonObject u) {
		return "teacher".equals(str(u, "role"));
	}

	static List<JsonObject> classesOf(Store st, JsonObject u) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : st.all("classes", null, null)) {
			if (isTeacher(u) && (str(c, "teacherId").equals(str(u, "id")) || str(c, "id").equals(str(u, "classId")))) {
				out.add(c);
			}
		}
		return out;
	}

	/** The teacher's class of that id; without an id the teacher's own class, else the first. */
	static JsonObject classOf(Store st, JsonObject u, String id) {
		List<JsonObject> l = classesOf(st, u);
		boolean given = id != null && !id.isEmpty();
		for (JsonObject c : l) {
			if (str(c, "id").equals(given ? id : str(u, "classId"))) {
				return c;
			}
		}
		return given || l.isEmpty() ? null : l.get(0);
	}

	static boolean teaches(Store st, JsonObject u, String classId) {
		for (JsonObject c : classesOf(st, u)) {
			if (str(c, "id").equals(classId)) {
				return true;
			}
		}
		return false;
	}

	/** A parent's relation in a family ("" when not in it). */
	static String relation(JsonObject u, String familyId) {
		if (str(u, "familyId").equals(familyId)) {
			return str(u, "relation");
		}
		if (u.has("families")) {
			for (JsonElement e : u.getAsJsonArray("families")) {
				if (str(e.getAsJsonObject(), "familyId").equals(familyId)) {
					return str(e.getAsJsonObject(), "relation");
				}
			}
		}
		return "";
	}

	static boolean inFamily(JsonObject u, String familyId) {
		return !familyId.isEmpty() && (str(u, "familyId").equals(familyId) || !relation(u, familyId).isEmpty());
	}

	static List<JsonObject> parentsOf(Store st, String familyId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject u : st.all("users", "role", "parent")) {
			if (inFamily(u, familyId)) {
				out.add(u);
			}
		}
		return out;
	}

	/** A parent's child (of the first family when there are several). */
	static JsonObject childOf(Store st, JsonObject u) {
		String family = str(u, "familyId");
		if (family.isEmpty() && u.has("families") && u.getAsJsonArray("families").size() > 0) {
			family = str(u.getAsJsonArray("families").get(0).getAsJsonObject(), "familyId");
		}
		return family.isEmpty() ? null : st.find("children", "familyId", family);
	}

	static List<JsonObject> studentsOf(Store st, JsonObject cls) {
		return cls == null ? new ArrayList<JsonObject>() : st.all("children", "classId", str(cls, "id"));
	}

	static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6,
			0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
	static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/** The letter a name is listed under: its first letter, or the pinyin initial of its first hanzi (GB2312 level 1 is in pinyin order). */
	static String initial(String name) {
		char c = name.isEmpty() ? '#' : name.charAt(0);
		if (c < 128) {
			return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
		}
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
		for (int i = 0; i < GB_LETTERS.length(); i++) {
			if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
				return String.valueOf(GB_LETTERS.charAt(i));
			}
		}
		return "#";
	}

	static boolean has(JsonObject o, String list, String id) {
		return o.has(list) && o.getAsJsonArray(list).contains(new JsonPrimitive(id));
	}

	static int pages(int count) {
		return Math.max(1, (count + PAGE - 1) / PAGE);
	}

	static <T> List<T> page(List<T> l, int page) {
		int from = Math.min(l.size(), (Math.max(page, 1) - 1) * PAGE);
		return l.subList(from, Math.min(l.size(), from + PAGE));
	}

	// ---- evaluations ----

	/** The students of the teacher's class (classId, else the teacher's own), with the grades and classes the teacher has. */
	static Object loadStudent(Store st, Req r) {
		JsonObject cls = classOf(st, r.user, r.param("classId"));
		JsonArray grades = new JsonArray();
		for (JsonObject g : st.all("grades", null, null)) {
			JsonArray classes = new JsonArray();
			for (JsonObject c : classesOf(st, r.user)) {
				if (str(c, "gradeId").equals(str(g, "id"))) {
					classes.add(obj("id", str(c, "id"), "fullName", str(c, "name")));
				}
			}
			if (classes.size() > 0) {
				grades.add(obj("id", str(g, "id"), "name", str(g, "name"), "classesList", classes));
			}
		}
		JsonArray students = new JsonArray();
		for (JsonObject k : studentsOf(st, cls)) {
			students.add(obj("id", str(k, "id"), "name", str(k, "name")));
		}
		return obj("students", students, "gradeList", grades, "gradeId", str(cls, "gradeId"), "classId", str(cls, "id"));
	}

	static String week(String weekId) {
		return weekId == null || weekId.isEmpty() || "null".equals(weekId)
				? LocalDate.now().with(DayOfWeek.MONDAY).toString() : weekId;
	}

	static JsonObject weekComment(Store st, String studentId, String week, String type) {
		for (JsonObject c : st.all("weekComments", "studentId", studentId)) {
			if (str(c, "weekId").equals(week) && str(c, "type").equals(type)) {
				return c;
			}
		}
		return null;
	}

	static JsonObject weekExpression(Store st, String studentId, String week, String type, String itemId) {
		for (JsonObject e : st.all("weekExpressions", "studentId", studentId)) {
			if (str(e, "weekId").equals(week) && str(e, "type").equals(type) && str(e, "itemId").equals(itemId)) {
				return e;
			}
		}
		return null;
	}

	/** One student's ratings of a week, of one side (type). */
	static JsonObject expressions(Store st, JsonObject student, String weekId, String type) {
		String sid = str(student, "id"), week = week(weekId);
		JsonArray items = new JsonArray();
		for (JsonObject item : st.all("expressionItems", null, null)) {
			JsonObject e = weekExpression(st, sid, week, type, str(item, "id"));
			items.add(obj("id", str(item, "id"), "name", str(item, "name"), "score", String.valueOf(Store.num(e, "score")),
					"sortNum", str(item, "sortNum")));
		}
		JsonObject c = weekComment(st, sid, week, type);
		return obj("studentId", sid, "weekId", week, "weekComment", obj("id", c == null ? "null" : str(c, "id"), "type", type,
				"content", c == null ? "null" : str(c, "content")), "weekExpressions", items);
	}

	static String side(Req r) {
		return "2".equals(r.param("type")) ? "2" : "1";
	}

	static Object teacherExpressions(Store st, Req r) {
		JsonObject k = st.byId("children", r.param("studentId"));
		if (k == null || !teaches(st, r.user, str(k, "classId"))) {
			return fail(403, "不是您班上的学生");
		}
		return expressions(st, k, r.param("weekId"), side(r));
	}

	static Object parentExpressions(Store st, Req r) {
		JsonObject k = childOf(st, r.user);
		if (k == null) {
			return fail(404, "没有孩子的信息");
		}
		return expressions(st, k, r.param("weekId"), side(r));
	}

	/** type=1: the teacher rates a student of the class; type=2: the parent rates the own child. */
	static Object saveExpressions(Store st, Req r) {
		String type = side(r), who = "1".equals(type) ? "Teacher" : "Parent";
		String list = "weekExpressionBy" + who + "List", comment = "weekCommentBy" + who;
		JsonObject k = st.byId("children", r.param(comment + ".student.id"));
		if (k == null || ("1".equals(type) ? !teaches(st, r.user, str(k, "classId")) : !inFamily(r.user, str(k, "familyId")))) {
			return fail(403, "无权评价");
		}
		String sid = str(k, "id"), week = week(r.param(comment + ".week.id"));
		for (int i = 0; r.param(list + "[" + i + "].id") != null; i++) {
			String item = r.param(list + "[" + i + "].id");
			if (st.byId("expressionItems", item) == null) {
				continue;
			}
			JsonObject e = weekExpression(st, sid, week, type, item);
			if (e == null) {
				e = st.add("weekExpressions", obj("studentId", sid, "weekId", week, "type", type, "itemId", item));
			}
			e.addProperty("score", Integer.parseInt(r.param(list + "[" + i + "].score", "0")));
		}
		JsonObject c = weekComment(st, sid, week, type);
		if (c == null) {
			c = st.add("weekComments", obj("studentId", sid, "weekId", week, "type", type));
		}
		c.addProperty("content", r.param(comment + ".content", ""));
		return obj("code", 200, "message", "评价成功", "result", "success");
	}

	// ---- recipes ----

	static Object recipes(Store st, Req r) {
		String time = r.param("time", "");
		LocalDate day = time.length() >= 10 ? LocalDate.parse(time.substring(0, 10)) : LocalDate.now();
		int weekday = day.getDayOfWeek().getValue() % 7;
		JsonObject cls = st.byId("classes", isTeacher(r.user) ? str(r.user, "classId") : str(childOf(st, r.user), "classId"));
		JsonObject recipe = null;
		for (JsonObject x : st.all("recipes", "schoolId", str(cls, "schoolId"))) {
			if (Store.num(x, "weekday") == weekday) {
				recipe = x;
			}
		}
		JsonArray contents = new JsonArray();
		if (recipe != null) {
			for (JsonElement section : recipe.getAsJsonArray("contents")) {
				JsonObject out = new JsonObject();
				for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
					JsonArray dishes = new JsonArray();
					for (JsonElement d : e.getValue().getAsJsonArray()) {
						String photo = str(d.getAsJsonObject(), "photo");
						// no photo is sent as {}
						dishes.add(obj("name", str(d.getAsJsonObject(), "name"), "photo", photo.isEmpty() ? new JsonObject() : photo));
					}
					out.add(e.getKey(), dishes);
				}
				contents.add(out);
			}
		}
		return obj("contents", contents, "suggestion", str(recipe, "suggestion"), "PageNo", String.valueOf(weekday), "time", day.toString());
	}

	// ---- contacts and notice recipients ----

	static Object classList(Store st, Req r) {
		JsonArray l = new JsonArray();
		for (JsonObject c : classesOf(st, r.user)) {
			l.add(obj("id", str(c, "id"), "fullName", str(c, "name")));
		}
		return obj("classesList", l);
	}

	/** A class's students by letter, each with the family's address and parents; nothing but the letter keys. */
	static Object contacts(Store st, Req r) {
		Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
		for (JsonObject k : studentsOf(st, classOf(st, r.user, r.param("classId")))) {
			String family = str(k, "familyId");
			JsonArray parents = new JsonArray();
			for (JsonObject u : parentsOf(st, family)) {
				String phone = str(u, "username");
				parents.add(obj("name", str(u, "truename"), "relation", relation(u, family),
						"cellphone", phone.matches("1\\d{10}") ? phone : new JsonObject()));
			}
			groups.computeIfAbsent(initial(str(k, "name")), x -> new JsonArray()).add(obj("id", str(k, "id"),
					"name", str(k, "name"), "address", str(st.byId("families", family), "address"), "families", parents));
		}
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
			out.add(e.getKey(), e.getValue());
		}
		return out;
	}

	/** The students a notice can go to, by letter: {users: [{letter: [{id, truename}]}]}. */
	static Object recipients(Store st, Req r) {
		Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
		for (JsonObject k : studentsOf(st, classOf(st, r.user, r.param("classId")))) {
			groups.computeIfAbsent(initial(str(k, "name")), x -> new JsonArray()).add(obj("id", str(k, "id"), "truename", str(k, "name")));
		}
		JsonArray users = new JsonArray();
		for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
			users.add(obj(e.getKey(), e.getValue()));
		}
		return obj("users", users);
	}

	// ---- notices ----

	static Object sendNotice(Store st, Req r) {
		String content = r.param("content", "");
		boolean all = "true".equals(r.param("hasSendAll"));
		List<String> students = new ArrayList<String>();
		for (JsonObject c : classesOf(st, r.user)) {
			for (JsonObject k : studentsOf(st, c)) {
				if (all || r.params("userItem").contains(str(k, "id"))) {
					students.add(str(k, "id"));
				}
			}
		}
		if (content.trim().isEmpty() || students.isEmpty()) {
			return fail(500, content.trim().isEmpty() ? "内容必填" : "请选择接受者");
		}
		JsonArray ids = new JsonArray(), receivers = new JsonArray();
		for (String id : students) {
			ids.add(id);
			for (JsonObject u : parentsOf(st, str(st.byId("children", id), "familyId"))) {
				if (!receivers.contains(new JsonPrimitive(str(u, "id")))) {
					receivers.add(str(u, "id"));
				}
			}
		}
		JsonObject n = st.add("notifications", obj("senderId", str(r.user, "id"), "senderName", str(r.user, "truename"),
				"title", content, "content", content, "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
				"studentIds", ids, "receivers", receivers, "readBy", new JsonArray(),
				"hasSendSMS", "true".equals(r.param("hasSendSMS")), "hasSendAll", all));
		// each parent's push strip counts it as a new notice (jpushType 3)
		for (JsonElement u : receivers) {
			DiaryApi.message(st, u.getAsString(), 3, 6, str(r.user, "id"), str(n, "id"), "新通知", content);
		}
		return obj("code", 200, "message", "发送成功", "success", "true");
	}

	/** The notices the user received (or sent), newest first, a page at a time; note "totalPage". */
	static Object notices(Store st, Req r, boolean sent) {
		String me = str(r.user, "id");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject n : st.all("notifications", null, null)) {
			if (sent ? str(n, "senderId").equals(me) : has(n, "receivers", me)) {
				l.add(n);
			}
		}
		Collections.reverse(l);
		l.sort(Comparator.comparing((JsonObject n) -> str(n, "createTime")).reversed());
		JsonArray result = new JsonArray();
		for (JsonObject n : page(l, Integer.parseInt(r.param("pageNo", "1")))) {
			JsonObject row = obj("id", str(n, "id"), "title", str(n, "title"), "createTime", str(n, "createTime"), "content", str(n, "content"));
			if (!sent) {
				row.addProperty("readed", has(n, "readBy", me));
			}
			result.add(row);
		}
		return obj("result", result, "totalPage", pages(l.size()));
	}

	/** One notice's content; a received one is read from then on. */
	static Object notice(Store st, Req r, boolean sent) {
		JsonObject n = st.byId("notifications", r.param("id"));
		String me = str(r.user, "id");
		if (n == null || (sent ? !str(n, "senderId").equals(me) : !has(n, "receivers", me))) {
			return fail(404, "通知不存在");
		}
		if (!sent && !has(n, "readBy", me)) {
			n.getAsJsonArray("readBy").add(me);
		}
		return obj("code", 200, "content", str(n, "content"));
	}

	// ---- work tasks ----

	static Object tasks(Store st, Req r) {
		String finished = "1".equals(r.param("isFinish")) ? "1" : "0";
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject t : st.all("workTasks", "receiverId", str(r.user, "id"))) {
			if (str(t, "isFinish").equals(finished)) {
				l.add(t);
			}
		}
		JsonArray result = new JsonArray();
		for (JsonObject t : page(l, Integer.parseInt(r.param("pageNo", "1")))) {
			result.add(obj("id", str(t, "id"), "title", str(t, "title")));
		}
		return obj("result", result, "totalPages", pages(l.size()));
	}

	static JsonObject myTask(Store st, Req r, String id) {
		JsonObject t = st.byId("workTasks", id);
		return t != null && str(t, "receiverId").equals(str(r.user, "id")) ? t : null;
	}

	static Object task(Store st, Req r) {
		JsonObject t = myTask(st, r, r.param("id"));
		if (t == null) {
			return fail(404, "任务不存在");
		}
		if (Store.num(t, "isSenderMemo") == 0) {
			t.addProperty("isFinish", "1");
		}
		return obj("content", str(t, "content"), "title", str(t, "title"), "beginTime", str(t, "beginTime"),
				"endTime", str(t, "endTime"), "memo", str(t, "memo"), "id", str(t, "id"), "isSenderMemo", Store.num(t, "isSenderMemo"));
	}

	static Object memo(Store st, Req r) {
		JsonObject t = myTask(st, r, r.param("notiRecverId"));
		String memo = r.param("newMemo", "").trim();
		if (t == null || memo.isEmpty()) {
			return obj("isSucceed", "0");
		}
		t.addProperty("memo", memo);
		t.addProperty("isFinish", "1");
		return obj("isSucceed", "1");
	}

	// ---- questions ----

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	static List<JsonObject> questions(Store st, java.util.function.Predicate<JsonObject> which, String keyword) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject q : st.all("questions", null, null)) {
			if (which.test(q) && (keyword == null || str(q, "content").contains(keyword))) {
				l.add(q);
			}
		}
		l.sort(Comparator.comparing((JsonObject q) -> Long.parseLong(str(q, "createTime"))).reversed());
		return l;
	}

	static boolean replied(JsonObject q) {
		return q.getAsJsonArray("replies").size() > 0;
	}

	/** A parent asks the child's class. */
	static Object ask(Store st, Req r) {
		String content = r.param("content", "").trim();
		JsonObject k = childOf(st, r.user);
		if (content.isEmpty() || k == null) {
			return fail(500, content.isEmpty() ? "内容必填" : "没有孩子的信息");
		}
		st.add("questions", obj("creatorId", str(r.user, "id"), "classId", str(k, "classId"), "content", content,
				"createTime", String.valueOf(System.currentTimeMillis()), "replies", new JsonArray()));
		return obj("code", 200, "message", "提交成功", "success", "true");
	}

	/** A parent's answered questions, the newest five. */
	static Object answered(Store st, Req r) {
		JsonArray l = new JsonArray();
		for (JsonObject q : questions(st, q -> str(q, "creatorId").equals(str(r.user, "id")) && replied(q), null)) {
			if (l.size() < 5) {
				l.add(obj("id", str(q, "id"), "content", str(q, "content")));
			}
		}
		return obj("toplist", l);
	}

	/** A parent's questions, newest first. */
	static Object myQuestions(Store st, Req r, int page) {
		List<JsonObject> l = questions(st, q -> str(q, "creatorId").equals(str(r.user, "id")), r.param("keyword"));
		JsonArray result = new JsonArray();
		for (JsonObject q : page(l, page)) {
			JsonArray replies = new JsonArray();
			for (JsonElement e : q.getAsJsonArray("replies")) {
				replies.add(obj("replyer", str(e.getAsJsonObject(), "replyer")));
			}
			result.add(obj("id", str(q, "id"), "content", str(q, "content"), "hashNullReply", !replied(q), "replies", replies));
		}
		return obj("result", result, "totalPages", pages(l.size()));
	}

	/** The questions asked of the teacher's classes, answered (hasReply=true) or not, newest first. */
	static Object classQuestions(Store st, Req r, int page) {
		boolean hasReply = "true".equals(r.param("hasReply"));
		List<JsonObject> l = questions(st, q -> teaches(st, r.user, str(q, "classId")) && replied(q) == hasReply, r.param("keyword"));
		JsonArray result = new JsonArray();
		for (JsonObject q : page(l, page)) {
			result.add(obj("id", str(q, "id"), "content", str(q, "content"),
					"author", str(st.byId("users", str(q, "creatorId")), "truename")));
		}
		return obj("result", result, "totalPages", pages(l.size()));
	}

	static JsonObject visibleQuestion(Store st, Req r, String id) {
		JsonObject q = st.byId("questions", id);
		return q != null && (str(q, "creatorId").equals(str(r.user, "id")) || teaches(st, r.user, str(q, "classId"))) ? q : null;
	}

	static Object question(Store st, Req r) {
		JsonObject q = visibleQuestion(st, r, r.param("id"));
		if (q == null) {
			return fail(404, "留言不存在");
		}
		JsonArray replies = new JsonArray();
		for (JsonElement e : q.getAsJsonArray("replies")) {
			JsonObject p = e.getAsJsonObject();
			replies.add(obj("replyer", str(p, "replyer"), "content2", html(str(p, "content")), "replyTimeString", str(p, "replyTime")));
		}
		return obj("question", obj("content2", html(str(q, "content")), "replies", replies));
	}

	/** The class's teacher answers. */
	static Object reply(Store st, Req r) {
		JsonObject q = st.byId("questions", r.param("questionId"));
		String content = r.param("content", "").trim();
		if (q == null || !teaches(st, r.user, str(q, "classId")) || content.isEmpty()) {
			return fail(403, "不能回复这条留言");
		}
		q.getAsJsonArray("replies").add(obj("replyerId", str(r.user, "id"), "replyer", str(r.user, "truename"),
				"content", content, "replyTime", String.valueOf(System.currentTimeMillis())));
		return obj("code", 200, "message", "回复成功", "success", "true");
	}
}
