/*
 * Share outcome; shareFile sets completed true once the chooser has been launched.
 */
package uts.sdk.modules.mShareFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MShareFileResult (
		@JsonNotNull
		open var completed: Boolean = false,
		open var activityType: String? = null
) : UTSObject()
