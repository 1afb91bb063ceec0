package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A dispatcher's question; its answers are {@link Answer} rows. */
@Table(name = "Questions")
public class Question extends Model {

    @Column public int questionId;
    @Column public String text;
}
