/*
 * Turns the stored account list into versioned JSON bytes kept in a CredentialVault, and back.
 * load checks everything strictly: UTF-8, version 1, at most MAX_ACCOUNTS rows, canonical unique
 * UUIDs, and every StoredAccount rule. Any failed load marks the repository damaged, and save then
 * refuses to write over the existing data. Plaintext byte buffers are zero-filled after each use.
 */
package gg.sybemex.accounts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.sybemex.accounts.storage.CredentialVault;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public final class AccountRepository implements AutoCloseable {
    /**
     * Also checked by AccountManager.updated before a save is attempted.
     */
    public static final int MAX_ACCOUNTS = 8;

    private final CredentialVault vault;
    /**
     * Once set, it stays set for the lifetime of this instance.
     */
    private boolean damaged;

    public AccountRepository(CredentialVault vault) {
        this.vault = vault;
    }

    public boolean persistent() {
        return vault.persistent();
    }

    public List<StoredAccount> load() throws IOException {
        Optional<byte[]> loaded = vault.load();
        // An empty vault yields an empty list and is not an error.
        if (loaded.isEmpty()) {
            return List.of();
        }
        byte[] plain = loaded.get();
        try {
            // REPORT makes invalid UTF-8 throw CharacterCodingException instead of silently
            // decoding to replacement characters.
            String json = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(plain))
                .toString();
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A missing field gives a null element and so a RuntimeException, which is caught
            // below like any other malformed content.
            if (root.get("version").getAsInt() != 1) {
                throw new IllegalArgumentException();
            }
            JsonArray rows = root.getAsJsonArray("accounts");
            if (rows.size() > MAX_ACCOUNTS) {
                throw new IllegalArgumentException();
            }
            List<StoredAccount> result = new ArrayList<>();
            Set<UUID> ids = new HashSet<>();
            for (JsonElement element : rows) {
                JsonObject account = element.getAsJsonObject();
                String id = account.get("uuid").getAsString();
                UUID uuid = UUID.fromString(id);
                // The round trip rejects forms that UUID.fromString tolerates but does not print,
                // such as uppercase hex. ids.add rejects a UUID seen earlier in the array.
                if (!uuid.toString().equals(id) || !ids.add(uuid)) {
                    throw new IllegalArgumentException();
                }
                // The StoredAccount constructor throws IllegalArgumentException for invalid rows,
                // which also marks the data damaged.
                result.add(new StoredAccount(
                    uuid,
                    account.get("name").getAsString(),
                    account.get("clientId").getAsString(),
                    account.get("refreshToken").getAsString()
                ));
            }
            return List.copyOf(result);
        } catch (RuntimeException | CharacterCodingException e) {
            // Block later saves so the unreadable data is not overwritten.
            damaged = true;
            throw new IOException("Saved Microsoft accounts could not be opened");
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    /**
     * Validates size and uniqueness before building any JSON, so a rejected list never reaches the
     * vault. Rows are written in iteration order.
     */
    public void save(Collection<StoredAccount> accounts) throws IOException {
        if (damaged) {
            throw new IOException("Existing account data must be recovered before it can be changed");
        }
        if (accounts.size() > MAX_ACCOUNTS) {
            throw new IOException("Account capacity reached");
        }
        Set<UUID> ids = new HashSet<>();
        JsonArray rows = new JsonArray();
        for (StoredAccount account : accounts) {
            if (!ids.add(account.uuid())) {
                throw new IOException("Duplicate account");
            }
            JsonObject row = new JsonObject();
            row.addProperty("uuid", account.uuid().toString());
            row.addProperty("name", account.name());
            row.addProperty("clientId", account.clientId());
            row.addProperty("refreshToken", account.refreshToken());
            rows.add(row);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.add("accounts", rows);
        byte[] plain = root.toString().getBytes(StandardCharsets.UTF_8);
        try {
            vault.save(plain);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    @Override
    public void close() {
        vault.close();
    }
}
