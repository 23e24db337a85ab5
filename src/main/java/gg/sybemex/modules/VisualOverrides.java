/*
 * Replaces the server's time, rain and thunder values with configured ones while the matching
 * toggle is on, and otherwise returns the server value.
 */
package gg.sybemex.modules;

public final class VisualOverrides {
    private VisualOverrides() {}
    public static long time(long server, ModuleSettings config) {
        // Keeps the server's day count and replaces the time within the day; with server 50000 and
        // timeOfDay 6000 the result is 50000 - 2000 + 6000 = 54000.
        return config.timeChanger ? server - Math.floorMod(server, 24000) + config.timeOfDay : server;
    }
    public static float rain(float server, ModuleSettings config) {
        return config.weatherChanger ? config.weather.equals("CLEAR") ? 0 : (float) config.weatherStrength : server;
    }
    public static float thunder(float server, ModuleSettings config) {
        return config.weatherChanger ? config.weather.equals("THUNDER") ? (float) config.weatherStrength : 0 : server;
    }
}
