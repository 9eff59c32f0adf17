// Stand-in for Google Play services' com.google.android.gms.common.api.Api. The Play services app
// is a device service that no machine here has; this class carries its real API name.
package com.google.android.gms.common.api;

/** Names one API that a GoogleApiClient is built for (LocationServices.API here). */
public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
