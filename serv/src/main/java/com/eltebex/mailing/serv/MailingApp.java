package com.eltebex.mailing.serv;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.ex.ExMapper;
import com.eltebex.mailing.InitEmail;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Arranque de la API REST de mailing: cifra la contraseña de mail.json y publica los recursos.
 */
@ApplicationPath("api")
public class MailingApp extends Application {

    private static final Logger logger = Logger.getLogger(MailingApp.class.getName());

    public MailingApp() {
        try {
            InitEmail.init();
        } catch (Ex ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public Set<Class<?>> getClasses() {
        return Set.of(MailServ.class, TemplateServ.class, ExMapper.class);
    }
}
