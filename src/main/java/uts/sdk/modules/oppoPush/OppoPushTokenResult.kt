/*
 * Plain result holder for a push token: registration id, numeric code and message.
 */
package uts.sdk.modules.oppoPush

import io.dcloud.uts.UTSObject

open class OppoPushTokenResult(
  @JvmField var regId: String? = null,
  @JvmField var code: Number? = null,
  @JvmField var message: String? = null
) : UTSObject()
