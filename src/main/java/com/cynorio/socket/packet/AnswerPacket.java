package com.cynorio.socket.packet;

import com.cynorio.db.Answer;
import com.cynorio.db.Question;

/**
 * The driver's answer to a dispatcher's question. Body: [questionId, answerId].
 */
public class AnswerPacket extends Packet {

    public AnswerPacket(Question question, Answer answer) {
        super(PacketCode.ANSWER_PACKET_CODE, question.questionId, answer.answerId);
    }
}
