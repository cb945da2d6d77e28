package server;

/** Part of the replacement server: the diary feed, diary lists, square and push-message calls (mobile/diary_activity/*, mobile/my/personal_page, mobile/my/jpush_*). */
class DiaryApi {
	static void register(Server s) {
	}
}
