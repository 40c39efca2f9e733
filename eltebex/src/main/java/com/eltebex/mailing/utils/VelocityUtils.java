/*
 * Renders Velocity templates kept as '.vm' files in the application folder's template directory.
 * The static block sets that directory as the file loader path before any render runs. exist
 * checks the same path directly on disk.
 */
package com.eltebex.mailing.utils;

import com.alsalor.core.config.ServerConfigCont;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityUtils {

    static {
        Properties p = new Properties();
        p.setProperty("file.resource.loader.path", ServerConfigCont.appFolder() + "/template");
        Velocity.init(p);
    }

    public static String render(String templateFile, Map model) {
        VelocityContext context = new VelocityContext(model);

        StringWriter sw = new StringWriter();

        // A bare name such as 'aviso' resolves to aviso.vm under the loader path and is read as
        // UTF-8.
        Velocity.mergeTemplate(templateFile + ".vm", "UTF-8", context, sw);

        return sw.toString();
    }

    public static boolean exist(String template) {
        String templateFileName = ServerConfigCont.appFolder() + "/template/" + template + ".vm";
        File f = new File(templateFileName);
        return f.exists();
    }
}
