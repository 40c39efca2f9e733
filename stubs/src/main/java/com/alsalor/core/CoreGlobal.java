// Stand-in del framework com.alsalor (no lo sirve ningun registro): solo lo que usa este proyecto.
package com.alsalor.core;

import com.google.gson.Gson;

public class CoreGlobal {

    public static final Gson gson = new Gson();
}
