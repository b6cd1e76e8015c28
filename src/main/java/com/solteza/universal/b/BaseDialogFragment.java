/*
 * Base dialog fragment that inflates the layout a subclass names and runs the subclass hooks in a
 * fixed order. Once the view exists it can set up an immersive status bar, then calls initViews
 * with the inflated root, then initData and bindEvents. onStart runs after these hooks, makes
 * outside touches cancel the dialog and caches the dialog's window, so the window field is still
 * null while the hooks run. Destroying the view hides the soft keyboard in the attached activity.
 */
package com.solteza.universal.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.solteza.universal.KeyboardHelper;
import com.solteza.universal.R;

import org.jetbrains.annotations.NotNull;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Window window;
    protected Activity activity;

    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity here; it must be one, and it is passed to
        // KeyboardHelper when the view is destroyed.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so onViewCreated can hand the same root to initViews.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Works on the activity's currently focused view, so nothing happens if no view there
        // holds focus.
        KeyboardHelper.getInstance().hideKeyboard(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            // Only set here, so subclasses see a null window during initViews, initData and
            // bindEvents.
            window = dialog.getWindow();
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isImmersionEnabled()) {
            initImmersionBar();
        }
        // initViews receives the root first, so initData and bindEvents can rely on views the
        // subclass has already found.
        initViews(rootView);
        initData();
        bindEvents();
    }

    /**
     * 是否进行沉浸式状态栏初始化，如果子类需要覆盖父类的配置，
     * 则可以通过重写该方法回传false就可以了。
     */
    protected boolean isImmersionEnabled() {
        return true;
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);

    protected abstract void initData();

    protected abstract void bindEvents();

}
