/*
 * Runs every account workflow (initial load, Microsoft device sign-in, switching to a stored or
 * launcher account, forgetting an entry) as tasks on one daemon worker and hands each result back
 * to the client thread through SessionBridge.execute. Each public operation starts with begin,
 * which cancels the previous operation's flag, installs a fresh one and bumps generation. Every
 * later callback goes through onClient or valid, so work from a superseded or cancelled operation
 * is dropped. Persisting goes client → worker → client through saveThen, so the in-memory accounts
 * list changes only after repository.save returned. The UI reads the volatile State snapshot and
 * the View list.
 */
package gg.sybemex.accounts;

import gg.sybemex.accounts.auth.AuthenticatedAccount;
import gg.sybemex.accounts.auth.AuthenticationException;
import gg.sybemex.accounts.auth.Cancellation;
import gg.sybemex.accounts.auth.DevicePrompt;
import gg.sybemex.accounts.auth.MicrosoftAuthenticator;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Owns account workflows away from Minecraft's synchronous client thread.
 *
 * <p>Microsoft authentication, credential persistence and session switching all
 * run on one Clay worker.  Every operation has a monotonically increasing
 * generation; callbacks check it on the Minecraft thread before touching client
 * state or before committing a session switch, and completions from an
 * abandoned login are discarded.
 */
public final class AccountManager implements AutoCloseable {

    /**
     * Copy of the live session taken through SessionBridge.current. toString leaves out the token,
     * xuid and clientId, so a logged snapshot never prints them. sameSession compares only uuid,
     * name and token.
     */
    public record SessionSnapshot(UUID uuid, String name, String token, String xuid, String clientId) {
        @Override
        public String toString() {
            return "SessionSnapshot[uuid=" + uuid + ", name=" + name + ", token=<redacted>]";
        }
    }

    /**
     * One UI row. key is the stored account's UUID string, "launcher" or "current", and select
     * accepts only the first two. launcher marks rows that do not come from the stored list, and
     * persistent mirrors the repository.
     */
    public record View(
        String key,
        UUID uuid,
        String name,
        boolean active,
        boolean launcher,
        boolean persistent
    ) {
    }

    public enum Phase {
        LOADING,
        IDLE,
        AUTHENTICATING,
        WAITING,
        SWITCHING,
        SAVING,
        ERROR
    }

    public record State(Phase phase, String message, DevicePrompt prompt) {
        /**
         * LOADING, AUTHENTICATING, WAITING, SWITCHING and SAVING count as busy, so begin refuses a
         * new operation during any of them, including the initial load.
         */
        public boolean busy() {
            return phase != Phase.IDLE && phase != Phase.ERROR;
        }
    }

    /**
     * Built on the worker by SessionBridge.prepare. commit is then invoked on the client thread
     * inside the select commit runnable, after the session has been re-checked.
     */
    public interface SwitchPlan {
        void commit();

        boolean multiplayerAllowed();
    }

    /**
     * execute must run the action on the client thread. The unsynchronized writes to state,
     * accounts and expected rely on that single thread.
     */
    public interface SessionBridge {
        SessionSnapshot current();

        boolean canSwitch();

        SwitchPlan prepare(AuthenticatedAccount account) throws Exception;

        void execute(Runnable action);
    }

    public interface IdentityProvider extends AutoCloseable {
        AuthenticatedAccount signIn(String clientId, Consumer<DevicePrompt> prompt, Cancellation cancellation);

        AuthenticatedAccount refresh(
            String clientId,
            String refreshToken,
            UUID expectedUuid,
            Cancellation cancellation
        );

        AuthenticatedAccount validate(String minecraftToken, UUID expectedUuid, Cancellation cancellation);

        @Override
        default void close() {
        }
    }

