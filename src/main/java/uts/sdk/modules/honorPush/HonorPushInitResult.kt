/*
 * Support probe result: success and supported flags, error text, and the probe's numeric flags
 * with the matched package name.
 */
package uts.sdk.modules.honorPush

import io.dcloud.uts.UTSObject

open class HonorPushInitResult(
    var success: Boolean = false,
    var supported: Boolean = false,
    var errMsg: String? = null,
    var pkgInstalled: Number? = null,
    var brandMatch: Number? = null,
    var sdkCheck: Number? = null,
    var pkgName: String? = null,
) : UTSObject()
