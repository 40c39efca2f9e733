package com.eltebex.mailing.cont;

import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.http.HttpRequest;
import com.alsalor.core.http.HttpRequestManagement;
import com.alsalor.core.http.HttpResponse;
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
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.ejb.Asynchronous;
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

/**
 * Static entry points for sending mail. The send overloads only log failures and return normally;
 * the sendEx overloads raise Ex instead.
 */
public class EmailManagement {

    private static final Logger logger = Logger.getLogger(EmailManagement.class.getName());

    private static final String gitUrl = "https://git.example/desarrollo/templates/raw/master/";

    /**
     *
     * @param email
     * @param addreses Direcciones a las cual sera enviado el correo
     * electronico.
     */
    public static void send(Email email, String... addreses) {
        send(email, Arrays.asList(addreses));
    }

    /**
     *
     * @param email
     * @param addreses Direcciones a las cual sera enviado el correo
     * electronico.
     */
    @Asynchronous
    public static void sendAsync(Email email, String... addreses) {
        // @Asynchronous has no effect on a static method, so the send runs on another thread.
        CompletableFuture.runAsync(() -> send(email, Arrays.asList(addreses)));
    }

    /**
     *
     * @param email
     * @param addreses Direcciones a las cual sera enviado el correo
     * electronico.
     * @throws Ex : si no existe el archivo de configuracion 'mail.json' o esta
     * mal configurado.
     */
    public static void sendEx(Email email, String... addreses) throws Ex {
        sendEx(email, Arrays.asList(addreses));
    }

