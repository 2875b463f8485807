// Stand-in for Google Mobile Ads' InitializationStatus: each adapter's state by class name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, String> m_AdapterStatus;

    public InitializationStatus(Map<String, String> adapterStatus) {
        m_AdapterStatus = adapterStatus;
    }

    public Map<String, String> getAdapterStatusMap() {
        return m_AdapterStatus;
    }
}
