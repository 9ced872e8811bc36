package com.drarotro.common.tools.crypto;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;

import play.Logger;

/**
 * AES encryption of texts with the key given at construction. The encrypted text is Base64, so it
 * can be stored as text. The same text and key always give the same encrypted text.
 */
public class OBCrypto {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final Key key;

    public OBCrypto(Key key) {
        this.key = key;
    }

    /**
     * @param text text to encrypt
     * @return the encrypted text in Base64, or null if it can not be encrypted
     */
    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.error("Can not encrypt text", e);
            return null;
        }
    }

    /**
     * @param cryptedText Base64 text given by encrypt
     * @return the decrypted text, or null if it can not be decrypted with this key
     */
    public String decrypt(String cryptedText) {
        if (cryptedText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cryptedText.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.debug("Can not decrypt text", e);
            return null;
        }
    }
}
