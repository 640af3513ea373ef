/*
 * Binds the subscriptions dialog layout. It holds direct views for the VIP display, buy button,
 * hints, close image and plan group, plus three nested bindings for the one-month, three-month and
 * yearly plans. inflate builds the tree from the layout resource and calls bind, which looks up
 * each child by id in field order. For each plan view, bind first finds the included view and then
 * builds that plan's own binding from it, so the binding's fields are resolved against that
 * sub-tree. A missing id at any step aborts with an exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.view.RoundImageView;

public final class SubscriptionsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomTaskHint;

  @NonNull
  public final RelativeLayout buyVip;

  @NonNull
  public final TextView buyVipText;

  @NonNull
  public final View centerDivider;

  @NonNull
  public final ImageView close;

  @NonNull
  public final RelativeLayout contentGroup;

  @NonNull
  public final TextView gotoGoogle;

  /**
   * Built from the month_1_subscription view by that class's bind rather than held as a raw view;
   * the same holds for month3Subscription and yearSubscription.
   */
  @NonNull
  public final Month1SubscriptionBinding month1Subscription;

  @NonNull
  public final Month3SubscriptionBinding month3Subscription;

  @NonNull
  public final RoundImageView placeHolderImage;

  @NonNull
  public final LinearLayout planGroup;

  @NonNull
  public final TextView textHint;

  @NonNull
  public final ImageView vipDayCrown;

  @NonNull
  public final TextView vipDayDisplay;

  @NonNull
  public final RelativeLayout vipDisplayArea;

  @NonNull
  public final ImageView vipSubsCrownBkg;

  @NonNull
  public final YearSubscriptionBinding yearSubscription;

  private SubscriptionsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomTaskHint, @NonNull RelativeLayout buyVip,
      @NonNull TextView buyVipText, @NonNull View centerDivider, @NonNull ImageView close,
      @NonNull RelativeLayout contentGroup, @NonNull TextView gotoGoogle,
      @NonNull Month1SubscriptionBinding month1Subscription,
      @NonNull Month3SubscriptionBinding month3Subscription,
      @NonNull RoundImageView placeHolderImage, @NonNull LinearLayout planGroup,
      @NonNull TextView textHint, @NonNull ImageView vipDayCrown, @NonNull TextView vipDayDisplay,
      @NonNull RelativeLayout vipDisplayArea, @NonNull ImageView vipSubsCrownBkg,
      @NonNull YearSubscriptionBinding yearSubscription) {
    this.rootView = rootView;
    this.bottomTaskHint = bottomTaskHint;
    this.buyVip = buyVip;
    this.buyVipText = buyVipText;
    this.centerDivider = centerDivider;
    this.close = close;
    this.contentGroup = contentGroup;
    this.gotoGoogle = gotoGoogle;
    this.month1Subscription = month1Subscription;
    this.month3Subscription = month3Subscription;
    this.placeHolderImage = placeHolderImage;
    this.planGroup = planGroup;
    this.textHint = textHint;
    this.vipDayCrown = vipDayCrown;
    this.vipDayDisplay = vipDayDisplay;
    this.vipDisplayArea = vipDisplayArea;
    this.vipSubsCrownBkg = vipSubsCrownBkg;
    this.yearSubscription = yearSubscription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a null parent from the one-argument inflate, the root's layout params from the layout
    // file are not applied. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.subscriptions_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionsDialogBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the failing view. For
    // example, if close is missing, the lookups for content_group and every later view never run.
    missingId: {
      id = R.id.bottom_task_hint;
      TextView bottomTaskHint = ViewBindings.findChildViewById(rootView, id);
      if (bottomTaskHint == null) {
        break missingId;
      }

      id = R.id.buy_vip;
      RelativeLayout buyVip = ViewBindings.findChildViewById(rootView, id);
      if (buyVip == null) {
        break missingId;
      }

      id = R.id.buy_vip_text;
      TextView buyVipText = ViewBindings.findChildViewById(rootView, id);
      if (buyVipText == null) {
        break missingId;
      }

      id = R.id.center_divider;
      View centerDivider = ViewBindings.findChildViewById(rootView, id);
      if (centerDivider == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content_group;
      RelativeLayout contentGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = R.id.goto_google;
      TextView gotoGoogle = ViewBindings.findChildViewById(rootView, id);
      if (gotoGoogle == null) {
        break missingId;
      }

      id = R.id.month_1_subscription;
      // Found as a plain View because its contents are bound by the nested binding class on the
      // next line.
      View month1Subscription = ViewBindings.findChildViewById(rootView, id);
      if (month1Subscription == null) {
        break missingId;
      }
      // Nothing here catches an exception from the nested bind. One thrown there leaves this
      // method directly, and no later id, such as month_3_subscription, gets checked.
      Month1SubscriptionBinding binding_month1Subscription = Month1SubscriptionBinding.bind(month1Subscription);

      id = R.id.month_3_subscription;
      View month3Subscription = ViewBindings.findChildViewById(rootView, id);
      if (month3Subscription == null) {
        break missingId;
      }
      Month3SubscriptionBinding binding_month3Subscription = Month3SubscriptionBinding.bind(month3Subscription);

      id = R.id.place_holder_image;
      // Found by id like the plain views, but typed as the app's RoundImageView, so a view of
      // another class under this id fails the assignment with ClassCastException.
      RoundImageView placeHolderImage = ViewBindings.findChildViewById(rootView, id);
      if (placeHolderImage == null) {
        break missingId;
      }

      id = R.id.plan_group;
      LinearLayout planGroup = ViewBindings.findChildViewById(rootView, id);
      if (planGroup == null) {
        break missingId;
      }

      id = R.id.text_hint;
      TextView textHint = ViewBindings.findChildViewById(rootView, id);
      if (textHint == null) {
        break missingId;
      }

      id = R.id.vip_day_crown;
      ImageView vipDayCrown = ViewBindings.findChildViewById(rootView, id);
      if (vipDayCrown == null) {
        break missingId;
      }

      id = R.id.vip_day_display;
      TextView vipDayDisplay = ViewBindings.findChildViewById(rootView, id);
      if (vipDayDisplay == null) {
        break missingId;
      }

      id = R.id.vip_display_area;
      RelativeLayout vipDisplayArea = ViewBindings.findChildViewById(rootView, id);
      if (vipDisplayArea == null) {
        break missingId;
      }

      id = R.id.vip_subs_crown_bkg;
      ImageView vipSubsCrownBkg = ViewBindings.findChildViewById(rootView, id);
      if (vipSubsCrownBkg == null) {
        break missingId;
      }

      id = R.id.year_subscription;
      View yearSubscription = ViewBindings.findChildViewById(rootView, id);
      if (yearSubscription == null) {
        break missingId;
      }
      // The yearly plan is the last lookup, so its nested binding is built only after every direct
      // view has been found.
      YearSubscriptionBinding binding_yearSubscription = YearSubscriptionBinding.bind(yearSubscription);

      // The three nested bindings, not their raw views, go to the constructor. rootView is cast to
      // LinearLayout only here, after every lookup has succeeded.
      return new SubscriptionsDialogBinding((LinearLayout) rootView, bottomTaskHint, buyVip,
          buyVipText, centerDivider, close, contentGroup, gotoGoogle, binding_month1Subscription,
          binding_month3Subscription, placeHolderImage, planGroup, textHint, vipDayCrown,
          vipDayDisplay, vipDisplayArea, vipSubsCrownBkg, binding_yearSubscription);
    }
    // getResourceName turns the failing id into its full resource name, such as
    // package:id/year_subscription when the last lookup fails, and the exception carries that
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
