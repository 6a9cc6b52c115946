// Stand-in for the host platform's AppMetadata: an app's design-time metadata.
package kd.bos.metadata.devportal;

public class AppMetadata {
    private final String masterId;

    public AppMetadata(String masterId) {
        this.masterId = masterId;
    }

    public String getMasterId() {
        return masterId;
    }
}
