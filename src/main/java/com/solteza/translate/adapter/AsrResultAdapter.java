/*
 * Holds recognized speech rows for a RecyclerView. addResult appends an original and its
 * translation and tells the list about the new row. Binding shows both texts, with the
 * translation's locale taken from the language that was current when that row was added. A tap on
 * any row calls the single listener, which is given no position.
 */
package com.solteza.translate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solteza.translate.R;
import com.solteza.translate.bean.AsrResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Voice results, one row each: the original above its translation. Each row keeps the target
 * language that was set when it was added.
 */
public class AsrResultAdapter extends RecyclerView.Adapter<AsrResultAdapter.ResultViewHolder> {
    private final Context context;
    private final OnResultClickListener listener;
    private final List<AsrResultBean> results = new ArrayList<>();
    /**
     * Runs parallel to results, one entry per row at the same index; addResult is the only place
     * either list grows, so the two stay the same length.
     */
    private final List<String> langs = new ArrayList<>();
    /**
     * Target language stamped on rows added from now on; setLang leaves rows already added as they
     * are.
     */
    private String lang = "zh";

    public interface OnResultClickListener {
        void onResultClick();
    }

    public AsrResultAdapter(Context context, OnResultClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<AsrResultBean> getResults() {
        return results;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Appends a row and returns its index.
     */
    public int addResult(String origText, String transText) {
        results.add(new AsrResultBean(origText, transText));
        langs.add(lang);
        // The new row's index is size minus one, for example 0 for the first row.
        notifyItemInserted(results.size() - 1);
        return results.size() - 1;
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_enlarged_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        holder.origTextView.setText(results.get(position).getOrigText());
        // Each row uses its own stored language, so a row added while the target was zh keeps that
        // locale after setLang changes it.
        holder.transTextView.setTextLocale(new Locale(langs.get(position)));
        holder.transTextView.setText(results.get(position).getTransText());
        holder.itemView.setOnClickListener(v -> listener.onResultClick());
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        private final TextView origTextView, transTextView;

        ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            origTextView = itemView.findViewById(R.id.tv_orig_text);
            transTextView = itemView.findViewById(R.id.tv_trans_text);
        }
    }
}
