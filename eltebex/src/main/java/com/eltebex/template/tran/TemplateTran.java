package com.eltebex.template.tran;

/**
 * Template recibido para guardar: nombre sin ".vm" y contenido.
 */
public class TemplateTran {

    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
