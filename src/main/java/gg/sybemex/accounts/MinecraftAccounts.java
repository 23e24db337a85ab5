/*
 * Builds the AccountManager for the running client. Settings and the credential vault live in a
 * clay-client folder under the config directory. The anonymous SessionBridge reads the current
 * session, runs actions through client.execute and prepares switches through
 * MinecraftSessionSwitcher. The returned SwitchPlan applies the switch and resets player-specific
 * services.
 */
package gg.sybemex.accounts;

import gg.sybemex.SybeMex;
import gg.sybemex.accounts.auth.AuthenticatedAccount;
import gg.sybemex.accounts.auth.MicrosoftAuthenticator;
import gg.sybemex.accounts.session.MinecraftSessionSwitcher;
import gg.sybemex.accounts.storage.CredentialVault;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_310;
import net.minecraft.class_320;

import org.slf4j.LoggerFactory;

/** Wires Microsoft sign-in, account storage and session switching together. */
public final class MinecraftAccounts {
    private MinecraftAccounts() {
    }

    public static AccountManager create(class_310 client, Path configDirectory) {
        Path directory = configDirectory.resolve("clay-client");
        // If loading the settings fails, the id stays "", so microsoftConfigured is false and add
        // reports that sign-in is not set up.
        String clientId = "";
        try {
            clientId = MicrosoftAppConfig.load(directory.resolve("microsoft.json"));
        } catch (IOException e) {
            LoggerFactory.getLogger("ClayAccounts").warn("Microsoft application settings could not be loaded.");
        }
        AccountRepository repository = new AccountRepository(
            CredentialVault.forCurrentUser(directory.resolve("accounts.vault"))
        );
        AccountManager.SessionBridge bridge = new AccountManager.SessionBridge() {
            @Override
            public AccountManager.SessionSnapshot current() {
                // The two Optional values become "" when absent, which StoredAccount-free paths
                // like the launcher switch pass on as-is.
                class_320 session = client.method_1548();
                return new AccountManager.SessionSnapshot(
                    session.method_44717(),
                    session.method_1676(),
                    session.method_1674(),
                    session.method_38741().orElse(""),
                    session.method_38740().orElse("")
                );
            }

            @Override
            public boolean canSwitch() {
                return MinecraftSessionSwitcher.canApply(client);
            }

            @Override
            public void execute(Runnable action) {
                client.execute(action);
            }

            @Override
            public AccountManager.SwitchPlan prepare(
                AuthenticatedAccount account
            ) throws Exception {
                // Blank xuid or clientId become Optional.empty through optional, so the launcher's
                // "" values are not turned into present values.
                class_320 next = new class_320(
                    account.name(),
                    account.uuid(),
                    account.minecraftAccessToken(),
                    optional(account.xuid()),
                    optional(account.clientId())
                );
                MinecraftSessionSwitcher.Prepared prepared = MinecraftSessionSwitcher.prepare(
                    client,
                    next
                );
                return new AccountManager.SwitchPlan() {
                    @Override
                    public boolean multiplayerAllowed() {
                        return prepared.multiplayerAllowed();
                    }

                    @Override
                    public void commit() {
                        // The old token and its origin are read before apply, while they still
                        // belong to the previous account.
                        SybeMex clay = SybeMex.instance();
                        String oldToken = clay.config().clientToken;
                        String oldOrigin = clay.config().clientTokenOrigin;
                        String currentOrigin = clay.config().apiUrl;
                        MinecraftSessionSwitcher.apply(client, prepared);
                        // After the switch, presence is retried and capes and cosmetics are
                        // cleared, so nothing cached for the old player remains.
                        clay.presence().retry();
                        // Player-specific server identity must not follow the
                        // user after an account switch.
                        clay.capes().clear(client);
                        clay.cosmetics().clear();
                        // The logout runs only for a non-blank token issued by the currently
                        // configured API origin. Its failure is swallowed by exceptionally.
                        if (
                            !oldToken.isBlank()
                                && oldOrigin != null
                                && oldOrigin.equals(currentOrigin)
                        ) {
                            // Best-effort logout of the previous client token.
                            clay.api()
                                .post(oldOrigin, "/api/client/logout", Map.of(), oldToken)
                                .exceptionally(error -> null);
                        }
                    }
                };
            }
        };
        return new AccountManager(
            bridge,
            AccountManager.provider(new MicrosoftAuthenticator()),
            repository,
            clientId
        );
    }

    /**
     * Maps null or blank to Optional.empty, and any other string to a present value.
     */
    private static Optional<String> optional(String value) {
        return value != null && !value.isBlank()
            ? Optional.of(value)
            : Optional.empty();
    }
}
