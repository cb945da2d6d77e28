/*
 * Part of the replacement for the app's server (which can't be had): the diary feed, one user's
 * diary list, the class diary, the square of activities, composing and editing diaries and
 * activities, likes, comments, collect/attend, and the push messages (mobile/diary_activity/*,
 * mobile/my/personal_page, mobile/my/jpush_*), answering from the Store's "diaries", "friends",
 * "messages", "activityTypes" and "address" lists.
 *
 * A "diaries" record (diary or activity):
 *   id, creatorId, diaryOrActivity (0 diary, 1 activity), visibleType (0 all, 1 only the creator,
 *   2 only the creator's friends), content (HTML), createTime (epoch ms, string),
 *   links [keys under files/], thumbLinks [keys] (optional, default links), storageType (0 seeded,
 *   1 uploaded through the storage cloud), likes [user ids], comments [{id, creatorId, replyUserId
 *   ("" = plain comment), content, createTime}];
 *   activities also: activityType, activityTownId (ids of "activityTypes" / "address"),
 *   activityPlace, activityPhone, activityStartTime, activityEndTime (epoch ms, string),
 *   collects, attends, invites [user ids].
 * The share page of a record is keyed by its id (shareId = id).
 *
 * A "messages" record (what the push-count strip counts): id, userId (to whom), jpushType (1 new
 * message, 2 friend request, 3 notice), messageType, senderId, contentId, title, content,
 * sendTime, read. Other areas add theirs with message(...).
 *
 * Shared with the other areas: entry(...) renders a record as the feed entry the app parses,
 * visible(...) says whether a user may see it, message(...) adds a push message.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Store.num;
import static server.Store.str;

class DiaryApi {
	static final int PAGE_SIZE = 10;

	static void register(Server s) {
		s.route("mobile/diary_activity/attention_list", r -> feed(s.store, r, false));
		s.route("mobile/diary_activity/attention_list_tea", r -> feed(s.store, r, true));
		s.route("mobile/my/personal_page", r -> personalPage(s.store, r));
		s.route("mobile/diary_activity/list_diary", r -> listDiary(s.store, r));
		s.route("mobile/diary_activity/activity_list", r -> activityList(s.store, r));
		s.route("mobile/diary_activity/publish", r -> ok("ok", obj("activityTypes", s.store.list("activityTypes"),
				"address", s.store.list("address"))));
		s.route("mobile/diary_activity/upload_to_qi_niu", r -> upload(s.store, r));
		s.route("mobile/diary_activity/modi_diary", r -> modify(s.store, r));
		s.route("mobile/diary_activity/deleteDiaryActivity", r -> delete(s.store, r));
		s.route("mobile/diary_activity/storeDiaryActivityComment", r -> comment(s.store, r));
		s.route("mobile/diary_activity/deleteDiaryActivityComment", r -> deleteComment(s.store, r));
		s.route("mobile/diary_activity/addLike", r -> toggle(s.store, r, "likes"));
		s.route("mobile/diary_activity/addCollect", r -> toggle(s.store, r, "collects"));
		s.route("mobile/diary_activity/addAttend", r -> toggle(s.store, r, "attends"));
		s.route("mobile/my/jpush_count", r -> jpushCount(s.store, r));
		s.route("mobile/my/jpush_list", r -> jpushList(s.store, r));
		s.route("mobile/my/jpush_del", r -> jpushDel(s.store, r));
	}

	// ---- shared with the other areas ----

	/** One record as the feed entry JSON the app's list parsers read, seen by viewer. */
	static JsonObject entry(Store st, JsonObject d, JsonObject viewer) {
		String me = str(viewer, "id");
		JsonObject creator = st.byId("users", str(d, "creatorId"));
		JsonArray links = array(d, "links");
		JsonArray thumbs = d.has("thumbLinks") ? array(d, "thumbLinks") : links;
		JsonObject e = obj("id", str(d, "id"), "diaryOrActivity", num(d, "diaryOrActivity"),
				"createTime", str(d, "createTime"), "creatorId", str(d, "creatorId"),
				"creatorName", str(creator, "nickname"), "creatorPhoto", str(creator, "photo"),
				"content", str(d, "content"), "shareId", str(d, "id"), "storageType", num(d, "storageType"),
				"visibleType", num(d, "visibleType"), "link", join(links), "thumbLink", join(thumbs));
		JsonArray comments = new JsonArray();
		for (JsonElement c : array(d, "comments")) {
			JsonObject co = c.getAsJsonObject();
			JsonObject author = st.byId("users", str(co, "creatorId"));
			JsonObject target = st.byId("users", str(co, "replyUserId"));
			comments.add(obj("id", str(co, "id"), "creatorId", str(co, "creatorId"), "creatorName", str(author, "nickname"),
					"replyUserId", str(co, "replyUserId"), "replyUserName", str(target, "nickname"),
					"content", str(co, "content"), "creatorPhoto", str(author, "photo"), "createTime", str(co, "createTime")));
		}
		e.add("commentList", comments);
		e.add("islikeList", people(st, array(d, "likes")));
		if (num(d, "diaryOrActivity") == 1) {
			e.addProperty("activityPhone", str(d, "activityPhone"));
			e.addProperty("activityPlace", str(d, "activityPlace"));
			e.addProperty("activityStartTime", str(d, "activityStartTime"));
			e.addProperty("activityEndTime", str(d, "activityEndTime"));
			e.addProperty("collectCount", array(d, "collects").size());
			e.addProperty("attendCount", array(d, "attends").size());
			e.addProperty("isAttented", array(d, "attends").contains(new JsonPrimitive(me)) ? 1 : 0);
			e.addProperty("isCollected", array(d, "collects").contains(new JsonPrimitive(me)) ? 1 : 0);
			e.addProperty("isInvited", array(d, "invites").contains(new JsonPrimitive(me)) ? 1 : 0);
			e.add("attendList", people(st, array(d, "attends")));
		}
		return e;
	}

	/** Whether viewer may see the record: its creator always; "only me" nobody else; "friends" the creator's friends. */
	static boolean visible(Store st, JsonObject d, JsonObject viewer) {
		String me = str(viewer, "id"), creator = str(d, "creatorId");
		if (me.equals(creator)) {
			return true;
		}
		int type = num(d, "visibleType");
		return type == 0 || type == 2 && friends(st, creator).contains(me);
	}

	/** Adds a push message for a user (jpushType 1 new message, 2 friend request, 3 notice). */
	static JsonObject message(Store st, String toUserId, int jpushType, int messageType, String senderId,
			String contentId, String title, String content) {
		return st.add("messages", obj("userId", toUserId, "jpushType", jpushType, "messageType", messageType,
				"senderId", senderId, "contentId", contentId, "title", title, "content", content,
				"sendTime", String.valueOf(System.currentTimeMillis()), "read", false));
	}

	// ---- lists ----

	/**
	 * The parent's feed (own, friends' and their children's class teachers' records) or the
	 * teacher's class diary (own, friends' and the parents' of the teacher's classes).
	 */
	static Object feed(Store st, Req r, boolean teacher) {
		Set<String> authors = friends(st, str(r.user, "id"));
		authors.add(str(r.user, "id"));
		if (teacher) {
			Set<String> classes = new HashSet<String>();
			classes.add(str(r.user, "classId"));
			for (JsonObject c : st.all("classes", "teacherId", str(r.user, "id"))) {
				classes.add(str(c, "id"));
			}
			for (JsonObject child : st.all("children", null, null)) {
				if (classes.contains(str(child, "classId"))) {
					for (JsonObject u : TeacherApi.parentsOf(st, str(child, "familyId"))) {
						authors.add(str(u, "id"));
					}
				}
			}
		} else {
			for (JsonObject child : st.all("children", "familyId", str(r.user, "familyId"))) {
				authors.add(str(st.byId("classes", str(child, "classId")), "teacherId"));
			}
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : newest(st)) {
			if (authors.contains(str(d, "creatorId")) && visible(st, d, r.user)) {
				list.add(d);
			}
		}
		JsonObject out = obj("code", 200, "message", "ok", "totalPages", String.valueOf(pages(list)));
		out.add("result", page(st, list, r, r.user));
		return out;
	}

	/** One user's records, optionally of one month (year "yyyy", month "1".."12"). */
	static Object personalPage(Store st, Req r) {
		String userId = r.param("userId", str(r.user, "id"));
		String year = r.param("year", ""), month = r.param("month", "");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : newest(st)) {
			if (!str(d, "creatorId").equals(userId) || !visible(st, d, r.user)) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(str(d, "createTime")));
			if ((year.isEmpty() || c.get(Calendar.YEAR) == Integer.parseInt(year))
					&& (month.isEmpty() || c.get(Calendar.MONTH) + 1 == Integer.parseInt(month))) {
				list.add(d);
			}
		}
		return obj("code", 200, "message", "ok", "list", obj("totalPages", pages(list), "result", page(st, list, r, r.user)));
	}

	/** One record with its attendees; an empty result when it is gone or not visible. */
	static Object listDiary(Store st, Req r) {
		JsonObject d = st.byId("diaries", r.param("diaryActivityId"));
		if (d == null || !visible(st, d, r.user)) {
			return obj("code", 404, "message", "该日记不存在", "result", new JsonObject());
		}
		return ok("ok", entry(st, d, r.user));
	}

	/**
	 * The square: activities the user may see, filtered by the drop_down ids: activityType,
	 * address (activityTownId), timeType (0 any, 1 on today, 2 in this week: the activity's span
	 * meets that period), queryType (0 newest first, 1 the ones the user attends).
	 */
	static Object activityList(Store st, Req r) {
		String type = r.param("activityType", ""), town = r.param("address", "");
		String timeType = r.param("timeType", "0"), queryType = r.param("queryType", "0");
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		if (timeType.equals("2")) {
			from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
		}
		Calendar to = (Calendar) from.clone();
		to.add(timeType.equals("2") ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_MONTH, 1);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject d : newest(st)) {
			if (num(d, "diaryOrActivity") != 1 || !visible(st, d, r.user)
					|| !type.isEmpty() && !type.equals(str(d, "activityType"))
					|| !town.isEmpty() && !town.equals(str(d, "activityTownId"))
					|| queryType.equals("1") && !array(d, "attends").contains(new JsonPrimitive(str(r.user, "id")))) {
				continue;
			}
			if (!timeType.equals("0") && (millis(str(d, "activityStartTime")) >= to.getTimeInMillis()
					|| millis(str(d, "activityEndTime")) < from.getTimeInMillis())) {
				continue;
			}
			list.add(d);
		}
		JsonObject out = obj("code", 200, "message", "ok", "totalPages", String.valueOf(pages(list)));
		out.add("result", page(st, list, r, r.user));
		return out;
	}

	// ---- writing ----

	/**
	 * A new diary or activity (diaryActivity = the app's DiaryData as JSON; fileName = the picked
	 * files' names, each followed by ","). Answers the storage keys its photos are to be uploaded
	 * under, one per file in order, and an upload token.
	 */
	static Object upload(Store st, Req r) throws Exception {
		JsonObject in = JsonParser.parseString(r.param("diaryActivity", "{}")).getAsJsonObject();
		String content = str(in, "content");
		if (content.isEmpty()) {
			return fail(500, "内容不能为空");
		}
		int kind = num(in, "diaryOrActivity");
		JsonObject d = obj("creatorId", str(r.user, "id"), "diaryOrActivity", kind, "visibleType", num(in, "visibleType"),
				"content", content, "createTime", String.valueOf(System.currentTimeMillis()), "storageType", 1,
				"likes", new JsonArray(), "comments", new JsonArray());
		d.addProperty("id", st.newId());
		JsonArray links = new JsonArray();
		for (String name : r.param("fileName", "").split(",")) {
			if (!name.isEmpty()) {
				links.add("diary/" + str(d, "id") + "/" + (links.size() + 1) + "_" + name);
			}
		}
		d.add("links", links);
		if (kind == 1) {
			if (st.byId("activityTypes", str(in, "ActivityType")) == null || st.byId("address", str(in, "activityTownId")) == null) {
				return fail(500, "活动类型或地区不正确");
			}
			long start = date(str(in, "activityStartTime")), end = date(str(in, "activityEndTime"));
			if (start < 0 || end <= start) {
				return fail(500, "活动时间不正确");
			}
			d.addProperty("activityType", str(in, "ActivityType"));
			d.addProperty("activityTownId", str(in, "activityTownId"));
			d.addProperty("activityPlace", str(in, "activityPlace"));
			d.addProperty("activityPhone", str(in, "activityPhone"));
			d.addProperty("activityStartTime", String.valueOf(start));
			d.addProperty("activityEndTime", String.valueOf(end));
			d.add("collects", new JsonArray());
			d.add("attends", new JsonArray());
			JsonArray invites = array(in, "invite_friendsId");
			d.add("invites", invites);
			for (JsonElement u : invites) {
				message(st, u.getAsString(), 1, 0, str(r.user, "id"), str(d, "id"),
						str(r.user, "nickname") + "邀请你参加活动", content);
			}
		}
		st.add("diaries", d);
		return ok("发表成功", obj("id", str(d, "id"), "link", join(links), "upToken", ShellApi.upToken(st)));
	}

	/** A diary's new text and visibility (its creator only). */
	static Object modify(Store st, Req r) {
		JsonObject d = st.byId("diaries", r.param("id"));
		if (d == null || !str(d, "creatorId").equals(str(r.user, "id"))) {
			return fail(500, "不能修改该日记");
		}
		if (r.param("content", "").isEmpty()) {
			return fail(500, "内容不能为空");
		}
		d.addProperty("content", r.param("content"));
		d.addProperty("visibleType", Integer.parseInt(r.param("visibleType", "0")));
		return ok("修改成功", null);
	}

	static Object delete(Store st, Req r) {
		JsonObject d = st.byId("diaries", r.param("diaryActivityId"));
		if (d == null || !str(d, "creatorId").equals(str(r.user, "id"))) {
			return obj("code", 500, "result", "fail", "message", "不能删除该日记");
		}
		st.remove("diaries", d);
		return obj("code", 200, "result", "success", "message", "删除成功");
	}

	/** A comment, or a reply when replyUserId is set; tells the record's creator and the one replied to. */
	static Object comment(Store st, Req r) {
		JsonObject d = st.byId("diaries", r.param("diaryActivityId"));
		String content = r.param("content", ""), reply = r.param("replyUserId", ""), me = str(r.user, "id");
		if (d == null || !visible(st, d, r.user)) {
			return fail(404, "该日记不存在");
		}
		if (content.isEmpty() || !reply.isEmpty() && st.byId("users", reply) == null) {
			return fail(500, "评论不正确");
		}
		JsonObject c = obj("id", st.newId(), "creatorId", me, "replyUserId", reply, "content", content,
				"createTime", String.valueOf(System.currentTimeMillis()));
		array(d, "comments").add(c);
		Set<String> told = new HashSet<String>();
		for (String to : new String[] {reply, str(d, "creatorId")}) {
			if (!to.isEmpty() && !to.equals(me) && told.add(to)) {
				message(st, to, 1, 0, me, str(d, "id"), str(r.user, "nickname") + (to.equals(reply) ? "回复了你" : "评论了你"), content);
			}
		}
		return ok("评论成功", obj("id", str(c, "id")));
	}

	/** Deletes a comment: its author's, or any on the author's own record. */
	static Object deleteComment(Store st, Req r) {
		String id = r.param("diaryActivityCommentId", ""), me = str(r.user, "id");
		for (JsonObject d : st.all("diaries", null, null)) {
			for (JsonElement c : array(d, "comments")) {
				JsonObject co = c.getAsJsonObject();
				if (str(co, "id").equals(id)) {
					if (!me.equals(str(co, "creatorId")) && !me.equals(str(d, "creatorId"))) {
						return obj("code", 500, "result", "fail", "message", "不能删除该评论");
					}
					array(d, "comments").remove(c);
					return obj("code", 200, "result", "success", "message", "删除成功");
				}
			}
		}
		return obj("code", 404, "result", "fail", "message", "该评论不存在");
	}

	/** Like, collect or attend: the same call sets and clears the user's mark. */
	static Object toggle(Store st, Req r, String field) {
		JsonObject d = st.byId("diaries", r.param("diaryActivityId"));
		String me = str(r.user, "id");
		if (d == null || !visible(st, d, r.user) || !field.equals("likes") && num(d, "diaryOrActivity") != 1) {
			return obj("code", 500, "result", "fail", "message", "操作失败");
		}
		JsonArray marks = array(d, field);
		JsonPrimitive mine = new JsonPrimitive(me);
		boolean on = !marks.contains(mine);
		if (on) {
			marks.add(mine);
			if (field.equals("likes") && !me.equals(str(d, "creatorId"))) {
				message(st, str(d, "creatorId"), 1, 1, me, str(d, "id"), str(r.user, "nickname") + "赞了你", str(d, "content"));
			}
		} else {
			marks.remove(mine);
		}
		return obj("code", 200, "result", "success", "message", on ? "操作成功" : "已取消");
	}

	// ---- push messages ----

	static Object jpushCount(Store st, Req r) {
		int[] counts = new int[4];
		for (JsonObject m : st.all("messages", "userId", str(r.user, "id"))) {
			int type = num(m, "jpushType");
			if (!m.get("read").getAsBoolean() && type >= 1 && type <= 3) {
				counts[type]++;
			}
		}
		JsonArray result = new JsonArray();
		for (int type = 1; type <= 3; type++) {
			if (counts[type] > 0) {
				result.add(obj("jpushType", type, "count", counts[type]));
			}
		}
		return ok("ok", result);
	}

	/** A user's messages of one type, newest first; listing them reads them. */
	static Object jpushList(Store st, Req r) {
		String type = r.param("jpushType", "1");
		JsonArray result = new JsonArray();
		List<JsonObject> mine = st.all("messages", "userId", str(r.user, "id"));
		for (int i = mine.size() - 1; i >= 0; i--) {
			JsonObject m = mine.get(i);
			if (!str(m, "jpushType").equals(type)) {
				continue;
			}
			m.addProperty("read", true);
			JsonObject sender = st.byId("users", str(m, "senderId"));
			JsonObject d = st.byId("diaries", str(m, "contentId"));
			JsonArray links = array(d, "links");
			result.add(obj("id", str(m, "id"), "contentId", str(m, "contentId"),
					"firstPhoto", links.size() > 0 ? links.get(0).getAsString() : "", "messageType", num(m, "messageType"),
					"photoType", num(d, "storageType"), "sendTime", str(m, "sendTime"), "senderPhoto", str(sender, "photo"),
					"targetMessageContent", str(m, "content"), "targetMessageTitle", str(m, "title")));
		}
		return ok("ok", result);
	}

	/** Marks read the friend requests (messageType 7) or notices (6) counted in the strip. */
	static Object jpushDel(Store st, Req r) {
		String type = "7".equals(r.param("messageType")) ? "2" : "6".equals(r.param("messageType")) ? "3" : "";
		for (JsonObject m : st.all("messages", "userId", str(r.user, "id"))) {
			if (str(m, "jpushType").equals(type)) {
				m.addProperty("read", true);
			}
		}
		return ok("ok", null);
	}

	// ---- helpers ----

	static JsonArray array(JsonObject o, String key) {
		if (o == null) {
			return new JsonArray();
		}
		if (!o.has(key) || !o.get(key).isJsonArray()) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	static String join(JsonArray a) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : a) {
			sb.append(sb.length() > 0 ? "," : "").append(e.getAsString());
		}
		return sb.toString();
	}

	/** {id, truename, photo} of each user id (likes, attendees). */
	static JsonArray people(Store st, JsonArray ids) {
		JsonArray out = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject u = st.byId("users", id.getAsString());
			out.add(obj("id", id.getAsString(), "truename", str(u, "nickname"), "photo", str(u, "photo")));
		}
		return out;
	}

	/** Ids of the user's friends. */
	static Set<String> friends(Store st, String userId) {
		Set<String> out = new HashSet<String>();
		for (JsonObject f : st.all("friends", "userId", userId)) {
			out.add(str(f, "friendId"));
		}
		return out;
	}

	/** All records, newest first. */
	static List<JsonObject> newest(Store st) {
		List<JsonObject> all = st.all("diaries", null, null);
		all.sort((a, b) -> Long.compare(millis(str(b, "createTime")), millis(str(a, "createTime"))));
		return all;
	}

	static int pages(List<JsonObject> list) {
		return Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	/** Page pageNo (from 1) of the list, rendered for the viewer. */
	static JsonArray page(Store st, List<JsonObject> list, Req r, JsonObject viewer) {
		int pageNo = Math.max(1, Integer.parseInt(r.param("pageNo", "1")));
		JsonArray out = new JsonArray();
		for (int i = (pageNo - 1) * PAGE_SIZE; i < list.size() && i < pageNo * PAGE_SIZE; i++) {
			out.add(entry(st, list.get(i), viewer));
		}
		return out;
	}

	static long millis(String s) {
		return s.matches("\\d+") ? Long.parseLong(s) : 0;
	}

	/** "yyyy-M-d H:mm" as picked on the app's wheels to epoch ms; -1 when it is not such a date. */
	static long date(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m");
			f.setLenient(false);
			return f.parse(s).getTime();
		} catch (Exception e) {
			return -1;
		}
	}
}
