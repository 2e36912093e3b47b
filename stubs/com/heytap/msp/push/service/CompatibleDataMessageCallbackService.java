// Stand-in for the OPPO (Heytap) push SDK's compatible-channel message service (not served on Maven
// Central): the same Service, for messages of the compatible channel.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
