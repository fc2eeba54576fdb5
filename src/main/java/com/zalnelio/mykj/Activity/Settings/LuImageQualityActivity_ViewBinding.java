/*
 * Binds each @BindView field of the image quality activity by looking up its view id under a root
 * view and casting it to the field's type. unbind later nulls those fields.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zalnelio.mykj.R;

public class LuImageQualityActivity_ViewBinding implements Unbinder {
  private LuImageQualityActivity target;

  public LuImageQualityActivity_ViewBinding(LuImageQualityActivity target) {
    // Uses the window's decor view as the root, so the whole window is searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public LuImageQualityActivity_ViewBinding(LuImageQualityActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that error message.
    target.mMonitor = Utils.findRequiredViewAsType(source, R.id.monitor_view, "field 'mMonitor'", Monitor.class);
    target.contrastTextview = Utils.findRequiredViewAsType(source, R.id.contrast_textview, "field 'contrastTextview'", TextView.class);
    target.brightTextview = Utils.findRequiredViewAsType(source, R.id.bright_textview, "field 'brightTextview'", TextView.class);
    target.sharpTextview = Utils.findRequiredViewAsType(source, R.id.sharp_textview, "field 'sharpTextview'", TextView.class);
    target.saturationTextview = Utils.findRequiredViewAsType(source, R.id.saturation_textview, "field 'saturationTextview'", TextView.class);
    target.hueTextview = Utils.findRequiredViewAsType(source, R.id.hue_textview, "field 'hueTextview'", TextView.class);
    target.contrastSeekbar = Utils.findRequiredViewAsType(source, R.id.contrast_seekbar, "field 'contrastSeekbar'", SeekBar.class);
    target.brightSeekbar = Utils.findRequiredViewAsType(source, R.id.bright_seekbar, "field 'brightSeekbar'", SeekBar.class);
    target.sharpSeekbar = Utils.findRequiredViewAsType(source, R.id.sharp_seekbar, "field 'sharpSeekbar'", SeekBar.class);
    target.saturationSeekbar = Utils.findRequiredViewAsType(source, R.id.saturation_seekbar, "field 'saturationSeekbar'", SeekBar.class);
    target.hueSeekbar = Utils.findRequiredViewAsType(source, R.id.hue_seekbar, "field 'hueSeekbar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    LuImageQualityActivity target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields marks this binding as spent, even while its fields are
    // still being nulled.
    this.target = null;

    target.mMonitor = null;
    target.contrastTextview = null;
    target.brightTextview = null;
    target.sharpTextview = null;
    target.saturationTextview = null;
    target.hueTextview = null;
    target.contrastSeekbar = null;
    target.brightSeekbar = null;
    target.sharpSeekbar = null;
    target.saturationSeekbar = null;
    target.hueSeekbar = null;
  }
}
