package tiny.lib.billing.v3;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import tiny.lib.misc.text.Base64;

/**
 * Reversible keyed encryption of stored values: AES with a key derived from the seed and the salt.
 * Each value gets its own random IV, stored in front of the cipher text.
 */
final class AESObfuscator {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	AESObfuscator(byte[] salt, String seed) {
		try {
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			final byte[] derived = factory.generateSecret(new PBEKeySpec(seed.toCharArray(), salt, 1024, 256)).getEncoded();
			key = new SecretKeySpec(derived, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	String obfuscate(String original) {
		try {
			final byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			final Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			final byte[] sealed = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
			final byte[] out = new byte[IV_LENGTH + sealed.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encode(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Throws when the text wasn't made with the same seed and salt. */
	String unobfuscate(String obfuscated) throws GeneralSecurityException {
		final byte[] in = Base64.decode(obfuscated);
		if (in == null || in.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Not an obfuscated value");
		}
		final Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
