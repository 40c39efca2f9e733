package com.eltebex.mailing.cont;

import com.alsalor.core.GenericCont;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * @brief Contenedor de la clase de autenticación.
 *
 */
@Stateless
@LocalBean
public class EmailSessionCont extends GenericCont {

}
