/*
 * Connects FeedbackActivity's four view fields to views found in the given source view, and routes
 * clicks on the QQ button and the copy text to viewsOnClick through debounced listeners. The two
 * clicked views are kept in their own fields so unbind can remove their listeners after the
 * activity's fields are nulled. unbind can run only once; a second call throws
 * IllegalStateException because target is already null.
 */
package com.baidu.inote.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View viewFeedbackToQQ;

  private View viewFeedbackQQCopy;

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.feedbackContent = Utils.findRequiredViewAsType(source, R.id.feedback_content, "field 'feedbackContent'", EditText.class);
    target.feedbackQQ = Utils.findRequiredViewAsType(source, R.id.feedback_qq, "field 'feedbackQQ'", EditText.class);
    view = Utils.findRequiredView(source, R.id.feedback_to_qq, "field 'feedbackToQQ' and method 'viewsOnClick'");
    target.feedbackToQQ = Utils.castView(view, R.id.feedback_to_qq, "field 'feedbackToQQ'", Button.class);
    viewFeedbackToQQ = view;
    // A debounced listener, so a second click in quick succession is dropped before it reaches
    // viewsOnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_qq_copy, "field 'feedbackQQCopy' and method 'viewsOnClick'");
    target.feedbackQQCopy = Utils.castView(view, R.id.feedback_qq_copy, "field 'feedbackQQCopy'", TextView.class);
    viewFeedbackQQCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewsOnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call fails the check above.
    this.target = null;

    target.feedbackContent = null;
    target.feedbackQQ = null;
    target.feedbackToQQ = null;
    target.feedbackQQCopy = null;

    viewFeedbackToQQ.setOnClickListener(null);
    viewFeedbackToQQ = null;
    viewFeedbackQQCopy.setOnClickListener(null);
    viewFeedbackQQCopy = null;
  }
}
