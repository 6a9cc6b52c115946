// Stand-in for the host platform's app metadata service: the app metadata it was fed, by app id.
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {
    public static final Map<String, AppMetadata> APP_METADATA = new HashMap<>();

    public static AppMetadata loadAppMetadataById(String appId) {
        return APP_METADATA.get(appId);
    }
}
