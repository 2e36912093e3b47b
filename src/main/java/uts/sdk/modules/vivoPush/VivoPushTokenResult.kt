/*
 * Token result: regId on success, or errCode and errMsg on failure.
 */
package uts.sdk.modules.vivoPush

import io.dcloud.uts.UTSObject

open class VivoPushTokenResult (
	var regId: String? = null,
	var errCode: Number? = null,
	var errMsg: String? = null
) : UTSObject()
