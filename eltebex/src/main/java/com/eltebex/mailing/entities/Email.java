package com.eltebex.mailing.entities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @brief Información de un correo.
 *
 * Es la clase entidad que almacena los datos del mail.
 *
 */
public class Email {

  /**
   * This is a HashSet, so duplicate addresses are ignored and the recipient order is not kept.
   */
  private Set<String> emailAddresses;
  private String subject;
  private String template;
  private String content;
  /**
   * This is the Velocity merge model. send adds the system configuration under "sc" unless the key
   * is already present.
   */
  private Map model;
  private String encode;
  private String type;
  List<FileAttachment> attachment;

  /**
   * @brief Crea el objeto con valores por defecto.
   *
   * Inicializa los parámetros con las configuraciones por defecto.
   */
  public Email() {
    // This constructor leaves emailAddresses and attachment null, so addEmailAddress, addFile and
    // sending need them to be set first.
    this.model = new HashMap();
    // These defaults are passed to setText as charset and subtype, which produces text/html in
    // UTF-8.
    this.encode = "utf-8";
    this.type = "html";
  }

  /**
   * @brief Crea un mail con un subject y un template.
   *
   * @param subject Sujeto del mail.
   * @param template Nombre del template.
   *
   * @return La entidad instanciada.
   */
  public static Email build(String subject, String template) {
    return new Email(subject, template);
  }

  /**
   * @brief Crea un mail con un sujeto.
   *
   * @param subject Sujeto del mail.
   *
   * @return La entidad instanciada.
   */
  public static Email build(String subject) {
    return new Email(subject);
  }

  /**
   * @brief Inicializa el mail con el sujeto.
   *
   * @param subject Sujeto del mail.
   */
  public Email(String subject) {
    this.subject = subject;
    this.emailAddresses = new HashSet();
    this.attachment = new LinkedList<>();
    this.model = new HashMap();
    this.encode = "utf-8";
    this.type = "html";
  }

  /**
   * @brief Instancia la entidad con un template.
   *
   * Define para el mail un sujeto y un template.
   *
   * @param subject Sujeto del mail.
   * @param template Nombre del template.
   */
  public Email(String subject, String template) {
    this.subject = subject;
    this.emailAddresses = new HashSet<>();
    this.template = template;
    this.attachment = new LinkedList<>();
    this.model = new HashMap();
    this.encode = "utf-8";
    this.type = "html";
  }

  /**
   * @brief Instancia la entidad.
   *
   * Define para el mail un sujeto, un template y un conjunto de archivos para
   * adjuntar.
   *
   * @param subject Sujeto del mail.
   * @param template Nombre del template.
   * @param attachment Archivos adjuntos.
   */
  public Email(String subject, String template, List<FileAttachment> attachment) {
    // The given list is kept by reference, so addFile appends to the caller's list. A null list
    // makes addFile throw, while send simply skips it.
    this.subject = subject;
    this.emailAddresses = new HashSet();
    this.template = template;
    this.attachment = attachment;
    this.model = new HashMap();
    this.encode = "utf-8";
    this.type = "html";
  }

  /**
   * @brief Instancia la entidad.
   *
   * Define para el mail un sujeto, un template, un conjunto de datos para el
   * modelo del merge y un conjunto de archivos para adjuntar.
   *
   * @param subject Sujeto del mail.
   * @param template Nombre del template.
   * @param attachment Archivos adjuntos.
   * @param model Datos para el modelo del template.
   */
  public Email(String subject, String template,
          List<FileAttachment> attachment, Map model) {
    this.subject = subject;
    this.emailAddresses = new HashSet();
    this.template = template;
    this.attachment = attachment;
    // The map is kept by reference and send writes "sc" into it. It must not be null, because send
    // calls containsKey on it.
    this.model = model;
    this.encode = "utf-8";
    this.type = "html";
  }

  /**
   * @brief Instancia la entidad.
   *
   * Define para el mail un sujeto, un template, el encoding del texto, el
   * formato del texto (<em>text/html</em> ó <em>text/plain</em>) y un conjunto
   * de archivos para adjuntar.
   *
   * @param subject Sujeto del mail.
   * @param template Nombre del template.
   * @param attachment Archivos adjuntos.
   * @param encode Encoding del texto.
   * @param type Formato del texto.
   */
  public Email(String subject, String template,
          List<FileAttachment> attachment, String encode, String type) {
    this.subject = subject;
    this.emailAddresses = new HashSet<>();
    this.template = template;
    this.encode = encode;
    // type is used as the MIME subtype, for example "html" or "plain", and encode is used as the
    // charset.
    this.type = type;
    this.attachment = attachment;
    this.model = new HashMap();
  }

