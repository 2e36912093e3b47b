/*
 * JSON form of the share options; reading filePath before it is set throws.
 */
package uts.sdk.modules.mShareFile

import io.dcloud.uts.UTSJSONObject

open class MShareFileOptionsJSONObject : UTSJSONObject() {
		open lateinit var filePath: String
		open var fileName: String? = null
}
