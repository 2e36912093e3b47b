package uts.sdk.modules.hmsPush

import io.dcloud.uts.UTSObject

/**
 * getToken() callback result. Like HmsPushInitResult but also carries the
 * HMS push token.
 */
open class HmsPushTokenResult(
	var token: String? = null,
	var errCode: Number? = null,
	var errMsg: String? = null
) : UTSObject()
