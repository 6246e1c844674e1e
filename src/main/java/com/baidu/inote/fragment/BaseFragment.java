/*
 * Inflates the subclass's layout, binds its annotated views with ButterKnife and then hands the
 * root to initViews. On attach it keeps the host as an AActivity and its application as A.
 * Subclasses that return true from isEventBusEnabled are registered on the default EventBus in
 * onCreate and unregistered in onDestroy. View bindings last only from onCreateView to
 * onDestroyView.
 */
package com.baidu.inote.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.ui.base.AActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment<A extends AMApplication> extends Fragment {

    protected AActivity activity;
    protected A application;
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call and the one in onDestroy() are gated by the same flag, so isEventBusEnabled must
        // return one value for the fragment's whole life.
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Final, so every subclass binds first: BindView fields are already set when initViews runs,
     * and the Unbinder is kept for onDestroyView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, contentView);
        initViews(contentView, container, savedInstanceState);
        return contentView;
    }

    /**
     * Defaults to false because EventBus throws when a class with no Subscribe methods is
     * registered; subclasses that declare subscribers override it to return true.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Runs before onCreate and onCreateView, so activity and application are set by the time
     * initViews is called; the activity cast throws ClassCastException if the host is not an
     * AActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AActivity) activity;
        this.application = (A) this.activity.getApplication();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, because the fragment instance can outlive its destroyed
        // view hierarchy.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract void initViews(View rootView, ViewGroup container, Bundle savedInstanceState);

    protected abstract int getLayoutId();
}
