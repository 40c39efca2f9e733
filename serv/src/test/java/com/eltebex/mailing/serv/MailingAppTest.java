/*
 * Exercises the mail and template routes over HTTP. The resource config is built from a real
 * MailingApp, so its constructor and registered classes run as they would in the container. All
 * tests share one GreenMail SMTP server, started once for the class. Before each test the app
 * folder is reset: templates are cleared, sistem.json, mail.json and aviso.vm are rewritten, and
 * mailboxes are purged, so no test sees files or mail left by another.
 */
package com.eltebex.mailing.serv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alsalor.core.config.ServerConfigCont;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Las rutas por HTTP, con la aplicacion como la arranca el contenedor y GreenMail como SMTP.
 */
public class MailingAppTest extends JerseyTest {

    /**
     * Resolved once at class load from ServerConfigCont.appFolder(), the folder where
     * ServerConfigCont reads and saves its name.json files.
     */
    private static final Path app = Paths.get(ServerConfigCont.appFolder());
    /**
     * The port is dynamic, so it is only known after start(); that is why writeMailJson asks
     * getSmtp().getPort() for it.
     */
    private static final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @BeforeAll
    public static void startSmtp() {
        greenMail.start();
    }

    @AfterAll
    public static void stopSmtp() {
        greenMail.stop();
    }

    @Override
    protected Application configure() {
        return ResourceConfig.forApplication(new MailingApp());
    }

    @BeforeEach
    public void writeAppFolder() throws Exception {
        Files.createDirectories(app.resolve("template"));
        // Deletes every file left in template, such as nuevo.vm from putTemplateSavesIt, so that
        // getFilesListsTemplateNames sees only aviso.
        try (Stream<Path> templates = Files.list(app.resolve("template"))) {
            for (Path template : templates.toList()) {
                Files.delete(template);
            }
        }
        Files.writeString(app.resolve("sistem.json"), "{\"systemName\": \"Back end\"}");
        writeMailJson("");
        Files.writeString(app.resolve("template/aviso.vm"), "<p>Hola $nombre</p>");
        greenMail.purgeEmailFromAllMailboxes();
    }

    /**
     * extra is inserted after username and must end with a comma and a space to keep the JSON
     * valid. With "" the file holds only username and the SMTP properties that point at GreenMail.
     */
    private void writeMailJson(String extra) throws Exception {
        Files.writeString(app.resolve("mail.json"), "{\"username\": \"backend@localhost\", " + extra
                + "\"properties\": {\"mail.smtp.host\": \"127.0.0.1\", \"mail.smtp.port\": "
                + greenMail.getSmtp().getPort() + "}}");
    }

    /**
     * The POST mail body renders template aviso with nombre = Ana for one recipient and carries
     * one text/plain attachment named nota.txt.
     */
    private static final String MAIL = "{\"subject\": \"Aviso\", \"template\": \"aviso\", \"model\": {\"nombre\": \"Ana\"},"
            + " \"emailAddresses\": [\"ana@localhost\"],"
            + " \"attachment\": [{\"name\": \"nota.txt\", \"type\": \"text/plain\", \"data\": \"aG9sYQ==\"}]}";

    @Test
    public void startEncryptsThePlainPassword() throws Exception {
        writeMailJson("\"passwordDecoded\": \"secreto\", ");
        // Constructing the app runs InitEmail.init(); the assertion then checks that mail.json no
        // longer holds the plain text secreto.
        new MailingApp();
        assertFalse(Files.readString(app.resolve("mail.json")).contains("secreto"));
    }

    @Test
    public void postMailDeliversIt() throws Exception {
        Response response = target("mail").request().post(Entity.json(MAIL));
        assertEquals("{\"sms\":\"Email enviado... \"}", response.readEntity(String.class));

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        // Part 0 is the rendered template, with $nombre replaced by Ana, and part 1 is the
        // attachment, whose body is expected to read hola.
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertEquals("<p>Hola Ana</p>", parts.getBodyPart(0).getContent());
        assertEquals("hola", GreenMailUtil.getBody(parts.getBodyPart(1)));
    }

    @Test
    public void getTemplateAnswersItsText() {
        assertEquals("<p>Hola $nombre</p>", target("template").queryParam("name", "aviso").request().get(String.class));
    }

    @Test
    public void getFilesListsTemplateNames() {
        assertEquals("[\"aviso\"]", target("template/files").request().get(String.class));
    }

    @Test
    public void putTemplateSavesIt() throws Exception {
        Response response = target("template").request()
                .put(Entity.json("{\"name\": \"nuevo\", \"content\": \"Nuevo $nombre\"}"));
        assertEquals(200, response.getStatus());
        assertEquals("Nuevo $nombre", Files.readString(app.resolve("template/nuevo.vm")));
    }

    @Test
    public void deleteTemplateRemovesIt() {
        // Deleting takes the template through the query parameter file, while GET takes it through
        // name.
        assertEquals(200, target("template").queryParam("file", "aviso").request().delete().getStatus());
        assertFalse(Files.exists(app.resolve("template/aviso.vm")));
    }

    @Test
    public void errorsCarryTheMessage() throws Exception {
        assertError("No se recibio el nombre del template",
                target("template").request().put(Entity.json("{\"name\": \"\", \"content\": \"x\"}")));
        assertError("No existe el template",
                target("template").queryParam("file", "no-existe").request().delete());
        // mail.json is removed last so that the template errors above are unaffected;
        // writeAppFolder recreates it before the next test.
        Files.delete(app.resolve("mail.json"));
        assertError("No se configuro la cuenta por defecto", target("mail").request().post(Entity.json(MAIL)));
        // Mailboxes were purged before this test, so a count of zero shows that the failed POST
        // sent nothing.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    private static void assertError(String message, Response response) {
        // ExMapper turns a thrown Ex into status 400 with the body {"sms": message}, so the
        // message is searched for inside the JSON text.
        assertEquals(400, response.getStatus());
        assertTrue(response.readEntity(String.class).contains(message));
    }
}