    /**
     * Adapter that forwards each call unchanged to the authenticator. validate maps to
     * validateMinecraftToken, and close closes the authenticator.
     */
    public static IdentityProvider provider(MicrosoftAuthenticator authenticator) {
        return new IdentityProvider() {
            @Override
            public AuthenticatedAccount signIn(
                String clientId,
                Consumer<DevicePrompt> prompt,
                Cancellation cancellation
            ) {
                return authenticator.signIn(clientId, prompt, cancellation);
            }

            @Override
            public AuthenticatedAccount refresh(
                String clientId,
                String refreshToken,
                UUID expectedUuid,
                Cancellation cancellation
            ) {
                return authenticator.refresh(clientId, refreshToken, expectedUuid, cancellation);
            }

            @Override
            public AuthenticatedAccount validate(
                String minecraftToken,
                UUID expectedUuid,
                Cancellation cancellation
            ) {
                return authenticator.validateMinecraftToken(minecraftToken, expectedUuid, cancellation);
            }

            @Override
            public void close() {
                authenticator.close();
            }
        };
    }

    private final SessionBridge bridge;
    private final IdentityProvider provider;
    private final AccountRepository repository;
    private final String clientId;
    /**
     * Session captured once at construction. It backs the "launcher" row, and its token is what
     * select revalidates when switching back to it.
     */
    private final SessionSnapshot launcher;
    /**
     * Replaced with the authenticated name after a successful switch back to the launcher account,
     * so the launcher row shows the current name.
     */
    private volatile String launcherName;
    /**
     * A single thread serializes loads, sign-ins, refreshes and saves, so two repository writes
     * never overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Clay-Accounts");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Always an immutable list, replaced wholesale on the client thread. add, select and forget
     * derive the next list from it.
     */
    private volatile List<StoredAccount> accounts = List.of();
    private volatile State state = new State(Phase.LOADING, "Deine Accounts werden geöffnet …", null);
    /**
     * Set when the initial load fails. It blocks add, forget and switching to a stored account,
     * but switching to the launcher account stays possible.
     */
    private volatile boolean locked;
    private volatile boolean closed;
    /**
     * Incremented by begin, cancel and close. A callback whose captured request no longer equals
     * it is ignored.
     */
    private volatile long generation;
    /**
     * Each operation captures the flag current at its start. The provider polls it through
     * operationCancellation::get, and begin or cancel set it to true to stop that operation.
     */
    private volatile AtomicBoolean cancellation = new AtomicBoolean();
    /**
     * Session seen when select started. The commit runnable aborts when the live session no longer
     * matches it in uuid, name and token.
     */
    private SessionSnapshot expected;

    public AccountManager(
        SessionBridge bridge,
        IdentityProvider provider,
        AccountRepository repository,
        String clientId
    ) {
        this.bridge = bridge;
        this.provider = provider;
        this.repository = repository;
        this.clientId = clientId;
        this.launcher = bridge.current();
        this.launcherName = launcher.name();

        // The vault is read on the worker, but the result is applied on the client thread. The
        // closed check drops it if the manager was closed during the read.
        worker.submit(() -> {
            try {
                List<StoredAccount> loaded = repository.load();
                bridge.execute(() -> {
                    if (closed) {
                        return;
                    }
                    accounts = loaded;
                    state = new State(Phase.IDLE, "", null);
                });
            } catch (Exception e) {
                bridge.execute(() -> {
                    if (closed) {
                        return;
                    }
                    // The ERROR phase ends the LOADING phase, so begin accepts operations again,
                    // but locked keeps the unreadable store from being used.
                    locked = true;
                    state = new State(Phase.ERROR, "Deine gespeicherten Accounts konnten nicht geöffnet werden.", null);
                });
            }
        });
    }

    public State state() {
        return state;
    }

    public boolean microsoftConfigured() {
        return MicrosoftAppConfig.validClientId(clientId);
    }

    public boolean persistent() {
        return repository.persistent();
    }

    /**
     * The UI uses this to enable switching. It is not busy, not closed, and the bridge allows a
     * switch right now.
     */
    public boolean canSwitch() {
        return !closed && !state.busy() && bridge.canSwitch();
    }

