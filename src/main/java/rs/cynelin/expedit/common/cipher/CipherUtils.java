/*
 * Encrypts and decrypts text with AES-GCM under one key, derived once by PBKDF2 from a built-in
 * secret and salt and then cached. encrypt and decrypt add Base64 around encryptAsBytes and
 * decryptFromBytes. Every failure reaches callers as an ExpeditException. Password hashes are
 * separate: encryptPassword writes a random salt and the iteration count into the stored string,
 * and passwordMatch reads both back to redo the hash.
 */
package rs.cynelin.expedit.common.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import rs.cynelin.expedit.common.ExpeditException;

/**
 * Encryption of the program's files, requests and stored licence (AES-GCM, so that altered or foreign
 * data fails to decrypt), and salted password hashes (PBKDF2).
 * Encrypted bytes are IV followed by cipher text and tag; encrypted text is their Base64 form.
 */
public final class CipherUtils {

    /**
     * Together with KEY_SALT and the 10000 iterations in getKey, this fixes the key; changing any
     * of them makes all earlier encrypted data undecryptable.
     */
    private static final String SECRET = "Expedit/rs.cynelin/e10-exchange-key";
    private static final byte[] KEY_SALT = "rs.cynelin.expedit.cipher".getBytes(StandardCharsets.US_ASCII);
    private static final String KDF = "PBKDF2WithHmacSHA256";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The IV is stored in front of each cipher text, so decryption needs no other source for it.
     */
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte tag, and a changed byte makes decryption fail.
     */
    private static final int TAG_BITS = 128;
    private static final String PASSWORD_SCHEME = "pbkdf2";
    /**
     * The count is written into each hash, so changing it affects only new hashes.
     */
    private static final int PASSWORD_ITERATIONS = 65536;
    private static final int PASSWORD_SALT_LENGTH = 16;
    private static final int HASH_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Derived on first use by getKey and kept for the process's lifetime.
     */
    private static SecretKey s_key;

    private CipherUtils() {
    }

    public static String encrypt(final String plainText) throws ExpeditException {
        return Base64.getEncoder().encodeToString(encryptAsBytes(plainText));
    }

    public static String decrypt(final String encryptedText) throws ExpeditException {
        if (encryptedText == null) {
            throw new ExpeditException("No encrypted data.");
        }
        final byte[] data;
        try {
            // Whitespace is removed because the basic decoder rejects line breaks, e.g. in wrapped
            // text.
            data = Base64.getDecoder().decode(encryptedText.replaceAll("\\s", ""));
        } catch (final IllegalArgumentException e) {
            throw new ExpeditException("The data is not encrypted by this program or is damaged.");
        }
        return decryptFromBytes(data);
    }

    public static byte[] encryptAsBytes(final String plainText) throws ExpeditException {
        if (plainText == null) {
            throw new ExpeditException("No data to encrypt.");
        }
        final byte[] iv = new byte[IV_LENGTH];
        // A fresh IV per call makes the same text encrypt differently each time.
        RANDOM.nextBytes(iv);
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            final byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Layout IV, cipher text, tag: 5 bytes of text give 12 + 5 + 16 = 33 bytes.
            final byte[] data = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, data, IV_LENGTH, cipherText.length);
            return data;
        } catch (final GeneralSecurityException e) {
            throw new ExpeditException("Encryption failed: " + e.getMessage());
        }
    }

    public static String decryptFromBytes(final byte[] data) throws ExpeditException {
        // 12 IV bytes plus a 16-byte tag make 28 bytes, the shortest valid input.
        if (data == null || data.length < IV_LENGTH + TAG_BITS / 8) {
            throw new ExpeditException("The data is not encrypted by this program or is damaged.");
        }
        try {
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (final GeneralSecurityException e) {
            // A tag mismatch, like bad Base64, gets one message that does not say which check
            // failed.
            throw new ExpeditException("The data is not encrypted by this program or is damaged.");
        }
    }

    /** @return salted hash of the password: "pbkdf2$iterations$salt$hash" (Base64 parts) */
    public static String encryptPassword(final String password) {
        final byte[] salt = new byte[PASSWORD_SALT_LENGTH];
        // A random salt gives the same password a different stored string each time.
        RANDOM.nextBytes(salt);
        final Base64.Encoder encoder = Base64.getEncoder();
        return String.join("$", PASSWORD_SCHEME, Integer.toString(PASSWORD_ITERATIONS), encoder.encodeToString(salt),
                encoder.encodeToString(hash(password, salt, PASSWORD_ITERATIONS)));
    }

    /**
     * @param password the password as typed
     * @param storedPassword a hash made by {@link #encryptPassword(String)}; empty when no password is set
     */
    public static boolean passwordMatch(final String password, final String storedPassword) {
        if (storedPassword == null || storedPassword.isEmpty()) {
            // With no stored password, only a null or empty password matches.
            return password == null || password.isEmpty();
        }
        // Base64 never contains '$', so a well-formed value always splits into exactly four parts.
        final String[] parts = storedPassword.split("\\$");
        if (parts.length != 4 || !PASSWORD_SCHEME.equals(parts[0])) {
            return false;
        }
        try {
            final Base64.Decoder decoder = Base64.getDecoder();
            final byte[] expected = decoder.decode(parts[3]);
            return MessageDigest.isEqual(expected, hash(password, decoder.decode(parts[2]), Integer.parseInt(parts[1])));
        } catch (final IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] hash(final String password, final byte[] salt, final int iterations) {
        // A null password is hashed as the empty one.
        final char[] chars = (password == null) ? new char[0] : password.toCharArray();
        try {
            return SecretKeyFactory.getInstance(KDF).generateSecret(new PBEKeySpec(chars, salt, iterations, HASH_BITS)).getEncoded();
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(KDF + " is not available", e);
        }
    }

    /**
     * Synchronized so concurrent first calls derive and store one key.
     */
    private static synchronized SecretKey getKey() {
        if (s_key == null) {
            s_key = new SecretKeySpec(hash(SECRET, KEY_SALT, 10000), "AES");
        }
        return s_key;
    }
}
