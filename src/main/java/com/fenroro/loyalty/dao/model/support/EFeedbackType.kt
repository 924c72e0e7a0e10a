/*
 * Lists three feedback kinds, tying each to a radio button id and a string label.
 */
package com.fenroro.loyalty.dao.model.support

import com.fenroro.loyalty.R

enum class EFeedbackType {
    FEEDBACK {
        override val itemId: Int
            get() = R.id.rb_feedback
        override val type: String
            get() = "Feedback"
    },
    SUGGESTION {
        override val itemId: Int
            get() = R.id.rb_suggestion
        override val type: String
            get() = "Suggestion"
    },
    BUG {
        override val itemId: Int
            get() = R.id.rb_report_issue
        override val type: String
            get() = "Issue"
    };

    /**
     * Resource id of the radio button that selects this kind; each constant overrides it.
     */
    abstract val itemId: Int
    abstract val type: String
}
