/*
 * Adds nothing to ExpandableView except its own type; it only passes the context to the superclass
 * constructor.
 */
package com.melnozo.mymobilesecurity.views;

import android.content.Context;

/**
 * One FAQ entry: the question as the title and the answer, shown when the question is tapped.
 */
public class QuestionAnswerExpandableView extends ExpandableView {

    public QuestionAnswerExpandableView(Context context) {
        super(context);
    }
}
