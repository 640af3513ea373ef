/*
 * Holds the title, description, price and unit TextViews shared by the subscription plan layouts,
 * checking each one exists before storing it. The package-private constructor lets only classes in
 * this package extend it. Month1SubscriptionBinding and Month3SubscriptionBinding do this through
 * their bind methods.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for a subscription plan's layout (month_1_subscription, month_3_subscription,
 * year_subscription): the plan's title, description, price and currency.
 */
public class SubscriptionPlanBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView vipSubsPlanTitle;
    @NonNull
    public final TextView vipSubsPlanDesc;
    @NonNull
    public final TextView vipSubsPlanPrice;
    @NonNull
    public final TextView vipSubsPlanUnit;

    SubscriptionPlanBinding(@NonNull View rootView) {
        // The order of this array must match the assignments below: views[0] becomes the title and
        // views[3] the unit.
        int[] ids = {R.id.vip_subs_plan_title, R.id.vip_subs_plan_desc, R.id.vip_subs_plan_price, R.id.vip_subs_plan_unit};
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            // The message appends the full resource name from getResourceName, so the error names
            // the absent id rather than a raw integer.
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The cast comes after the checks, so a missing view is reported before a root of the
        // wrong type throws ClassCastException.
        this.rootView = (LinearLayout) rootView;
        this.vipSubsPlanTitle = views[0];
        this.vipSubsPlanDesc = views[1];
        this.vipSubsPlanPrice = views[2];
        this.vipSubsPlanUnit = views[3];
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
