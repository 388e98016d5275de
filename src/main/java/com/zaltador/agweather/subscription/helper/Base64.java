/*
 * Wraps java.util.Base64's basic decoder and turns its IllegalArgumentException into the checked
 * Base64DecoderException with the same message.
 */
package com.zaltador.agweather.subscription.helper;

/**
 * Decodes the standard Base64 alphabet (with padding) of keys and signatures.
 */
public class Base64 {

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
