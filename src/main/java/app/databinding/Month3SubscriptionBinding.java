/*
 * Binds month_3_subscription through SubscriptionPlanBinding's checked lookups. Its private
 * constructor makes bind the only way to create one.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** Typed handles for month_3_subscription (see SubscriptionPlanBinding). */
public final class Month3SubscriptionBinding extends SubscriptionPlanBinding {
    private Month3SubscriptionBinding(@NonNull View rootView) {
        super(rootView);
    }

    @NonNull
    public static Month3SubscriptionBinding bind(@NonNull View rootView) {
        return new Month3SubscriptionBinding(rootView);
    }
}
