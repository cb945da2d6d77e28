/*
 * Part of the replacement for the app's server (which can't be had): the diary books
 * (json/diary_activity_album/*, answered as {result:"success"|"fail", data}) and the friends
 * calls in mobile/my/* (my_friends, my_friend_invite, recive_invite, cancel_friend, modi_noteName,
 * add_friend, search_friend; answered as {code, message, result}).
 *
 * Records:
 *   friends       {userId, friendId, noteName}: one per direction, so a friendship is two records;
 *                 noteName is the name userId gives friendId ("" = the friend's nickname).
 *   friendInvites {id, senderId, targetId, noteName, note, createTime}: a pending friend request;
 *                 noteName is the name the sender will give the target, note the greeting; sending
 *                 one also adds the target a push message (DiaryApi.message: jpushType 2,
 *                 messageType 7, contentId = the request id).
 *   diaryBooks    {id, name, note, creatorId, createTime, shares: [{userId, authority}]}:
 *                 authority 1 = may view, 2 = may edit (load diaries); the creator is the owner (3).
 *   bookEntries   {id, bookId, diaryId, time, addedBy}: a diary of the feed's "diaries" list loaded
 *                 into a book at a picked time (epoch ms). Its comments are the diary's own. A book
 *                 shows, and one loads, only diaries its user may see (DiaryApi.visible).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Store.str;

class BookApi {
	static final int PAGE = 10;

	static void register(Server s) {
		s.route("json/diary_activity_album/album_list", r -> albumList(s.store, r));
		s.route("json/diary_activity_album/album_create", r -> albumCreate(s.store, r));
		s.route("json/diary_activity_album/album_list_can_add", r -> albumListCanAdd(s.store, r));
		s.route("json/diary_activity_album/create_diary", r -> createDiary(s.store, r));
		s.route("json/diary_activity_album/diary_list", r -> diaryList(s.store, r));
		s.route("json/diary_activity_album/diary_delete", r -> diaryDelete(s.store, r));
		s.route("json/diary_activity_album/comment_list", r -> commentList(s.store, r));
		s.route("json/diary_activity_album/comment_create", r -> commentCreate(s.store, r));
		s.route("json/diary_activity_album/share_album", r -> shareAlbum(s.store, r));
		s.route("mobile/my/my_friends", r -> ok("ok", myFriends(s.store, str(r.user, "id"))));
		s.route("mobile/my/my_friend_invite", r -> myInvites(s.store, r));
		s.route("mobile/my/recive_invite", r -> receiveInvite(s.store, r));
		s.route("mobile/my/cancel_friend", r -> cancelFriend(s.store, r));
		s.route("mobile/my/modi_noteName", r -> modiNoteName(s.store, r));
		s.route("mobile/my/add_friend", r -> addFriend(s.store, r));
		s.route("mobile/my/search_friend", r -> searchFriend(s.store, r));
	}

	static JsonObject success(Object data) {
		return obj("result", "success", "data", data);
	}

	static JsonObject failed(String why) {
		return obj("result", "fail", "data", why);
	}

	static String day(String millis) {
		return millis.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
	}

	// ---- diary books ----

	/** 3 for the book's creator, else the authority shared with the user (1 view, 2 edit), 0 none. */
	static int authority(JsonObject book, String userId) {
		if (str(book, "creatorId").equals(userId)) {
			return 3;
		}
		if (book.has("shares")) {
			for (JsonElement e : book.getAsJsonArray("shares")) {
				if (str(e.getAsJsonObject(), "userId").equals(userId)) {
					return Store.num(e.getAsJsonObject(), "authority");
				}
			}
		}
		return 0;
	}

	static JsonObject bookJson(JsonObject b, int authority) {
		JsonObject o = obj("id", str(b, "id"), "name", str(b, "name"), "note", str(b, "note"), "createTime", day(str(b, "createTime")));
		if (authority > 0) {
			o.addProperty("myAuthority", authority);
		}
		return o;
	}

	/** album1: the user's own books; album2: the books friends shared with the user. */
	static Object albumList(Store st, Req r) {
		String me = str(r.user, "id");
		JsonArray own = new JsonArray(), shared = new JsonArray();
		for (JsonObject b : st.all("diaryBooks", null, null)) {
			int a = authority(b, me);
			if (a == 3) {
				own.add(bookJson(b, a));
			} else if (a > 0) {
				shared.add(bookJson(b, a));
			}
		}
		return success(obj("album1", own, "album2", shared));
	}

	static Object albumCreate(Store st, Req r) {
		String name = r.param("name", "").trim();
		if (name.isEmpty()) {
			return failed("日记本名称不能为空");
		}
		JsonObject b = st.add("diaryBooks", obj("name", name, "note", r.param("note", "").trim(), "creatorId", str(r.user, "id"),
				"createTime", String.valueOf(System.currentTimeMillis()), "shares", new JsonArray()));
		return success(obj("id", str(b, "id")));
	}

	/** The books the user may load diaries into: own ones and those shared for editing. */
	static Object albumListCanAdd(Store st, Req r) {
		JsonArray list = new JsonArray();
		for (JsonObject b : st.all("diaryBooks", null, null)) {
			if (authority(b, str(r.user, "id")) >= 2) {
				list.add(bookJson(b, 0));
			}
		}
		return success(obj("album", list));
	}

	static Object createDiary(Store st, Req r) {
		JsonObject book = st.byId("diaryBooks", r.param("albumId"));
		JsonObject diary = st.byId("diaries", r.param("diaryId"));
		if (book == null || diary == null || !DiaryApi.visible(st, diary, r.user)) {
			return failed("日记本或日记不存在");
		}
		if (authority(book, str(r.user, "id")) < 2) {
			return failed("没有编辑这个日记本的权限");
		}
		for (JsonObject e : st.all("bookEntries", "bookId", str(book, "id"))) {
			if (str(e, "diaryId").equals(str(diary, "id"))) {
				return failed("这篇日记已在日记本中");
			}
		}
		String time = r.param("time", "");
		if (!time.matches("\\d+")) {
			return failed("时间格式不正确");
		}
		JsonObject e = st.add("bookEntries", obj("bookId", str(book, "id"), "diaryId", str(diary, "id"), "time", time, "addedBy", str(r.user, "id")));
		return success(obj("id", str(e, "id")));
	}

	/** The book's diaries older than time (epoch ms), newest first, a page at a time. */
	static Object diaryList(Store st, Req r) {
		JsonObject book = st.byId("diaryBooks", r.param("albumId"));
		if (book == null || authority(book, str(r.user, "id")) == 0) {
			return failed("没有查看这个日记本的权限");
		}
		long before = Long.parseLong(r.param("time", String.valueOf(Long.MAX_VALUE)));
		List<JsonObject> entries = new ArrayList<JsonObject>();
		for (JsonObject e : st.all("bookEntries", "bookId", str(book, "id"))) {
			JsonObject d = st.byId("diaries", str(e, "diaryId"));
			if (Long.parseLong(str(e, "time")) < before && d != null && DiaryApi.visible(st, d, r.user)) {
				entries.add(e);
			}
		}
		entries.sort(Comparator.comparingLong((JsonObject e) -> Long.parseLong(str(e, "time"))).reversed());
		JsonArray page = new JsonArray();
		for (JsonObject e : entries.subList(0, Math.min(PAGE, entries.size()))) {
			JsonObject d = st.byId("diaries", str(e, "diaryId"));
			JsonObject u = st.byId("users", str(d, "creatorId"));
			JsonArray links = DiaryApi.array(d, "links");
			page.add(obj("id", str(e, "id"), "creatorId", str(d, "creatorId"), "creatorName", str(u, "nickname"),
					"creatorPhoto", str(u, "photo"), "content", str(d, "content"), "displayTime", str(e, "time"),
					"commentCount", DiaryApi.array(d, "comments").size(),
					"storageType", Store.num(d, "storageType"), "visibleType", Store.num(d, "visibleType"),
					"phoneLink", DiaryApi.join(links), "thumbLink", DiaryApi.join(d.has("thumbLinks") ? DiaryApi.array(d, "thumbLinks") : links)));
		}
		return success(page);
	}

	/** Takes a diary out of a book (the diary itself stays in the feed); only the book's owner may. */
	static Object diaryDelete(Store st, Req r) {
		JsonObject e = st.byId("bookEntries", r.param("diaryId"));
		JsonObject book = e == null ? null : st.byId("diaryBooks", str(e, "bookId"));
		if (book == null) {
			return failed("日记不存在");
		}
		if (authority(book, str(r.user, "id")) != 3) {
			return failed("没有删除权限");
		}
		st.remove("bookEntries", e);
		return success("删除成功");
	}

	/** The diary a book entry id stands for, when the user may see the book. */
	static JsonObject entryDiary(Store st, Req r) {
		JsonObject e = st.byId("bookEntries", r.param("diaryId"));
		JsonObject book = e == null ? null : st.byId("diaryBooks", str(e, "bookId"));
		JsonObject d = book == null || authority(book, str(r.user, "id")) == 0 ? null : st.byId("diaries", str(e, "diaryId"));
		return d != null && DiaryApi.visible(st, d, r.user) ? d : null;
	}

	static Object commentList(Store st, Req r) {
		JsonObject d = entryDiary(st, r);
		if (d == null) {
			return failed("日记不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonElement c : DiaryApi.array(d, "comments")) {
			JsonObject co = c.getAsJsonObject();
			JsonObject u = st.byId("users", str(co, "creatorId"));
			list.add(obj("id", str(co, "id"), "creatorId", str(co, "creatorId"), "creatorName", str(u, "nickname"),
					"creatorPhoto", str(u, "photo"), "content", str(co, "content"), "createTime", str(co, "createTime")));
		}
		return success(list);
	}

	static Object commentCreate(Store st, Req r) {
		JsonObject d = entryDiary(st, r);
		String content = r.param("content", "").trim();
		if (d == null || content.isEmpty()) {
			return failed(d == null ? "日记不存在" : "评论内容不能为空");
		}
		String me = str(r.user, "id");
		JsonObject c = obj("id", st.newId(), "creatorId", me, "replyUserId", "", "content", content,
				"createTime", String.valueOf(System.currentTimeMillis()));
		DiaryApi.array(d, "comments").add(c);
		if (!me.equals(str(d, "creatorId"))) {
			DiaryApi.message(st, str(d, "creatorId"), 1, 0, me, str(d, "id"), str(r.user, "nickname") + "评论了你", content);
		}
		return success(obj("id", str(c, "id")));
	}

	/** The owner lets a friend view (1) or edit (2) a book. */
	static Object shareAlbum(Store st, Req r) {
		JsonObject book = st.byId("diaryBooks", r.param("albumId"));
		String me = str(r.user, "id"), editor = r.param("editorId", ""), authority = r.param("authority", "");
		if (book == null || authority(book, me) != 3) {
			return failed("只有日记本的创建者可以分享");
		}
		if (friend(st, me, editor) == null || !authority.matches("[12]")) {
			return failed("只能分享给好友");
		}
		JsonArray shares = book.has("shares") ? book.getAsJsonArray("shares") : new JsonArray();
		book.add("shares", shares);
		for (JsonElement e : shares) {
			if (str(e.getAsJsonObject(), "userId").equals(editor)) {
				e.getAsJsonObject().addProperty("authority", Integer.parseInt(authority));
				return success("分享成功");
			}
		}
		shares.add(obj("userId", editor, "authority", Integer.parseInt(authority)));
		return success("分享成功");
	}

	// ---- friends ----

	static JsonObject friend(Store st, String userId, String friendId) {
		for (JsonObject f : st.all("friends", "userId", userId)) {
			if (str(f, "friendId").equals(friendId)) {
				return f;
			}
		}
		return null;
	}

	/** The name a user shows for a friend: the note name, else the friend's nickname. */
	static String showName(JsonObject f, JsonObject friendUser) {
		return str(f, "noteName").isEmpty() ? str(friendUser, "nickname") : str(f, "noteName");
	}

	/** The pinyin initial of a name's first character (GB2312 orders its common characters by pinyin). */
	static String initial(String name) {
		if (name.isEmpty()) {
			return "#";
		}
		char c = name.charAt(0);
		if (c < 0x80) {
			return Character.isLetter(c) ? String.valueOf(c).toUpperCase() : "#";
		}
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		int code = b.length == 2 ? ((b[0] & 0xff) << 8) | (b[1] & 0xff) : -1;
		String firsts = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝", letters = "ABCDEFGHJKLMNOPQRSTWXYZ";
		for (int i = firsts.length() - 1; i >= 0; i--) {
			byte[] f = firsts.substring(i, i + 1).getBytes(Charset.forName("GB2312"));
			if (code >= ((f[0] & 0xff) << 8 | (f[1] & 0xff)) && code <= 0xD7F9) {
				return letters.substring(i, i + 1);
			}
		}
		return "#";
	}

	/** The user's friends, sorted by the pinyin initial of the shown name (the list's letter headers rest on it). */
	static JsonArray myFriends(Store st, String me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject f : st.all("friends", "userId", me)) {
			JsonObject u = st.byId("users", str(f, "friendId"));
			if (u != null) {
				list.add(obj("id", str(u, "id"), "showNoteName", showName(f, u), "photo", str(u, "photo")));
			}
		}
		Collator zh = Collator.getInstance(Locale.CHINA);
		list.sort(Comparator.comparing((JsonObject o) -> initial(str(o, "showNoteName")))
				.thenComparing(o -> str(o, "showNoteName"), zh));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return out;
	}

	static Object myInvites(Store st, Req r) {
		JsonArray list = new JsonArray();
		for (JsonObject i : st.all("friendInvites", "targetId", str(r.user, "id"))) {
			JsonObject u = st.byId("users", str(i, "senderId"));
			list.add(obj("id", str(i, "id"), "sponNickName", str(u, "nickname"), "sponNote", str(i, "note"), "sponPhoto", str(u, "photo")));
		}
		return ok("ok", list);
	}

	/** Accepting a request makes the two users friends (both directions) and ends the request. */
	static Object receiveInvite(Store st, Req r) {
		JsonObject i = st.byId("friendInvites", r.param("relationId"));
		String me = str(r.user, "id");
		if (i == null || !str(i, "targetId").equals(me)) {
			return fail(500, "好友请求不存在");
		}
		st.remove("friendInvites", i);
		String sender = str(i, "senderId");
		if (friend(st, me, sender) == null) {
			st.add("friends", obj("userId", me, "friendId", sender, "noteName", r.param("noteName", "")));
		}
		if (friend(st, sender, me) == null) {
			st.add("friends", obj("userId", sender, "friendId", me, "noteName", str(i, "noteName")));
		}
		return ok("已添加为好友", null);
	}

	/** id is a friend's user id (ends the friendship both ways) or a friend request's id (declines it). */
	static Object cancelFriend(Store st, Req r) {
		String me = str(r.user, "id"), id = r.param("id", "");
		JsonObject i = st.byId("friendInvites", id);
		if (i != null && (str(i, "targetId").equals(me) || str(i, "senderId").equals(me))) {
			st.remove("friendInvites", i);
			return ok("已删除好友请求", null);
		}
		JsonObject f = friend(st, me, id);
		if (f == null) {
			return fail(500, "该用户不是你的好友");
		}
		st.remove("friends", f);
		JsonObject back = friend(st, id, me);
		if (back != null) {
			st.remove("friends", back);
		}
		return ok("删除好友成功", null);
	}

	static Object modiNoteName(Store st, Req r) {
		JsonObject f = friend(st, str(r.user, "id"), r.param("id", ""));
		if (f == null) {
			return fail(500, "该用户不是你的好友");
		}
		f.addProperty("noteName", r.param("noteName", "").trim());
		return ok("修改成功", null);
	}

	/** Sends a friend request (a second one to the same user replaces the first). */
	static Object addFriend(Store st, Req r) {
		String me = str(r.user, "id"), id = r.param("id", "");
		if (st.byId("users", id) == null || id.equals(me)) {
			return fail(500, "用户不存在");
		}
		if (friend(st, me, id) != null) {
			return fail(501, "你们已经是好友了");
		}
		for (JsonObject i : st.all("friendInvites", "senderId", me)) {
			if (str(i, "targetId").equals(id)) {
				st.remove("friendInvites", i);
			}
		}
		JsonObject i = st.add("friendInvites", obj("id", "r" + st.newId(), "senderId", me, "targetId", id,
				"noteName", r.param("noteName", ""), "note", r.param("note", ""), "createTime", String.valueOf(System.currentTimeMillis())));
		DiaryApi.message(st, id, 2, 7, me, str(i, "id"), str(r.user, "nickname") + "请求添加你为好友", str(i, "note"));
		return ok("发送成功", null);
	}

	/** friendState: 0 none, 1 friend, 2 the found user has sent me a request (relationId), 3 relative (same family). */
	static Object searchFriend(Store st, Req r) {
		String me = str(r.user, "id");
		JsonObject u = AccountApi.loginUser(st, r.param("phoneNum"));
		if (u == null) {
			return fail(501, "该用户不存在");
		}
		if (str(u, "id").equals(me)) {
			return fail(502, "不能添加自己为好友");
		}
		String id = str(u, "id"), relationId = "";
		JsonObject f = friend(st, me, id);
		int state = f != null ? 1 : 0;
		for (JsonObject i : st.all("friendInvites", "senderId", id)) {
			if (state == 0 && str(i, "targetId").equals(me)) {
				state = 2;
				relationId = str(i, "id");
			}
		}
		if (!str(u, "familyId").isEmpty() && str(u, "familyId").equals(str(r.user, "familyId"))) {
			state = 3;
		}
		return ok("ok", obj("id", id, "nickName", str(u, "nickname"), "photo", str(u, "photo"),
				"showNoteName", f != null ? showName(f, u) : str(u, "nickname"), "friendState", state, "relationId", relationId));
	}
}
