// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.extras;

import com.alsalor.core.CoreGlobal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Respuestas JSON con estado 200.
 */
public class ResponseParser {

    public static Response genOk(JsonElement json) {
        return Response.ok(CoreGlobal.gson.toJson(json), MediaType.APPLICATION_JSON).build();
    }

    /**
     * El mensaje va como {"sms": mensaje}.
     */
    public static Response genOk(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("sms", message);
        return genOk(json);
    }
}
