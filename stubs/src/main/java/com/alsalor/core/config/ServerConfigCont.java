// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.config;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Archivos de configuracion JSON de la carpeta de la aplicacion, que se toma de la propiedad de
 * sistema "app.folder" (por defecto, la carpeta de trabajo).
 */
public class ServerConfigCont {

    public static String appFolder() {
        return System.getProperty("app.folder", ".");
    }

    /**
     * Lee appFolder()/name.json en un objeto de la clase dada; null si el archivo no existe.
     */
    public static Object read(String name, Class<?> type) throws Ex {
        Path file = file(name);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return CoreGlobal.gson.fromJson(Files.readString(file, StandardCharsets.UTF_8), type);
        } catch (IOException | JsonParseException ex) {
            throw new Ex("No se pudo leer el archivo " + file, ex);
        }
    }

    public static void save(String name, Object object) throws Ex {
        Path file = file(name);
        try {
            Files.writeString(file, CoreGlobal.gson.toJson(object), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new Ex("No se pudo guardar el archivo " + file, ex);
        }
    }

    private static Path file(String name) {
        return Paths.get(appFolder(), name + ".json");
    }
}
