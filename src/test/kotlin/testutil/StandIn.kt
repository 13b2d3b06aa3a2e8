package testutil

import org.junit.rules.ExternalResource
import stubs.ApiServer

/** Starts the stand-in API server and points the app's client at it (outermost rule). */
class StandInServer : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = ApiServer().start()
        System.setProperty("cashkaha.api", server.baseUrl)
    }

    override fun after() {
        server.stop()
    }
}
