/*
 * Fills the activity's six annotated view fields with views looked up by id, and clears them again
 * on unbind.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosBindResultActivity_ViewBinding  implements Unbinder {
    private LuLiteosBindResultActivity target;

    public LuLiteosBindResultActivity_ViewBinding(LuLiteosBindResultActivity target) {
        // Uses the window's decor view as the lookup root, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }
    
    public LuLiteosBindResultActivity_ViewBinding(LuLiteosBindResultActivity target, View source) {
        this.target = target;

        // Each lookup is required and typed, so a missing id or a view of the wrong class fails
        // here during construction rather than later.
        target.mAliasEditView = Utils.findRequiredViewAsType(source, R.id.alias_editview, "field 'mAliasEditView'", EditText.class);
        target.mFailedLayout = Utils.findRequiredViewAsType(source, R.id.failed_layout, "field 'mFailedLayout'", LinearLayout.class);
        target.mStateImgView = Utils.findRequiredViewAsType(source, R.id.guide_imgview, "field 'mStateImgView'", ImageView.class);
        target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'mConfirmBtn'", Button.class);
        target.mIgnoreBtn = Utils.findRequiredViewAsType(source, R.id.ignore_button, "field 'mIgnoreBtn'", Button.class);
        target.mTipTextview = Utils.findRequiredViewAsType(source, R.id.tip_textview, "field 'mTipTextview'", TextView.class);
    }

    @Override
    public void unbind() {
        LuLiteosBindResultActivity target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a repeated unbind is caught
        // by the check above.
        this.target = null;

        target.mAliasEditView = null;
        target.mFailedLayout = null;
        target.mStateImgView = null;
        target.mConfirmBtn = null;
        target.mIgnoreBtn = null;
        target.mTipTextview = null;
    }
}
