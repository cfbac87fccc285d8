/*
 * Gives the engine for isAlgox: both run the same query and conversion, under their own algo key.
 */
package kd.scm.srm.common.formula.service;

import kd.scm.srm.common.formula.service.impl.SrmAutoCalAlgoServiceImpl;

public class SrmAutoCalServiceFactory {

    private static final ISrmAutoCalAlgoService ALGO = new SrmAutoCalAlgoServiceImpl("srm_autocal_algox");
    private static final ISrmAutoCalAlgoService PLAIN = new SrmAutoCalAlgoServiceImpl("srm_autocal");

    public static ISrmAutoCalAlgoService getISrmAutoCalAlgoService(Boolean isAlgox) {
        return Boolean.TRUE.equals(isAlgox) ? ALGO : PLAIN;
    }
}
