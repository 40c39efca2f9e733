/*
 * Manages the Velocity template files in the application's template folder as a stateless bean: it
 * lists, reads, saves and removes '.vm' files. Reads, saves, removals and existence checks all
 * resolve names through templateFile. That method builds folder/name.vm and rejects any name whose
 * canonical path leaves the folder. Contents are read and written as UTF-8, the charset
 * VelocityUtils renders with.
 */
package com.eltebex.template.cont;

import com.alsalor.core.GenericCont;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.methodname.MethodName;
import com.eltebex.mailing.MethodNameMailing;
import com.eltebex.template.tran.TemplateTran;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@Stateless
@LocalBean
public class TemplateCont extends GenericCont {

    @MethodName(name = MethodNameMailing.MAILING_TEMPLATE_FILE_LIST)
    public List<String> listTemplates() {

        List<String> list = new LinkedList<>();
        String templateFolder = templateFolder();

        File folder = new File(templateFolder);
        // Creating the folder first lets a fresh installation list an empty folder instead of a
        // missing one.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File[] listFiles = folder.listFiles();
        for (File file : listFiles) {
            // Only regular files ending in '.vm' count, so subfolders and other files are skipped.
            if (file.isFile() && file.getName().endsWith(".vm")) {
                // Cuts the ".vm" extension, e.g. "aviso.vm" becomes "aviso".
                String filename = file.getName().substring(0, file.getName().lastIndexOf(".vm"));
                list.add(filename);
            }
        }

        return list;
    }

    @MethodName(name = MethodNameMailing.MAILING_TEMPLATE_FILE_READ)
    public String readTemplate(String filename) throws Ex, IOException, Exception {
        return read(filename);
    }

    @MethodName(name = MethodNameMailing.MAILING_TEMPLATE_SAVE)
    public void save(TemplateTran templateTran) throws Exception {
        // VALIDAR
        validate(templateTran);
        // EXE
        File dir = new File(templateFolder());

        // mkdirs creates any missing parents and does nothing when the folder already exists.
        dir.mkdirs();
        File file = templateFile(templateTran.getName());
        // Overwrites any existing template of that name, in UTF-8, the charset Velocity renders it
        // with.
        Files.write(file.toPath(), templateTran.getContent().getBytes(StandardCharsets.UTF_8));
    }

    public void validate(TemplateTran templateTran) throws Exception {
        emptyExc(templateTran.getName(), "No se recibio el nombre del template");
        emptyExc(templateTran.getContent(), "No se recibio el contenido del template");
    }

    public String read(String filename) throws Ex, IOException, Exception {
        emptyExc(filename, "No se recibio el nombre del template");

        File file = templateFile(filename);
        // A missing template yields null rather than an exception, so callers must check for null.
        if (!exist(file)) {
            return null;
        }

        byte[] readAllBytes = Files.readAllBytes(file.toPath());
        return readAllBytes == null ? null : new String(readAllBytes, StandardCharsets.UTF_8);
    }

    public void remove(String name) throws Exception {
        // exists returns false both for a missing file and for a rejected name, so either case
        // ends in this Ex.
        if (!exists(name)) {
            throw new Ex("No existe el template " + templateFolder() + "/" + name + ".vm");
        }
        File file = templateFile(name);
        file.delete();
    }

    public boolean exists(String filename) {
        File file;
        try {
            file = templateFile(filename);
        } catch (Ex ex) {
            // A name that templateFile rejects counts as absent here instead of raising the Ex.
            return false;
        }
        return exist(file);
    }

    private File templateFile(String name) throws Ex {
        File base = new File(templateFolder());
        File file = new File(templateFolder() + "/" + name + ".vm");
        try {
            // The trailing separator stops a sibling folder such as 'template2' from passing the
            // prefix check. For example, the name '../x' resolves to appFolder/x, which lacks the
            // prefix and is rejected.
            String basePath = base.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new Ex("Nombre de template invalido: " + name);
            }
        } catch (IOException ex) {
            throw new Ex("Nombre de template invalido: " + name, ex);
        }
        return file;
    }

    public boolean exist(File file) {
        return file.exists();
    }

    /**
     * Built from appFolder on each call, this is the same path that VelocityUtils loads from and
     * EmailManagement downloads templates into.
     */
    public String templateFolder() {
        return ServerConfigCont.appFolder() + "/template";
    }
}
