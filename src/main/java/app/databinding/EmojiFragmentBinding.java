/*
 * Binds the emoji fragment layout. inflate creates the view tree from the layout resource without
 * attaching it, optionally adds it to the parent, then hands it to bind. bind resolves the view
 * pager, two recycler views and the swipe-refresh layout from the root. Once a binding exists, all
 * four references are final and non-null, so callers can use them without checks for the binding's
 * lifetime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.baselibrary.widgets.AutoViewPager;
import com.lorrelix.softkeyboard.sa.R;

public final class EmojiFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoViewPager autoViewpager;

  @NonNull
  public final RecyclerView recyclerGroup;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private EmojiFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AutoViewPager autoViewpager, @NonNull RecyclerView recyclerGroup,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.autoViewpager = autoViewpager;
    this.recyclerGroup = recyclerGroup;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmojiFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root's layout params from the layout file are
    // not turned into parent-specific params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmojiFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.normal_emoji_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmojiFragmentBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    // Lookups run in field order. id is set before each one so that, after a break, it names the
    // view that was not found, and the later lookups are skipped.
    missingId: {
      id = R.id.auto_viewpager;
      AutoViewPager autoViewpager = ViewBindings.findChildViewById(rootView, id);
      if (autoViewpager == null) {
        break missingId;
      }

      id = R.id.recycler_group;
      RecyclerView recyclerGroup = ViewBindings.findChildViewById(rootView, id);
      if (recyclerGroup == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The root is cast, not searched. If it is not a LinearLayout, the cast throws
      // ClassCastException even though every child was found.
      return new EmojiFragmentBinding((LinearLayout) rootView, autoViewpager, recyclerGroup,
          recyclerView, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
