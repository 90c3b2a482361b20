// Stand-in for the app's HTTP servers: one handler of the stand-in API server (see StubServer).
package com.tormevex.stub;

/**
 * Answers one request. The result may be a String (JSON text), a JsonElement, Map, List or other
 * object (written with Gson), a byte[] (binary body) or a Resp (status, content type and bytes).
 */
public interface Route {

    Object handle(Req req) throws Exception;
}
