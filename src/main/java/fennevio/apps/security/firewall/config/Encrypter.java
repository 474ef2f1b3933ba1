package fennevio.apps.security.firewall.config;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts backup streams with AES under a key taken from the password hash. An
 * encrypted stream starts with the random IV in the clear.
 */
public final class Encrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /** The password hash the key comes from. */
    public final String password;

    public Encrypter(String password) {
        this.password = password;
    }

    private Cipher createCipher(int mode, byte[] iv) throws GeneralSecurityException, IOException {
        final byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public OutputStream encryptStream(OutputStream os) throws GeneralSecurityException, IOException {
        final byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        os.write(iv);
        return new CipherOutputStream(os, createCipher(Cipher.ENCRYPT_MODE, iv));
    }

    public InputStream decryptStream(InputStream is) throws GeneralSecurityException, IOException {
        final byte[] iv = new byte[IV_LENGTH];
        new DataInputStream(is).readFully(iv);
        return new CipherInputStream(is, createCipher(Cipher.DECRYPT_MODE, iv));
    }
}
