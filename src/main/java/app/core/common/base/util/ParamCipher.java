/*
 * Derives an AES key from the passphrase once, in the constructor, and reuses it for each encrypt
 * call. Each call returns the ciphertext as single-line Base64. The same passphrase always yields
 * the same key.
 */
package app.core.common.base.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the payment parameters with AES. The 128-bit key is derived from the passphrase by
 * PBKDF2, so a passphrase of any length works; the result is Base64 text.
 */
public class ParamCipher {
    private final SecretKeySpec key;

    public ParamCipher(String passphrase) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The passphrase's own UTF-8 bytes serve as the salt, with 1000 iterations and a 128-bit
        // output, so the key depends on the passphrase alone.
        PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), passphrase.getBytes("UTF-8"), 1000, 128);
        byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        key = new SecretKeySpec(derived, "AES");
    }

    public String encrypt(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // A fresh Cipher per call keeps calls from sharing cipher state. With ECB and PKCS5
        // padding, the same text under the same key always gives the same output, and the length
        // rounds up to the next multiple of 16: 20 bytes become 32, and 16 bytes also become 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the Base64 on one line; 32 cipher bytes become 44 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
