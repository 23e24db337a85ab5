/*
 * Maps an emote type and its elapsed seconds to fixed rotation values for both arms and the body.
 * Animated types oscillate with sines of t, so the same type and time always give the same pose.
 */
package gg.sybemex.cosmetics;

/** Deterministic pose for the vanilla arm and body parts. */
public record EmotePose(float rightPitch, float rightYaw, float rightRoll, float leftPitch, float leftYaw,
        float leftRoll, float bodyYaw, float bodyRoll) {
    public static EmotePose sample(EmoteType type, double t) {
        // sin(t*8) completes a cycle about every 0.79 s and sin(t*5.5) about every 1.14 s.
        float wave = (float) Math.sin(t * 8.0);
        float beat = (float) Math.sin(t * 5.5);
        return switch (type) {
            // MINI and DYNAMIC use a neutral pose, leaving their effect to other code.
            case MINI, DYNAMIC -> new EmotePose(0, 0, 0, 0, 0, 0, 0, 0);
            case TPOSE -> new EmotePose(0, 0, (float) Math.PI / 2, 0, 0, -(float) Math.PI / 2, 0, 0);
            case WAVE -> new EmotePose(-2.75f, -.15f, -.25f + wave * .32f, 0, 0, -.05f, 0, 0);
            case CHEER -> new EmotePose(-2.9f, 0, .32f + beat * .12f, -2.9f, 0, -.32f - beat * .12f, 0, beat * .035f);
            case DANCE -> new EmotePose(-.6f - beat * .65f, 0, .6f, -.6f + beat * .65f, 0, -.6f,
                    (float) Math.sin(t * 2.75) * .16f, beat * .09f);
        };
    }
}
