// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.http;

import com.alsalor.core.ex.Ex;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;

/**
 * Hace el pedido HTTP con el cliente del JDK.
 */
public class HttpRequestManagement {

    /**
     * Lanza Ex si el servidor no responde o responde con un estado de error (400 o mas).
     */
    public static HttpResponse send(HttpRequest request) throws Ex {
        java.net.http.HttpResponse<String> response;
        try {
            response = HttpClient.newHttpClient().send(
                    java.net.http.HttpRequest.newBuilder(URI.create(request.getUrl()))
                            .method(request.getMethod().name(), java.net.http.HttpRequest.BodyPublishers.noBody())
                            .build(),
                    java.net.http.HttpResponse.BodyHandlers.ofString());
        } catch (IOException | IllegalArgumentException ex) {
            throw new Ex("No se pudo conectar con " + request.getUrl(), ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new Ex("Pedido interrumpido: " + request.getUrl(), ex);
        }
        if (response.statusCode() >= 400) {
            throw new Ex("Error " + response.statusCode() + " en " + request.getUrl());
        }
        return new HttpResponse(response.body());
    }
}
