// Stand-in for the uni-app runtime's Application (io.dcloud.application.DCloudApplication), which is
// not served anywhere: it makes itself the app context that UTSAndroid.getAppContext() returns.
package io.dcloud.application

import android.app.Application
import io.dcloud.uts.UTSAndroid

open class DCloudApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        UTSAndroid.appContext = this
    }
}
