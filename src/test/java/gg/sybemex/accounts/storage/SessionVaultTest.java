package gg.sybemex.accounts.storage;

import gg.sybemex.accounts.AccountRepository;
import gg.sybemex.accounts.StoredAccount;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class SessionVaultTest {
    /** Without Windows protection the vault writes nothing, says so, and keeps the list until it is closed. */
    @Test
    void keepsTheListForTheSessionOnly(@TempDir Path config) throws Exception {
        Path file = config.resolve("clay-client").resolve("accounts.vault");
        StoredAccount account = new StoredAccount(UUID.randomUUID(), "Alex", UUID.randomUUID().toString(), "refresh-0123456789");
        try (AccountRepository repository = new AccountRepository(CredentialVault.forCurrentUser(file))) {
            assertFalse(repository.persistent());
            assertEquals(List.of(), repository.load());
            repository.save(List.of(account));
            // The repository zeroes what it saves and loads, so each load must get its own copy.
            assertEquals(List.of(account), repository.load());
            assertEquals(List.of(account), repository.load());
        }
        assertFalse(Files.exists(file.getParent()));
        try (AccountRepository next = new AccountRepository(CredentialVault.forCurrentUser(file))) {
            assertEquals(List.of(), next.load());
        }
    }
}
