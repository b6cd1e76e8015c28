/*
 * Shows speech-recognition results as a vertical list, each row with the original and translated
 * text, taken from the "asr_content" parcelable list extra.
 */
package com.solteza.translate.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.solteza.translate.R;
import com.solteza.translate.bean.AsrResultBean;

import java.util.ArrayList;

public class EnlargeTextActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ArrayList<AsrResultBean> texts;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_enlarged_text);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        recyclerView = findViewById(R.id.text_list);
        // Null when the extra is absent; the adapter is attached only when the list is non-null,
        // so getItemCount never reads a null list.
        texts = this.getIntent().getParcelableArrayListExtra("asr_content");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        TextListAdapter adapter = new TextListAdapter();
        if (texts != null)
            recyclerView.setAdapter(adapter);
    }

    /**
     * text list adapter
     */
    private class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
            // Each row binds both texts of the entry at the same position.
            holder.origTextView.setText(texts.get(position).getOrigText());
            holder.transTextView.setText(texts.get(position).getTransText());
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params, but not attached, because
            // RecyclerView attaches the row itself.
            return new TextViewHolder(LayoutInflater.from(EnlargeTextActivity.this).inflate(R.layout.layout_enlarged_text_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return texts.size();
        }

        /**
         * text view holder
         */
        private class TextViewHolder extends RecyclerView.ViewHolder {
            private TextView origTextView, transTextView;

            public TextViewHolder(@NonNull View itemView) {
                super(itemView);
                origTextView = itemView.findViewById(R.id.tv_orig_text);
                transTextView = itemView.findViewById(R.id.tv_trans_text);
            }
        }
    }
}
