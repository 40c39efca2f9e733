/*
 * Sends MIME email through JavaMail from a stateless bean. The two-argument send uses the static
 * shared setting, while the three-argument send builds a session from a given setting, adds every
 * address as a TO recipient, a text part and one part per attachment, then hands the message to
 * Transport. getSession adds an Authenticator only when the setting asks for authentication, and
 * addFile wraps attachment bytes in memory. The static setting must be assigned before the
 * two-argument send is called.
 */
package com.eltebex.mailing;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.ejb.Asynchronous;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Se encarga de la administracion para el envio de correos.
 * <br>
 */
@Stateless  // Por defecto es @TransactionManagementType(TransactionManagementType.CONTAINER) 
@LocalBean
public class EmailManagement
{

    /**
     * Static, so every bean instance shares one value; it stays null until code outside this class
     * assigns it.
     */
    public static EmailSenderSetting setting;
    
    public EmailManagement() {}
    
     

     
    @Asynchronous
    public void send( Email email, List<String> addreses ) throws MessagingException , Exception
    {

        // Fails before any session or message is built when no shared setting exists.
        if (  setting == null ) 
        {
            throw new Exception("Cuenta de correo no configurada.");
        }
             
        send( setting, email, addreses);
    }   
    
    @Asynchronous
    public void send(EmailSenderSetting setting, Email email, List<String> addreses) throws MessagingException {

        Session session = getSession(setting);
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(setting.getUser()));
        for (String correo : addreses)
        {
            message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(correo));
        }
        message.setSubject(email.getSubject());

        // Construye el contenido del email.
 
        Multipart multipart = new MimeMultipart();

        // Agrega el texto
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        // The third argument is the MIME text subtype, so "html" gives a text/html body in the
        // given charset.
        messageBodyPart.setText(email.getContent(), email.getEncode(), email.getType());
        multipart.addBodyPart(messageBodyPart);
             
        // Agrega archivos adjununtos
        for (FileAttachment fa : email.getAttachment() ) 
        {
            MimeBodyPart mailAddFile = addFile( fa );
            multipart.addBodyPart( mailAddFile );
        }
        
        message.setContent(multipart);


        // Connects with the session properties and credentials; a connection or delivery failure
        // surfaces as MessagingException.
        Transport.send(message);
    }

    private Session getSession(final EmailSenderSetting setting) {
        Properties properties = new Properties();
        // Copies the setting's entries into a fresh Properties object for this session.
        properties.putAll(setting.getProperties());
        Session session;
        if (setting.isRequireAuthentication()) {
            session = Session.getInstance(properties, new Authenticator() {

                // JavaMail calls this when the server asks for a login, reading the user and
                // password from the setting at that moment.
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(setting.getUser(), setting.getPassword());
                }
            });
        } else {
            session = Session.getInstance(properties);
        }
        return session;
    }

    private MimeBodyPart addFile( FileAttachment fa  ) throws MessagingException
    {
        MimeBodyPart attachment = new MimeBodyPart();
        // The attachment type becomes the part's content type.
        ByteArrayDataSource ds = new ByteArrayDataSource(fa.getData(), fa.getType());
        attachment.setDataHandler(new DataHandler(ds));
        attachment.setFileName(fa.getName());
        return attachment;
        
    }
    
}
