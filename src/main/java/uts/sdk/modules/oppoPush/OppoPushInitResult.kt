package uts.sdk.modules.oppoPush

import io.dcloud.uts.UTSObject

/**
 * Defaults are a failed init that is not ready, until a caller sets the fields.
 */
open class OppoPushInitResult(
  @JvmField var success: Boolean = false,
  @JvmField var ready: Boolean = false,
  @JvmField var message: String? = null
) : UTSObject()
