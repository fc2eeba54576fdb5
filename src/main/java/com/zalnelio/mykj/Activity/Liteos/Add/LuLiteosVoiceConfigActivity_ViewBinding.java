/*
 * ButterKnife binding for the voice config screen: it finds the send button, status text, guide
 * image and animated image in the given view tree, stores them in the activity's fields and routes
 * send-button clicks to sendVoiceAction. unbind clears those fields and the click listener so the
 * activity's views are no longer held.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

import pl.droidsonroids.gif.GifImageView;

public class LuLiteosVoiceConfigActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private LuLiteosVoiceConfigActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View tvSendVoiceView;

  public LuLiteosVoiceConfigActivity_ViewBinding(LuLiteosVoiceConfigActivity obj) {
    // Uses the window's decor view as the root, so every bound id must be in the activity's
    // layout.
    this(obj, obj.getWindow().getDecorView());
  }

  public LuLiteosVoiceConfigActivity_ViewBinding(final LuLiteosVoiceConfigActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, using the description string in the error
    // message.
    view = Utils.findRequiredView(source, R.id.tv_send_voice, "field 'tv_send_voice' and method 'sendVoiceAction'");
    target.tv_send_voice =Utils.castView(view, R.id.tv_send_voice, "field 'tv_send_voice'", TextView.class);

    tvSendVoiceView = view;

    // The debouncing listener drops clicks that follow each other too quickly, which helps stop a
    // double tap from reaching sendVoiceAction twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View obj) {
       target.sendVoiceAction( obj);
      }
    });
    target.tv_state = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tv_state'", TextView.class);
    target.guide_imgview = Utils.findRequiredViewAsType(source, R.id.guide_imgview, "field 'guide_imgview'", ImageView.class);
    target.iv_send_dound_gif = Utils.findRequiredViewAsType(source, R.id.iv_send_dound_gif, "field 'iv_send_dound_gif'", GifImageView.class);
  }

  @Override
  public void unbind() {
    LuLiteosVoiceConfigActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    this.target = null;

    target.tv_send_voice = null;
    target.tv_state = null;
    target.guide_imgview = null;
    target.iv_send_dound_gif = null;

    // The listener is removed so the button no longer references the activity through the
    // anonymous class.
    tvSendVoiceView.setOnClickListener(null);

    tvSendVoiceView = null;
  }
}
