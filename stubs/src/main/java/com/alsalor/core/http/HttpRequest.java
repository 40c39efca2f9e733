// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.http;

/**
 * Pedido HTTP: URL y metodo.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET
    }

    private final String url;
    private final HttpMethod method;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
