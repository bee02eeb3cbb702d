/*
 * Gives typed, named access to the views of the activity_host_xrtc layout, one final field per
 * view with an id. Its static inflate methods inflate that layout, while bind wraps a view already
 * inflated from it. Every overload ends in a ViewDataBinding helper called with
 * R.layout.activity_host_xrtc, and the overloads without a component argument pass
 * DataBindingUtil's default one. The fields are filled only by the protected constructor, which
 * the concrete subclass calls with views it has found in the tree.
 */
package com.zaltanex.io.zegoavapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.ui.widgets.ObservableScrollView;

/**
 * Abstract, so callers get an instance from the static inflate and bind methods rather than by
 * construction.
 */
public abstract class ActivityHostXrtcBinding extends ViewDataBinding {
  @NonNull
  public final ImageView autoTip;

  @NonNull
  public final ImageButton callModel;

  @NonNull
  public final ImageButton cameraBtn;

  @NonNull
  public final TextView helpMediate;

  @NonNull
  public final LinearLayout hostBottomFirst;

  @NonNull
  public final LinearLayout hostBottomLayout;

  @NonNull
  public final LinearLayout hostBottomSecond;

  @NonNull
  public final ImageButton hungBtn;

  @NonNull
  public final ImageButton inviteClose;

  @NonNull
  public final LinearLayout inviteHelpLayout;

  @NonNull
  public final ImageButton inviteListBtn;

  @NonNull
  public final TextView inviteParty;

  @NonNull
  public final LinearLayout invitePartyLayout;

  @NonNull
  public final ImageButton micBtn;

  @NonNull
  public final ImageView recordBall;

  @NonNull
  public final TextView recordButton;

  @NonNull
  public final LinearLayout recordLayout;

  @NonNull
  public final TextView recordTime;

  @NonNull
  public final LinearLayout recordTimerLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout scrollBtn;

  @NonNull
  public final ImageButton scrollLeft;

  @NonNull
  public final ImageButton scrollRight;

  @NonNull
  public final ImageButton speakerBtn;

  @NonNull
  public final LinearLayout userList;

  @NonNull
  public final RelativeLayout videoContain;

  /**
   * Typed as the app's own ObservableScrollView, so callers can use its methods without a cast.
   */
  @NonNull
  public final ObservableScrollView videoScrollView;

  @NonNull
  public final LinearLayout videoScrollViewList;

  /**
   * The parameter order must match the subclass's super call, which passes the views by position;
   * swapping two views of the same type would still compile but bind the wrong view.
   * _localFieldCount is the number of observed fields, which the subclass gives as 0.
   */
  protected ActivityHostXrtcBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView autoTip, ImageButton callModel, ImageButton cameraBtn, TextView helpMediate,
      LinearLayout hostBottomFirst, LinearLayout hostBottomLayout, LinearLayout hostBottomSecond,
      ImageButton hungBtn, ImageButton inviteClose, LinearLayout inviteHelpLayout,
      ImageButton inviteListBtn, TextView inviteParty, LinearLayout invitePartyLayout,
      ImageButton micBtn, ImageView recordBall, TextView recordButton, LinearLayout recordLayout,
      TextView recordTime, LinearLayout recordTimerLayout, RecyclerView recyclerView,
      LinearLayout scrollBtn, ImageButton scrollLeft, ImageButton scrollRight,
      ImageButton speakerBtn, LinearLayout userList, RelativeLayout videoContain,
      ObservableScrollView videoScrollView, LinearLayout videoScrollViewList) {
    // Runs first, as Java requires, so the base holds the root view and component before any field
    // is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.autoTip = autoTip;
    this.callModel = callModel;
    this.cameraBtn = cameraBtn;
    this.helpMediate = helpMediate;
    this.hostBottomFirst = hostBottomFirst;
    this.hostBottomLayout = hostBottomLayout;
    this.hostBottomSecond = hostBottomSecond;
    this.hungBtn = hungBtn;
    this.inviteClose = inviteClose;
    this.inviteHelpLayout = inviteHelpLayout;
    this.inviteListBtn = inviteListBtn;
    this.inviteParty = inviteParty;
    this.invitePartyLayout = invitePartyLayout;
    this.micBtn = micBtn;
    this.recordBall = recordBall;
    this.recordButton = recordButton;
    this.recordLayout = recordLayout;
    this.recordTime = recordTime;
    this.recordTimerLayout = recordTimerLayout;
    this.recyclerView = recyclerView;
    this.scrollBtn = scrollBtn;
    this.scrollLeft = scrollLeft;
    this.scrollRight = scrollRight;
    this.speakerBtn = speakerBtn;
    this.userList = userList;
    this.videoContain = videoContain;
    this.videoScrollView = videoScrollView;
    this.videoScrollViewList = videoScrollViewList;
  }

  /**
   * Convenience form that uses the default binding component.
   */
  @NonNull
  public static ActivityHostXrtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout., root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivityHostXrtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout parameters, and it may be null.
    return ViewDataBinding.<ActivityHostXrtcBinding>inflateInternal(inflater, R.layout.activity_host_xrtc, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout parameters from the XML are not applied
   * until it is added to a container.
   */
  @NonNull
  public static ActivityHostXrtcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   * @deprecated Use DataBindingUtil.inflate(inflater, R.layout., null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityHostXrtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityHostXrtcBinding>inflateInternal(inflater, R.layout.activity_host_xrtc, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_host_xrtc instead of inflating a new one.
   */
  public static ActivityHostXrtcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance typed as Object.
   * @deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityHostXrtcBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the base method returns the general ViewDataBinding type.
    return (ActivityHostXrtcBinding)bind(component, view, R.layout.activity_host_xrtc);
  }
}
