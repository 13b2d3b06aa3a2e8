/*
 * Packs several unrelated zero-argument suppliers into one class, with index choosing the body and
 * payload supplying the object it acts on. The bodies compute a descriptor hash, build the
 * descriptor for kotlin.Unit, run a work task, reset scheduled work, iterate an array or create a
 * location client. Any other index returns payload itself.
 */
package serial.descriptors

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.os.Build
import apiclient.ApiOptions
import apiclient.ClientSettings
import app.location.work.LocationWorkHelper
import jobs.JobSchedulers
import jobs.SystemJobHelper
import kotlinx.serialization.descriptors.SerialDescriptor
import location.LocationApiClient
import serial.builders.buildSerialDescriptor
import serial.internal.SingletonSerializer
import serial.internal.hashCodeImpl
import tasks.TaskRunner
import work.Schedulers
import work.WorkRuntime
import work.WorkTask

class SwitchSupplier(@JvmField val index: Int, @JvmField val payload: Any?) : () -> Any? {
    override fun invoke(): Any? {
        return when (index) {
            0 -> {
                val descriptor = payload as SerialDescriptorImpl
                descriptor.hashCodeImpl(descriptor.typeParameterDescriptors)
            }

            // Builds an object-kind descriptor named kotlin.Unit with no type parameters; the
            // SwitchFunction1 case 1 block adds no elements, so the result has none.
            1 -> {
                val serializer = payload as SingletonSerializer
                @Suppress("UNCHECKED_CAST")
                val descriptor =
                    buildSerialDescriptor(
                        "kotlin.Unit",
                        ObjectKind,
                        arrayOf<SerialDescriptor>(),
                        SwitchFunction1(1, serializer) as DescriptorBuilder.() -> Unit
                    )
                descriptor

            }

            2 -> {
                TaskRunner.execute((payload as WorkTask))
                Unit

            }

            3 -> {
                // Cancel the scheduled jobs, reset the stored work state and schedule again.
                (payload as WorkRuntime).run {
                    // On API 34 and above, all jobs for this context are first cancelled through
                    // JobSchedulers.
                    if (Build.VERSION.SDK_INT >= 34) {
                        JobSchedulers.forContext(context).cancelAll()
                    }
                    val systemService = context.getSystemService("jobscheduler") as JobScheduler
                    val jobInfos = SystemJobHelper.pendingJobs(context, systemService)
                    // A null or empty pending list skips the loop; otherwise each pending job is
                    // cancelled by its id.
                    if (jobInfos != null && !jobInfos.isEmpty()) {
                        val iterator: Iterator<JobInfo> = jobInfos.iterator()
                        while (iterator.hasNext()) {
                            SystemJobHelper.cancelJobById(systemService, (iterator.next() as JobInfo).id)
                        }
                    }
                    val workSpecDao = workDatabase.workSpecDao()
                    val database = workSpecDao.database
                    database.assertNotSuspendingTransaction()
                    // The acquired statement is released in the outer finally, so it returns to
                    // the DAO even when the update throws.
                    val acquire = workSpecDao.resetStatement.acquire()
                    try {
                        // endTransaction runs in finally; the update is kept only if
                        // setTransactionSuccessful was reached.
                        database.beginTransaction()
                        try {
                            acquire.executeUpdateDelete()
                            database.setTransactionSuccessful()
                        } finally {
                            database.endTransaction()
                        }
                    } finally {
                        workSpecDao.resetStatement.release(acquire)
                    }
                    // Scheduling follows the reset, so the schedulers see the reset state.
                    Schedulers.schedule(configuration, workDatabase, schedulers)

                }
                Unit

            }

            4 -> {
                (payload as Array<*>).iterator()

            }

            5 -> {
                val parameters = (payload as LocationWorkHelper)
                // The helper's target must be a Context, otherwise the cast throws before the
                // client is built.
                LocationApiClient(
                    parameters.target as Context,
                    null,
                    LocationApiClient.API,
                    ApiOptions.NONE,
                    ClientSettings.DEFAULT
                )
            }

            else -> {
                payload
            }
        }
    }
}
