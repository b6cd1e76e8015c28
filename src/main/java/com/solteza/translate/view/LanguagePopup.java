/*
 * Shows a full-width drop-down list of languages and reports the row the user taps through
 * OnLanguageSelectedListener. The mode given to showAt picks one of two pairs of parallel tables:
 * mode 1 uses langNameResIds with langCodes, and any other mode uses resultNameResIds with
 * resultLangCodes. The adapter reads the shared mode field both for its row count and for binding.
 * Rows whose code is empty are section labels that show only the label view. A tap dismisses the
 * popup and then passes the row's name, code and mode to the listener, and each dismissal also
 * sends ("", "", 0) through onDismiss.
 */
package com.solteza.translate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.universal.d.DensityUtils;
import com.solteza.universal.d.ScreenUtils;

/**
 * Must be built with an Activity context, because the constructor casts it for the notch and
 * status-bar checks.
 */
public class LanguagePopup extends PopupWindow implements PopupWindow.OnDismissListener {
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;

    // Source language list: positions 0 and 6 are section labels
    private int[] langNameResIds = {2131624102, 2131624113, 2131624123, 2131624124, 2131624125, 2131624126,
            2131624127, 2131624128, 2131624129, 2131624103, 2131624104, 2131624105, 2131624106, 2131624107,
            2131624108, 2131624109, 2131624110, 2131624111, 2131624112, 2131624114, 2131624115, 2131624116,
            2131624117, 2131624118, 2131624119, 2131624120, 2131624121, 2131624122};

    /**
     * Parallel to langNameResIds: both hold 28 entries and are indexed by the same adapter
     * position, with empty codes at the label positions 0 and 6.
     */
    private String[] langCodes = {"", "auto", "zh", "en", "jp", "kor", "", "fra", "spa", "th", "ara", "ru", "pt",
            "de", "it", "el", "nl", "pl", "bul", "est", "dan", "fin", "cs", "rom", "swe", "hu", "vie", "cht"};

    // Result language list: position 0 is a section label
    private int[] resultNameResIds = {2131624130, 2131624141, 2131624149, 2131624150, 2131624151, 2131624152,
            2131624153, 2131624154, 2131624155, 2131624131, 2131624132, 2131624133, 2131624134, 2131624135,
            2131624136, 2131624137, 2131624138, 2131624139, 2131624140, 2131624142, 2131624143, 2131624144,
            2131624145, 2131624146, 2131624147, 2131624148};

    /**
     * Parallel to resultNameResIds, with 26 entries; only position 0 is an empty label code, and
     * this list has no "auto" entry.
     */
    private String[] resultLangCodes = {"", "zh", "cht", "en", "jp", "kor", "fra", "spa", "th", "ara", "ru", "pt",
            "de", "it", "el", "nl", "pl", "bul", "est", "dan", "fin", "cs", "rom", "swe", "hu", "vie"};

    /**
     * Called both on a selection and on every dismissal, so it must not be null.
     */
    private OnLanguageSelectedListener listener;
    /**
     * Starts at 1 and is replaced on each showAt call before the list is refreshed.
     */
    private int mode = 1;

    public LanguagePopup(Context context, OnLanguageSelectedListener listener) {

        this.context = context;
        this.listener = listener;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_language, null);


        setWidth(ScreenUtils.getScreenWidth(context));
        // On a notch screen the height is the screen height minus 56 dp; otherwise the status bar
        // is subtracted too, e.g. a 2000 px screen at 3x density with an 80 px status bar gives
        // 2000 - 168 - 80 = 1752 px.
        if (ImmersionBar.hasNotchScreen((Activity) context)) {
            //全面屏
            setHeight(ScreenUtils.getScreenHeight(context) - DensityUtils.dp2px(context, 56.0F));
        } else {
            //非全面屏
            setHeight(ScreenUtils.getScreenHeight(context) - DensityUtils.dp2px(context, 56.0F) - ImmersionBar.getStatusBarHeight((Activity) context));
        }
        setBackgroundDrawable(context.getDrawable(R.drawable.round_rect_solid_white_bg));
        // With outside touch and focus enabled, a touch outside or the back key closes the popup,
        // and that also runs onDismiss.
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(contentView);
        // initView looks up the RecyclerView inside contentView, so it has to run after the
        // inflation above.
        initView();
    }

    private void initView() {
        recyclerView = contentView.findViewById(R.id.recyclerview);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layout);
        adapter = new LanguageAdapter();
        recyclerView.setAdapter(adapter);
        setOnDismissListener(this);
    }

    /**
     * The mode is stored before notifyDataSetChanged so the adapter rebuilds with the new table
     * and row count; the popup then opens directly below anchor with no offset.
     */
    public void showAt(View anchor, int mode) {
        this.mode = mode;
        if (adapter != null)
            adapter.notifyDataSetChanged();
        showAsDropDown(anchor, 0, 0);
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String lanName, String lanCode, int mode);
    }

    @Override
    public void onDismiss() {
        // An empty name and code with mode 0 mark a close without a choice; after a tap this call
        // arrives first, before the real selection, because the click handler calls dismiss()
        // before notifying.
        listener.onLanguageSelected("", "", 0);
    }


    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ItemViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull LanguageAdapter.ItemViewHolder holder, int position) {
            // In mode 1, positions 0 and 6 are labels; in every other mode only position 0 is.
            if (mode == 1) {
                if (position == 0 || position == 6) {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.valueView.setVisibility(View.GONE);
                    holder.labelView.setText(context.getString(langNameResIds[position]));
                } else {
                    holder.labelView.setVisibility(View.GONE);
                    holder.valueView.setVisibility(View.VISIBLE);
                    // Position 1 of the source list is the "auto" entry and gets the accent
                    // colour; every other value row gets the dark text colour.
                    if (position == 1)
                        holder.valueView.setTextColor(Color.parseColor("#F63056"));
                    else
                        holder.valueView.setTextColor(Color.parseColor("#262628"));
                    holder.valueView.setText(context.getString(langNameResIds[position]));
                }
            } else {
                if (position == 0) {
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.valueView.setVisibility(View.GONE);
                    holder.labelView.setText(context.getString(resultNameResIds[position]));
                } else {
                    holder.labelView.setVisibility(View.GONE);
                    holder.valueView.setVisibility(View.VISIBLE);
                    // A recycled row may come from mode 1, so its colour is set here too.
                    holder.valueView.setTextColor(Color.parseColor("#262628"));
                    holder.valueView.setText(context.getString(resultNameResIds[position]));
                }
            }

            // Label rows hide valueView, so only language rows can be tapped; mode is read when
            // the tap happens, while position is the one captured at bind time.
            holder.valueView.setOnClickListener(v -> {
                dismiss();
                // Example: in mode 1 a tap on position 3 sends the text of langNameResIds[3] with
                // code "en"; in mode 2 position 3 also sends "en", taken from resultLangCodes.
                listener.onLanguageSelected(context.getString(mode == 1 ? langNameResIds[position] : resultNameResIds[position]), mode == 1 ? langCodes[position] : resultLangCodes[position], mode);
            });
        }

        @NonNull
        @Override
        public LanguageAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
            return new LanguageAdapter.ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // 28 rows in mode 1, 26 in any other mode.
            return mode == 1 ? langNameResIds.length : resultNameResIds.length;
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView valueView;
            private TextView labelView;

            /**
             * Each row layout holds both text views; binding shows one and hides the other.
             */
            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                valueView = itemView.findViewById(R.id.tv_language);
                labelView = itemView.findViewById(R.id.tv_label);
            }
        }
    }
}
