package uts.sdk.modules.oppoPush

import io.dcloud.uts.UTSObject

/**
 * Defaults are a failed, unsupported init until a caller sets the fields.
 */
open class OppoPushInitResult(
  @JvmField var success: Boolean = false,
  @JvmField var supported: Boolean = false,
  @JvmField var errMsg: String? = null
) : UTSObject()
