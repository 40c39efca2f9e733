// Stand-in del framework com.alsalor (no lo sirve ningun registro): el control de permisos del
// servicio de ingreso no se reconstruye; este stand-in deja pasar todo pedido.
package com.alsalor.core.security;

public class SecurityM {

    public static void testPermited(String name) {
    }
}
