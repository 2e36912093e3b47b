// Stand-in for the uni-app runtime's entry activity (io.dcloud.PandoraEntryActivity), which is not
// served anywhere: a plain Activity that makes itself the activity UTSAndroid.getUniActivity() returns.
package io.dcloud

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

open class PandoraEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.uniActivity = this
    }
}
