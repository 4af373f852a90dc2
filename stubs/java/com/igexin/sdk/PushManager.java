/*
 * Stand-in for Getui push's PushManager (com.igexin.sdk), written from this app's calls
 * (GetuiIntentService.onReceiveMessageData): there is no push server, so feedback calls are recorded in
 * getFeedbacks() (in call order) and reported as sent.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    /** One sendFeedbackMessage call. */
    public static class Feedback {
        public final String taskId;
        public final String messageId;
        public final int actionId;

        Feedback(String taskId, String messageId, int actionId) {
            this.taskId = taskId;
            this.messageId = messageId;
            this.actionId = actionId;
        }
    }

    private static final PushManager INSTANCE = new PushManager();

    private final List<Feedback> feedbacks = new ArrayList<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Records the feedback for a received message; returns true (sent). */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        feedbacks.add(new Feedback(taskId, messageId, actionId));
        return true;
    }

    /** The feedback calls made so far (a copy). */
    public synchronized List<Feedback> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }
}
