// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.ex;

/**
 * Excepcion de negocio del framework.
 */
public class Ex extends Exception {

    public Ex(String message) {
        super(message);
    }

    public Ex(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * El indicador acompaña a los mensajes pensados para el usuario (pueden traer HTML).
     */
    public Ex(String message, boolean show) {
        super(message);
    }
}
