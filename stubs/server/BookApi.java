package server;

/** Part of the replacement server: the diary books and friends calls (json/diary_activity_album/*, friends in mobile/my/*). */
class BookApi {
	static void register(Server s) {
	}
}
