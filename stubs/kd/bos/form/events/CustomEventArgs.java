// Stand-in for the host platform's CustomEventArgs: a custom event sent by a page in the form.
package kd.bos.form.events;

public class CustomEventArgs {
    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(String eventName, String eventArgs) {
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
