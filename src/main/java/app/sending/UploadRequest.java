package app.sending;

import app.remoteconfig.RemoteConfigApi;
import app.settings.Settings2;

public class UploadRequest {
    /**
     * ReportUploader casts this to ClientSettings, so it must be one.
     */
    public Settings2 context;
    public RemoteConfigApi reporter;

    public UploadRequest(Settings2 settings, RemoteConfigApi reporter) {
        this.context = settings;
        this.reporter = reporter;
    }
}
