/*
 * Checks ApiUtil.mapErrorCode, which turns an authenticator error number into a result code for a
 * token type. Listed numbers map to fixed codes, several numbers can share one code, and any
 * unlisted number falls back to -99; in the missing-authenticator case, number 17, the code
 * depends on the token type.
 */
package com.lanretix.market.alml.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiUtilTest {

    @Test
    public void authenticatorErrorsMapToResultCodes() {
        ApiUtil.TokenApiType au = ApiUtil.TokenApiType.GET_AU_TOKEN;
        // Zero passes through unchanged as 0.
        assertEquals(0, ApiUtil.mapErrorCode(au, 0));
        assertEquals(-1, ApiUtil.mapErrorCode(au, 3));
        assertEquals(-4, ApiUtil.mapErrorCode(au, 13));
        // 13 and 3097 share the result -4.
        assertEquals(-4, ApiUtil.mapErrorCode(au, 3097));
        assertEquals(-6, ApiUtil.mapErrorCode(au, 12));
        assertEquals(-57, ApiUtil.mapErrorCode(au, 3003));
        assertEquals(-99, ApiUtil.mapErrorCode(au, 2101));
        // 42 is not listed and takes the fallback -99, the same result as 2101.
        assertEquals(-99, ApiUtil.mapErrorCode(au, 42));
    }

    @Test
    public void missingAuthenticatorCodeDependsOnTheTokenType() {
        assertEquals(-41, ApiUtil.mapErrorCode(ApiUtil.TokenApiType.GET_AUONE_TOKEN, 17));
        assertEquals(-49, ApiUtil.mapErrorCode(ApiUtil.TokenApiType.GET_AU_OTHER, 17));
        assertEquals(-43, ApiUtil.mapErrorCode(ApiUtil.TokenApiType.GET_OPEN_ID, 17));
        assertEquals(-46, ApiUtil.mapErrorCode(ApiUtil.TokenApiType.GET_EZNO, 17));
    }
}