  /**
   * @brief Devuelve el contenido.
   *
   * @return El contenido del correo.
   */
  public String getContent() {
    return content;
  }

  /**
   * @brief Define el contenido de la entidad.
   *
   * @param content El contenido del correo.
   */
  public void setContent(String content) {
    this.content = content;
  }

  /**
   * @brief Devuelve el modelo.
   *
   * @return El modelo para el merge.
   */
  public Map getModel() {
    return model;
  }

  /**
   * @brief Define el modelo.
   *
   * @param model El modelo para el merge.
   */
  public void setModel(Map model) {
    this.model = model;
  }

  /**
   * @brief Devuelve el nombre del template.
   *
   * @return El nombre del teplate.
   */
  public String getTemplate() {
    return template;
  }

  /**
   * @brief Define el nombre del template.
   *
   * @param template El nombre del template.
   */
  public void setTemplate(String template) {
    this.template = template;
  }

  /**
   * @brief Devuelve el subject del correo.
   *
   * @return El subject del email.
   */
  public String getSubject() {
    return subject;
  }

  /**
   * @brief Define el subject del correo.
   *
   * @param subject El subject del email.
   */
  public void setSubject(String subject) {
    this.subject = subject;
  }

  /**
   * @brief Devuelve el conjunto de archivos adjuntos.
   *
   * @return El conjunto de archivos adjuntos.
   */
  public List<FileAttachment> getAttachment() {
    return attachment;
  }

  /**
   * @brief Define los archivos adjuntos.
   *
   * @param attachment El conjunto de archivos adjuntos.
   */
  public void setAttachment(List<FileAttachment> attachment) {
    this.attachment = attachment;
  }

  /**
   * @brief Devuelve el encoding del texto.
   *
   * @return El encoding del texto.
   */
  public String getEncode() {
    return encode;
  }

  /**
   * @brief Define el encoding del texto.
   *
   * @param encode El encoding del texto.
   */
  public void setEncode(String encode) {
    this.encode = encode;
  }

  /**
   * @brief Devuelve el tipo de texto.
   *
   * @return El tipo de texto.
   */
  public String getType() {
    return type;
  }

  /**
   * @brief Define el tipo de texto.
   *
   * @param type El tipo de texto.
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * @brief Devuelve las direcciones de correo destino.
   *
   * @return Las direcciones de correo destino.
   */
  public Set<String> getEmailAddresses() {
    return emailAddresses;
  }

  /**
   * @brief Define las direcciones de correo destino.
   *
   * @param emailAddresses Las direcciones de correo destino.
   */
  public void setEmailAddresses(Set<String> emailAddresses) {
    this.emailAddresses = emailAddresses;
  }

  /**
   * @brief Agrega un modelo de datos al Email.
   *
   * @param name Nombre del modelo.
   * @param o Objeto que posee los datos.
   * @return La entidad actual.
   */
  public Email addModel(String name, Object o) {
    // The entry goes into the same map that send renders. The name is the variable name in the
    // template.
    this.model.put(name, o);
    return this;
  }

  /**
   * @brief Agrega un archivo adjunto al Email.
   *
   * @param name Nombre del archivo adjunto.
   * @param type Tipo mime de contenido.
   * @param data Data bytes del archivo adjunto.
   * @return La entidad actual.
   */
  public Email addFile(String name, String type, byte[] data) {
    FileAttachment fileAttachment = new FileAttachment(name, type, data);
    this.attachment.add(fileAttachment);
    return this;
  }

  /**
   * @brief Se agrega un FileAttachment al Email.
   *
   * @param file Atributo con informacion del archivo que se adjuntara.
   *
   * @return La entidad actual.
   */
  public Email addFile(FileAttachment file) {
    this.attachment.add(file);
    return this;
  }

  /**
   * @brief Agrega una dirección de correo destino.
   *
   * @param address La dirección de correo a agregar.
   *
   * @return La entidad actual.
   */
  public Email addEmailAddress(String address) {
    // Adding an address that is already present has no effect.
    this.emailAddresses.add(address);
    return this;
  }
}
