package server;

/** Part of the replacement server: the teachers' calls (evaluations, recipes, bulletins, contacts, questions, notices, tasks). */
class TeacherApi {
	static void register(Server s) {
	}
}
