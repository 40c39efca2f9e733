/*
 * Reads the mail configuration and, when it holds a non-empty passwordDecoded value, stores
 * CipherUtil.encrypt of that value as password, clears passwordDecoded and saves the file back. If
 * no configuration is found, it only logs a warning.
 */
package com.eltebex.mailing;

import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.util.CipherUtil;
import com.eltebex.mailing.setting.EmailConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InitEmail {

    private final static Logger logger = Logger.getLogger(InitEmail.class.getName());

    public static void init() throws Ex {
        EmailConfig emailConfig = (EmailConfig) ServerConfigCont.read(EmailGlobal.MAIL_CONFIG_FILE, EmailConfig.class);
        if (emailConfig != null) {
            if (emailConfig.getPasswordDecoded() != null && !emailConfig.getPasswordDecoded().isEmpty()) {
                emailConfig.setPassword(CipherUtil.encrypt(emailConfig.getPasswordDecoded()));
                // Clearing passwordDecoded before the save means a later call finds it null and
                // skips the rewrite.
                emailConfig.setPasswordDecoded(null);
                ServerConfigCont.save(EmailGlobal.MAIL_CONFIG_FILE, emailConfig);
            }
        } else {
            logger.log(Level.WARNING, "No existe una cuenta de correo cargada en el archivo mail.json");
        }
    }
}