    /**
     * Asume que en 'email' se almacenaron las direcciones del correo.
     *
     * @param email
     */
    public static void send(Email email) {
        try {
            EmailConfig setting = getDefaultSetting();
            send(setting, email);
        } catch (MessagingException | Ex ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Envia un correo electronico utilizando la cuenta por defecto del archivo
     * de configuracion 'mail.json'.
     *
     * @param email
     * @param addreses Direcciones a las cual sera enviado el correo
     * electronico.
     */
    public static void send(Email email, List<String> addreses) {
        try {
            EmailConfig setting = getDefaultSetting();
            send(setting, email, addreses);
        } catch (MessagingException | Ex ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Asume que en 'email' se almacenaron las direcciones del correo.
     *
     * @param email
     * @throws Ex : si no existe el archivo de configuracion 'mail.json' o esta
     * mal configurado.
     */
    public static void sendEx(Email email) throws Ex {
        EmailConfig setting = getDefaultSetting();
        try {
            send(setting, email);
        } catch (MessagingException ex) {
            throw new Ex("Error al enviar correo electronico.", ex);
        }
    }

    /**
     * Envia un correo electronico utilizando la cuenta por defecto del archivo
     * de configuracion 'mail.json'.
     *
     * @param email
     * @param addreses Direcciones a las cual sera enviado el correo
     * electronico.
     * @throws Ex : si no existe el archivo de configuracion 'mail.json' o esta
     * mal configurado.
     */
    public static void sendEx(Email email, List<String> addreses) throws Ex {
        EmailConfig setting = getDefaultSetting();
        try {
            send(setting, email, addreses);
        } catch (MessagingException ex) {
            throw new Ex("Error al enviar correo electronico.", ex);
        }

    }

    /**
     * Sends to the email's own addresses plus addreses, through a copy, so the caller's Email is
     * not changed and repeated calls on the same object do not accumulate recipients.
     */
    public static void send(EmailConfig setting, Email email, List<String> addreses) throws MessagingException, Ex {

        Email copia = new Email(email.getSubject(), email.getTemplate(), email.getAttachment(), email.getEncode(), email.getType());
        copia.setContent(email.getContent());
        copia.setModel(email.getModel());
        copia.getEmailAddresses().addAll(email.getEmailAddresses());
        copia.getEmailAddresses().addAll(addreses);
        send(setting, copia);
    }

    /**
     * Sends nothing and only logs when there is neither a template nor content, or when there are
     * no addresses. A template takes precedence over content when both are set. It throws Ex when
     * sistem.json is missing, or when the template is missing locally and cannot be downloaded.
     */
    private static void send(EmailConfig setting, Email email) throws MessagingException, Ex {
        // sc supplies the sender display name and is exposed to templates under the key "sc".
        SistemConfig sc = (SistemConfig) ServerConfigCont.read("sistem", SistemConfig.class);
        if (sc == null) {
            throw new Ex("Error al enviar correo electronico. No se configuro el sistema, verificar el archivo'sistem.json'");
        }
        if ((email.getTemplate() != null && !email.getTemplate().isEmpty()) || (email.getContent() != null && !email.getContent().isEmpty())) {
            if (email.getEmailAddresses() != null && !email.getEmailAddresses().isEmpty()) {
                Session session = SessionFactory.getInstance(setting);
                Message message = new MimeMessage(session);

                // For system name N and username U the From header is "N <U>".
                message.setFrom(new InternetAddress(String.format("%s <%s>", sc.getSystemName(), setting.getUsername())));
                // Each entry is parsed as an address list, so one string may hold several
                // comma-separated recipients. All of them go in TO.
                for (String correo : email.getEmailAddresses()) {
                    message.addRecipients(Message.RecipientType.TO,
                            InternetAddress.parse(correo));
                }

                message.setSubject(email.getSubject());

                Multipart multipart = new MimeMultipart();
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                // A caller-supplied "sc" in the model is kept as given.
                if (!email.getModel().containsKey("sc")) {
                    email.getModel().put("sc", sc);
                }

                if (email.getTemplate() != null && !email.getTemplate().isEmpty()) {
                    //Cargar el template
                    if (!VelocityUtils.exist(email.getTemplate())) {
                        logger.log(Level.SEVERE, String.format("No existe el template %s", email.getTemplate()));
                        // When the download succeeds, rendering goes on with the freshly written
                        // file.
                        if (!downloadTemplate(email.getTemplate())) {
                            throw new Ex(String.format("No existe el template %s", email.getTemplate()));
                        }
                    }

                    messageBodyPart.setText(VelocityUtils.render(email.getTemplate(), email.getModel()),
                            email.getEncode(),
                            email.getType());
                } else {
                    // Plain content takes the same encode and type as a rendered template.
                    messageBodyPart.setText(email.getContent(), email.getEncode(), email.getType());
                }

                multipart.addBodyPart(messageBodyPart);

                // Each attachment becomes its own part after the body, in list order.
                if (email.getAttachment() != null) {
                    for (FileAttachment fa : email.getAttachment()) {
                        MimeBodyPart mailAddFile = addFile(fa);
                        multipart.addBodyPart(mailAddFile);
                    }
                }
                message.setContent(multipart);
                Transport.send(message);

            } else {
                logger.log(Level.SEVERE, "No se especificaron las direcciones para el envio.");
            }

        } else {
            logger.log(Level.SEVERE, "No se especificó el template para el mail o el contenido para el mail.");
        }

    }

    /**
     * Returns the mail.json account. It throws Ex when the file is missing, the username is empty
     * or the properties are empty. Like InitEmail.init, it first encrypts and saves any plain
     * password.
     */
    private static EmailConfig getDefaultSetting() throws Ex {
        EmailConfig setting = (EmailConfig) ServerConfigCont.read(EmailGlobal.MAIL_CONFIG_FILE, EmailConfig.class);
        if (setting == null) {
            logger.log(Level.SEVERE, "Cuenta de correo no configurada, verificar el archivo'mail.json'");
            throw new Ex("Error al enviar correo electronico. No se configuro la cuenta por defecto");
        } else if (setting.getUsername() == null || setting.getUsername().isEmpty()) {
            logger.log(Level.SEVERE, "Cuenta de correo no configurada.");
            throw new Ex("Error al enviar correo electronico. la cuenta por defecto no posee configurado un userName, verificar el archivo'mail.json'");

        } else if (setting.getProperties() == null || setting.getProperties().isEmpty()) {
            logger.log(Level.SEVERE, "Cuenta de correo no configurada.");
            throw new Ex("Error al enviar correo electronico. las propiedades del archivo de configuraciones estan vacias, verificar el archivo'mail.json'");

        } else {
            if (setting.getPasswordDecoded() != null && !setting.getPasswordDecoded().isEmpty()) {
                setting.setPassword(CipherUtil.encrypt(setting.getPasswordDecoded()));
                setting.setPasswordDecoded(null);
                ServerConfigCont.save(EmailGlobal.MAIL_CONFIG_FILE, setting);
            }
        }
        return setting;
    }

    private static MimeBodyPart addFile(FileAttachment fa) throws MessagingException {
        MimeBodyPart attachment = new MimeBodyPart();
        ByteArrayDataSource ds = new ByteArrayDataSource(fa.getData(), fa.getType());
        attachment.setDataHandler(new DataHandler(ds));
        attachment.setFileName(fa.getName());
        return attachment;
    }

    /**
     * Synchronized so that concurrent sends missing the same template do not write the file at the
     * same time. The URL is the base plus name plus ".vm", so the base must end with "/". For base
     * B/ and name "aviso" it is B/aviso.vm.
     */
    private static synchronized boolean downloadTemplate(String name) {
        String url = gitUrl;
        try {
            //Leer archivo de configuracion de correo,
            EmailConfig setting = (EmailConfig) ServerConfigCont.read(EmailGlobal.MAIL_CONFIG_FILE, EmailConfig.class);
            if (setting != null && setting.getTemplaterepo() != null) {
                url = setting.getTemplaterepo();
            }

        } catch (Ex ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        url = url.concat(name).concat(".vm");

        logger.info(String.format("Descargando el archivo '%s' desde git: '%s'", name, url));

        HttpRequest httpRequest = new HttpRequest(url, HttpRequest.HttpMethod.GET);
        HttpResponse response;
        try {
            response = HttpRequestManagement.send(httpRequest);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "No se pudo descargar el template", ex);
            return false;
        }
        String contenido = response.getResponse();

        String templateFolder = ServerConfigCont.appFolder() + "/template";
        File folder = new File(templateFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String archivo = templateFolder + "/" + name + ".vm";
        File file = new File(archivo);

        // Another caller may already have written the file; it is kept and this response is
        // discarded.
        if (file.exists()) {
            return true;
        }
        try {
            // A failure here is only logged. FileWriter below creates the file as well and reports
            // its own error.
            file.createNewFile();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        // Written as UTF-8, the charset VelocityUtils reads.
        try (FileWriter escribir = new FileWriter(file, StandardCharsets.UTF_8);
                BufferedWriter out = new BufferedWriter(escribir)) {
            out.write(contenido);
            out.flush();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "No se pudo escribir el archivo", ex);
            return false;
        }
        logger.info(String.format("Archivo '%s' descargado en '%s' ", name, archivo));
        return true;
    }
}
