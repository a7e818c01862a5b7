/*
 * Runs UploadWorker through WorkManager on two small files written to external storage, passing
 * their list as JSON under KEY_LIST and "folder-7" under KEY_FOLDERID, then checks what reached
 * drive. If a sign-in activity is set up first, the worker must succeed, report one result entry
 * per file in input order, and leave each file in drive with its name, that parent folder and
 * identical bytes. Without that sign-in, it must fail with no result and with drive left empty.
 * runWorker enqueues the request and polls until its state is finished before reading the final
 * WorkInfo.
 */
package com.ixverex.backup

import android.os.Environment
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.SignInActivity
import com.ixverex.backup.utils.MyConstants
import com.ixverex.backup.workManager.UploadWorker
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class UploadWorkerTest : HostTest() {

    /**
     * Lazy, so the files are written on first use, which is when runWorker builds json; a test
     * that never runs the worker writes nothing.
     */
    private val files by lazy {
        listOf("a.txt" to "first file", "b.pdf" to "%PDF second").map { (name, text) ->
            File(Environment.getExternalStorageDirectory(), name).apply { writeText(text) }
        }
    }
    /**
     * A getter, so the JSON is rebuilt on each read; every entry carries title, path and
     * checked=false, and the entries keep the order of files.
     */
    private val json get() = files.joinToString(",", "[", "]") { """{"title":"${it.name}","path":"${it.path}","checked":false}""" }

    @Test
    fun uploadWorkerCreatesTheFilesInDrive() {
        // Setting up the activity for the sign-in intent leaves a signed-in account for the
        // worker; the failing test below skips this step.
        Robolectric.buildActivity(SignInActivity::class.java,
            GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signInIntent).setup()
        val info = runWorker()
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        val result = JSONArray(info.outputData.getString(MyConstants.KEY_RESULT))
        assertEquals(files.size, result.length())
        files.forEachIndexed { i, file ->
            val stored = drive.files()[result.getJSONObject(i).getString("id")]!!
            assertEquals(file.name, result.getJSONObject(i).getString("name"))
            assertEquals(file.name, stored.name)
            assertEquals(listOf("folder-7"), stored.parents)
            assertTrue(file.readBytes().contentEquals(stored.bytes))
        }
    }

    @Test
    fun uploadWorkerWithoutSignedInAccountFails() {
        val info = runWorker()
        assertEquals(WorkInfo.State.FAILED, info.state)
        assertNull(info.outputData.getString(MyConstants.KEY_RESULT))
        assertTrue(drive.files().isEmpty())
    }

    private fun runWorker(): WorkInfo {
        val request = OneTimeWorkRequestBuilder<UploadWorker>().setInputData(Data.Builder()
            .putString(MyConstants.KEY_LIST, json).putString(MyConstants.KEY_FOLDERID, "folder-7").build()).build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so both tests stop waiting
        // whichever way the worker ends.
        waitFor("the upload worker") { work.getWorkInfoById(request.id).get().state.isFinished }
        // Read again after the wait, because the WorkInfo fetched inside waitFor is not kept.
        return work.getWorkInfoById(request.id).get()
    }
}
