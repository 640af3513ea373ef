/*
 * Sends one "CandidatePick" analytics event per call through a fresh EventTracker, with a "kind"
 * parameter that tells suggestion, prediction and word picks apart.
 */
package report;

import android.content.Context;

import com.lorrelix.baselibrary.utils.EventTracker;

/** Reports which candidate was picked for the typed word. */
public class CandidateReporter {
    private final Context context;

    private CandidateReporter(Context context) {
        this.context = context;
    }

    public static CandidateReporter with(Context context) {
        return new CandidateReporter(context);
    }

    public void reportSuggestion(String input, Object code, String text, Object candidate, boolean correction, String from) {
        // The candidate goes through String.valueOf, so a null candidate is sent as "null"; code
        // is passed on as given.
        new EventTracker(context).event("CandidatePick").param("kind", "suggestion").param("input", input)
                .param("code", code).param("text", text).param("candidate", String.valueOf(candidate))
                .param("correction", correction).param("from", from).send();
    }

    public void reportPrediction(String input, Object code, String text, Object candidate, Object source, String from) {
        // Like reportSuggestion, but it carries the candidate's source instead of the correction
        // flag, also turned to text with String.valueOf.
        new EventTracker(context).event("CandidatePick").param("kind", "prediction").param("input", input)
                .param("code", code).param("text", text).param("candidate", String.valueOf(candidate))
                .param("source", String.valueOf(source)).param("from", from).send();
    }

    public void reportWord(String input, String text, Object candidate) {
        // The word kind sends no code, correction or source, only input, text and candidate.
        new EventTracker(context).event("CandidatePick").param("kind", "word").param("input", input)
                .param("text", text).param("candidate", String.valueOf(candidate)).send();
    }
}
