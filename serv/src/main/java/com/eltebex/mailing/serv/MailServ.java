/*
 * Exposes a POST endpoint at path "mail". It takes a JSON Email, checks the caller's permission
 * for the mailing send method, passes the email to EmailManagement.sendEx and answers with a fixed
 * JSON message.
 */
package com.eltebex.mailing.serv;

import com.alsalor.core.GenericServ;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.security.SecurityM;
import com.eltebex.mailing.MethodNameMailing;
import com.eltebex.mailing.cont.EmailManagement;
import com.eltebex.mailing.entities.Email;

import javax.ejb.LocalBean;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@RequestScoped
@LocalBean
@Path("mail")
public class MailServ extends GenericServ {

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String sendMail(Email email)
            throws Ex {
        // Runs before the send, so any exception thrown here stops the email from being sent.
        SecurityM.testPermited(MethodNameMailing.MAILING_SEND);
        EmailManagement.sendEx(email);
        return "{\"sms\":\"Email enviado... \"}";
    }
}
