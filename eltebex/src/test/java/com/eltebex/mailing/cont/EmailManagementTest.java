/*
 * Runs EmailManagement, InitEmail and SessionFactory end to end against an in-process GreenMail
 * SMTP server and checks what actually arrives. Before each test, the app folder is wiped and
 * rebuilt with sistem.json and the aviso template. Each test then writes its own mail.json through
 * mailJson, which needs the port of the running server. Tests of a missing template start a local
 * HTTP server as templaterepo, and its latch lets a test hold the download open.
 */
package com.eltebex.mailing.cont;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.util.CipherUtil;
import com.eltebex.mailing.InitEmail;
import com.eltebex.mailing.entities.Email;
import com.eltebex.mailing.setting.EmailConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Envios por la cuenta de mail.json contra un servidor SMTP GreenMail, en la carpeta de la
 * aplicacion de los tests (propiedad app.folder).
 */
public class EmailManagementTest {

    private final Path app = Paths.get(ServerConfigCont.appFolder());
    private GreenMail greenMail;

    @BeforeEach
    public void setUp() throws Exception {
        // Deleting first means a mail.json or a downloaded template from an earlier test cannot
        // change this test's outcome.
        deleteTree(app.toFile());
        Files.createDirectories(app.resolve("template"));
        // Every send needs sistem.json; its systemName becomes the From display name and
        // $sc.systemName in templates.
        Files.writeString(app.resolve("sistem.json"), "{\"systemName\": \"Back end\"}");
        Files.writeString(app.resolve("template/aviso.vm"), "<p>Hola $nombre, te escribe $sc.systemName</p>");
        // With a dynamic port, mailJson can only read the bound port after start, so mail.json is
        // written inside each test.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
    }

    @AfterEach
    public void tearDown() {
        greenMail.stop();
    }

    /// mail.json de una cuenta en el GreenMail del test; extra agrega o cambia claves.
    private void mailJson(String extra) throws Exception {
        JsonObject json = new Gson().fromJson("{\"username\": \"backend@localhost\", \"properties\": {"
                + "\"mail.smtp.host\": \"127.0.0.1\", \"mail.smtp.port\": " + greenMail.getSmtp().getPort() + "}}",
                JsonObject.class);
        // Extra keys replace top-level keys whole: "properties": {} drops host and port together,
        // leaving an empty map that getDefaultSetting rejects.
        new Gson().fromJson("{" + extra + "}", JsonObject.class).entrySet()
                .forEach(e -> json.add(e.getKey(), e.getValue()));
        Files.writeString(app.resolve("mail.json"), json.toString());
    }

    private static Email aviso() {
        // Subject Aviso, the aviso template written in setUp, and nombre=Ana, which that template
        // renders as Hola Ana.
        return Email.build("Aviso", "aviso").addModel("nombre", "Ana");
    }

