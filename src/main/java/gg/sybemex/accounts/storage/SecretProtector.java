package gg.sybemex.accounts.storage;

import java.io.IOException;

/** Encrypts the account vault for the current user. */
public interface SecretProtector {
    byte[] protect(byte[] plaintext) throws IOException;

    byte[] unprotect(byte[] ciphertext) throws IOException;

    /** False only for the memory-only protector: its vault writes nothing and keeps the data for the session. */
    default boolean persistent() {
        return true;
    }

    /** Protects nothing, so the vault never hands it data to write. */
    static SecretProtector memoryOnly() {
        return new SecretProtector() {
            @Override
            public byte[] protect(byte[] plaintext) throws IOException {
                throw new IOException("Credential protection is unavailable.");
            }

            @Override
            public byte[] unprotect(byte[] ciphertext) throws IOException {
                throw new IOException("Credential protection is unavailable.");
            }

            @Override
            public boolean persistent() {
                return false;
            }
        };
    }
}
