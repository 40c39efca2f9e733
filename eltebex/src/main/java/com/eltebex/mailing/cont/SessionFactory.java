package com.eltebex.mailing.cont;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.util.CipherUtil;
import com.eltebex.mailing.setting.EmailConfig;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/// clase factory para la session SMTP 
public class SessionFactory {

  /**
   * @brief Dado un objeto con los datos de autenticación del correo devuelve
   * la sesion SMTP, que valida la conexion al servidor de correo.
   *
   * @param setting Objeto con la configuración de la cuenta utilizada para
   * conectar.
   * @return Devuelve el objeto Session configurado con los datos de la
   * autenticación y con las propiedades de la configuración.
   * @throws Ex Se produce un error cuando no se pudo descifrar la contraseña o
   * cuando no se configuró el usuario o la contraseña.
   */
  public static Session getInstance(EmailConfig setting) throws Ex {

    // The configured properties are copied into a new Properties object, so the session never
    // changes the EmailConfig map.
    Properties properties = new Properties();
    if (setting.getProperties() != null) {
      properties.putAll(setting.getProperties());
    }

    Session session;

    // Username and password are required only when authentication is on. The check uses the
    // encrypted password, so the plaintext must already have been encrypted by getDefaultSetting.
    if (setting.isRequireAuthentication()) {

      if (setting.getUsername() == null || setting.getUsername().trim().isEmpty()) {
        throw new Ex("El archivo de configuraciones de email no posee el <b>username</b> y este es necesario para enviar cuando la autenticacion es requerida en el servidor de correos", true);
      }

      if (setting.getPassword() == null || setting.getPassword().trim().isEmpty()) {
        throw new Ex("El archivo de configuraciones de email no posee la <b>passwordDecoded</b> y esta es necesaria para enviar cuando la autenticacion es requerida en el servidor de correos", true);
      }

      // The password is decrypted once and captured by the authenticator. Session.getInstance
      // returns a new, unshared session on each call.
      final String password = CipherUtil.decrypt(setting.getPassword());

      session = Session.getInstance(properties,
              new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                  return new PasswordAuthentication(setting.getUsername(),
                          password);
                }
              });
    } else {
      session = Session.getInstance(properties);
    }

    return session;
  }
}
