/*
 * Handles one server answer on the feedback screen. It stops the activity's progress indicator,
 * then passes the answer to the activity's static fragment, whose show replaces the whole list.
 */
package com.ixlerio.app.module.feedback;

import app.feedback.ProgressStarter;

import com.ixlerio.app.entity.feedback.FeedbackMsgInfo;

import rx.functions.Action1;

/**
 * The server's answer to what was sent from the feedback screen: the whole conversation as it now
 * stands, newest first, which takes the place of the list; the spinner stops. time is when the
 * request was sent (its "st") and replyId the message it answers (0: none), as the request carried
 * them.
 */
public class FeedbackResultHandler implements Action1<FeedbackMsgInfo> {
    private final FeedbackMsgActivity activity;

    public FeedbackResultHandler(FeedbackMsgActivity activity, int time, int replyId) {
        this.activity = activity;
    }

    @Override
    public void call(FeedbackMsgInfo answer) {
        ProgressStarter.show(activity, false);
        // FeedbackMsgActivity.fragment must already exist when the answer arrives.
        FeedbackMsgActivity.fragment.show(answer);
    }
}
