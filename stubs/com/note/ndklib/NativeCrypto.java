// Stand-in for the app's native crypto library com.note.ndklib (a JNI .so, not served by any
// registry and not loadable on a desktop JVM): encrypt/decrypt use AES/CBC/PKCS5Padding with the
// fixed STAND_IN_KEY (so the stand-in server can read what the app sends, e.g. clientparams) and
// return Base64 (no wrap) of a random 16-byte IV followed by the cipher text; hash and getFileMd5
// are MD5; the database keys (getDatabaseKey, getKey) are derived from a random key kept per
// install in the app's private preferences. It decodes nothing encrypted by the original library.
package com.note.ndklib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeCrypto {

    private static final String PREFS_NAME = "ndklib_crypto";
    private static final String KEY_INSTALL_KEY = "install_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** AES-128 key of encrypt/decrypt, shared with the stand-in server (16 ASCII bytes). */
    public static final String STAND_IN_KEY = "noteStandInKey16";

    private static volatile NativeCrypto instance;

    private String environment = "release";
    private byte[] installKey;

    private NativeCrypto() {
    }

    public static NativeCrypto getInstance() {
        if (instance == null) {
            synchronized (NativeCrypto.class) {
                if (instance == null) {
                    instance = new NativeCrypto();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        loadKey(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    /**
     * Key for the notes database: stable for this install.
     */
    public String getDatabaseKey(Context context) {
        return deriveKey(context, "database");
    }

    /**
     * Key for the upload resource database: stable for this install.
     */
    public String getKey(Context context) {
        return deriveKey(context, "resource");
    }

    /**
     * AES-CBC with a random IV; the result is Base64 (no wrap) of IV followed by cipher text.
     * Returns null for null input.
     */
    public String encrypt(String input) {
        if (input == null) {
            return null;
        }
        byte[] key = STAND_IN_KEY.getBytes(UTF8);
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(input.getBytes(UTF8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * Reverses encrypt. Returns null when the input is null or was not made with STAND_IN_KEY.
     */
    public String decrypt(String input) {
        if (input == null) {
            return null;
        }
        byte[] key = STAND_IN_KEY.getBytes(UTF8);
        try {
            byte[] data = Base64.decode(input, Base64.NO_WRAP);
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public String hash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest((input == null ? "" : input).getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    /**
     * MD5 of the file, as 32 lower-case hex digits; null when the file cannot be read.
     */
    public String getFileMd5(String path) {
        if (path == null) {
            return null;
        }
        InputStream stream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            stream = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private String deriveKey(Context context, String label) {
        byte[] key;
        synchronized (this) {
            if (installKey == null) {
                loadKey(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            key = installKey;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return toHex(mac.doFinal(label.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException("key derivation failed", e);
        }
    }

    /**
     * Reads the install key from private preferences, creating and storing a random one the
     * first time.
     */
    private synchronized void loadKey(Context context) {
        if (installKey != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_INSTALL_KEY, null);
        byte[] key = null;
        if (stored != null) {
            try {
                key = Base64.decode(stored, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                key = null;
            }
        }
        if (key == null || key.length != 16) {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
            prefs.edit().putString(KEY_INSTALL_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        }
        installKey = Arrays.copyOf(key, key.length);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16));
            builder.append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
