// Stand-in output: what the host prints (chat, commands, opened URLs, clipboard), also collected per command.
package standin;

public final class Log {
    private static StringBuilder capture;

    private Log() {}

    public static synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
        if (capture != null) capture.append(line).append('\n');
    }

    static synchronized void begin() { capture = new StringBuilder(); }
    static synchronized String end() { String text = capture == null ? "" : capture.toString(); capture = null; return text; }
}
