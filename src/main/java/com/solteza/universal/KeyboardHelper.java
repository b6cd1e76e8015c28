/*
 * Hides the soft keyboard for whichever view has focus in a given activity, through one shared
 * instance.
 */
package com.solteza.universal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Stack;

public class KeyboardHelper {

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once, with JVM class initialisation guarding concurrent callers.
     */
    private static class SingletonHolder {
        private static final KeyboardHelper INSTANCE = new KeyboardHelper();
    }


    private Stack<Boolean> isOpenStack = new Stack<>();

    public static KeyboardHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void hideKeyboard(Activity ac) {
        View view = ac.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the call does nothing.
        if (view == null || imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
