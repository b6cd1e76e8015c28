/*
 * Exercises the app's two language choosers. LanguagePopup is a RecyclerView of languages under
 * section labels, and LanguagePickerDialog is a wheel confirmed with OK. Every choice is written
 * into picked as one string: name|code|type for the popup and code|index for the dialog. One
 * assertion can then check a whole run of picks in order. The popup test shows that modes 1 and 2
 * list different languages and that a dismiss is reported as an empty pick of type 0. The dialog
 * test shows that each flag picks from its own list.
 */
package com.solteza.translate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solteza.translate.activity.GuideActivity;
import com.solteza.translate.dialog.LanguagePickerDialog;
import com.solteza.translate.view.LanguagePopup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LanguagePickersTest extends PhoneTest {
    private final List<String> picked = new ArrayList<>();

    private RecyclerView showPopup(GuideActivity activity, int mode) {
        // A dismiss reaches this listener with an empty name and code and type 0, which gives the
        // entry ||0.
        LanguagePopup popup = new LanguagePopup(activity, (name, code, type) -> picked.add(name + "|" + code + "|" + type));
        popup.showAt(activity.findViewById(R.id.btn_next), mode);
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerview);
        // The fixed 320 by 3000 size is tall enough that every row is bound as a child, and the
        // child counts below rely on that.
        layOut(list, 320, 3000);
        return list;
    }

    /**
     * A label row is read as label:text and a language row as its name; the label's visibility
     * decides which kind a row is.
     */
    private static String row(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        TextView label = row.findViewById(R.id.tv_label);
        TextView value = row.findViewById(R.id.tv_language);
        return label.getVisibility() == View.VISIBLE ? "label:" + label.getText() : value.getText().toString();
    }

    @Test
    public void thePopupListsTheModesLanguagesUnderLabelsAndReportsADismissFirst() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        RecyclerView sources = showPopup(activity, 1);
        // 28 rows in mode 1: a label at 0, five common languages at 1 to 5, a label at 6 and 21
        // languages at 7 to 27, so 1 + 5 + 1 + 21 = 28.
        assertEquals(28, sources.getChildCount());
        assertEquals("label:Common languages", row(sources, 0));
        assertEquals("Auto detect", row(sources, 1));
        assertEquals(Color.parseColor("#F63056"), ((TextView) sources.getChildAt(1).findViewById(R.id.tv_language)).getCurrentTextColor());
        assertEquals("label:All languages", row(sources, 6));
        assertEquals("Chinese (Traditional)", row(sources, 27));
        // Dismissing the popup without a choice already records ||0.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(List.of("||0"), picked);

        RecyclerView targets = showPopup(activity, 2);
        // Mode 2 has one label and 25 languages, and it has no auto detect row.
        assertEquals(26, targets.getChildCount());
        assertEquals("label:Translate into", row(targets, 0));
        assertEquals("Vietnamese", row(targets, 25));
        targets.getChildAt(2).findViewById(R.id.tv_language).performClick();
        // The first ||0 is from the earlier dismiss. The tap closes the popup, and its dismiss
        // report lands before the chosen row's, so a second ||0 comes before it; the type equals
        // the mode, 2.
        assertEquals(List.of("||0", "||0", "Chinese (Traditional)|cht|2"), picked);
    }

    private LanguagePickerDialog showPicker(GuideActivity activity, int flag) {
        LanguagePickerDialog dialog = new LanguagePickerDialog(activity, flag);
        // showDialog only queues the fragment transaction, and idle runs it so that pickOnWheel
        // can find the dialog's view.
        dialog.showDialog(activity.getSupportFragmentManager());
        dialog.setListener((code, index) -> picked.add(code + "|" + index));
        idle();
        return dialog;
    }

    @Test
    public void eachPickerFlagHasItsListAndKeepsCodeAndIndexInStep() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        showPicker(activity, 2);
        pickOnWheel(activity.getSupportFragmentManager(), 0);
        showPicker(activity, 2);
        pickOnWheel(activity.getSupportFragmentManager(), 19);
        showPicker(activity, 0);
        pickOnWheel(activity.getSupportFragmentManager(), 1);
        showPicker(activity, 1);
        // The wheel stops at the last of the 22 entries.
        pickOnWheel(activity.getSupportFragmentManager(), 30);
        showPicker(activity, 1);
        pickOnWheel(activity.getSupportFragmentManager(), 6);
        // Flag 2 gives CHN_ENG at row 0 and HUN at row 19, and flag 0 gives en at row 1. Flag 1
        // gives vie at 21 for a drag of 30 rows and th at row 6, so a drag past the end reports
        // the last index rather than the rows asked for.
        assertEquals(List.of("CHN_ENG|0", "HUN|19", "en|1", "vie|21", "th|6"), picked);
    }
}
