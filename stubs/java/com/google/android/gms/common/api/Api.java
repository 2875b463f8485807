// Stand-in for Google Play services' Api (absent from the served basement): names an API that a
// GoogleApiClient is built with, and the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String m_kName;

    public Api(String name) {
        m_kName = name;
    }

    @Override
    public String toString() {
        return m_kName;
    }
}
