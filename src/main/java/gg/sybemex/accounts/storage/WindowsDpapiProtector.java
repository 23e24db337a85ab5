package gg.sybemex.accounts.storage;

import com.sun.jna.platform.win32.Crypt32Util;
import com.sun.jna.platform.win32.WinCrypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

/**
 * DPAPI protection bound to the current Windows user.
 */
public final class WindowsDpapiProtector implements SecretProtector {
    private static final byte[] ENTROPY =
            "gg.sybemex.accounts.vault\u0000v1".getBytes(StandardCharsets.UTF_8);

    /** @throws IOException on operating systems where this protector is unavailable */
    public WindowsDpapiProtector() throws IOException {
        if (!isWindows()) {
            throw new IOException("Windows credential protection is unavailable.");
        }
    }

    static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    }

    @Override
    public byte[] protect(byte[] plaintext) throws IOException {
        try {
            return Crypt32Util.cryptProtectData(
                    plaintext,
                    ENTROPY.clone(),
                    WinCrypt.CRYPTPROTECT_UI_FORBIDDEN,
                    "Clay Client account vault",
                    null);
        } catch (RuntimeException | LinkageError error) {
            throw new IOException("Windows credential protection failed.");
        }
    }

    @Override
    public byte[] unprotect(byte[] ciphertext) throws IOException {
        try {
            return Crypt32Util.cryptUnprotectData(
                    ciphertext,
                    ENTROPY.clone(),
                    WinCrypt.CRYPTPROTECT_UI_FORBIDDEN,
                    null);
        } catch (RuntimeException | LinkageError error) {
            throw new IOException("Windows credential recovery failed.");
        }
    }

    /** Returns a working DPAPI protector, or the memory-only protector. */
    static SecretProtector availableOrMemoryOnly() {
        if (!isWindows())
            return SecretProtector.memoryOnly();
        byte[] probe = new byte[32];
        byte[] encrypted = null;
        byte[] recovered = null;
        new SecureRandom().nextBytes(probe);
        try {
            WindowsDpapiProtector protector = new WindowsDpapiProtector();
            encrypted = protector.protect(probe);
            recovered = protector.unprotect(encrypted);
            return MessageDigest.isEqual(probe, recovered)
                    ? protector
                    : SecretProtector.memoryOnly();
        } catch (IOException | RuntimeException | LinkageError error) {
            return SecretProtector.memoryOnly();
        } finally {
            Arrays.fill(probe, (byte) 0);
            if (encrypted != null)
                Arrays.fill(encrypted, (byte) 0);
            if (recovered != null)
                Arrays.fill(recovered, (byte) 0);
        }
    }
}
