// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (ExoPlayer is not served by the registry): only the members
// the app calls. Its data sources really fetch the URI over HTTP (a GET with the given User-Agent, 8 s connect and
// read timeouts, any answer but 200 an error) and tell the listener every byte they read.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final TransferListener listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream in;
            private DataSpec dataSpec;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                this.dataSpec = dataSpec;
                connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Response code: " + code);
                }
                in = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int read = in.read(buffer, offset, length);
                if (read > 0 && listener != null) {
                    listener.onBytesTransferred(this, dataSpec, true, read);
                }
                return read;
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