    /**
     * Stored accounts come first in saved order, then the launcher row is inserted at index 0. If
     * nothing matches the live session, a "current" row goes in front. Example: stored [A, B],
     * launcher L, playing as L gives [L*, A, B]. Playing as an unknown X gives [X* current, L, A,
     * B].
     */
    public List<View> views() {
        SessionSnapshot current = bridge.current();
        List<View> result = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();
        for (StoredAccount account : accounts) {
            // The active row takes the live session name, because the name saved with the account
            // may be stale.
            boolean active = Objects.equals(current.uuid(), account.uuid());
            result.add(new View(
                account.uuid().toString(),
                account.uuid(),
                active ? current.name() : account.name(),
                active,
                false,
                persistent()
            ));
            seen.add(account.uuid());
        }
        // A launcher UUID that is also stored is represented only by its stored row, and a
        // launcher session without a UUID gets no row.
        if (launcher.uuid() != null && !seen.contains(launcher.uuid())) {
            boolean active = Objects.equals(current.uuid(), launcher.uuid());
            result.add(0, new View(
                "launcher",
                launcher.uuid(),
                active ? current.name() : launcherName,
                active,
                true,
                false
            ));
        }
        if (result.stream().noneMatch(View::active)) {
            result.add(0, new View("current", current.uuid(), current.name(), true, true, false));
        }
        return List.copyOf(result);
    }

    /**
     * Sign-in runs on the worker. The device prompt is published as WAITING, the resulting account
     * is merged into the list by updated, and saveThen persists it before the IDLE message
     * appears.
     */
    public void add() {
        if (!begin(
            Phase.AUTHENTICATING,
            "Microsoft-Anmeldung wird gestartet …"
        )) {
            return;
        }
        // These checks come after begin, so the refusal shows as an ERROR state for this
        // generation instead of silently doing nothing.
        if (!microsoftConfigured()) {
            fail(
                generation,
                "Microsoft-Anmeldung ist für diese Installation noch nicht eingerichtet."
            );
            return;
        }
        if (locked) {
            fail(generation, "Deine gespeicherten Accounts konnten nicht geöffnet werden.");
            return;
        }
        // Later calls to begin or cancel replace generation and cancellation, so the worker
        // lambdas must keep this operation's own values.
        long request = generation;
        AtomicBoolean operationCancellation = cancellation;
        worker.submit(() -> {
            try {
                // The prompt callback may fire on another thread. onClient moves the state update
                // to the client thread and drops it if the operation is stale.
                AuthenticatedAccount account = provider.signIn(
                    clientId,
                    prompt -> onClient(request, () -> state = new State(
                        Phase.WAITING,
                        "Melde dich im Microsoft-Fenster an.",
                        prompt
                    )),
                    operationCancellation::get
                );
                // signIn blocks until the user finishes, so the operation may have been cancelled
                // or superseded meanwhile.
                if (!valid(request)) {
                    return;
                }
                // Throws IOException when a ninth distinct account would be added, and failure
                // then shows the generic message.
                List<StoredAccount> next = updated(account);
                saveThen(
                    request,
                    next,
                    () -> state = new State(
                        Phase.IDLE,
                        "Account hinzugefügt. Wähle ihn zum Wechseln aus.",
                        null
                    )
                );
            } catch (Exception e) {
                failure(request, e);
            }
        });
    }

