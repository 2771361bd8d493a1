/*
 * Shows one feedback conversation and lets the user add text or pictures to it. The bean handed in
 * by start is kept in a static field and shared with FeedbackMsgFragment, and this screen edits
 * that fragment's adapter list directly. Each sent text or chosen picture is put at the top of
 * that list at once, before any server is reached. Text goes out through ApiClient on an IO
 * thread, and its result is handled on the main thread; pictures go to FeedbackUploader on a new
 * thread. The bean's status and id, and whether the field holds text, decide if input is offered
 * and whether the send or the picture button shows.
 */
package com.ixlerio.app.module.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.feedback.FeedbackInfo;
import com.ixlerio.app.entity.feedback.FeedbackMsgEntity;
import com.ixlerio.app.entity.feedback.FeedbackMsgInfo;
import com.ixlerio.app.entity.game.LocalGameEntity;
import com.ixlerio.app.widget.CircleProgressView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import network.ApiClient;
import base.BaseActivity;
import database.DbManager;
import app.feedback.ErrorHandler;
import app.feedback.FeedbackUploader;
import app.feedback.ProgressStarter;
import picture.engine.GlideImageEngine;
import util.ActivityThemeUtils;
import util.AppInfo;
import util.NetworkUtils;
import util.PrefsUtils;
import util.TimeUtils;
import util.ToastUtils;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackMsgActivity extends BaseActivity {
    /**
     * Cap on message length in characters; the input filter enforces it and the counter shows it,
     * as in "37/1000".
     */
    public final int maxLength = 1000;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.circle_progress)
    CircleProgressView mCircleProgressView;

    @BindView(R.id.et_msg)
    EditText et_msg;

    @BindView(R.id.tv_counter)
    TextView tv_counter;

    @BindView(R.id.btn_plus)
    ImageView btn_plus;

    @BindView(R.id.btn_send)
    Button btn_send;

    @BindView(R.id.tv_tips)
    TextView tv_tips;


    /**
     * Reference to this screen for the anonymous callbacks below, where this would name the
     * callback instead.
     */
    public FeedbackMsgActivity activity;

    /**
     * Static so the fragment and the toolbar reach the same conversation; each initViews replaces
     * it with the intent's bean, so a screen opened later overwrites it for all readers.
     */
    public static FeedbackInfo.Bean feedbackBean;
    /**
     * The last set of pictures chosen in the gallery; each new choice replaces it rather than
     * adding to it.
     */
    public ArrayList<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * The bean travels as a parcelable extra under "FeedbackInfoBean", the key initViews reads
     * back.
     */
    public static void start(Activity activity, FeedbackInfo.Bean bean) {
        Intent intent = new Intent(activity, FeedbackMsgActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FeedbackInfoBean", bean);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_msg;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setupToolbar() {

        // The title is read from the static bean, the one initViews takes from the intent.
        mToolbar.setTitle(feedbackBean.getSubject());

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActivityThemeUtils.setStatusBar(this);
        ActivityThemeUtils.setToolbar(this, mToolbar);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void initViews(Bundle savedInstanceState) {
        activity = this;

        mCircleProgressView.setVisibility(View.VISIBLE);
        mCircleProgressView.startSpinning();

        // The counter starts hidden and appears only once the field holds text.
        tv_counter.setText("0/" + maxLength);
        tv_counter.setVisibility(View.GONE);
        InputFilter[] filters = new InputFilter[1];
        // LengthFilter drops typed or pasted characters past maxLength, so the counter never goes
        // beyond 1000/1000.
        filters[0] = new InputFilter.LengthFilter(this.maxLength);
        this.et_msg.setFilters(filters);

        Intent intent = getIntent();
        if (intent != null) {
            feedbackBean = intent.getParcelableExtra("FeedbackInfoBean");
        }
        // Fragment state is reset and the bean handed over before the fragment is created and
        // added. A screen made again (after a rotation) takes back the fragment it restored, so
        // the conversation is not added a second time over it.
        FeedbackMsgFragment.isLoaded = false;
        FeedbackMsgFragment.feedbackBean = feedbackBean;
        fragment = (FeedbackMsgFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new FeedbackMsgFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment);
        }
        transaction.show(fragment).commit();

        mCircleProgressView.setVisibility(View.GONE);
        mCircleProgressView.stopSpinning();


        // Status 3 or above hides the field and the picture button and shows the tips text; the
        // send button's visibility is not touched on this path.
        if (feedbackBean.getStatus() >= 3) {
            tv_tips.setVisibility(View.VISIBLE);
            et_msg.setVisibility(View.GONE);
            btn_plus.setVisibility(View.GONE);
        } else {
            tv_tips.setVisibility(View.GONE);
            et_msg.setVisibility(View.VISIBLE);

            // Id 0 shows only the send button; any other id shows only the picture button until
            // text is typed.
            if (feedbackBean.getId() == 0) {
                btn_plus.setVisibility(View.GONE);
                btn_send.setVisibility(View.VISIBLE);
            } else {
                btn_plus.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
            }

            et_msg.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inputText = s.toString();
                    int inputLen = inputText.length();
                    // The counter shows for any text and hides again when the field is emptied,
                    // for instance by sendFeedback.
                    if (tv_counter.getVisibility() != View.VISIBLE && inputLen > 0) {
                        tv_counter.setVisibility(View.VISIBLE);
                    } else if (inputLen == 0) {
                        tv_counter.setVisibility(View.GONE);
                    }
                    tv_counter.setText(inputLen + "/" + maxLength);

                    // A non-empty field always swaps to send; an emptied one goes back to the
                    // picture button only when the bean has a nonzero id, so id 0 keeps send.
                    if (TextUtils.isEmpty(inputText)) {
                        if (feedbackBean.getId() != 0) {
                            btn_plus.setVisibility(View.VISIBLE);
                            btn_send.setVisibility(View.GONE);
                        }
                    } else {
                        btn_plus.setVisibility(View.GONE);
                        btn_send.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Any editor action sends; of Enter on a keyboard only the key's down does. The event
            // is consumed, so Enter adds no new line to the emptied field.
            et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        sendFeedback();
                        tv_counter.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            // A bean's content (a scanned code's text) waits in the field, ready to send.
            et_msg.setText(feedbackBean.getContent());
        }

    }

    /**
     * Assigned in initViews and read by sendFeedback and the gallery callback, which both add rows
     * to its adapter list.
     */
    public static FeedbackMsgFragment fragment;

    /**
     * Counts every stored local game in ObjectBox for the feedback request. The query is closed on
     * both paths; if counting throws, a failure to close is attached as suppressed before the
     * rethrow, and any Exception ends in a printed trace and a count of 0.
     */
    public final long countLocalGames() {
        Box<LocalGameEntity> gameBox = DbManager.boxStore.boxFor(LocalGameEntity.class);
        long total = 0;
        try {
            Query<LocalGameEntity> query = gameBox.query().build();
            try {
                total = query.count();
            } catch (Throwable countError) {
                try {
                    query.close();
                } catch (Throwable closeError) {
                    countError.addSuppressed(closeError);
                }
                throw countError;
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    public final void sendFeedback() {
        String msg = et_msg.getText().toString();
        // An empty field gets an error shown on it and nothing is sent.
        if (TextUtils.isEmpty(msg)) {
            et_msg.setError(getString(R.string.content_can_not_be_empty));
            return;
        }
        // Entity handed to the success handler; its device id comes from the DEVICE_UUID
        // preference, while the row shown below takes the bean's device id.
        final FeedbackMsgEntity info = new FeedbackMsgEntity(feedbackBean.getId(), 0, feedbackBean.getUid(), PrefsUtils.getString("DEVICE_UUID", ""), TimeUtils.currentTime(), msg, 0, 3, 0, "", "", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, AppInfo.getVersionName());
        // Clearing the field runs the text watcher, which hides the counter and resets the
        // buttons.
        et_msg.setText("");
        FeedbackMsgInfo.ListBean sentMsg = new FeedbackMsgInfo.ListBean(0, 0, feedbackBean.getUid(), feedbackBean.getDeviceUUID(), msg, TimeUtils.currentTime(), 0, 0, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, AppInfo.getVersionName());
        // The message appears at the top of the fragment's list straight away, whether or not the
        // request later succeeds.
        fragment.adapter.dataList.add(0, sentMsg);
        fragment.adapter.notifyDataSetChanged();

        // One timestamp goes to both the request and the success handler, so they agree.
        int now = TimeUtils.currentTime();
        //list type | display mode | icon type | icon corner
        String settingsRecord =
                "" + PrefsUtils.getInt("LIST_TYPE", 2)
                        + PrefsUtils.getInt("DISPLAY_MODE", 1)
                        + PrefsUtils.getInt("ICON_TYPE", 1)
                        + PrefsUtils.getInt("ICON_CORNER", 10);
        // settingsRecord joins the four setting values with no separator: the defaults 2, 1, 1 and
        // 10 give "21110". The request is composed with bindToLifecycle, runs on an IO thread and
        // reports on the main thread; ProgressStarter runs on subscribe, FeedbackSendSuccessAction
        // gets the entity and timestamp, and ErrorHandler takes failures.
        ApiClient.getService().sendFeedbackMessage(feedbackBean.getId(), 0, feedbackBean.getUid(), now, PrefsUtils.getString("DEVICE_UUID", ""), info.getMsg(), Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, AppInfo.getVersionName(), "" + NetworkUtils.getWebViewVersion(this.activity), settingsRecord, countLocalGames())
                .compose(bindToLifecycle())
                .doOnSubscribe(new ProgressStarter(this, 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FeedbackSendSuccessAction(this, info, now), new ErrorHandler(this, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @OnClick({R.id.btn_send, R.id.btn_plus})
    public void onClick(View view) {
        // Without a network, neither button does more than show a toast.
        if (!AppInfo.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.net_gone);
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_plus) {
            // Opens the image gallery with a limit of nine pictures.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(GlideImageEngine.INSTANCE)
                    .setMaxSelectNum(9)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Each chosen picture becomes an image row (type 1) that holds its
                            // real path, added at index 0 one at a time, so choosing A, B, C
                            // leaves C on top, then B, then A.
                            selectedMedia = result;
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < selectedMedia.size(); i++) {
                                LocalMedia media = selectedMedia.get(i);
                                String realPath = media.getRealPath();
                                FeedbackMsgInfo.ListBean msgInfo = new FeedbackMsgInfo.ListBean(0, 0,
                                        feedbackBean.getUid(), feedbackBean.getDeviceUUID(), realPath,
                                        TimeUtils.currentTime(), 1, 0,
                                        Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, AppInfo.getVersionName());
                                fragment.adapter.dataList.add(0, msgInfo);

                                list.add(realPath);
                            }
                            // One refresh after all rows are added.
                            fragment.adapter.notifyDataSetChanged();

                            String webViewVersion = "" + NetworkUtils.getWebViewVersion(activity);
                            // The upload runs on its own thread with all paths and the WebView
                            // version, so the gallery callback returns at once.
                            new Thread(new FeedbackUploader(activity, list, webViewVersion)).start();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

        } else if (id == R.id.btn_send) {
            sendFeedback();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home in the toolbar acts as back, and super still runs after it.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
