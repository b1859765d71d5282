/*
 * Mutable holder for the client credentials and endpoint URLs that RaltaTiaSdk parses from the
 * decrypted key. RaltaTiaSdk encrypts a whole instance for storage and also writes some fields to
 * prefs directly. sentryUrl is not a constructor argument: it starts as an empty string and is
 * assigned after construction, so it can end up null. toString prints every field, secrets
 * included, as RaltaTiaSdkSecrets{mClientHmac='...', ...}, with null fields shown as null.
 */
package app.sdk;

public class RaltaTiaSdkSecrets {
    public String apiConfigUrl;
    public String apiRootUrl;
    public String clientCode;
    public String clientHmac;
    public String clientId;
    public String clientSecret;
    public String sentryUrl = "";

    /**
     * Parameter order differs from field declaration order: both URLs come last, configUrl before
     * rootUrl.
     */
    public RaltaTiaSdkSecrets(String hmac, String id, String secret, String code, String configUrl, String rootUrl) {
        this.clientHmac = hmac;
        this.clientId = id;
        this.clientSecret = secret;
        this.clientCode = code;
        this.apiConfigUrl = configUrl;
        this.apiRootUrl = rootUrl;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RaltaTiaSdkSecrets{mClientHmac='");
        builder.append(this.clientHmac);
        builder.append('\'');
        builder.append(", mClientId='");
        builder.append(this.clientId);
        builder.append('\'');
        builder.append(", mClientSecret='");
        builder.append(this.clientSecret);
        builder.append('\'');
        builder.append(", mClientCode='");
        builder.append(this.clientCode);
        builder.append('\'');
        builder.append(", mSentryUrl='");
        builder.append(this.sentryUrl);
        builder.append('\'');
        builder.append(", mApiConfigUrl='");
        builder.append(this.apiConfigUrl);
        builder.append('\'');
        builder.append(", mApiRootUrl='");
        builder.append(this.apiRootUrl);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
