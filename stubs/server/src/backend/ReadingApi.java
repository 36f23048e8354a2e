/*
 * Backend stand-in (stubs/server): Feed reading: the reader screens of each kind of post.
 */
package backend;

class ReadingApi {
	static void register(final Backend b) {
	}
}
