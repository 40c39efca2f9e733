/*
 * Exercises TemplateCont's save, read, list and remove on its template folder, and checks that it
 * refuses bad input. setUp empties that folder's files so each test starts with none.
 */
package com.eltebex.template.cont;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alsalor.core.ex.Ex;
import com.eltebex.mailing.utils.VelocityUtils;
import com.eltebex.template.tran.TemplateTran;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TemplateContTest {

    private final TemplateCont cont = new TemplateCont();

    @BeforeEach
    public void setUp() {
        // Only files directly in the folder are removed; listFiles is null when the folder does
        // not exist yet.
        File[] files = new File(cont.templateFolder()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static TemplateTran tran(String name, String content) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("content", content);
        // TemplateTran has no setters, so Gson fills its fields from JSON.
        return new Gson().fromJson(json, TemplateTran.class);
    }

    @Test
    public void savesReadsListsAndRemovesTemplates() throws Exception {
        cont.save(tran("aviso", "Hola $nombre"));
        // A name containing a dot is accepted and listed exactly as given.
        cont.save(tran("mi.vmx", "Otro"));
        cont.save(tran("cancion", "Canción para $nombre"));

        assertEquals("Hola $nombre", cont.readTemplate("aviso"));
        assertEquals("Canción para $nombre", cont.readTemplate("cancion"));
        // render reads the file that save wrote, so both must agree on folder and charset for the
        // ó to come back intact.
        assertEquals("Canción para Ana", VelocityUtils.render("cancion", Map.of("nombre", "Ana")));
        // Sorted so the check does not depend on listing order.
        assertEquals(List.of("aviso", "cancion", "mi.vmx"), cont.listTemplates().stream().sorted().toList());

        cont.remove("aviso");
        assertFalse(cont.exists("aviso"));
        // A missing template reads as null, while removing a missing one throws below.
        assertNull(cont.read("aviso"));
        assertEquals(List.of("cancion", "mi.vmx"), cont.listTemplates().stream().sorted().toList());
    }

    @Test
    public void refusesBadNamesContentAndMissingTemplates() throws Exception {
        assertThrows(Ex.class, () -> cont.save(tran("", "Hola")));
        assertThrows(Ex.class, () -> cont.save(tran("aviso", null)));
        assertThrows(Ex.class, () -> cont.save(tran("../x", "Hola")));
        // Checks that the ../x attempt left no file just outside the folder.
        assertFalse(new File(cont.templateFolder() + "/../x.vm").exists());
        assertThrows(Ex.class, () -> cont.read(""));
        assertThrows(Ex.class, () -> cont.remove("no-existe"));
    }
}
