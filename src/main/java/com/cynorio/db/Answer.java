/*
 * Stores one answer option, linked to its question row through the Question column; toString
 * returns the answer text.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** One possible answer to a {@link Question}. */
@Table(name = "Answers")
public class Answer extends Model {

    @Column public int answerId;
    @Column public String text;
    @Column(name = "Question") public Question question;

    @Override
    public String toString() {
        return text;
    }
}
