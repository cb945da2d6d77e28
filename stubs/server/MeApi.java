package server;

/** Part of the replacement server: the "me" tab calls (mobile/my/*, mobile/feedback/create, the diary-book and share pages). */
class MeApi {
	static void register(Server s) {
	}
}
