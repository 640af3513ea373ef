/*
 * Binds month_1_subscription by reusing SubscriptionPlanBinding's checked lookups. The private
 * constructor leaves bind as the only way to create one.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/** Typed handles for month_1_subscription (see SubscriptionPlanBinding). */
public final class Month1SubscriptionBinding extends SubscriptionPlanBinding {
    private Month1SubscriptionBinding(@NonNull View rootView) {
        super(rootView);
    }

    @NonNull
    public static Month1SubscriptionBinding bind(@NonNull View rootView) {
        return new Month1SubscriptionBinding(rootView);
    }
}
