package com.eltebex.mailing.setting;

import java.util.Map;

/**
 * @brief Cuenta de correo del archivo mail.json.
 *
 */
public class EmailConfig {

  private String username;
  /// Contraseña cifrada con CipherUtil.
  private String password;
  /// Contraseña en claro; InitEmail o el envío la cifran en password y la quitan del archivo.
  private String passwordDecoded;
  private boolean requireAuthentication;
  /// Propiedades de JavaMail (mail.smtp.host, mail.smtp.port, ...), leídas como texto.
  private Map<String, String> properties;
  /// URL base del repositorio de templates, terminada en "/".
  private String templaterepo;

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPasswordDecoded() {
    return passwordDecoded;
  }

  public void setPasswordDecoded(String passwordDecoded) {
    this.passwordDecoded = passwordDecoded;
  }

  public boolean isRequireAuthentication() {
    return requireAuthentication;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  public String getTemplaterepo() {
    return templaterepo;
  }
}
