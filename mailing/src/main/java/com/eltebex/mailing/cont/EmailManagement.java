/*
 * Sends emails through JavaMail, using either a default account read from server configuration or
 * a given EmailConfig. The public overloads load and check the default config, copy the Email when
 * extra addresses are given, and pass it to a private send. That send builds a MIME message whose
 * body comes from a Velocity template or from raw content, followed by one part per attachment. A
 * template that is not found locally is downloaded into the app's template folder first. The send
 * overloads that take no config log failures, while sendEx rethrows them as Ex.
 */
package com.eltebex.mailing.cont;

import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.cont.ServerConfigCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.HttpRequest;
import com.alsalor.core.extras.HttpRequestManagement;
import com.alsalor.core.extras.HttpResponse;
import com.alsalor.core.util.CipherUtil;
import com.eltebex.mailing.EmailGlobal;
import com.eltebex.mailing.entities.Email;
import com.eltebex.mailing.entities.FileAttachment;
import com.eltebex.mailing.setting.EmailConfig;
import com.eltebex.mailing.utils.VelocityUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so the class is used without creating an instance.
 */
public class EmailManagement {

    private static final Logger logger = LoggerFactory.getLogger(EmailManagement.class.getName());
    /**
     * Base address for template downloads. downloadTemplate appends the template name and ".vm" to
     * it.
     */
    private static final String gitUrl = "https://git.repo.example/desarrollo/templates/raw/master/";

    /**
     * The varargs are wrapped with Arrays.asList and passed to the List overload, so failures are
     * only logged here too.
     */
    public static void send(Email email, String... addreses) {
        send(email, Arrays.asList(addreses));
    }

