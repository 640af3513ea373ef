/*
 * Binding for the yearly plan layout, reusing every handle of SubscriptionPlanBinding; bind adds
 * nothing beyond passing the root to the superclass.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** Typed handles for year_subscription (see SubscriptionPlanBinding). */
public final class YearSubscriptionBinding extends SubscriptionPlanBinding {
    private YearSubscriptionBinding(@NonNull View rootView) {
        super(rootView);
    }

    @NonNull
    public static YearSubscriptionBinding bind(@NonNull View rootView) {
        return new YearSubscriptionBinding(rootView);
    }
}
