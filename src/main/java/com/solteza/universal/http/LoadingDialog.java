/*
 * Shows an untitled progress dialog with a transparent window background as a fragment, and
 * onStart sizes it to a share of the screen. HttpClientManager keeps one instance, calls
 * showDialog before a request and dismiss when the result is delivered. Touching outside the
 * dialog does not close it.
 */
package com.solteza.universal.http;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solteza.universal.R;
import com.solteza.universal.d.ScreenUtils;

/**
 * 网络加载fragment
 */
public class LoadingDialog extends DialogFragment {

    /**
     * 显示加载框
     *
     * @param manager
     */
    public void showDialog(FragmentManager manager) {
        // Checked first so that a second request made while the dialog is attached does not add it
        // again.
        if (isAdded()) {
            return;
        }
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            // Removing and re-adding under the tag happen in one transaction; a failed commit,
            // such as one made after the activity saved its state, is caught and only printed.
            transaction.remove(this);
            transaction.add(this, "ExchangeIntegralDialog");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = inflater.inflate(R.layout.dialog_net_loading, container, false);
        builder.setView(rootView);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onStart() {
        super.onStart();
        //设置宽高比例
        int mWidth = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.7); //设置宽度占屏幕的百分比
        // Example: on a 1080 by 2400 screen the window becomes 756 by 720 pixels; the casts drop
        // any fraction.
        int mHeight = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.3);//设置高度占屏幕的百分比
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(mWidth, mHeight);
        }

    }

}