    /**
     * key must be a stored UUID string or "launcher". Any other key, including "current", fails as
     * no longer saved. The live session is recorded in expected so the final commit can detect a
     * change.
     */
    public void select(String key) {
        if (!begin(Phase.SWITCHING, "Dein Account wird gewechselt …")) {
            return;
        }
        SessionSnapshot current = bridge.current();
        StoredAccount stored = accounts.stream()
            .filter(account -> account.uuid().toString().equals(key))
            .findFirst()
            .orElse(null);
        // A stored key cannot be used while the store is locked, because its refreshed token could
        // not be saved.
        if (locked && stored != null) {
            fail(generation, "Deine gespeicherten Accounts konnten nicht geöffnet werden.");
            return;
        }
        if (stored == null && !key.equals("launcher")) {
            fail(generation, "Dieser Account ist nicht mehr gespeichert.");
            return;
        }
        UUID id = stored == null ? launcher.uuid() : stored.uuid();
        // Only the launcher path shortcuts an already active account. A stored account is
        // refreshed and re-saved even if it is active.
        if (stored == null && Objects.equals(id, current.uuid())) {
            state = new State(Phase.IDLE, "Dieser Account ist bereits aktiv.", null);
            return;
        }
        long request = generation;
        AtomicBoolean operationCancellation = cancellation;
        expected = current;
        worker.submit(() -> {
            try {
                AuthenticatedAccount authenticated;
                if (stored != null) {
                    authenticated = provider.refresh(
                        stored.clientId(),
                        stored.refreshToken(),
                        stored.uuid(),
                        operationCancellation::get
                    );
                } else {
                    // The launcher token must exist and have at least 16 characters. The
                    // IllegalStateException reaches failure and yields the generic re-login
                    // message.
                    if (
                        launcher.uuid() == null
                            || launcher.token() == null
                            || launcher.token().length() < 16
                    ) {
                        throw new IllegalStateException();
                    }
                    AuthenticatedAccount verified = provider.validate(
                        launcher.token(),
                        launcher.uuid(),
                        operationCancellation::get
                    );
                    // The launcher credential is never stored, so the account gets an EPOCH expiry
                    // and an empty refresh token. It does not go through updated.
                    authenticated = new AuthenticatedAccount(
                        verified.uuid(),
                        verified.name(),
                        verified.minecraftAccessToken(),
                        Instant.EPOCH,
                        "",
                        launcher.clientId(),
                        launcher.xuid()
                    );
                }
                if (!valid(request)) {
                    return;
                }
                // Refresh or validation must return the identity that was requested. A different
                // UUID aborts before anything is prepared.
                if (!id.equals(authenticated.uuid())) {
                    throw new IllegalStateException();
                }
                // prepare runs on the worker and may take time, so validity is checked again
                // before scheduling the commit.
                SwitchPlan prepared = bridge.prepare(authenticated);
                if (!valid(request)) {
                    return;
                }

                // Runs on the client thread. The commit is refused if a server connection now
                // blocks switching or the session changed since select began. A failing commit
                // leaves the ERROR message saying the old account stays active.
                Runnable commit = () -> {
                    if (!bridge.canSwitch() || !sameSession(bridge.current(), expected)) {
                        state = new State(
                            Phase.ERROR,
                            "Wechsel abgebrochen. Trenne zuerst die Serververbindung.",
                            null
                        );
                        return;
                    }
                    try {
                        prepared.commit();
                        if (stored == null) {
                            launcherName = authenticated.name();
                        }
                        state = new State(
                            Phase.IDLE,
                            prepared.multiplayerAllowed()
                                ? "Du spielst jetzt als " + authenticated.name() + "."
                                : "Dieser Account darf gerade nicht im Multiplayer spielen.",
                            null
                        );
                    } catch (Exception e) {
                        state = new State(
                            Phase.ERROR,
                            "Der Account konnte nicht gewechselt werden. Dein bisheriger Account bleibt aktiv.",
                            null
                        );
                    }
                };

                // The launcher switch needs nothing saved, so it commits directly. The stored path
                // goes through saveThen, which runs commit only after the save succeeded.
                if (stored == null) {
                    onClient(request, () -> {
                        state = new State(Phase.SAVING, "Dein Account wird gewechselt …", null);
                        commit.run();
                    });
                } else {
                    // Do not switch the local player until the new refresh
                    // credential has been saved.
                    saveThen(request, updated(authenticated), commit);
                }
            } catch (Exception e) {
                failure(request, e);
            }
        });
    }

    /**
     * Removes the row with the matching UUID string and saves the rest. An unknown key saves the
     * list unchanged, and the active session is not touched.
     */
    public void forget(String key) {
        if (!begin(Phase.SAVING, "Account wird aus der Liste entfernt …")) {
            return;
        }
        if (locked) {
            fail(generation, "Deine gespeicherten Accounts konnten nicht geöffnet werden.");
            return;
        }
        long request = generation;
        // The next list is computed now on the client thread, from the list current when forget
        // was called.
        List<StoredAccount> next = accounts.stream()
            .filter(account -> !account.uuid().toString().equals(key))
            .toList();
        worker.submit(() -> saveThen(
            request,
            next,
            () -> state = new State(Phase.IDLE, "Account aus der Liste entfernt.", null)
        ));
    }

