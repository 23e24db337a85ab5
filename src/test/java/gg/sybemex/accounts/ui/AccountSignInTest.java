/*
 * Drives the account popup on the multiplayer screen through the host's click, key, tick and dump
 * commands, with an app id set so sign-in reaches the device-code step. Both tests share one
 * booted host in no fixed order, which is why openPopup first closes any popup left open.
 * AccountSwitchTest reuses the static helpers. Key numbers are GLFW codes: 256 Escape, 257 Enter,
 * 258 Tab.
 */
package gg.sybemex.accounts.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.accounts.AccountManager;
import gg.sybemex.accounts.auth.DevicePrompt;
import net.minecraft.class_500;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Main;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The account switcher on the multiplayer screen with an app id set, against the sign-in stand-in. */
class AccountSignInTest {
    static Main host;

    @BeforeAll
    static void boot(@TempDir Path run) {
        // Set before Main.boot runs, so the client starts with it.
        System.setProperty("clay.microsoft.clientId", "3f2a9c1e-5b7d-4e8f-9a0b-1c2d3e4f5a6b");
        host = Main.boot(run, "Steve", UUID.nameUUIDFromBytes("Steve".getBytes()));
        host.client().method_1507(new class_500(host.client().field_1755));
    }

    /** Header with the session, the popup's launcher row, then a device-code sign-in that ends at the licence check. */
    @Test
    void signInEndsAtTheLicenceCheck() throws Exception {
        assertTrue(host.command("dump").contains("\"Minecraft-Accounts: Steve\""));
        String popup = openPopup(host);
        assertTrue(popup.contains("text: Steve") && popup.contains("text: Aktive Sitzung"), popup);
        startSignIn(host);
        // The code shown on screen must be the one held in the manager's prompt.
        assertTrue(host.command("dump").contains("text: " + state().prompt().userCode()));
        // Two Tabs from the close button, then Enter.
        assertEquals("[open] https://microsoft.com/devicelogin", keys(host, 258, 258, 257).strip()); // "Microsoft im Browser öffnen"
        String copied = keys(host, 258, 257).strip(); // "Code kopieren"
        DevicePrompt prompt = state().prompt();
        assertEquals("[clipboard] " + prompt.userCode(), copied);
        // Posts the code the way the page's form does; the client's waiting sign-in then goes on
        // to the licence check.
        HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("https://microsoft.com/devicelogin"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("otc=" + prompt.userCode())).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(page.body().contains("signed in"), page.body());
        // Joining "\ntext: " with a space lets a message wrapped over several text lines match as
        // one string.
        String refused = await(host, dump -> dump.replace("\ntext: ", " ").contains("Für diesen Account wurde Minecraft Java nicht freigeschaltet."));
        assertEquals(AccountManager.Phase.ERROR, state().phase(), refused);
    }

    /** Abbrechen and Escape both end a sign-in that waits for the code. */
    @Test
    void abbrechenAndEscapeCancelAWaitingSignIn() {
        openPopup(host);
        startSignIn(host);
        keys(host, 258, 258, 258, 258, 257); // "Abbrechen"
        // After cancelling, the manager is idle with the cancel message and no prompt, and the
        // popup is back at the account list.
        assertEquals(new AccountManager.State(AccountManager.Phase.IDLE, "Anmeldung abgebrochen.", null), state());
        assertTrue(host.command("dump").contains("text: DEINE ACCOUNTS"));
        keys(host, 256);
        openPopup(host);
        startSignIn(host);
        // This time Escape alone both ends the waiting sign-in and leaves the sign-in view.
        keys(host, 256);
        assertEquals(AccountManager.Phase.IDLE, state().phase());
        assertFalse(host.command("dump").contains("text: MIT MICROSOFT ANMELDEN"));
    }

    /** Clicks the header (closing an open popup first); focus starts on the close button. */
    static String openPopup(Main host) {
        String screen = host.command("dump");
        // Escape closes an open popup first, so a test can start from whatever the other test
        // left.
        if (screen.contains("text: DEINE ACCOUNTS") || screen.contains("text: MIT MICROSOFT ANMELDEN")) screen = keys(host, 256) + host.command("dump");
        Matcher header = Pattern.compile("widget: \\S+ \"Minecraft-Accounts: (\\w+)\" (\\d+),(\\d+) (\\d+)x(\\d+)").matcher(screen);
        assertTrue(header.find(), screen);
        // Clicks the horizontal middle of the header, 12 pixels below its top: a header at 100,5
        // sized 200x20 gives a click at 200 17.
        host.command("click " + (Integer.parseInt(header.group(2)) + Integer.parseInt(header.group(4)) / 2) + " " + (Integer.parseInt(header.group(3)) + 12));
        host.command("tick");
        return host.command("dump");
    }

    /** Shift+Tab from the close button wraps to the last action, "Account hinzufügen"; then wait for the device code. */
    static void startSignIn(Main host) {
        // The trailing 1 is the Shift modifier, so this is Shift+Tab.
        host.command("key 258 1");
        keys(host, 257);
        // Waits until the sign-in view is shown and the manager holds a device prompt.
        await(host, dump -> dump.contains("text: MIT MICROSOFT ANMELDEN") && state().prompt() != null);
    }

    static String keys(Main host, int... keys) {
        StringBuilder printed = new StringBuilder();
        for (int key : keys) printed.append(host.command("key " + key));
        // One tick after all keys lets the screen handle them before the next dump; the return
        // value is what each key printed, joined in order.
        host.command("tick");
        return printed.toString();
    }

    static AccountManager.State state() {
        return SybeMex.instance().accounts().state();
    }

    static String await(Main host, Predicate<String> condition) {
        // Twenty seconds from now. The deadline is checked after the condition, so a dump that
        // passes on the last loop still returns.
        long end = System.nanoTime() + 20_000_000_000L;
        for (;;) {
            host.command("tick");
            String dump = host.command("dump");
            if (condition.test(dump)) return dump;
            if (System.nanoTime() > end) throw new AssertionError("Timed out; last screen:\n" + dump);
            try { Thread.sleep(50); } catch (InterruptedException stop) { throw new AssertionError(stop); }
        }
    }
}
