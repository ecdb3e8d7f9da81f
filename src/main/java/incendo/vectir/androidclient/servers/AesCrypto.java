package incendo.vectir.androidclient.servers;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple AES class for encrypting and decrypting data with a password and
 * salt
 */
public final class AesCrypto {
    /**
     * Decrypt the given encrypted values using the supplied password and salt.
     *
     * @param encryptedValues the encrypted data
     * @param password        the password to use
     * @param salt            the salt to use
     * @return the decrypted data
     */
    public static String decrypt(byte[] encryptedValues, String password,
                                 String salt) {
        String retVal = null;
        try {
            SecretKeyFactory factory = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1");
            KeySpec spec = new PBEKeySpec(password.toCharArray(),
                    salt.getBytes("UTF-8"), 1000, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec key = new SecretKeySpec(tmp.getEncoded(), "AES");
            byte[] iv = "AAAAAAAAAAAAAAAA".getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec IvParameters = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameters);
            retVal = new String(cipher.doFinal(encryptedValues), "UTF-8");
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Encrypt the supplied values with the given password and salt.
     *
     * @param valuesToEncrypt the values to encrypt
     * @param password        the password to use
     * @param salt            the salt to use
     * @return the encrypted values
     */
    public static byte[] encrypt(String valuesToEncrypt, String password,
                                 String salt) {
        byte[] retVal = null;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 1000, 256);
            SecretKey tmp = factory.generateSecret(spec);
            SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
            byte[] iv = "AAAAAAAAAAAAAAAA".getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec IvParameters = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameters);
            retVal = cipher.doFinal(valuesToEncrypt.getBytes("UTF-8"));
        } catch (Exception e) {
        }
        return retVal;
    }
}