    /**
     * MessagingException and Ex are caught and logged, so the caller never learns whether the mail
     * went out. A missing template, content or address list is also only logged, by the private
     * send.
     */
    public static void send(Email email) {
        try {
            EmailConfig defaultSetting = getDefaultSetting();
            send(defaultSetting, email);
        } catch (MessagingException | Ex ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    public static void send(Email email, List<String> addreses) {
        try {

            EmailConfig defaultSetting = getDefaultSetting();
            send(defaultSetting, email, addreses);
        } catch (MessagingException | Ex ex) {
            logger.error(ex.getMessage(), ex);
        }

    }

    /**
     * getDefaultSetting is called outside the try, so a configuration Ex reaches the caller
     * unwrapped. Only MessagingException is wrapped in a new Ex.
     */
    public static void sendEx(Email email) throws Ex {

        EmailConfig defaultSetting = getDefaultSetting();
        try {
            send(defaultSetting, email);
        } catch (MessagingException ex) {
            logger.error(ex.getMessage());
            throw new Ex("Error al enviar correo electronico.", ex);
        }
    }

    /**
     * Works like sendEx(Email), but the given addresses are appended through the copying overload.
     */
    public static void sendEx(Email email, List<String> addreses) throws Exception {

        EmailConfig defaultSetting = getDefaultSetting();
        try {
            send(defaultSetting, email, addreses);
        } catch (MessagingException ex) {
            logger.error(ex.getMessage());
            throw new Ex("Error al enviar correo electronico.", ex);
        }
    }

    public static void send(EmailConfig setting, Email email, List<String> addreses) throws MessagingException, Ex {
        // Adds to a copy's address list rather than the Email's own, so sending the same Email
        // again does not go to the addresses given before.
        Email copia = new Email(email.getSubject(), email.getTemplate(), email.getAttachment(), email.getEncode(), email.getType());
        copia.setContent(email.getContent());
        copia.setModel(email.getModel());
        copia.getEmailAddresses().addAll(email.getEmailAddresses());
        // The extra addresses come after the Email's own addresses, in list order.
        copia.getEmailAddresses().addAll(addreses);
        send(setting, copia);
    }

    /**
     * Returns without throwing when neither a template nor content is set, or when there are no
     * addresses. In those cases it only logs, so sendEx callers see no error either.
     */
    private static void send(EmailConfig setting, Email email) throws MessagingException, Ex {

        if (((email.getTemplate() != null) && !email.getTemplate().isEmpty())
                || (email.getContent() != null) && !email.getContent().isEmpty()) {
            if ((email.getEmailAddresses() != null) && !email.getEmailAddresses().isEmpty()) {

                Session session = SessionFactory.getInstance(setting);

                Message message = new MimeMessage(session);
                message.setFrom(new InternetAddress(setting.getUsername()));
                for (String correo : email.getEmailAddresses()) {
                    // InternetAddress.parse accepts comma-separated lists, so one entry such as
                    // "a@x, b@y" adds two TO recipients. A malformed entry throws
                    // AddressException, which is a MessagingException, before anything is sent.
                    message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(correo));
                }

                message.setSubject(email.getSubject());
                Multipart multipart = new MimeMultipart();

                MimeBodyPart messageBodyPart = new MimeBodyPart();

                // Puts the system config into the model under "sc" unless the caller already
                // supplied one. This also happens when the body comes from content rather than a
                // template.
                if (!email.getModel().containsKey("sc")) {
                    SistemConfig sc = (SistemConfig) ServerConfigCont.read("sistem", SistemConfig.class);
                    email.getModel().put("sc", sc);
                }

                // The template takes precedence. When both a template and content are set, only
                // the template is rendered and the content is ignored.
                if ((email.getTemplate() != null) && !email.getTemplate().isEmpty()) {

                    // A missing template is fetched remotely once. If the fetch or write fails,
                    // the method throws Ex without sending.
                    if (!VelocityUtils.exist(email.getTemplate())) {
                        logger.error(String.format("No existe el template %s", email.getTemplate()));
                        // downloadTemplate also returns true when the file already exists on disk,
                        // so this throws only when the fetch or the write fails.
                        if (!downloadTemplate(email.getTemplate())) {
                            throw new Ex(String.format("No existe el template %s", email.getTemplate()));
                        }
                    }
                    // In MimeBodyPart.setText the third argument is the text subtype, so a type of
                    // "html" gives a text/html part in the given charset.
                    messageBodyPart.setText(VelocityUtils.render(email.getTemplate(), email.getModel()), email.getEncode(),
                            email.getType());

                } else {
                    // As in the template branch, the encoding and type from the Email are applied.
                    messageBodyPart.setText(email.getContent(), email.getEncode(), email.getType());
                }

                // The body is always the first part. Attachments follow in the order the Email
                // lists them.
                multipart.addBodyPart(messageBodyPart);
                if (email.getAttachment() != null) {
                    for (FileAttachment fa : email.getAttachment()) {

                        MimeBodyPart mailAddFile = addFile(fa);
                        multipart.addBodyPart(mailAddFile);
                    }
                }
                message.setContent(multipart);

                Transport.send(message);
            } else {
                logger.error("No se especificaron las direcciones para el envio.");
            }
        } else {
            logger.error("No se especifico el template para el mail o el contenido para el mail.");
        }
    }

    /**
     * Reads the mail config file and throws Ex, after logging, when the config is null, has no
     * username, or has no properties.
     */
    private static EmailConfig getDefaultSetting() throws Ex {
        EmailConfig setting = (EmailConfig) ServerConfigCont.read(EmailGlobal.MAIL_CONFIG_FILE, EmailConfig.class);
        if (setting == null) {
            logger.error("Cuenta de correo no configurada, verificar el archivo'mail.json'");
            throw new Ex("Error al enviar correo electronico. No se configuro la cuenta por defecto");
        }
        if ((setting.getUsername() == null) || setting.getUsername().isEmpty()) {
            logger.error("Cuenta de correo no configurada.");
            throw new Ex("Error al enviar correo electronico. la cuenta por defecto no posee configurado un userName, verificar el archivo'mail.json'");
        }

        if ((setting.getProperties() == null) || setting.getProperties().isEmpty()) {
            logger.error("Cuenta de correo no configurada.");
            throw new Ex("Error al enviar correo electronico. las propiedades del archivo de configuraciones estan vacias, verificar el archivo'mail.json'");

        }

        // A plain-text password in the config is encrypted and the config saved back without it
        if ((setting.getPasswordDecoded() != null) && !setting.getPasswordDecoded().isEmpty()) {
            setting.setPassword(CipherUtil.encrypt(setting.getPasswordDecoded()));
            setting.setPasswordDecoded(null);
            ServerConfigCont.save(EmailGlobal.MAIL_CONFIG_FILE, setting);
        }

        return setting;
    }

    /**
     * Wraps the attachment's bytes and MIME type in an in-memory data source and sets the file
     * name the recipient will see.
     */
    private static MimeBodyPart addFile(FileAttachment fa) throws MessagingException {
        MimeBodyPart attachment = new MimeBodyPart();
        ByteArrayDataSource ds = new ByteArrayDataSource(fa.getData(), fa.getType());
        attachment.setDataHandler(new DataHandler(ds));
        attachment.setFileName(fa.getName());
        return attachment;
    }

    /**
     * Being static synchronized, concurrent calls run one at a time, even for different template
     * names. For the name "welcome", the file is fetched from the base address plus "welcome.vm"
     * and stored as appFolder()/template/welcome.vm.
     */
    private static synchronized boolean downloadTemplate(String name) {
        String url = gitUrl + name + ".vm";
        logger.info(String.format("Descargando el archivo '%s' desde git: '%s'", name, url));
        HttpRequest httpRequest = new HttpRequest(url, HttpRequest.HttpMethod.GET);

        HttpResponse response;
        try {
            // Any exception from the request, not only IOException, makes the method return false.
            response = HttpRequestManagement.send(httpRequest);
        } catch (Exception ex) {
            logger.error("No se pudo descargar el template", ex);
            return false;
        }
        String contenido = response.getResponse();

        String archivo = ServerConfigCont.appFolder() + "/template/" + name + ".vm";

        File file = new File(archivo);
        // The existence check comes after the fetch. If the file is already there, the downloaded
        // text is discarded and the existing file is kept.
        if (file.exists()) {
            return true;
        }
        try {
            // A failure here is only logged. The writer below then tries to open the file anyway,
            // and if that also fails the method returns false.
            file.createNewFile();
        } catch (IOException ex) {
            logger.error(ex.getMessage());
        }

        // Written as UTF-8, the charset VelocityUtils reads.
        try (FileWriter escribir = new FileWriter(file, StandardCharsets.UTF_8);
                BufferedWriter out = new BufferedWriter(escribir)) {
            out.write(contenido);
            out.flush();
        } catch (IOException ex) {
            logger.error("No se pudo escribir el archivo", ex);
            logger.error(ex.getMessage());
            return false;
        }

        logger.info(String.format("Archivo '%s' descargado en '%s' ", name, archivo));
        return true;
    }

}
