/*
 * Connects MainBottomView's three buttons to its viewsOnClick handler: the constructor finds each
 * button in source, failing if one is missing, and gives it a debouncing listener that forwards
 * the tapped view. unbind later removes those listeners and drops all references.
 */
package com.baidu.inote.ui.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.inote.R;

public class MainBottomView_ViewBinding implements Unbinder {
	private MainBottomView target;

	private View textButton;
	private View voiceButton;
	private View imageButton;

	public MainBottomView_ViewBinding(MainBottomView target, View source) {
		this.target = target;

		View view;
		// The last argument only names the bound method in the error thrown when the view is
		// missing.
		view = Utils.findRequiredView(source, R.id.main_btm_text, "method 'viewsOnClick'");
		textButton = view;
		// The debouncing listener ignores rapid repeat taps, so one quick double tap does not open
		// two screens.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.viewsOnClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.main_btm_voice, "method 'viewsOnClick'");
		voiceButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.viewsOnClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.main_btm_image, "method 'viewsOnClick'");
		imageButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.viewsOnClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		// A second unbind call throws, because target is already null by then.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		textButton.setOnClickListener(null);
		textButton = null;
		voiceButton.setOnClickListener(null);
		voiceButton = null;
		imageButton.setOnClickListener(null);
		imageButton = null;
	}
}
