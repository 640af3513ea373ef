package com.lorrelix.ime.view

import android.content.Context
import android.widget.TextView

/** A candidate's text in a row of its own, as CandidateViewFactory makes it. */
class CandidateText(context: Context) : TextView(context)
