/*
 * Shows a fixed two-row list of problem categories, hardware and system, each with an icon and a
 * label. The activity builds a RecyclerView, attaches a private adapter that maps positions to
 * fixed resources, and registers itself as the item click listener.
 */
package com.miui.bugreport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.miui.bugreport.R;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseAdapter;
import com.xiaomi.miui.feedback.ui.recyclerview.BaseViewHolder;

import miuix.recyclerview.widget.RecyclerView;

/**
 * 其他更多问题列表(硬件，系统)
 */
public class OtherProblemActivity extends BaseActivity implements BaseAdapter.OnItemClickListener {

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setContentView(R.layout.other_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_item);
        // Turns off the list's spring effect.
        recyclerView.setSpringEnabled(false);
        OtherProblemAdapter adapter = new OtherProblemAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View v, int position) {
        v.getContext();
    }

    /**
     * Position 0 maps to the hardware icon and label, and position 1 maps to the system ones.
     */
    private static class OtherProblemAdapter extends BaseAdapter {
        private Context context;

        public OtherProblemAdapter(Context context) {
            this.context = context;
        }

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.other_item;
        }

        @Override
        protected void bindItem(@NonNull BaseViewHolder itemHolder, int position, int viewType) {
            // Only positions 0 and 1 set resources. Any other position leaves both ids at 0, which
            // getString cannot resolve, so the list must hold no more than two rows.
            int imageId = 0;
            int textId = 0;
            switch (position) {
                case 0:
                    imageId = R.drawable.btn_hardware;
                    textId = R.string.err_type_hardware;
                    break;
                case 1:
                    imageId = R.drawable.btn_system;
                    textId = R.string.err_type_system;
                    break;
            }
            itemHolder.setImageResource2(R.id.item_icon, imageId);
            itemHolder.setText2(R.id.item_name, context.getResources().getString(textId));
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so ids stay stable only while rows keep their places.
            return position;
        }


    }
}
