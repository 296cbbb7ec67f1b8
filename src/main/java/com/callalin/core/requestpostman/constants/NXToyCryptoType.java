package com.callalin.core.requestpostman.constants;

/**
 * How a Bolt body, its npparams header and its response are encoded: NONE as they are, COMMON with the
 * protocol's common key, NPSN with a key made from the user's npsn, NXCOMSIGNUP with the Nexon.com sign-up key.
 */
public enum NXToyCryptoType {
    NONE,
    COMMON,
    NPSN,
    NXCOMSIGNUP
}
