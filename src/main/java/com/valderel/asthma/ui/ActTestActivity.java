/*
 * Runs one asthma questionnaire (ACT, C-ACT or TRACK, picked by an intent extra), showing one
 * question per screen, then scores and uploads the answers. initData loads question texts, option
 * arrays and point arrays from resources into parallel lists indexed by question, and wraps each
 * question in an AskQuestionView. initViews must run after it because it shows the view at
 * currentIndex. Back and submit clicks move currentIndex, and updateSubmitButton keeps submit
 * enabled only while the current view is answered. On the last question the summed score,
 * comma-joined answer indexes and elapsed seconds are uploaded, stored in preferences and handed
 * to ActScoreActivity.
 */
package com.valderel.asthma.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.callback.SizeListener;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.ActTestOttoModel;
import com.valderel.asthma.ottomodel.FinishOttoModel;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DialogFactory;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.ActDetailDialog;
import com.valderel.asthma.view.AskQuestionView;
import com.valderel.asthma.view.BaseDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * ACT 测试 回答问题界面
 */
public class ActTestActivity extends BaseActivity implements View.OnClickListener, SizeListener {

    //所有问题界面列表
    private List<AskQuestionView> questionViews = new ArrayList<>();
    //所有问题选项答案列表
    private List<String[]> answerOptions = new ArrayList<>();
    //答案对应的分数
    private List<String[]> answerPoints = new ArrayList<>();
    //离开结果界面处理的事件的完成按钮
    private Button finishButton;
    //离开问题界面处理事件的提交按钮
    private Button submitButton;
    //初始化问题View界面的容器
    private FrameLayout frame;
    //用来存放完成界面的容器
    private FrameLayout finishFrame;
    //当前位置
    private int currentIndex = 0;
    //问题的标题和问题选项的标题
    private String[] askTexts;
    //标题栏视图
    private RelativeLayout titleLayout;
    //标题
    private TextView titleText;
    //返回按钮
    private TextView titleBack;
    //完成页面视图
    private View finishScoreView;
    //完成界面时间显示
    private TextView timeText;
    //完成界面的分数背景图
    private RelativeLayout scoreBackground;
    //完成界面的分数
    private TextView scoreText;
    //完成界面的默认满分
    private TextView defaultFullScoreText;
    //完成界面标题介绍
    private TextView statusText;
    //提示语标题
    private TextView finishText;
    //问题提示
    private TextView tipsText;
    //提示标题栏
    private RelativeLayout tipsLayout;
    //提示问题界面是信息
    private TextView tips2Text;
    //分数详情视图显示的对话框
    private ActDetailDialog scoreDialog;
    //查看详情View
    private TextView finishDetailView;
    //完成布局
    private RelativeLayout finishLayout;
    //当前显示的AskView
    private AskQuestionView currentView;
    //开始时间
    private long startTime;
    //完成的时间
    private long endTime;
    //postid
    private String postId;
    // 0 = act test, 1 = c-act test, 2 = track test;
    private int actType = 0;
    //问完所有问卷
    private boolean finishable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_test_layout);
        // Registers on the shared bus so modifyUserInfoEvent can refresh userInfo. initData must
        // come before initViews, because initViews reads questionViews and askTexts.
        SharedHolder.getSharedInstance().register(this);
        initData();
        initViews();
    }


    /**
     * 根据测试类型初始化问题、答案和分数
     * */
    private void initData() {
        // Marks the start of the timed session; the submit handler subtracts this from the end
        // time to get the answer duration in seconds.
        startTime = System.currentTimeMillis();
        postId = getIntent().getStringExtra("postid");
        // Defaults to 0 (ACT) when the extra is absent; values other than 0, 1 or 2 match no
        // branch below and leave askTexts unset.
        actType = getIntent().getIntExtra(AppConstants.EXTRA_TEST_TYPE, 0);
        Logger.d("test act status is: " + actType);
        // Each branch fills askTexts, answerPoints and answerOptions in question order, so index i
        // in all three refers to the same question.
        if (actType == 0) {
            askTexts = getResources().getStringArray(R.array.act_ask_array);
            loadPointsForAct();
            loadAnswersForAct();
        } else if (actType == 1) {
            askTexts = getResources().getStringArray(R.array.c_act_ask_array);
            Logger.d("c-act ask is: " + askTexts.length);
            loadPointsForCAct();
            loadAnswersForCAct();
        } else if (actType == 2) {
            askTexts = getResources().getStringArray(R.array.track_ask_array);
            loadPointsForTrack();
            loadTrackAnswers();
        }
        // Requires the point and option lists to hold at least askTexts.length entries, since each
        // view is built by index from them.
        buildQuestionViews();
    }

    /**
     * 初始化
     * */
    private void initViews() {

        // Loads the bundled numeric font used for the time, score and full-score labels of the
        // result view.
        Typeface numtypeface= Typeface.createFromAsset(getAssets(), "fonts/text_otf.otf");
        scoreDialog = new ActDetailDialog(this, R.style.fullScreenDialogStyle);
        // Inflated without a parent, so its children are looked up on this view rather than on the
        // activity layout.
        finishScoreView = LayoutInflater.from(this).inflate(R.layout.act_finish_score_layout, null);
        titleLayout = (RelativeLayout)findViewById(R.id.act_test_main_title);
        titleText = (TextView) titleLayout.findViewById(R.id.title_textView);
        titleBack = (TextView) titleLayout.findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);

        submitButton = (Button)findViewById(R.id.act_submit_btn);
        submitButton.setOnClickListener(this);

        finishLayout = (RelativeLayout) findViewById(R.id.act_finish_linear);
        finishButton = (Button)findViewById(R.id.act_finish_btn);
        finishButton.setOnClickListener(this);

        tipsLayout = (RelativeLayout) findViewById(R.id.act_tips_relative);

        tips2Text = (TextView) findViewById(R.id.act_tips_2_view);

        scoreBackground = (RelativeLayout) finishScoreView.findViewById(R.id.act_score_bg);
        timeText = (TextView) finishScoreView.findViewById(R.id.act_you_time_textView);
        scoreText = (TextView) finishScoreView.findViewById(R.id.act_score_textView);
        defaultFullScoreText = (TextView) finishScoreView.findViewById(R.id.act_finish_default_full_score);

        timeText.setTypeface(numtypeface);
        scoreText.setTypeface(numtypeface);
        defaultFullScoreText.setTypeface(numtypeface);

        // The history link on the result view opens ActActivity.
        finishScoreView.findViewById(R.id.at_hity_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActActivity.start(ActTestActivity.this);
            }
        });
        timeText.setText(CommonUtils.formatCurrentTime("yyyy-MM-dd"));
        statusText = (TextView) finishScoreView.findViewById(R.id.act_status_textView);

        finishText = (TextView) findViewById(R.id.act_finish_text);
        tipsText = (TextView) findViewById(R.id.act_tips_textView);
        finishDetailView = (TextView) findViewById(R.id.act_finish_detail_view);
        finishDetailView.setOnClickListener(this);
        frame = (FrameLayout)findViewById(R.id.act_frame);
        finishFrame = (FrameLayout)findViewById(R.id.act_frame_finish);

        // A question is shown only when views were built. C-ACT first shows an instruction alert;
        // then the first question slides in as a forward move, and submit is enabled or disabled
        // by whether it is already answered.
        if(questionViews.size() > 0)
        {
            if(actType == 1)
            {
                DialogFactory.showAlertDialog(this, R.string.act_dialog_tips_text);
            }

            showQuestion(currentIndex, true);
            updateSubmitButton(currentIndex,questionViews);
        }
    }

    /**
     * 初始化C-Act 问题的分数。
     * */
    private void loadPointsForCAct() {
        // C-ACT uses two point scales: questions 1 to 4 share the 1to4 array and questions 5 to 7
        // share the 5to7 array. Each is added once per question, giving seven entries aligned with
        // the seven option arrays.
        String[] answer_array_1_to_4  = getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4);
        String[] answer_array_1_to_4a = getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4);
        String[] answer_array_1_to_4b = getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4);
        String[] answer_array_1_to_4c = getResources().getStringArray(R.array.c_act_ask_answer_point_array_1to4);

        String[] answer_array_5_to_7  = getResources().getStringArray(R.array.c_act_ask_answer_point_array_5to7);
        String[] answer_array_5_to_7a = getResources().getStringArray(R.array.c_act_ask_answer_point_array_5to7);
        String[] answer_array_5_to_7b = getResources().getStringArray(R.array.c_act_ask_answer_point_array_5to7);

        answerPoints.add(answer_array_1_to_4);
        answerPoints.add(answer_array_1_to_4a);
        answerPoints.add(answer_array_1_to_4b);
        answerPoints.add(answer_array_1_to_4c);

        answerPoints.add(answer_array_5_to_7);
        answerPoints.add(answer_array_5_to_7a);
        answerPoints.add(answer_array_5_to_7b);

    }

    /**
     * 初始化Track 问题的分数。
     * */
    private void loadPointsForTrack() {
        // Adds the same point array once for each element of that array, so answerPoints ends up
        // with as many entries as the array has values.
        String[] answer_array = getResources().getStringArray(R.array.track_ask_answer_point_array);
        for (int i = 0; i < answer_array.length; i++) {
            answerPoints.add(answer_array);
        }
    }

    /**
     * 初始化Act 问题的分数。
     * */
    private void loadPointsForAct() {
        // Every ACT question uses the same point scale, added once per question text so
        // answerPoints lines up with askTexts.
        String[] answer_array = getResources().getStringArray(R.array.act_ask_answer_point_array);
        for (int i = 0; i < askTexts.length; i++) {
            answerPoints.add(answer_array);
        }
    }

    /**
     * 创建问题填充View到list集合
     * */
    private void buildQuestionViews() {
        // Each view gets its question text, option labels, point values, test type and index; e.g.
        // for C-ACT, i = 4 gets the fifth text, answer_array_5 and the 5to7 point array.
        int count = askTexts.length;
        for (int i = 0; i < count; i++)
        {
            AskQuestionView ask = new AskQuestionView(this,askTexts[i],answerOptions.get(i),actType,i,answerPoints.get(i));
            questionViews.add(ask);
        }
    }

    /**
     * 初始化经典问题的答案
     * */
    private void loadAnswersForAct() {
        // Five option sets, one per ACT question, in question order.
        String[] answer_array_1 = getResources().getStringArray(R.array.act_ask_answer_array_1);
        String[] answer_array_2 = getResources().getStringArray(R.array.act_ask_answer_array_2);
        String[] answer_array_3 = getResources().getStringArray(R.array.act_ask_answer_array_3);
        String[] answer_array_4 = getResources().getStringArray(R.array.act_ask_answer_array_4);
        String[] answer_array_5 = getResources().getStringArray(R.array.act_ask_answer_array_5);

        answerOptions.add(answer_array_1);
        answerOptions.add(answer_array_2);
        answerOptions.add(answer_array_3);
        answerOptions.add(answer_array_4);
        answerOptions.add(answer_array_5);
    }

    /**
     * 初始化C-Act的答案
     * */
    private void loadAnswersForCAct() {
        // Seven option sets for C-ACT: the first five for questions 1 to 5 and the last two for
        // questions 6 and 7.
        String[] answer_array_1 = getResources().getStringArray(R.array.c_act_ask_answer_array_1);
        String[] answer_array_2 = getResources().getStringArray(R.array.c_act_ask_answer_array_2);
        String[] answer_array_3 = getResources().getStringArray(R.array.c_act_ask_answer_array_3);
        String[] answer_array_4 = getResources().getStringArray(R.array.c_act_ask_answer_array_4);
        String[] answer_array_5 = getResources().getStringArray(R.array.c_act_ask_answer_array_5);

        String[] answer_array_6 = getResources().getStringArray(R.array.c_act_ask_answer_array_6);
        String[] answer_array_7 = getResources().getStringArray(R.array.c_act_ask_answer_array_7);

        answerOptions.add(answer_array_1);
        answerOptions.add(answer_array_2);
        answerOptions.add(answer_array_3);
        answerOptions.add(answer_array_4);
        answerOptions.add(answer_array_5);

        answerOptions.add(answer_array_6);
        answerOptions.add(answer_array_7);
    }

    /**
     * 载入Track的答案
     * */
    private void loadTrackAnswers() {

        // Five option sets, one per TRACK question, in question order.
        String[] answer_array_1 = getResources().getStringArray(R.array.track_ask_answer_array_1);
        String[] answer_array_2 = getResources().getStringArray(R.array.track_ask_answer_array_2);
        String[] answer_array_3 = getResources().getStringArray(R.array.track_ask_answer_array_3);
        String[] answer_array_4 = getResources().getStringArray(R.array.track_ask_answer_array_4);
        String[] answer_array_5 = getResources().getStringArray(R.array.track_ask_answer_array_5);

        answerOptions.add(answer_array_1);
        answerOptions.add(answer_array_2);
        answerOptions.add(answer_array_3);
        answerOptions.add(answer_array_4);
        answerOptions.add(answer_array_5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back in the title bar leaves the screen once finishable is set, or when on the first
            // question. Otherwise it steps back one question, re-checks submit for that question
            // and slides it in from the left.
            case R.id.title_back: {
                if(finishable) {
                    finish();
                } else {
                    if (currentIndex == 0) {
                        finish();
                    }
                    else {
                        --currentIndex;
                        updateSubmitButton(currentIndex,questionViews);
                        showQuestion(currentIndex,false);
                    }
                }
            } break;

            //提交按钮
            case R.id.act_submit_btn: {
                // Submit on the last question ends the test; on any other question it advances one
                // step.
                if (currentIndex == questionViews.size() - 1) {
                    StatService.onEvent(ActTestActivity.this,"finish_act","进行评估",1);
                    // Score and answer string are read from every view, not just the current one;
                    // e.g. answers worth 5, 4, 3, 5, 4 give 21.
                    int totalScore = calculateTotalScore(questionViews);

                    // Elapsed time is whole seconds by integer division; e.g. a start of 10000 ms
                    // and an end of 73500 ms give "63".
                    endTime = System.currentTimeMillis();
                    String indexAct = joinAnswerIndexes(questionViews);
                    //求得答题时间差
                    String timeAct = String.valueOf((endTime - startTime)/1000);

                    // The upload type code is the test type plus one: ACT sends "1", C-ACT "2",
                    // TRACK "3". The request is asynchronous, so the steps below run without
                    // waiting for the server.
                    if (actType == 0) {
                        String actType = String.valueOf(1);
                        submitActResult(actType, String.valueOf(totalScore), indexAct,timeAct);
                    } else if (actType == 1) {
                        String actType = String.valueOf(2);
                        submitActResult(actType, String.valueOf(totalScore), indexAct,timeAct);
                    } else if (actType == 2) {
                        String actType = String.valueOf(3);
                        submitActResult(actType, String.valueOf(totalScore), indexAct,timeAct);
                    }

                    // The latest score and today's date are kept in preferences under act_score
                    // and act_create_time.
                    String createTime = CommonUtils.formatCurrentTime("yyyy-MM-dd");
                    //保存分数
                    PrefsUtil.put(ActTestActivity.this, "act_score", String.valueOf(totalScore));
                    PrefsUtil.put(ActTestActivity.this, "act_create_time", createTime);

                    //跳转界面
                    if (actType == 0) {
                        // Opens the score screen with the same date, score, type code and answer
                        // indexes. This activity then finishes, so the upload callback may run
                        // after it is gone.
                        ActScoreActivity.launch(ActTestActivity.this, createTime, totalScore+"", "1", true, "", indexAct,1);
                    } else if (actType == 1) {
                        ActScoreActivity.launch(ActTestActivity.this, createTime, totalScore+"", "2", true, "",indexAct,1);
                    } else if (actType == 2) {
                        ActScoreActivity.launch(ActTestActivity.this, createTime, totalScore+"", "3",true, "",indexAct,1);
                    }
                    finish();
                } else {
                    // Moves forward and refreshes the button before showing the view, so a
                    // question answered earlier stays submittable.
                    currentIndex++;
                    updateSubmitButton(currentIndex,questionViews);
                    showQuestion(currentIndex,true);
                }
            } break;
            case R.id.act_finish_btn: {
                int height = CommonUtils.parseInt(userInfo.getHeight());
                int weight = CommonUtils.parseInt(userInfo.getWeight());

                // The completion prompt appears only when both height and weight are zero or less;
                // if either is positive the screen simply closes.
                if (height <= 0 && weight <= 0) {
                    showCompleteUserInfoDialog();
                } else {
                    finish();
                }
            }
            default: break;
        }
    }



    /**
     * 进入完成活动评估前提示用户完善信息
     * */
    private void showCompleteUserInfoDialog() {
        // Full-screen prompt: the close icon dismisses it and finishes this activity. The confirm
        // button dismisses it and opens EditUserInfoActivity while this activity stays open, so a
        // later ModifyUserOtto event can refresh userInfo.
        final BaseDialog dialog = new BaseDialog(ActTestActivity.this,R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(ActTestActivity.this).inflate(R.layout.complete_user_info_dialog, null);
        view.setFocusable(false);
        dialog.setContentView(view);
        ImageView closeImg = (ImageView) view.findViewById(R.id.comp_userInfo_close_btn);
        TextView okTextBtn = (TextView)view.findViewById(R.id.comp_userInfo_ok_btn);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActTestActivity.this.finish();
            }
        });

        okTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //进入完善信息界面
                openActivity(EditUserInfoActivity.class);
            }
        });
        dialog.show();
    }

    /**
     * 计算分数总和
     */
    private int calculateTotalScore(List<AskQuestionView> views) {
        // Returns -1 for a null list and 0 for an empty one; otherwise the sum of each view's
        // parsed score string.
        int total = -1;
        if (views == null) {
            return total;
        }

        int count = views.size();
        total = 0;
        for (int i = 0; i < count; i++) {
            total += CommonUtils.parseInt(views.get(i).getScore());
        }
        return total;
    }

    /**
     * Reached through the listener set in showQuestion; when the shown view calls back, submit is
     * re-evaluated for the current question.
     */
    @Override
    public void onSizeChanged(int w, int h) {
        updateSubmitButton(currentIndex,questionViews);
    }

    // 1改变完成后提交按键的状态；
    // 2只有在选中后才可以点击提交
    // 3等待选中的情况下提交按键为 “不可点击状态”
    private void updateSubmitButton(int index,List<AskQuestionView> views)
    {
        // Submit is enabled only while the view at index reports an answer; index must be within
        // the list.
        if(views.get(index).isAnswered()) //如果选中
        {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }



    /**
     * 问题上滑动切图
     * forward true展示下一页，false 展示上一页
     * */
    private void showQuestion(int pos, boolean forward)
    {
        // The frame holds at most one question. The old view leaves with an exit animation that
        // matches the direction: to the left when moving forward, to the right when moving back.
        if(frame.getChildCount() > 0) {
            View toRemove = frame.getChildAt(0);
            toRemove.setAnimation(AnimationUtils.loadAnimation(this,forward ? R.anim.out_to_left : R.anim.out_to_right));
            frame.removeView(toRemove);
        }

        // Reuses the view built in initData, so state kept inside it survives moving back and
        // forth.
        currentView = questionViews.get(pos);
        // Registers this activity so the view can trigger onSizeChanged.
        currentView.setAskListener(this);//设置变化监听器
        currentView.setAnswerText(actType,pos,askTexts[pos]);
        currentView.setTipText(actType,pos);
        // Totals in the title are fixed per type; e.g. the third C-ACT question shows "C-ACT 3/7".
        if(actType == 0)
            titleText.setText("ACT " + (pos+1) + "/" + 5);
        else if(actType == 1)
            titleText.setText("C-ACT " + (pos+1) + "/" + 7);
        else if(actType == 2)
            titleText.setText("TRACK" + " " + (pos+1) + "/" + 5);

        // The incoming view enters from the right when moving forward and from the left when
        // moving back.
        currentView.setAnimation(AnimationUtils.loadAnimation(this,forward ? R.anim.in_from_right : R.anim.in_from_left));
        frame.addView(currentView);
    }

    /**
     * 通过事件总线发送 ACT 结果
     * */
    private void saveActResult(String act_type,String score,String answer) {
        // Posts type code, score and answer string as an ActTestOttoModel; called only after the
        // server accepts the upload.
        ActTestOttoModel actOtto = new ActTestOttoModel();
        actOtto.setActType(act_type);
        actOtto.setActScores(score);
        actOtto.setActAnswer(answer);
        SharedHolder.getSharedInstance().post(actOtto);
    }

    /**
     * 上传Act结果
     * act_type 类型：1：ACT，2：C-ACT，3：TRACK
     * score 分数（数值）
     * answers 答案记录
     * answer_time 回答时间
     */
    private void submitActResult(final String act_type, final String score, final String answer, final String answer_time) {
        // Sends the type, the score, postId from the launching intent, the answer string and the
        // duration to the server.
        ApiClient.
                getInstance(this)
                .saveAct(act_type, score, postId, answer, answer_time, new Callback<CommonData>() {
                    @Override
                    public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                        // Events are posted only for an HTTP success whose body errorCode parses
                        // to 0: first a FinishOttoModel with finish true and status 0, then the
                        // result event. Other responses are dropped silently, and only a transport
                        // failure shows the network error toast.
                        if (response.isSuccessful()) {
                            if (CommonUtils.parseInt(response.body().errorCode) == 0) {
                                FinishOttoModel finish = new FinishOttoModel();
                                finish.setIsFinish(true);
                                finish.setStatus(0);
                                SharedHolder.getSharedInstance().post(finish);
                                saveActResult(act_type, score, answer);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonData> call, Throwable t) {
                        showToastRes(R.string.network_error_text);
                    }
                });
    }

    /**
     * 拼接答案记录
     * */
    private String joinAnswerIndexes(List<AskQuestionView> views) {
        // Returns an empty string for a null or empty list. Otherwise each view's answer index is
        // followed by a comma and the trailing comma is cut off, e.g. indexes 0, 2, 1 become
        // "0,2,1".
        String indexes = "";
        if(views == null || views.size() <= 0)
            return indexes;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < views.size(); i++) {
            sb.append(views.get(i).getAnserIndex());
            sb.append(",");
        }
        indexes = sb.substring(0,sb.length() - 1);
        return  indexes.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus to balance the register in onCreate.
        SharedHolder.getSharedInstance().unregister(this);
    }
    /**
     * Reloads userInfo from the first stored UserInfoDbModel row when the profile changes, so the
     * finish button's height and weight check uses current values.
     */
    @Subscribe
    public void modifyUserInfoEvent(ModifyUserOtto event) {
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
    }
}
