/*
 * Signs in with MinecraftJavaAuthenticator's client id through MicrosoftAuthenticator's device
 * flow, approving the code by posting it to the verification page. It expects the sign-in to fail
 * with NO_JAVA_LICENSE.
 */
package gg.sybemex.accounts.auth;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.signin.SignIn;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LauncherTitleSignInTest {
    /** The launcher title id's flow (MinecraftAuth 5.0.0) ends at the licence check. */
    @Test
    void launcherTitleIdSignsInUpToTheLicenceCheck(@TempDir Path run) {
        String id = MinecraftJavaAuthenticator.CLIENT_ID;
        SignIn.start(run);
        try (MicrosoftAuthenticator authenticator = new MicrosoftAuthenticator()) {
            // approve is the device-prompt callback and does what the user would do on the page.
            AuthenticationException refused = assertThrows(AuthenticationException.class,
                    () -> authenticator.signIn(id, LauncherTitleSignInTest::approve, Cancellation.NONE));
            assertEquals(AuthenticationException.Reason.NO_JAVA_LICENSE, refused.reason());
        }
    }

    /** What the user does on the device-login page: enter the code. */
    static void approve(DevicePrompt prompt) {
        try {
            HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(prompt.verificationUri())
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("otc=" + prompt.userCode())).build(), HttpResponse.BodyHandlers.ofString());
            // Only a 200 page counts as approval. Checked exceptions from the request become
            // AssertionError, so the callback needs no throws clause.
            assertEquals(200, page.statusCode());
        } catch (Exception error) {
            throw new AssertionError(error);
        }
    }
}
