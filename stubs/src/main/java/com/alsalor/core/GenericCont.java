// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core;

import com.alsalor.core.ex.Ex;

/**
 * Base de los contenedores de logica.
 */
public class GenericCont {

    /**
     * Lanza Ex con el mensaje dado si el valor es nulo o vacio.
     */
    public void emptyExc(String value, String message) throws Ex {
        if (value == null || value.isEmpty()) {
            throw new Ex(message);
        }
    }
}
