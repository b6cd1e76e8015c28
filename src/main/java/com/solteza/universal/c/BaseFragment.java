/*
 * Base fragment whose own view is only a shell; the subclass content is added later and set up in
 * one pass. That pass runs initContentView on the inflated content, then initData, then afterInit.
 * A flag that onCreateView resets limits the pass to one run for each root view.
 */
package com.solteza.universal.c;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solteza.universal.R;

/**
 * Shell fragment. The subclass layout goes into base_fl_content on the first onResume after
 * onCreateView, not in onCreateView.
 */
public abstract class BaseFragment extends Fragment {
    private boolean contentLoaded = false;
    /**
     * Public, and set in onCreateView; it is null before that.
     */
    public View rootView;
    private FrameLayout contentLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        // Reset for each new root view, so a recreated view gets its content added again on the
        // next resume.
        contentLoaded = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs once per root view. Later resumes skip it until onCreateView makes a new root.
        if (!contentLoaded) {
            contentLoaded = true;
            setupContent();
            runInitData();
            runPostInit();
        }
    }

    private void setupContent() {
        contentLayout = rootView.findViewById(R.id.base_fl_content);
        // Inflated without a parent, so the content root's own layout_ attributes are dropped and
        // addView gives it FrameLayout's default params, which fill the frame.
        View content = View.inflate(getContext(), getContentLayoutId(),null);
        contentLayout.addView(content);
        initContentView(content);
    }

    private void runInitData() {
        initData();
    }

    private void runPostInit() {
        afterInit();
    }

    protected abstract void initData();

    /**
     * 子类初始化完成，此回调用于处理
     * 一切初始化完成后的操作。
     */
    protected abstract void afterInit();

    protected abstract int getContentLayoutId();

    protected abstract void initContentView(View contentView);

}
