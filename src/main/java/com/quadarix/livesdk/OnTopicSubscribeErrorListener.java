/*
 * Callback that receives the error and the topic when a subscription fails.
 */
package com.quadarix.livesdk;

import com.quadarix.mapssdk.errors.MIError;

public interface OnTopicSubscribeErrorListener {

    void onTopicSubscribeError(MIError error, MPLiveTopic topic);

}
