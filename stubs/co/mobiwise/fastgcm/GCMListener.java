// Stand-in for FastGCM's GCMListener: what GCMManager reports to (registration, pushes, Play services errors).
package co.mobiwise.fastgcm;

import android.os.Bundle;

public interface GCMListener {
    void onDeviceRegisted(String token);

    void onMessage(String from, Bundle data);

    void onPlayServiceError();
}
