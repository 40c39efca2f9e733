// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base de los recursos REST: crea el contenedor del tipo que la subclase da como argumento
 * (con la subclase sin argumento, cont queda nulo).
 */
public class GenericServ<T> {

    protected T cont;

    @SuppressWarnings("unchecked")
    public GenericServ() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            try {
                Class<?> contClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
                cont = (T) contClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("No se pudo crear el contenedor", ex);
            }
        }
    }
}
