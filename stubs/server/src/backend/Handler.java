/*
 * Backend stand-in (stubs/server): answers one endpoint. It returns a JSONObject (sent as JSON),
 * a String (sent as text/html), or a Reply.
 */
package backend;

public interface Handler {
	Object handle(Req r) throws Exception;
}
