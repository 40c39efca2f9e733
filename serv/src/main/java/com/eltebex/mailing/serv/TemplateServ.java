/*
 * Exposes REST endpoints under "template" that hand each request to the cont object inherited from
 * GenericServ, typed as TemplateCont. GET reads a template by name, GET files lists templates, PUT
 * saves a posted TemplateTran and DELETE removes a file. ResponseParser.genOk wraps each result or
 * confirmation message, except the plain read, which returns cont's string directly.
 */
package com.eltebex.mailing.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.GenericServ;
import com.alsalor.core.extras.ResponseParser;
import com.eltebex.template.cont.TemplateCont;
import com.eltebex.template.tran.TemplateTran;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.LocalBean;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@RequestScoped
@LocalBean
@Path("template")
public class TemplateServ extends GenericServ<TemplateCont> {

    @GET
    public String get(@QueryParam("name") String name)
            throws IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException,
            Exception {
        return cont.read(name);
    }

    @GET
    @Path("files")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getFiles()
            throws IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException,
            Exception {
        // Gson turns the template list into a JSON tree, so genOk receives structured JSON rather
        // than a preformatted string.
        return ResponseParser.genOk(CoreGlobal.gson.
                toJsonTree(cont.listTemplates()));
    }

    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public Response update(TemplateTran tran) throws Exception {
        cont.save(tran);
        return ResponseParser.genOk("Se modificó el template.");
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response eliminar(@QueryParam("file") String file)
            throws Exception {
        cont.remove(file);
        return ResponseParser.genOk("Se eliminó el archivo");
    }

}
