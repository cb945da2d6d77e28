package server;

/** Part of the replacement server: the photo album calls (mobile/new_album/*, mobile/album/*, json/game/create/puzzle). */
class AlbumApi {
	static void register(Server s) {
	}
}
