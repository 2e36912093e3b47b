/*
 * Error payload for rejected shares; createErrorObject fills errMsg and message with the same
 * text.
 */
package uts.sdk.modules.mShareFile

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MShareFileErrorObject (
		@JsonNotNull
		open var errCode: Number,
		open var errMsg: String? = null,
		open var message: String? = null
) : UTSObject()
