package uts.sdk.modules.hmsPush

import io.dcloud.uts.UTSObject

/**
 * Callback result shared by initialize() and turnOffPush().
 *   success: true on success, false on failure
 *   errCode: status code of the failure, or -1 when none is available
 *   errMsg:  failure description
 */
open class HmsPushInitResult(
	var success: Boolean = false,
	/** Exception status code or -1 fallback */
	var errCode: Number? = null,
	var errMsg: String? = null
) : UTSObject()
