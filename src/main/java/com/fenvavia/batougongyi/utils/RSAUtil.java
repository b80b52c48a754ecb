/*
 * Each call decodes the embedded Base64 X.509 public key, encrypts the UTF-8 bytes with RSA and
 * PKCS#1 v1.5 padding, and returns Base64 without line breaks. Any exception, including input too
 * long for one RSA block, yields null, so callers must check for null.
 */
package com.fenvavia.batougongyi.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts login fields with the server's RSA public key; the result is Base64 text.
 */
public class RSAUtil {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDP94KyuzSBCUx10iPpbbkpkSc26Rfu2/U8pJ6ORWmLGP17tCSr705cYy/u38UVdU7fggP04Wa/UBIakDzTuIlPciOEHqjNWKrwVrY7Yyo33iXcJCm+dKI4nic1NSnZiIHt1OWNIAVDl0ZcZFSaoFjI5FIbzWsyDIdKMdot13+zfwIDAQAB";

    public static String encryption(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Random padding makes the output differ on each call, even for the same text.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
