/*
 * Presents a bottom sheet with a non-cyclic wheel of language names and reports the chosen
 * language code and index to a listener on confirm. The constructor's type argument fills two
 * parallel arrays, display names and codes, which the wheel adapter and selectLanguage both index
 * with the same position. Scrolling only updates selectedCode and selectedIndex; the listener is
 * called only from onClick, and every click dismisses the sheet. showDialog adds the fragment
 * under a fixed tag unless it is already added.
 */
package com.solteza.translate.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.solteza.translate.R;
import com.solteza.universal.b.BaseDialogFragment;

public class LanguagePickerDialog extends BaseDialogFragment implements View.OnClickListener {
    // 显示的语言名称
    private String[] displayNames;

    // 语言代码
    private String[] languageCodes;

    // 当前选择的索引
    private int selectedIndex = 0;

    // 当前选择的语言代码
    private String selectedCode;

    /**
     * Replaced, not added to, by each setListener call, so only the last listener hears the
     * choice.
     */
    private OnLanguageSelectedListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_language_picker;
    }

    @Override
    protected void initViews(View view) {
        wheelView = view.findViewById(R.id.wheel_view);
        confirmButton = view.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

        // Non-cyclic, so scrolling stops at the first and last names instead of wrapping around.
        wheelView.setCyclic(false);
        wheelView.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                // Reads displayNames whenever the wheel asks, so the arrays must be set before the
                // wheel draws; the constructor with a type sets them.
                return displayNames.length;
            }

            @Override
            public Object getItem(int index) {
                return displayNames[index];
            }
        });
        // Selection changes are only recorded here; nothing reaches the listener until confirm is
        // tapped.
        wheelView.setOnItemSelectedListener(this::selectLanguage);
    }

    @Override
    protected void bindEvents() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Declared after the methods but assigned in initViews, and used by no other member.
     */
    private WheelView wheelView;
    private TextView confirmButton;

    /**
     * type 2 selects the uppercase code set and type 0 the two-entry set. Any other value selects
     * the lowercase set. In every set, languageCodes must keep the same length and order as
     * displayNames, because one index reads both; the sizes are 20, 2 and 22. selectedCode starts
     * as the first code, matching selectedIndex 0, so confirming without scrolling reports a
     * consistent pair. Keep it equal to languageCodes[0].
     */
    public LanguagePickerDialog(Context context, int type) {
        if (type == 2) {
            // @formatter:off
            selectedCode = "CHN_ENG";
            displayNames = new String[] {
                    context.getString(R.string.str_chinese_english),
                    context.getString(R.string.str_english),
                    context.getString(R.string.str_japanese),
                    context.getString(R.string.str_korean),
                    context.getString(R.string.str_french),
                    context.getString(R.string.str_spanish),
                    context.getString(R.string.str_portuguese),
                    context.getString(R.string.str_german),
                    context.getString(R.string.str_italian),
                    context.getString(R.string.str_russian),
                    context.getString(R.string.str_danish),
                    context.getString(R.string.str_dutch),
                    context.getString(R.string.str_malay),
                    context.getString(R.string.str_swedish),
                    context.getString(R.string.str_indonesian),
                    context.getString(R.string.str_polish),
                    context.getString(R.string.str_romanian),
                    context.getString(R.string.str_turkish),
                    context.getString(R.string.str_greek),
                    context.getString(R.string.str_hungarian)
            };

            // 对应的语言代码
            languageCodes = new String[]{
                    "CHN_ENG", "ENG", "JAP", "KOR", "FRE",
                    "SPA", "POR", "GER", "ITA", "RUS",
                    "DAN", "DUT", "MAL", "SWE", "IND",
                    "POL", "ROM", "TUR", "GRE", "HUN"
            };
            // @formatter:on
        } else if (type == 0) {
            selectedCode = "zh";
            displayNames = new String[] {
                    context.getString(R.string.str_chinese),
                    context.getString(R.string.str_asr_english)
            };

            // 对应的语言代码
            languageCodes = new String[]{
                    "zh", "en"
            };
        } else {
            // selectedCode and languageCodes[0] are both zh here, as the constructor's rule
            // requires.
            selectedCode = "zh";
            displayNames = new String[]{
                    context.getString(R.string.str_auto_cantonese),
                    context.getString(R.string.str_trans_english),
                    context.getString(R.string.str_trans_japanese),
                    context.getString(R.string.str_trans_korean),
                    context.getString(R.string.str_trans_french),
                    context.getString(R.string.str_trans_spanish),
                    context.getString(R.string.str_thai),
                    context.getString(R.string.str_arabic),
                    context.getString(R.string.str_trans_russian),
                    context.getString(R.string.str_trans_portuguese),
                    context.getString(R.string.str_trans_german),
                    context.getString(R.string.str_trans_italian),
                    context.getString(R.string.str_trans_greek),
                    context.getString(R.string.str_trans_dutch),
                    context.getString(R.string.str_trans_polish),
                    context.getString(R.string.str_trans_danish),
                    context.getString(R.string.str_finnish),
                    context.getString(R.string.str_czech),
                    context.getString(R.string.str_trans_romanian),
                    context.getString(R.string.str_trans_swedish),
                    context.getString(R.string.str_trans_hungarian),
                    context.getString(R.string.str_vietnamese)
            };

            // 对应的语言代码
            languageCodes = new String[]{
                    "zh", "en", "jp", "kor", "fra",
                    "spa", "th", "ara", "ru", "pt",
                    "de", "it", "el", "nl", "pl",
                    "dan", "fin", "cs", "rom", "swe",
                    "hu", "vie"
            };
        }
    }

    /**
     * The system re-creates a showing dialog through this one after a rotation or a restart. Its
     * lists and listener are gone then, so it closes itself in onCreate.
     */
    public LanguagePickerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // displayNames is null only after the no-arg constructor, because each branch of the typed
        // constructor assigns it; that is the case this check detects.
        if (displayNames == null) {
            dismiss();
        }
    }

    /**
     * Receives the code and the index that produced it; the index is a position in this dialog's
     * own arrays, so the same index means different languages for different types.
     */
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String code, int index);
    }

    // 选择语言
    private void selectLanguage(int index) {
        // Index and code come from the same position, so the arrays must stay aligned; with type
        // 0, index 1 gives code en, and with type 2, index 0 gives CHN_ENG.
        selectedCode = languageCodes[index];
        selectedIndex = index;
    }

    public void setListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A listener must be set before confirm is tapped, since it is called without a null check.
     * dismiss() runs after every click, confirm or not.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // Before any scroll this reports the initial pair, the first code with index 0.
            listener.onLanguageSelected(selectedCode, selectedIndex);
        }

        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // window and activity are fields of BaseDialogFragment; when either is null the sheet
        // keeps its default placement and animation.
        if (window != null && activity != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.main_menu_animstyle);
            // Full width, height fitted to the content, anchored to the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showDialog(FragmentManager manager) {
        // A second call while the fragment is added does nothing, which keeps one instance from
        // being added twice.
        if (isAdded()) return;
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // remove and add run in one transaction, so they commit together.
            ft.remove(this);
            ft.add(this, "ExchangeIntegralDialog");
            // commit throws IllegalStateException if the activity has already saved its state; the
            // catch prints it and the sheet is not shown.
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
