// Stand-in for the meta-data holder service of androidx.credentials' Play services provider
// (credentials-play-services-auth, not served here). It is never bound; the manifest entry only
// carries the meta-data that names CredentialProviderPlayServicesImpl.
package androidx.credentials.playservices

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
