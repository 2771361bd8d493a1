/*
 * Handles a sent text message's answer exactly as FeedbackResultHandler does, passing the time on
 * and 0 as the reply id.
 */
package com.ixlerio.app.module.feedback;

import com.ixlerio.app.entity.feedback.FeedbackMsgEntity;

/**
 * A typed message reached the server: its answer, the conversation with the message in it, is
 * shown as for any other request.
 */
public class FeedbackSendSuccessAction extends FeedbackResultHandler {
    public FeedbackSendSuccessAction(FeedbackMsgActivity activity, FeedbackMsgEntity info, int time) {
        super(activity, time, 0);
    }
}
