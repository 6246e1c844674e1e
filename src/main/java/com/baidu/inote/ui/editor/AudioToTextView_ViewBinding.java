/*
 * Binds AudioToTextView's tipText and audioRecButton fields from the inflated layout and routes
 * record-button clicks to onSpeechToText. unbind reverses this by clearing both fields and the
 * click listener. unbind works once; a second call throws IllegalStateException.
 */
package com.baidu.inote.ui.editor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class AudioToTextView_ViewBinding implements Unbinder {
  private AudioToTextView target;

  private View audioRecView;

  public AudioToTextView_ViewBinding(final AudioToTextView target, View source) {
    this.target = target;

    View view;
    target.tipText = Utils.findRequiredViewAsType(source, R.id.tipText, "field 'tipText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.audioRec, "field 'audioRecButton' and method 'onSpeechToText'");
    target.audioRecButton = Utils.castView(view, R.id.audioRec, "field 'audioRecButton'", AudioRecButton.class);
    // Kept so that unbind can remove the click listener.
    audioRecView = view;
    // The debouncing listener filters rapid repeat clicks, on top of the view's own 500 ms guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeechToText();
      }
    });
  }

  @Override
  public void unbind() {
    AudioToTextView target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipText = null;
    target.audioRecButton = null;

    audioRecView.setOnClickListener(null);
    audioRecView = null;
  }
}
