/*
 * Forwards the report fetch for one key to the view model.
 */
package app.atm

class FetchReport(
    private val viewModel: AtmMapViewModel,
    private val key: String
) {
    suspend fun run() = viewModel.fetchAtmReports(key)
}
