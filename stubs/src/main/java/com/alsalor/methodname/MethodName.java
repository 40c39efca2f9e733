// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.methodname;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nombre con el que se publica un metodo de la API.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodName {

    String name();
}
