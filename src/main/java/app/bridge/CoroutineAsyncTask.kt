package app.bridge

import com.solvavo.android.KonyApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Class for running a task in background.
 * */
@Suppress("DEPRECATION")
abstract class CoroutineAsyncTask<Params, Progress, Result>
{
    private val tag = "CoroutineAsyncTask"
    /**
     * Set by execute(); each execute() call replaces it, so cancel() and isJobCompleted() only see
     * the latest run.
     */
    private lateinit var job: Job


    protected open fun onPreExecute() {}

    /**Override this method to run any code after code is finished running on background thread.*/
    protected open fun onPostExecute(result: Result?) {}

    /**override this method to carry out any operation which will not be performed if job is cancelled somehow.
     * For eg, in order to display loader we write code which is carried out when calling execute() and before calling cancel() method.
     * So to remove loader when task is cancelled we write that logic here.*/
    protected open fun onCancelled() {}

    /**This method is called to run the task on background thread and return the result.
     * Write your code of the task to be run on background thread.*/
    protected abstract fun doInBackground(vararg params:Params):Result?

    /**Call this method to start the job execution.
     * Do not write any code after calling this method because it gets executed asynchronously. */
    fun execute(vararg params: Params)
    {
        // A fresh scope per call, tied to no lifecycle; the job lives until it finishes or
        // cancel() is called.
        job = CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            // withContext suspends the main coroutine without blocking the main thread; if the job
            // is cancelled meanwhile, onPostExecute is skipped.
            onPostExecute(withContext(Dispatchers.IO) {
                doInBackground(*params)
            })
        }
    }

    /**Calling this method will prematurely stop the ongoing task. If onCancelled() has been overriden, that code will also be executed.*/
    fun cancel()
    {
        try {
            if (this::job.isInitialized)
            {
                // Cancellation does not interrupt doInBackground once it is running on IO; only
                // its result is dropped.
                job.cancel()
                // Runs even when the job had already completed, so onCancelled may follow
                // onPostExecute.
                onCancelled()
            }
            else {
                KonyApplication.getKonyLoggerInstance().log(2, tag, "lateinit property job has not been initialized")
            }
        }
        catch (ce:CancellationException){
            KonyApplication.getKonyLoggerInstance().log(2, tag, ce.message)
        }
        catch (ise:IllegalStateException){
            KonyApplication.getKonyLoggerInstance().log(2, tag, ise.message)
        }
    }

    /**Call this to get whether current job has been completed or not.*/
    fun isJobCompleted():Boolean
    {
        return if (this::job.isInitialized)
        {
            job.isCompleted
        }
        else {
            KonyApplication.getKonyLoggerInstance().log(2, tag, "lateinit property job has not been initialized")
            // A task never executed reports completed, so callers polling for completion do not
            // wait for it.
            true
        }
    }
}
