/*
 * Hosts the screen content and feeds it ATM ids from the launch intent and from later intents. Two
 * state holders keep the ids. Composition reads them, decides whether the report and save sheets
 * start shown, and passes a callback that clears both ids once the deep link is handled.
 */
package online.alvovio.cashkaha

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.ui.ScreenContent
import app.atm.AtmMapViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: AtmMapViewModel by viewModels()

    private val atmId = mutableStateOf<String?>(null)
    private val reportAtmId = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        enableEdgeToEdge()

        atmId.value = intent?.getStringExtra("atm_id")
        reportAtmId.value = intent?.getStringExtra("report_atm_id")
        
        setContent {
            val atm = atmId.value
            val reportId = reportAtmId.value
            
            // Keyed on the id, so each new id resets the flag to its initial value, and toggles
            // made on screen last only while the id stays the same.
            var showReport by remember(reportId) { mutableStateOf(reportId != null) }
            var showSaveSheet by remember(atm) { mutableStateOf(atm != null) }

            ScreenContent(
                deepLinkReportId = reportId,
                showReport = showReport,
                onShowReportChange = { showReport = it },
                deepLinkAtmId = atm,
                showSaveSheet = showSaveSheet,
                onShowSaveSheetChange = { showSaveSheet = it },
                onClearDeepLink = {
                    reportAtmId.value = null
                    atmId.value = null
                }
            )
        }
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only non-null extras overwrite, so an intent carrying just one id leaves the other one
        // unchanged.
        intent.getStringExtra("atm_id")?.let {
            atmId.value = it
        }
        intent.getStringExtra("report_atm_id")?.let {
            reportAtmId.value = it
        }
    }
}
