/*
 * Connects EditorActivity's view fields to views found by id under the given root view, routes
 * clicks on twelve views to the activity's single viewsOnClick handler, and reads four popup
 * dimensions into the activity. The constructor does every lookup at once, so each listed id must
 * exist in the layout with a matching type or the lookup throws. unbind reverses the work by
 * nulling the activity's fields and detaching each listener, and it may be called only once. The
 * private View fields keep every clicked view so unbind can still reach those that have no field
 * on the activity, such as the alert and share menu items.
 */
package com.baidu.inote.ui.editor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class EditorActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; its being null is how a second unbind call is detected.
   */
  private EditorActivity target;

  /**
   * Each of these twelve fields holds a view that got a click listener and is kept only so unbind
   * can remove that listener; they are separate from the activity's own fields.
   */
  private View remindLayoutView;
  private View remindDeleteView;
  private View recoverTabView;
  private View deleteTabView;

  private View photoView;
  private View imageView;
  private View voiceView;
  private View todoView;

  private View menuMoreView;
  private View coverLayerView;
  private View menuAlertView;
  private View menuShareView;

  /**
   * source is the root searched for each id; target's fields are assigned directly, so they must
   * be reachable from this package and declared with the types cast to here.
   */
  public EditorActivity_ViewBinding(final EditorActivity target, View source) {
    this.target = target;

    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", ViewGroup.class);
    View view;
    // The description string only appears in the exception message when the id is missing or the
    // view has another type.
    view = Utils.findRequiredView(source, R.id.remind_layout, "field 'remindLayout' and method 'viewsOnClick'");
    // castView checks the same found view against LinearLayout, so the activity field gets a typed
    // reference while the listener is set on the plain View.
    target.remindLayout = Utils.castView(view, R.id.remind_layout, "field 'remindLayout'", LinearLayout.class);
    remindLayoutView = view;
    // Every listener forwards the clicked view to viewsOnClick, so that one handler has to branch
    // on which view it receives; the debouncing listener drops a click that comes while an earlier
    // one is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    target.remindText = Utils.findRequiredViewAsType(source, R.id.remind_text, "field 'remindText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.remind_delete_btn, "field 'remindDelete' and method 'viewsOnClick'");
    target.remindDelete = Utils.castView(view, R.id.remind_delete_btn, "field 'remindDelete'", TextView.class);
    remindDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.recycleLayout = Utils.findRequiredView(source, R.id.recycler_layout, "field 'recycleLayout'");
    view = Utils.findRequiredView(source, R.id.recover_layout, "field 'recoverTabLayout' and method 'viewsOnClick'");
    target.recoverTabLayout = view;
    recoverTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_layout, "field 'deleteTabLayout' and method 'viewsOnClick'");
    target.deleteTabLayout = view;
    deleteTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    target.formatBar = Utils.findRequiredView(source, R.id.format_bar, "field 'formatBar'");
    target.audioToTextView = Utils.findRequiredViewAsType(source, R.id.audioToText, "field 'audioToTextView'", AudioToTextView.class);
    view = Utils.findRequiredView(source, R.id.format_bar_button_photo, "field 'photoButton' and method 'viewsOnClick'");
    target.photoButton = Utils.castView(view, R.id.format_bar_button_photo, "field 'photoButton'", ImageView.class);
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.format_bar_button_image, "field 'imageButton' and method 'viewsOnClick'");
    target.imageButton = Utils.castView(view, R.id.format_bar_button_image, "field 'imageButton'", ImageView.class);
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.format_bar_button_voice, "field 'voiceButton' and method 'viewsOnClick'");
    target.voiceButton = Utils.castView(view, R.id.format_bar_button_voice, "field 'voiceButton'", ImageView.class);
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.format_bar_button_todo, "field 'todoButton' and method 'viewsOnClick'");
    target.todoButton = Utils.castView(view, R.id.format_bar_button_todo, "field 'todoButton'", ImageView.class);
    todoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    target.toolbarMenuLayout = Utils.findRequiredView(source, R.id.toolbar_menu_layout, "field 'toolbarMenuLayout'");
    view = Utils.findRequiredView(source, R.id.menu_more, "field 'menuMore' and method 'viewsOnClick'");
    target.menuMore = view;
    menuMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_view, "field 'coverView' and method 'viewsOnClick'");
    target.coverView = view;
    coverLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    // menu_alert and menu_share get a listener but no activity field; only the private fields here
    // reference them.
    view = Utils.findRequiredView(source, R.id.menu_alert, "method 'viewsOnClick'");
    menuAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_share, "method 'viewsOnClick'");
    menuShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewsOnClick(p0);
      }
    });

    // The dimensions are read from the resources of the same context as the views, so they follow
    // its current configuration; getDimensionPixelSize rounds each to whole pixels.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.popWidth = res.getDimensionPixelSize(R.dimen.editor_pop_window_width);
    target.popCancelLeft = res.getDimensionPixelSize(R.dimen.editor_pop_cancel_left_padding);
    target.popLeft = res.getDimensionPixelSize(R.dimen.editor_pop_left_padding);
    target.popTop = res.getDimensionPixelSize(R.dimen.editor_pop_top_padding);
  }

  @Override
  public void unbind() {
    // A local copy is taken before this.target is cleared, so the fields can still be nulled
    // through it while a repeated unbind fails at once.
    EditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.remindLayout = null;
    target.remindText = null;
    target.remindDelete = null;
    target.recycleLayout = null;
    target.recoverTabLayout = null;
    target.deleteTabLayout = null;
    target.formatBar = null;
    target.audioToTextView = null;
    target.photoButton = null;
    target.imageButton = null;
    target.voiceButton = null;
    target.todoButton = null;
    target.toolbarMenuLayout = null;
    target.menuMore = null;
    target.coverView = null;

    // Listeners are removed before the references are dropped, so a click arriving after unbind no
    // longer calls into an activity whose fields are already null.
    remindLayoutView.setOnClickListener(null);
    remindLayoutView = null;
    remindDeleteView.setOnClickListener(null);
    remindDeleteView = null;
    recoverTabView.setOnClickListener(null);
    recoverTabView = null;
    deleteTabView.setOnClickListener(null);
    deleteTabView = null;
    photoView.setOnClickListener(null);
    photoView = null;
    imageView.setOnClickListener(null);
    imageView = null;
    voiceView.setOnClickListener(null);
    voiceView = null;
    todoView.setOnClickListener(null);
    todoView = null;
    menuMoreView.setOnClickListener(null);
    menuMoreView = null;
    coverLayerView.setOnClickListener(null);
    coverLayerView = null;
    menuAlertView.setOnClickListener(null);
    menuAlertView = null;
    menuShareView.setOnClickListener(null);
    menuShareView = null;
  }
}
