/*
 * Result for both initialize callbacks; supported is true only on success.
 */
package uts.sdk.modules.vivoPush

import io.dcloud.uts.UTSObject

open class VivoPushInitResult (
	var success: Boolean = false,
	var supported: Boolean = false,
	var errMsg: String? = null
) : UTSObject()
