package com.eltebex.mailing;

/**
 * @brief Constantes de los métodos de la API de mailing.
 *
 * Nombre de los métodos que se exponen en la API Rest de mailing.
 *
 */
public class MethodNameMailing {

  /// Método que lee un archivo de plantilla.
  public static final String MAILING_TEMPLATE_FILE_READ
          = "MAILING_TEMPLATE_FILE_READ";
  /// Método para el listado de archivos de templates.
  public static final String MAILING_TEMPLATE_FILE_LIST
          = "MAILING_TEMPLATE_FILE_LIST";
  /// Método que guarda una plantilla.
  public static final String MAILING_TEMPLATE_SAVE
          = "MAILING_TEMPLATE_SAVE";
  /// Método que envía un correo.
  public static final String MAILING_SEND
          = "MAILING_SEND";

}
