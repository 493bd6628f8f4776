// Stand-in for the maker's common library (org.interlaken): the Apache HTTP client the downloads
// use, with timeouts, a prepared GET (user agent, gzip accepted) and a pooled connection manager
// so that a failed download does not block the next one.
package org.interlaken.common.net;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("deprecation")
public class CommonHttpClient extends DefaultHttpClient {

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        return new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault());
    }

    /** Connect and read timeouts in ms. */
    public void setTimeouts(int connTimeout, int soTimeout) {
        HttpConnectionParams.setConnectionTimeout(getParams(), connTimeout);
        HttpConnectionParams.setSoTimeout(getParams(), soTimeout);
    }

    public void prepareRequest(HttpGet request) {
        request.setHeader("User-Agent", UserAgentUtils.getUserAgent());
        request.setHeader("Accept-Encoding", "gzip");
    }

    public void shutdown() {
        getConnectionManager().shutdown();
    }
}
