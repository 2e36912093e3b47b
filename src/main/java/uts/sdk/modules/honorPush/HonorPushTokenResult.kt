/*
 * Token request result: the token on success, or an error code and message.
 */
package uts.sdk.modules.honorPush

import io.dcloud.uts.UTSObject

open class HonorPushTokenResult(
    var token: String? = null,
    var errCode: Number? = null,
    var errMsg: String? = null,
) : UTSObject()
