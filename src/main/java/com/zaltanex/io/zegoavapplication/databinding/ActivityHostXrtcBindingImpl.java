/*
 * Fills the abstract binding's view fields from one pass over the inflated tree and runs the
 * dirty-flag cycle that ViewDataBinding expects. The static sViewsWithIds table gives each view id
 * a slot in the bindings array. The constructor casts each slot into the matching superclass
 * parameter, then tags the root and requests a first bind. The layout declares no variables and no
 * observed fields, so the binding methods only set or clear mDirtyFlags.
 */
package com.zaltanex.io.zegoavapplication.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaltanex.io.zegoavapplication.R;

public class ActivityHostXrtcBindingImpl extends ActivityHostXrtcBinding  {

    /**
     * No included layouts, so mapBindings has nothing to resolve from other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is left for the root view,
        // so the ids take slots 1 to 28.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.invite_party_layout, 1);
        sViewsWithIds.put(R.id.invite_party, 2);
        sViewsWithIds.put(R.id.invite_help_layout, 3);
        sViewsWithIds.put(R.id.help_mediate, 4);
        sViewsWithIds.put(R.id.video_contain, 5);
        sViewsWithIds.put(R.id.video_scroll_view, 6);
        sViewsWithIds.put(R.id.video_scroll_view_list, 7);
        sViewsWithIds.put(R.id.scroll_btn, 8);
        sViewsWithIds.put(R.id.scroll_left, 9);
        sViewsWithIds.put(R.id.scroll_right, 10);
        sViewsWithIds.put(R.id.record_layout, 11);
        sViewsWithIds.put(R.id.auto_tip, 12);
        sViewsWithIds.put(R.id.record_timer_layout, 13);
        sViewsWithIds.put(R.id.record_ball, 14);
        sViewsWithIds.put(R.id.record_time, 15);
        sViewsWithIds.put(R.id.record_button, 16);
        sViewsWithIds.put(R.id.host_bottom_layout, 17);
        sViewsWithIds.put(R.id.host_bottom_first, 18);
        sViewsWithIds.put(R.id.call_model, 19);
        sViewsWithIds.put(R.id.invite_list_btn, 20);
        sViewsWithIds.put(R.id.host_bottom_second, 21);
        sViewsWithIds.put(R.id.mic_btn, 22);
        sViewsWithIds.put(R.id.hung_btn, 23);
        sViewsWithIds.put(R.id.speaker_btn, 24);
        sViewsWithIds.put(R.id.camera_btn, 25);
        sViewsWithIds.put(R.id.user_list, 26);
        sViewsWithIds.put(R.id.invite_close, 27);
        sViewsWithIds.put(R.id.recyclerView, 28);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityHostXrtcBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 29 slots: the root at 0 plus the 28 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private ActivityHostXrtcBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the superclass's parameter order, not slot order: autoTip is slot 12
        // and callModel slot 19. The 0 is the count of observed fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.ImageButton) bindings[25]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.ImageButton) bindings[23]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageButton) bindings[22]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[28]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[24]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.zaltanex.io.zegoavapplication.ui.widgets.ObservableScrollView) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root to this binding so the binding can be found again from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because there are no variables; any nonzero value means a
                // rebind is pending.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock so scheduling the rebind does not hold it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            // Accepts any id and stores nothing, since the layout declares no variables.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole bind, since no expressions write to the views.
            mDirtyFlags = 0;
        }
    }
    /**
     * The superclass constructor runs before this initializer, the initializer then sets all bits,
     * and invalidateAll in the constructor body sets the value to 0x1, so hasPendingBindings is
     * true until the first executeBindings.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
