// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.ex;

import com.google.gson.JsonObject;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Devuelve un Ex lanzado por un recurso REST como error 400 con su mensaje: {"sms": mensaje}.
 */
@Provider
public class ExMapper implements ExceptionMapper<Ex> {

    @Override
    public Response toResponse(Ex ex) {
        JsonObject json = new JsonObject();
        json.addProperty("sms", ex.getMessage());
        return Response.status(Response.Status.BAD_REQUEST)
                .entity(json.toString()).type(MediaType.APPLICATION_JSON).build();
    }
}