    /// Repositorio de templates que sirve name.vm con content cuando abre el latch.
    private static HttpServer templateRepo(String name, String content, CountDownLatch open) throws Exception {
        // Port 0 takes a free loopback port; tests build templaterepo from this port plus
        // /templates/, so downloadTemplate's base + name + ".vm" lands on this context.
        HttpServer repo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] remote = content.getBytes(StandardCharsets.UTF_8);
        repo.createContext("/templates/" + name + ".vm", exchange -> {
            try {
                // A latch of zero serves at once; otherwise the response waits for countDown or
                // ten seconds, whichever comes first, and is then sent regardless.
                open.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, remote.length);
            exchange.getResponseBody().write(remote);
            exchange.close();
        });
        repo.start();
        return repo;
    }

    private static String recipients(MimeMessage message) throws Exception {
        // Sorting makes the comparison independent of recipient order, e.g.
        // "ana@localhost,bob@localhost".
        return Arrays.stream(message.getAllRecipients()).map(Address::toString).sorted()
                .collect(Collectors.joining(","));
    }

    @Test
    public void sendExRendersTemplateForEveryAddressWithAttachment() throws Exception {
        mailJson("");
        // One string holding two comma-separated addresses is parsed into two TO recipients, and
        // GreenMail stores one copy per recipient, hence two received messages.
        EmailManagement.sendEx(aviso().addFile("nota.txt", "text/plain", "hola".getBytes()),
                "ana@localhost, bob@localhost");

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        MimeMessage message = received[0];
        assertEquals("Back end <backend@localhost>", message.getFrom()[0].toString());
        assertEquals("ana@localhost,bob@localhost", recipients(message));
        assertEquals("Aviso", message.getSubject());
        MimeMultipart parts = (MimeMultipart) message.getContent();
        // $nombre comes from the model and $sc.systemName from sistem.json through the sc entry
        // that send adds.
        assertEquals("<p>Hola Ana, te escribe Back end</p>", parts.getBodyPart(0).getContent());
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("nota.txt", parts.getBodyPart(1).getFileName());
        assertEquals("hola", GreenMailUtil.getBody(parts.getBodyPart(1)));
    }

    @Test
    public void sendDeliversContentOnlyToTheGivenAddresses() throws Exception {
        mailJson("");
        Email email = Email.build("Texto");
        email.setContent("solo texto");
        EmailManagement.send(email, "ana@localhost");
        // The same Email is sent twice; because send adds addresses to a copy, the second message
        // goes only to bob and not to ana as well.
        EmailManagement.send(email, "bob@localhost");

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("solo texto", ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent());
        assertEquals("bob@localhost", recipients(received[1]));
    }

    @Test
    public void sendAsyncReturnsBeforeTheMailIsSent() throws Exception {
        CountDownLatch returned = new CountDownLatch(1);
        // The lento template exists only in this repo, so the send blocks inside the download
        // until returned is counted down.
        HttpServer repo = templateRepo("lento", "Lento", returned);
        try {
            mailJson("\"templaterepo\": \"http://127.0.0.1:" + repo.getAddress().getPort() + "/templates/\"");
            // If sendAsync sent on the calling thread, the download would hold it for up to ten
            // seconds and overrun this five-second limit.
            assertTimeoutPreemptively(Duration.ofSeconds(5),
                    () -> EmailManagement.sendAsync(Email.build("Lento", "lento"), "bob@localhost"));
            returned.countDown();
            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        } finally {
            repo.stop(0);
        }
    }

    @Test
    public void missingTemplateIsDownloadedFromTemplaterepoOrTheSendFails() throws Exception {
        HttpServer repo = templateRepo("remoto", "<b>Canción remota para $nombre</b>", new CountDownLatch(0));
        try {
            mailJson("\"templaterepo\": \"http://127.0.0.1:" + repo.getAddress().getPort() + "/templates/\"");
            EmailManagement.sendEx(Email.build("Remoto", "remoto").addModel("nombre", "Ana"), "ana@localhost");
            // The repo has no context for otro, so the test expects sendEx to raise Ex and send
            // below to only log.
            assertThrows(Ex.class, () -> EmailManagement.sendEx(Email.build("Otro", "otro"), "ana@localhost"));
            EmailManagement.send(Email.build("Otro", "otro"), "ana@localhost");
        } finally {
            repo.stop(0);
        }

        // The file keeps the raw $nombre and the ó, so the UTF-8 text survives the HTTP body, the
        // file write and rendering; only the remoto send delivers a message.
        assertEquals("<b>Canción remota para $nombre</b>", Files.readString(app.resolve("template/remoto.vm")));
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("<b>Canción remota para Ana</b>", ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent());
    }

    @Test
    public void plainPasswordIsEncryptedAndUsedToLogIn() throws Exception {
        greenMail.setUser("backend@localhost", "backend", "secreto");
        // Overrides the base username with the GreenMail login name and supplies the password in
        // plain form.
        String account = "\"username\": \"backend\", \"requireAuthentication\": true, \"passwordDecoded\": \"secreto\"";

        mailJson(account);
        // The saved file is read back to confirm the value decrypts to the original and that the
        // passwordDecoded key is gone from the JSON text.
        InitEmail.init();
        EmailConfig saved = (EmailConfig) ServerConfigCont.read("mail", EmailConfig.class);
        assertNull(saved.getPasswordDecoded());
        assertNotEquals("secreto", saved.getPassword());
        assertEquals("secreto", CipherUtil.decrypt(saved.getPassword()));
        assertFalse(Files.readString(app.resolve("mail.json")).contains("passwordDecoded"));

        // mail.json is rewritten with the plain password again and authentication on, so the send
        // path itself must encrypt and save it, as the last assertion checks.
        mailJson(account + ", \"properties\": {\"mail.smtp.host\": \"127.0.0.1\", \"mail.smtp.auth\": true,"
                + " \"mail.smtp.port\": " + greenMail.getSmtp().getPort() + "}");
        EmailManagement.sendEx(aviso(), "ana@localhost");
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertFalse(Files.readString(app.resolve("mail.json")).contains("passwordDecoded"));
    }

    @Test
    public void sendExThrowsOnABadAccountWhereSendOnlyLogs() throws Exception {
        // Three bad accounts in turn: no file, empty username, empty properties. For each, sendEx
        // throws, send returns normally, and nothing reaches the server.
        Files.deleteIfExists(app.resolve("mail.json"));
        assertThrows(Ex.class, () -> EmailManagement.sendEx(aviso(), "ana@localhost"));
        EmailManagement.send(aviso(), "ana@localhost");

        mailJson("\"username\": \"\"");
        assertThrows(Ex.class, () -> EmailManagement.sendEx(aviso(), "ana@localhost"));
        EmailManagement.send(aviso(), "ana@localhost");

        mailJson("\"properties\": {}");
        assertThrows(Ex.class, () -> EmailManagement.sendEx(aviso(), "ana@localhost"));
        EmailManagement.send(aviso(), "ana@localhost");

        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void nothingIsSentWithoutAddressOrBody() throws Exception {
        mailJson("");
        // aviso() carries no addresses and Vacio has neither template nor content; both cases only
        // log, so neither sendEx throws and nothing is delivered.
        EmailManagement.sendEx(aviso());
        EmailManagement.sendEx(Email.build("Vacio"), "ana@localhost");
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void sessionWithAuthenticationNeedsUsernameAndPassword() throws Exception {
        // Gson builds the config directly, with no file involved; authentication with only a
        // password, or only a username, is refused with Ex.
        assertThrows(Ex.class, () -> SessionFactory.getInstance(new Gson().fromJson(
                "{\"requireAuthentication\": true, \"password\": \"x\"}", EmailConfig.class)));
        assertThrows(Ex.class, () -> SessionFactory.getInstance(new Gson().fromJson(
                "{\"requireAuthentication\": true, \"username\": \"backend\"}", EmailConfig.class)));
    }

    /**
     * Children go before their directory because File.delete fails on a non-empty one; listFiles
     * is null for plain files and missing paths, which ends the recursion.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
