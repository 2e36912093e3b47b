package uts.sdk.modules.mShareFile

import io.dcloud.uts.UTSObject

/**
 * shareFile reads filePath (null counts as "") and fileName (null or "" keeps the source name).
 */
open class MShareFileOptions (
		open var filePath: String? = null,
		open var fileName: String? = null
) : UTSObject()
