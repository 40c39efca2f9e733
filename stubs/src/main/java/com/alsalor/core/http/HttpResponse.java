// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.http;

/**
 * Respuesta HTTP: el cuerpo como texto.
 */
public class HttpResponse {

    private final String response;

    public HttpResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
