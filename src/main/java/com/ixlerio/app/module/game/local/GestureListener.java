/*
 * Turns a gesture drawn on the overlay into a reload task. onGestureStarted flags a gesture that
 * begins too soon after the last one, and onGesture records that the finger actually moved.
 * onGestureEnded waits gestureDelay ms and then decides: over-long presses and too-soon gestures
 * are dropped, and anything else starts a GestureReloadTask on a new thread. The state lives in
 * small arrays created by setUpTools, which all the callbacks share.
 */
package com.ixlerio.app.module.game.local;

import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.view.MotionEvent;

import tasks.GestureReloadTask;

public final class GestureListener implements GestureOverlayView.OnGestureListener {
    public final GamePlayerWebViewActivity activity;
    public final long[] lastGestureEndTime;
    public final boolean[] gestureFlags;
    public final long[] gestureStartTime;

    public GestureListener(GamePlayerWebViewActivity activity, long[] lastGestureEndTime, boolean[] gestureFlags, long[] gestureStartTime) {
        this.activity = activity;
        this.lastGestureEndTime = lastGestureEndTime;
        this.gestureFlags = gestureFlags;
        this.gestureStartTime = gestureStartTime;
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlayView, MotionEvent motionEvent) {
        long downTime = motionEvent.getDownTime();
        // Example: with a 200 ms window, a gesture ending at 1000 and the next press at 1150 are
        // 150 ms apart, so the new gesture is flagged.
        if (downTime - this.lastGestureEndTime[0] < this.activity.gestureWindow) {//两次手势的时间间隔过短
            this.gestureFlags[1] = true;//标记间隔不足，不执行重载
        }
    }

    @Override
    public void onGesture(GestureOverlayView overlayView, MotionEvent motionEvent) {
        this.gestureFlags[0] = true;//标记手势开始
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlayView, MotionEvent motionEvent) {}

    @Override
    public void onGestureEnded(final GestureOverlayView overlayView, final MotionEvent motionEvent) {
        // A touch without movement is dropped, and its stroke is cleared.
        if (!this.gestureFlags[0]) {
            overlayView.clear(true);
            return;
        }
        this.lastGestureEndTime[0] = motionEvent.getEventTime();
        final long pressDuration = motionEvent.getEventTime() - motionEvent.getDownTime();//按下持续时间（事件在回调返回后可能被回收）
        // new Handler() uses the calling thread's looper, which is the UI thread for overlay
        // callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a press from 0 to 3500 with a 3000 ms limit is dropped.
                if (pressDuration > activity.gestureHoldLimit) {//按下持续时间超过上限
                    gestureFlags[0] = false;//重置手势状态
                    overlayView.clear(true);
                    return;
                }
                // The too-soon flag is cleared here, so it affects only one gesture.
                if (gestureFlags[1]) {//两次手势间隔过短
                    gestureFlags[0] = false;//重置手势状态
                    gestureFlags[1] = false;
                    return;
                }
                gestureFlags[0] = false;//重置手势状态
                gestureStartTime[0] = 0;//重置手势开始时间
                lastGestureEndTime[0] = 0;//重置手势结束时间
                new Thread(new GestureReloadTask(activity, overlayView)).start();//执行手势任务，传入负责手势检测的GestureOverlayView对象
            }
        }, this.activity.gestureDelay);
    }
}
