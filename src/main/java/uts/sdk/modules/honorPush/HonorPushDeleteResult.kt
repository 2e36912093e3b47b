/*
 * Result of a token deletion: a success flag, plus an optional error code and message.
 */
package uts.sdk.modules.honorPush

import io.dcloud.uts.UTSObject

open class HonorPushDeleteResult(
    var success: Boolean = false,
    var errCode: Number? = null,
    var errMsg: String? = null,
) : UTSObject()
