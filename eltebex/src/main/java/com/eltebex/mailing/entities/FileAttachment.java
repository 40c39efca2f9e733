package com.eltebex.mailing.entities;

/**
 * @brief Archivo adjunto de un correo.
 *
 */
public class FileAttachment {

  private String name;
  /// Tipo mime del contenido.
  private String type;
  private byte[] data;

  public FileAttachment() {
  }

  public FileAttachment(String name, String type, byte[] data) {
    this.name = name;
    this.type = type;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public byte[] getData() {
    return data;
  }
}
