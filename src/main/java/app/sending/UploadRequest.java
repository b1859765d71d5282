/*
 * Pairs client settings with remote config. ReportUploader reads both to address, sign and
 * configure its upload.
 */
package app.sending;

import app.remoteconfig.RemoteConfigApi;
import app.settings.ClientSettings;

public class UploadRequest {
    public ClientSettings context;
    public RemoteConfigApi reporter;

    public UploadRequest(ClientSettings settings, RemoteConfigApi reporter) {
        this.context = settings;
        this.reporter = reporter;
    }
}
