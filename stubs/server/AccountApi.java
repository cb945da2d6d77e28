/*
 * Part of the replacement for the app's server (which can't be had): the account calls
 * (login, SMS codes, password reset, phone binding, registration, role switch, logout, personal
 * info and its edit), answering from the Store's "users", "families", "children", "classes" and
 * "schools" lists.
 *
 * A user record: id, username, password, role ("parent"|"teacher"), truename, nickname, photo,
 * sex, isnewappuser; a parent has familyId and relation; a teacher has classId. Login takes the
 * first user with the username; a record reached only by switch_role may share the username.
 * Special cases: "families": [{familyId, relation}] = an old account shared by several families
 * (login 504, each family then binds a phone); "needBind": true on a teacher = an old account
 * without a phone (login 509); "switchTo": user id of the same person's other role.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Store.str;

public class AccountApi {

	static void register(Server s) {
		s.open("mobile/newapp_login2", r -> login(s.store, r));
		s.open("mobile/send_vali_message2", r -> sendBindCode(s.store, r));
		s.open("mobile/send_resetpwd_message", r -> sendResetCode(s.store, r));
		s.open("mobile/reset_password", r -> resetPassword(s.store, r));
		s.open("mobile/bang_phone_user2", r -> bindPhone(s.store, r));
		s.open("mobile/newapp_regist", r -> registerUser(s.store, r));
		s.open("mobile/new_app_logout", r -> {
			s.store.logout(r.param("t_token"));
			return ok("退出成功", null);
		});
		s.route("mobile/my/switch_role", r -> switchRole(s.store, r));
		s.route("mobile/my/personal_info", r -> personalInfo(s.store, r));
		s.route("mobile/my/modi_personal_info_new", r -> modifyInfo(s.store, r));
	}

	/** The userinfo object the app's UserInfo parses. */
	public static JsonObject userinfo(JsonObject u) {
		return obj("id", str(u, "id"), "truename", str(u, "truename"), "username", str(u, "username"),
				"nickname", str(u, "nickname"), "my_avter_photo", str(u, "photo"));
	}

	static JsonObject loginUser(Store st, String username) {
		return username == null || username.isEmpty() ? null : st.find("users", "username", username);
	}

	/** The login answer (code 200) for a user, with a new token. */
	static JsonObject loggedIn(Store st, JsonObject u, String message) {
		return ok(message, obj("userinfo", userinfo(u), "t_token", st.login(u),
				"isTeaLogin", "teacher".equals(str(u, "role")) ? 1 : 0, "seesionid", java.util.UUID.randomUUID().toString(),
				"isnewappuser", Store.num(u, "isnewappuser")));
	}

	static Object login(Store st, Req r) {
		String username = r.param("username", ""), password = r.param("password", "");
		if (username.isEmpty() || password.isEmpty()) {
			return fail(500, "用户名和密码不能为空");
		}
		JsonObject u = loginUser(st, username);
		if (u == null) {
			return fail(501, "用户不存在");
		}
		if (!password.equals(str(u, "password"))) {
			return fail(502, "密码错误");
		}
		if (u.has("families")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : u.getAsJsonArray("families")) {
				String fid = str(e.getAsJsonObject(), "familyId");
				JsonObject f = st.byId("families", fid);
				list.add(obj("familyId", fid, "familyName", str(f, "name"), "familyPhoto", str(f, "photo"),
						"familyRelation", str(e.getAsJsonObject(), "relation"), "hasBind", boundUser(st, u, fid) != null ? 1 : 0));
			}
			return obj("code", 504, "message", "请选择家庭", "result", obj("familyList", list));
		}
		if (u.has("needBind")) {
			return obj("code", 509, "message", "请绑定手机号", "result", obj("returnList", obj("teacherId", str(u, "id"))));
		}
		return loggedIn(st, u, "登录成功");
	}

	/** The user made from an old shared account for one of its families, or null. */
	static JsonObject boundUser(Store st, JsonObject old, String familyId) {
		for (JsonObject u : st.all("users", "boundFrom", str(old, "id"))) {
			if (str(u, "familyId").equals(familyId)) {
				return u;
			}
		}
		return null;
	}

	static boolean isPhone(String p) {
		return p != null && p.matches("1\\d{10}");
	}

	static Object sendBindCode(Store st, Req r) {
		String phone = r.param("phoneNum");
		if (!isPhone(phone)) {
			return fail(500, "手机号码格式不正确");
		}
		if (loginUser(st, phone) != null) {
			return fail(501, "该手机号已被绑定");
		}
		return ok("验证码已发送", obj("content", st.makeCode(phone)));
	}

	static Object sendResetCode(Store st, Req r) {
		String phone = r.param("phoneNum");
		if (loginUser(st, phone) == null) {
			return fail(501, "该手机号未注册");
		}
		return ok("验证码已发送", obj("content", st.makeCode(phone)));
	}

	static Object resetPassword(Store st, Req r) {
		String phone = r.param("tel_phone"), password = r.param("password", "");
		if (loginUser(st, phone) == null) {
			return fail(501, "该手机号未注册");
		}
		if (!r.param("vali_code", "").equals(st.codes.remove(phone))) {
			return fail(502, "验证码不正确");
		}
		if (password.isEmpty()) {
			return fail(500, "密码不能为空");
		}
		for (JsonObject u : st.all("users", "username", phone)) {
			u.addProperty("password", password);
		}
		return ok("密码修改成功", null);
	}

	/** Binds a phone: to an old teacher account (id = teacherId) or, for one family of an old shared account, as a new parent user (id = familyId). */
	static Object bindPhone(Store st, Req r) {
		JsonObject old = loginUser(st, r.param("old_user_name"));
		String phone = r.param("tel_phone"), password = r.param("password", ""), id = r.param("id", "");
		if (old == null || password.isEmpty()) {
			return fail(500, "绑定信息不完整");
		}
		if (loginUser(st, phone) != null) {
			return fail(501, "该手机号已被绑定");
		}
		if (!r.param("vali_code", "").equals(st.codes.get(phone))) {
			return fail(502, "验证码不正确");
		}
		if (old.has("needBind") && id.equals(str(old, "id"))) {
			old.remove("needBind");
			old.addProperty("username", phone);
			old.addProperty("password", password);
		} else {
			JsonObject family = null;
			if (old.has("families")) {
				for (JsonElement e : old.getAsJsonArray("families")) {
					if (str(e.getAsJsonObject(), "familyId").equals(id)) {
						family = e.getAsJsonObject();
					}
				}
			}
			if (family == null) {
				return fail(500, "绑定信息不正确");
			}
			if (boundUser(st, old, id) != null) {
				return fail(503, "该家庭已绑定过手机号");
			}
			st.add("users", obj("username", phone, "password", password, "role", "parent", "familyId", id,
					"relation", str(family, "relation"), "truename", str(old, "truename"), "nickname", str(old, "nickname"),
					"photo", str(old, "photo"), "sex", str(old, "sex"), "isnewappuser", Store.num(old, "isnewappuser"),
					"boundFrom", str(old, "id")));
		}
		st.codes.remove(phone);
		return ok("绑定成功", null);
	}

	/** Registration (multipart): a new family with its child (nick_name, student_sex) and the parent account. */
	static Object registerUser(Store st, Req r) {
		String phone = r.param("tel_phone"), password = r.param("password", ""), name = r.param("nick_name", "");
		if (!isPhone(phone) || password.isEmpty() || name.isEmpty()) {
			return fail(500, "注册信息不完整");
		}
		if (loginUser(st, phone) != null) {
			return fail(501, "该手机号已注册");
		}
		// family_relation is the index in the app's relation list (seed "relations").
		JsonArray relations = st.list("relations");
		String rel = r.param("family_relation", "");
		String relation = rel.matches("\\d+") && Integer.parseInt(rel) < relations.size()
				? relations.get(Integer.parseInt(rel)).getAsString() : rel;
		JsonObject family = st.add("families", obj("name", name + "的家", "photo", ""));
		st.add("children", obj("name", name, "sex", r.param("student_sex", "0"), "familyId", str(family, "id"), "birthday", ""));
		JsonObject u = st.add("users", obj("username", phone, "password", password, "role", "parent",
				"familyId", str(family, "id"), "relation", relation, "truename", name + relation, "nickname", name + relation,
				"photo", "", "sex", "", "isnewappuser", 1));
		Req.Part image = r.file("image");
		if (image != null) {
			family.addProperty("photo", saveImage(st, u, image));
		}
		return ok("注册成功", obj("userId", str(u, "id")));
	}

	/** Stores an uploaded picture as the user's photo, served under files/. */
	static String saveImage(Store st, JsonObject u, Req.Part image) {
		String path = "u/" + str(u, "id") + "/" + st.newId() + ".jpg";
		st.files.put(path, image.data);
		u.addProperty("photo", path);
		return path;
	}

	static Object switchRole(Store st, Req r) {
		JsonObject other = st.byId("users", str(r.user, "switchTo"));
		if (other == null) {
			return fail(500, "没有可以切换的身份");
		}
		st.logout(r.param("t_token"));
		return loggedIn(st, other, "切换成功");
	}

	static Object personalInfo(Store st, Req r) {
		JsonObject u = r.user;
		JsonObject child = st.find("children", "familyId", str(u, "familyId"));
		boolean teacher = "teacher".equals(str(u, "role"));
		JsonObject cls = st.byId("classes", teacher ? str(u, "classId") : str(child, "classId"));
		JsonObject school = st.byId("schools", str(cls, "schoolId"));
		return ok("ok", obj("userId", str(u, "id"), "userName", str(u, "username"), "nickName", str(u, "nickname"),
				"userPhoto", str(u, "photo"), "relation", str(u, "relation"),
				"trueName", teacher ? str(u, "truename") : str(child, "name"),
				"sex", "1".equals(teacher ? str(u, "sex") : str(child, "sex")) ? "女" : "男", "birthday", str(child, "birthday"),
				"className", str(cls, "name"), "schoolName", str(school, "name")));
	}

	/** Nickname and avatar edit (multipart: "nickName", file part "image"). */
	static Object modifyInfo(Store st, Req r) {
		String nick = r.param("nickName", "");
		if (!nick.isEmpty()) {
			r.user.addProperty("nickname", nick);
		}
		Req.Part image = r.file("image");
		if (image != null) {
			saveImage(st, r.user, image);
		}
		return ok("修改成功", obj("nickName", str(r.user, "nickname"), "userPhoto", str(r.user, "photo")));
	}
}
