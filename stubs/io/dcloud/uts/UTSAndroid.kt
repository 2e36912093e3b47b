// Stand-in for the uni-app runtime's Android bridge (io.dcloud.uts), which is not served anywhere:
// UTSAndroid, UTSCallback and console, with only the members that the UTS modules call.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.net.Uri
import java.io.File

object UTSAndroid {
    @JvmField internal var appContext: Context? = null
    @JvmField internal var uniActivity: Activity? = null

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    /** An absolute path stays as it is; any other path is taken inside the app's files dir. */
    fun convert2AbsFullPath(path: String): String {
        val filesDir = appContext?.filesDir ?: return path
        return if (File(path).isAbsolute) path else File(filesDir, path).absolutePath
    }

    fun getFileProviderUri(file: File): Uri = Uri.fromFile(file)
}

/** A JS function handed to native code; the runtime calls it with the native arguments. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}
