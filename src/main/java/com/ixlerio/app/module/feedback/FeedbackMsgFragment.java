/*
 * Shows one feedback conversation in a RecyclerView and asks the server for it only while the
 * static isLoaded flag is false. initData wires the adapter and starts the request. show runs on
 * the main thread and replaces the adapter's whole list with an answer; it is also the entry point
 * other feedback classes use for their answers. The adapter picks one of two row layouts per
 * message and fills the shared msg_content view as an image or as text.
 */
package com.ixlerio.app.module.feedback;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feedback.ErrorHandler;
import base.RxLazyFragment;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.feedback.FeedbackInfo;
import com.ixlerio.app.entity.feedback.FeedbackMsgInfo;

import network.ApiClient;
import picture.engine.GlideImageEngine;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The conversation of one feedback thread (feedbackBean), newest first: texts, and images (type 1)
 * whose msg is a local path or the server's address. It is loaded from the server once per opening
 * of the screen (isLoaded); every answer to what is sent brings the whole thread again.
 */
public class FeedbackMsgFragment extends RxLazyFragment {
    /**
     * Static and shared by every instance: show sets it, and initData sends the request only while
     * it is false.
     */
    public static boolean isLoaded;
    /**
     * Must be set before initData runs, because its id names the thread to load.
     */
    public static FeedbackInfo.Bean feedbackBean;
    public final MsgAdapter adapter = new MsgAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback_msg;
    }

    @Override
    public void initData() {
        // The layout's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) getView();
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        if (!isLoaded) {
            // bindToLifecycle drops the answer once the fragment is gone; the request runs on the
            // io scheduler, and show runs on the main thread, where the adapter may be changed.
            ApiClient.getService().loadFeedbackMessages(feedbackBean.getId())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::show, new ErrorHandler(getActivity(), 2));
        }
    }

    public void show(FeedbackMsgInfo info) {
        // Set before the null check, so even an empty answer counts as loaded.
        isLoaded = true;
        // A null answer or a null list leaves the rows as they were.
        if (info != null && info.list != null) {
            adapter.dataList.clear();
            adapter.dataList.addAll(info.list);
            adapter.notifyDataSetChanged();
        }
    }

    /** One row per message: item_feedback_msg_text or item_feedback_msg_image. */
    public static class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.Holder> {
        public final List<FeedbackMsgInfo.ListBean> dataList = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // Type 1 is an image row; every other type gets a text row.
            return dataList.get(position).type == 1 ? 1 : 0;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == 1 ? R.layout.item_feedback_msg_image : R.layout.item_feedback_msg_text;
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            FeedbackMsgInfo.ListBean bean = dataList.get(position);
            // bean.time is in seconds and DateFormat takes milliseconds, so for example 90 becomes
            // 90000.
            holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", bean.time * 1000L));
            // The inflated layout decides the branch: the image layout's msg_content is an
            // ImageView, and the text layout's is taken as a TextView.
            if (holder.msg instanceof ImageView) {
                GlideImageEngine.INSTANCE.loadImage(holder.itemView.getContext(), bean.msg, (ImageView) holder.msg);
            } else {
                ((TextView) holder.msg).setText(bean.msg);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final View msg;
            final TextView time;

            Holder(View view) {
                super(view);
                // Both row layouts use the same two ids, so one holder class serves either layout.
                msg = view.findViewById(R.id.msg_content);
                time = view.findViewById(R.id.msg_time);
            }
        }
    }
}
