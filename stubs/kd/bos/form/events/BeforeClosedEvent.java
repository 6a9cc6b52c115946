// Stand-in for the host platform's BeforeClosedEvent: a plug-in may cancel the closing.
package kd.bos.form.events;

public class BeforeClosedEvent {
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
