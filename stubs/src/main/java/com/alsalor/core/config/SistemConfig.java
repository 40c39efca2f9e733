// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core.config;

/**
 * Configuracion del sistema, leida de sistem.json.
 */
public class SistemConfig {

    private String systemName;

    public String getSystemName() {
        return systemName;
    }
}
