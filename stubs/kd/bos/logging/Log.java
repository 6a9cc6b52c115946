// Stand-in for the host platform's Log: writes to stderr.
package kd.bos.logging;

/**
 * Each error call prints its message line, then the throwable's stack trace.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO " + name + " " + message);
    }

    public void error(Throwable t) {
        error(String.valueOf(t), t);
    }

    public void error(String message, Throwable t) {
        System.err.println("ERROR " + name + " " + message);
        t.printStackTrace();
    }
}
