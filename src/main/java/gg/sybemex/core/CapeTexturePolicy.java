/*
 * Checks cape identifiers and downloaded cape textures. path accepts only a canonical UUID string
 * and builds the texture API path from it. validate throws IllegalArgumentException unless the
 * bytes pass the structural checks and their SHA-256 digest, as lowercase hex, equals the expected
 * hash.
 */
package gg.sybemex.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.UUID;

/** Validates cape IDs and cape texture PNGs (size, 64x32 dimensions and SHA-256 hash). */
public final class CapeTexturePolicy {
    private static final byte[] SIGNATURE = {
        (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    };

    private CapeTexturePolicy() {}

    /**
     * For example, an uppercase or unhyphenated ID fails the round-trip check, and malformed text
     * makes UUID.fromString throw.
     */
    public static String path(String capeId) {
        if (!UUID.fromString(capeId).toString().equals(capeId)) {
            throw new IllegalArgumentException("Invalid cape ID");
        }
        return "/api/capes/" + capeId + "/texture";
    }

    public static void validate(byte[] png, String expectedHash) {
        // The 33-byte minimum keeps the reads at offsets 12 to 23 in bounds. ByteBuffer reads
        // big-endian, so bytes 16–19 must encode width 64 and bytes 20–23 height 32. The hash
        // format is checked before hashing, so uppercase hex is rejected here.
        if (png.length < 33
            || png.length > 64 * 1024
            || !Arrays.equals(SIGNATURE, Arrays.copyOf(png, SIGNATURE.length))
            || !Arrays.equals(new byte[] {'I', 'H', 'D', 'R'}, Arrays.copyOfRange(png, 12, 16))
            || ByteBuffer.wrap(png, 16, 4).getInt() != 64
            || ByteBuffer.wrap(png, 20, 4).getInt() != 32
            || expectedHash == null
            || !expectedHash.matches("[a-f0-9]{64}")) {
            throw new IllegalArgumentException("Invalid cape PNG");
        }
        try {
            String actual = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
            // MessageDigest.isEqual compares the two hex strings without stopping at the first
            // differing byte.
            if (!MessageDigest.isEqual(
                actual.getBytes(StandardCharsets.US_ASCII),
                expectedHash.getBytes(StandardCharsets.US_ASCII)
            )) {
                throw new IllegalArgumentException("Cape hash mismatch");
            }
        } catch (NoSuchAlgorithmException error) {
            // Every Java platform must provide SHA-256, so its absence is reported as an unchecked
            // state error.
            throw new IllegalStateException(error);
        }
    }
}
