package com.eltebex.mailing;

/**
 * @brief Constantes globales del módulo de mailing.
 *
 * Define el nombre del archivo de configuración de cuenta de correo.
 *
 */
public class EmailGlobal {

  /// Nombre del archivo de configuración de la cuenta de correo.
  public static final String MAIL_CONFIG_FILE = "mail";
}
