/*
 * Turns a dispatcher broadcast into either a plain text event or stored question rows. The
 * question is saved before its answers because each answer links to the saved row. The posted
 * event carries the question's database id from getId, not the server's id.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.db.Answer;
import com.cynorio.db.Question;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.data.BroadcastData;

import de.greenrobot.event.EventBus;

/**
 * A dispatcher's message: with answers it is stored as a question with its answers, else it is
 * passed on as text.
 */
public class BroadcastHandler extends AbstractPacketHandler<BroadcastData> {

    public BroadcastHandler(App app) {
        super(app, BroadcastData.class);
    }

    @Override
    public void handle(BroadcastData data) {
        // A null answer list and an empty one both mean a plain message.
        if (data.answers == null || data.answers.isEmpty()) {
            EventBus.getDefault().post(new DriverEvents.MessageReceived(data.text));
            return;
        }
        Question question = new Question();
        question.questionId = data.id;
        question.text = data.text;
        question.save();
        for (BroadcastData.AnswerData item : data.answers) {
            Answer answer = new Answer();
            answer.answerId = item.answerId;
            answer.text = item.text;
            answer.question = question;
            answer.save();
        }
        // Posted only after every answer is saved, so a listener that loads the question finds all
        // its answers.
        EventBus.getDefault().post(new DriverEvents.QuestionReceived(question.getId()));
    }
}
