/*
 * Unchecked exception that classifies an authentication failure by a fixed Reason and derives its
 * message from that reason. The constructor passes the reason through message() to the superclass,
 * so getMessage() yields the German user-facing text for that reason. Callers use reason() to
 * branch on the category instead of parsing the text.
 */
package gg.sybemex.accounts.auth;

public final class AuthenticationException extends RuntimeException {
    /**
     * Each constant maps to exactly one message in message().
     */
    public enum Reason {
        CONFIGURATION_REQUIRED,
        CANCELLED,
        ACCESS_DENIED,
        EXPIRED,
        RATE_LIMITED,
        SERVICE_UNAVAILABLE,
        INVALID_RESPONSE,
        APPLICATION_NOT_APPROVED,
        NO_JAVA_LICENSE,
        NO_MINECRAFT_PROFILE,
        ACCOUNT_MISMATCH,
        INTERACTION_REQUIRED
    }

    private final Reason reason;

    public AuthenticationException(final Reason reason) {
        super(message(reason));
        this.reason = reason;
    }

    public Reason reason() {
        return reason;
    }

    /**
     * The switch lists every Reason constant, so it needs no default, and a new constant without a
     * case stops compilation. A null reason throws NullPointerException here, before the exception
     * is built.
     */
    private static String message(final Reason reason) {
        return switch (reason) {
            case CONFIGURATION_REQUIRED -> "Die Microsoft-Anmeldung ist für diese Clay-Version noch nicht eingerichtet.";
            case CANCELLED -> "Anmeldung abgebrochen.";
            case ACCESS_DENIED -> "Die Anmeldung wurde nicht erlaubt. Prüfe auch die Freigaben deines Xbox-Profils.";
            case EXPIRED -> "Der Anmeldecode ist abgelaufen. Starte die Anmeldung erneut.";
            case RATE_LIMITED -> "Microsoft erhält gerade zu viele Anfragen. Versuche es gleich noch einmal.";
            case SERVICE_UNAVAILABLE -> "Die Anmeldung ist gerade nicht erreichbar. Dein bisheriger Account bleibt aktiv.";
            case INVALID_RESPONSE -> "Deine Anmeldung konnte nicht sicher bestätigt werden.";
            case APPLICATION_NOT_APPROVED -> "Diese Clay-Anmeldung ist noch nicht für den Minecraft-Dienst freigegeben.";
            case NO_JAVA_LICENSE -> "Für diesen Account wurde Minecraft Java nicht freigeschaltet.";
            case NO_MINECRAFT_PROFILE -> "Für diesen Account wurde kein Minecraft-Java-Profil gefunden.";
            case ACCOUNT_MISMATCH -> "Die Anmeldung gehört zu einem anderen Minecraft-Account.";
            case INTERACTION_REQUIRED -> "Melde diesen Microsoft-Account erneut an.";
        };
    }
}