    /**
     * Order matters: closed and busy refuse silently, and a blocked switch reports ERROR without
     * starting anything. Only then is the old flag signalled, a new flag installed and the
     * generation advanced, so stale callbacks from the old operation fail valid.
     */
    private boolean begin(Phase phase, String message) {
        if (closed) {
            return false;
        }
        if (state.busy()) {
            // Another operation is still running.
            return false;
        }
        if (!bridge.canSwitch()) {
            state = new State(Phase.ERROR, "Trenne zuerst die Serververbindung.", null);
            return false;
        }
        cancellation.set(true);
        cancellation = new AtomicBoolean();
        generation++;
        state = new State(phase, message, null);
        return true;
    }

    /**
     * Drops any entry with the same UUID and appends the replacement, so a refreshed account moves
     * to the end. Example: [A, B, C] with A refreshed gives [B, C, A]. The capacity check runs
     * after the removal, so re-authenticating one of 8 accounts succeeds, but a ninth new one
     * throws.
     */
    private List<StoredAccount> updated(AuthenticatedAccount account) throws IOException {
        StoredAccount replacement = new StoredAccount(
            account.uuid(),
            account.name(),
            account.clientId(),
            account.refreshToken()
        );
        List<StoredAccount> next = new ArrayList<>(accounts);
        next.removeIf(candidate -> candidate.uuid().equals(account.uuid()));
        next.add(replacement);
        if (next.size() > AccountRepository.MAX_ACCOUNTS) {
            throw new IOException("Account capacity reached");
        }
        return List.copyOf(next);
    }

    /**
     * Three hops: client (SAVING state), worker (repository.save), client (accounts assigned, then
     * completion). Each hop rechecks the generation, so a stale save neither writes nor publishes.
     */
    private void saveThen(long request, List<StoredAccount> next, Runnable completion) {
        onClient(request, () -> {
            // cancel ignores SAVING, so once this state is shown the save cannot be cancelled.
            state = new State(Phase.SAVING, "Dein Account wird sicher gespeichert …", null);
            worker.submit(() -> {
                try {
                    if (!valid(request)) {
                        return;
                    }
                    repository.save(next);
                    onClient(request, () -> {
                        accounts = next;
                        completion.run();
                    });
                } catch (Exception e) {
                    // Any save exception, including the repository's damaged or duplicate checks,
                    // becomes this message. It is dropped if the operation is stale.
                    fail(request, "Dein Account konnte nicht sicher gespeichert werden.");
                }
            });
        });
    }

    /**
     * Only the sign-in and switch phases can be cancelled. Bumping generation and setting the flag
     * makes every pending callback of the current operation fail valid.
     */
    public void cancel() {
        if (closed || !state.busy() || state.phase() == Phase.LOADING || state.phase() == Phase.SAVING) {
            return;
        }
        cancellation.set(true);
        generation++;
        state = new State(Phase.IDLE, "Anmeldung abgebrochen.", null);
    }

    /**
     * A callback counts only while the manager is open, the generation is unchanged and its
     * operation was not cancelled.
     */
    private boolean valid(long request) {
        return !closed && request == generation && !cancellation.get();
    }

    private void onClient(long request, Runnable action) {
        bridge.execute(() -> {
            if (valid(request)) {
                action.run();
            }
        });
    }

    private void fail(long request, String message) {
        onClient(request, () -> state = new State(
            Phase.ERROR,
            message,
            null
        ));
    }

    /**
     * AuthenticationException messages are shown as-is. Any other exception, including
     * IllegalStateException from select, becomes the generic re-login message.
     */
    private void failure(long request, Exception e) {
        if (!valid(request)) {
            return;
        }
        String message = e instanceof AuthenticationException
            ? e.getMessage()
            : "Dein Account konnte gerade nicht geöffnet werden. Melde dich bei Microsoft erneut an.";
        fail(request, message);
    }

    private static boolean sameIdentity(SessionSnapshot left, SessionSnapshot right) {
        return Objects.equals(left.uuid(), right.uuid()) && Objects.equals(left.name(), right.name());
    }

    private static boolean sameSession(SessionSnapshot left, SessionSnapshot right) {
        return sameIdentity(left, right) && Objects.equals(left.token(), right.token());
    }

    /**
     * The flag and generation are set first so queued client callbacks become no-ops. Then the
     * worker is interrupted and the provider and repository are closed.
     */
    @Override
    public void close() {
        closed = true;
        cancellation.set(true);
        generation++;
        worker.shutdownNow();
        provider.close();
        repository.close();
    }
}
