/*
 * Shows one questionnaire question with up to six tappable answer rows and records which row was
 * picked. The constructor stores the question kind, the question position and the per-answer score
 * strings, then inflates the layout, fills the question and answer texts and makes one row visible
 * for each answer. A tap on a row marks the view answered, checks that row's button and highlights
 * its text while resetting the other five, stores that answer's score and reports the question
 * position and zero-based answer to the listener. setAskListener must be called before the first
 * tap, because onClick uses the listener without a null check.
 */
package com.valderel.asthma.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.callback.SizeListener;

public class AskQuestionView extends RelativeLayout implements View.OnClickListener {
    private TextView questionView;
    private TextView tipView;
    private SelectButton answerButton1;
    private SelectButton answerButton2;
    private SelectButton answerButton3;
    private SelectButton answerButton4;
    private SelectButton answerButton5;
    private SelectButton answerButton6;
    private TextView answerView1;
    private TextView answerView2;
    private TextView answerView3;
    private TextView answerView4;
    private TextView answerView5;
    private TextView answerView6;
    private RelativeLayout answerLine1;
    private RelativeLayout answerLine2;
    private RelativeLayout answerLine3;
    private RelativeLayout answerLine4;
    private RelativeLayout answerLine5;
    private RelativeLayout answerLine6;
    /**
     * Starts false and becomes true on the first tap on any row; nothing sets it back to false.
     */
    private boolean answered;
    /**
     * One-based number of the tapped row, or -1 until a row is tapped.
     */
    private int answerIndex;
    /**
     * Stays empty until a tap finds a matching entry in options.
     */
    private String score = "";
    /**
     * Score strings indexed by zero-based answer position, so options[0] belongs to the first row.
     */
    private String[] options;
    /**
     * Receives dataLen from the constructor. It is the position reported to the listener and also
     * the type that setAnswerText tests for the range 0 to 3 when askType is 1.
     */
    private int askIndex = -1;
    /**
     * Only 0, 1 and 2 select wording in setAnswerText and setTipText; any other value leaves the
     * question text unset.
     */
    private int askType = 0;
    private SizeListener askListener;

    /**
     * answers may hold at most six entries, one per row. options may be shorter or null, which
     * only affects score (see onClick).
     */
    public AskQuestionView(Context context, String question, String[] answers, int type, int dataLen, String[] options) {
        super(context);
        answered = false;
        answerIndex = -1;
        askIndex = dataLen;
        askType = type;
        this.options = options;
        initViews(context, question, answers);
    }

    private void initViews(Context context, String question, String[] answers) {
        // With a null parent the layout_* attributes of the inflated root are dropped; the view is
        // attached through addView at the end of this method.
        View v = LayoutInflater.from(context).inflate(R.layout.act_ask_layout, null);

        questionView = (TextView) v.findViewById(R.id.atc_ask_textView);
        tipView = (TextView) v.findViewById(R.id.atc_ask_tips_textView);

        answerButton1 = (SelectButton) v.findViewById(R.id.atc_ask_btn_1);
        answerButton2 = (SelectButton) v.findViewById(R.id.atc_ask_btn_2);
        answerButton3 = (SelectButton) v.findViewById(R.id.atc_ask_btn_3);
        answerButton4 = (SelectButton) v.findViewById(R.id.atc_ask_btn_4);
        answerButton5 = (SelectButton) v.findViewById(R.id.atc_ask_btn_5);
        answerButton6 = (SelectButton) v.findViewById(R.id.atc_ask_btn_6);

        answerView1 = (TextView) v.findViewById(R.id.atc_ask_answer_1);
        answerView2 = (TextView) v.findViewById(R.id.atc_ask_answer_2);
        answerView3 = (TextView) v.findViewById(R.id.atc_ask_answer_3);
        answerView4 = (TextView) v.findViewById(R.id.atc_ask_answer_4);
        answerView5 = (TextView) v.findViewById(R.id.atc_ask_answer_5);
        answerView6 = (TextView) v.findViewById(R.id.atc_ask_answer_6);

        // Every button gets the same pair of drawables, which SelectButton switches between as it
        // is checked or unchecked.
        answerButton1.setBackgrounds(R.drawable.act_ask_question_item_sel, R.drawable.act_ask_question_item_nor);
        answerButton2.setBackgrounds(R.drawable.act_ask_question_item_sel, R.drawable.act_ask_question_item_nor);
        answerButton3.setBackgrounds(R.drawable.act_ask_question_item_sel, R.drawable.act_ask_question_item_nor);
        answerButton4.setBackgrounds(R.drawable.act_ask_question_item_sel, R.drawable.act_ask_question_item_nor);
        answerButton5.setBackgrounds(R.drawable.act_ask_question_item_sel, R.drawable.act_ask_question_item_nor);
        answerButton6.setBackgrounds(R.drawable.act_ask_question_item_sel, R.drawable.act_ask_question_item_nor);

        answerLine1 = (RelativeLayout) v.findViewById(R.id.act_answer_line_1);
        answerLine2 = (RelativeLayout) v.findViewById(R.id.act_answer_line_2);
        answerLine3 = (RelativeLayout) v.findViewById(R.id.act_answer_line_3);
        answerLine4 = (RelativeLayout) v.findViewById(R.id.act_answer_line_4);
        answerLine5 = (RelativeLayout) v.findViewById(R.id.act_answer_line_5);
        answerLine6 = (RelativeLayout) v.findViewById(R.id.act_answer_line_6);

        // Taps are taken on the whole row rather than on the button, and onClick tells the rows
        // apart by id.
        answerLine1.setOnClickListener(this);
        answerLine2.setOnClickListener(this);
        answerLine3.setOnClickListener(this);
        answerLine4.setOnClickListener(this);
        answerLine5.setOnClickListener(this);
        answerLine6.setOnClickListener(this);

        // A null selection unchecks all six buttons, so no answer appears chosen when the view is
        // first shown.
        setButtonsChecked(null, answerButton1, answerButton2, answerButton3, answerButton4, answerButton5, answerButton6);

        // The question position is passed as the type. For example, with askType 1, askIndex 2
        // gets the child label and askIndex 5 gets the parent label.
        setAnswerText(askType, askIndex, question);
        setAnswerTexts(answers, answerView1, answerView2, answerView3, answerView4, answerView5, answerView6);

        // Rows at positions from answers.length up to six are not changed here and keep the
        // visibility the layout gives them.
        showAnswerLines(answers, answerLine1, answerLine2, answerLine3, answerLine4, answerLine5, answerLine6);
        addView(v);
    }

    /**
     * The selected view is passed apart from the varargs, so it gets the selected colour and every
     * view in the list gets the normal colour.
     */
    private void setTextColors(TextView selAnswerText, TextView... textViews) {
        if (selAnswerText != null) {
            selAnswerText.setTextColor(getResources().getColor(R.color.act_test_question_item_text_sel_color));
        }
        for (TextView textView : textViews) {
            textView.setTextColor(getResources().getColor(R.color.act_test_question_item_text_nor_color));
        }
    }

    private void setButtonsChecked(SelectButton sel, SelectButton... selectButtons) {
        if (sel != null) {
            sel.setChecked(true);
        }
        for (SelectButton selectButton : selectButtons) {
            selectButton.setChecked(false);
        }
    }

    /**
     * Needs answers.length to be no more than views.length (six); a longer array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void showAnswerLines(String[] answers, RelativeLayout... views) {
        int len = answers.length;
        for (int i = 0; i < len; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Answer i goes into text view i. The same length limit as showAnswerLines applies.
     */
    private void setAnswerTexts(String[] answers, TextView... textViews) {
        int len = answers.length;
        for (int i = 0; i < len; i++) {
            textViews[i].setText(answers[i]);
        }
    }

    /**
     * askType 1 uses the same type range of 0 to 3 as setAnswerText to choose between the
     * child-directed tip and the parent tip. An askType outside 0 to 2 leaves the tip unchanged,
     * and nothing in this class calls this method.
     */
    public void setTipText(int askType, int type) {
        if (askType == 0) {
            tipView.setText("请如实回答,这将有助于您与医生讨论哮喘病情");
        } else if (askType == 1) {
            if (type >= 0 && type <= 3) {
                tipView.setText("该题请家长读完后不加解释,凭患儿自己理解回答");
            } else {
                tipView.setText("该题为家长题,请家长自己回答");
            }
        } else if (askType == 2) {
            tipView.setText("选择每个所选答案的方框。");
        }
    }

    /**
     * For askType 1 the question is wrapped in font tags after a coloured label and parsed by
     * Html.fromHtml. Any markup inside question is therefore interpreted rather than shown
     * literally.
     */
    public void setAnswerText(int askType, int type, String question) {
        if (askType == 0 || askType == 2) {
            questionView.setText(question);
        } else if (askType == 1) {
            if (type >= 0 && type <= 3) {
                questionView.setText(Html.fromHtml("<font color = \"#89d2ff\" >问儿童:</font>" + "<font color = \"#1da1f2\">" + question + "</font>"));
            } else {
                questionView.setText(Html.fromHtml("<font color = \"#89d2ff\">家长答:</font>" + "<font color = \"#1da1f2\">" + question + "</font>"));
            }
        }
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * Returns the one-based row number, or -1 if no row has been tapped.
     */
    public int getAnserIndex() {
        return answerIndex;
    }

    public String getScore() {
        return score;
    }

    @Override
    public void onClick(View v) {
        // Each case follows one pattern: row n sets answerIndex to n, reports n - 1 to the
        // listener and takes options[n - 1] as the score. For example, tapping row 3 gives
        // answerIndex 3, a call onSizeChanged(askIndex, 2) and the score options[2].
        switch (v.getId()) {
            case R.id.act_answer_line_1:
                answered = true;
                askListener.onSizeChanged(askIndex, 0);
                // If options is null or has no entry at this position, the exception is swallowed
                // and score keeps its previous value, which is empty if no earlier tap set it.
                try {
                    this.score = this.options[0];
                } catch (Exception e) {
                }
                answerIndex = 1;
                // The tapped row's button is checked, and the other five are passed to be
                // unchecked.
                setButtonsChecked(answerButton1, answerButton2, answerButton3, answerButton4, answerButton5, answerButton6);
                setTextColors(answerView1, answerView2, answerView3, answerView4, answerView5, answerView6);
                break;
            case R.id.act_answer_line_2:
                answered = true;
                answerIndex = 2;
                setButtonsChecked(answerButton2, answerButton1, answerButton3, answerButton4, answerButton5, answerButton6);
                setTextColors(answerView2, answerView1, answerView3, answerView4, answerView5, answerView6);
                askListener.onSizeChanged(askIndex, 1);
                try {
                    this.score = this.options[1];
                } catch (Exception e) {
                }
                break;
            case R.id.act_answer_line_3:
                answerIndex = 3;
                answered = true;
                setButtonsChecked(answerButton3, answerButton2, answerButton1, answerButton4, answerButton5, answerButton6);
                setTextColors(answerView3, answerView1, answerView2, answerView4, answerView5, answerView6);
                askListener.onSizeChanged(askIndex, 2);
                try {
                    this.score = this.options[2];
                } catch (Exception e) {
                }
                break;
            case R.id.act_answer_line_4:
                answerIndex = 4;
                answered = true;
                setButtonsChecked(answerButton4, answerButton2, answerButton3, answerButton1, answerButton5, answerButton6);
                setTextColors(answerView4, answerView1, answerView2, answerView3, answerView5, answerView6);
                askListener.onSizeChanged(askIndex, 3);
                try {
                    this.score = this.options[3];
                } catch (Exception e) {
                }
                break;
            case R.id.act_answer_line_5:
                answerIndex = 5;
                answered = true;
                setButtonsChecked(answerButton5, answerButton2, answerButton3, answerButton4, answerButton1, answerButton6);
                setTextColors(answerView5, answerView1, answerView2, answerView3, answerView4, answerView6);
                askListener.onSizeChanged(askIndex, 4);
                try {
                    this.score = this.options[4];
                } catch (Exception e) {
                }
                break;
            case R.id.act_answer_line_6:
                answerIndex = 6;
                answered = true;
                setButtonsChecked(answerButton6, answerButton2, answerButton3, answerButton4, answerButton5, answerButton1);
                setTextColors(answerView6, answerView1, answerView2, answerView3, answerView4, answerView5);
                askListener.onSizeChanged(askIndex, 5);
                try {
                    this.score = this.options[5];
                } catch (Exception e) {
                }
                break;
        }
    }

    public void setAskListener(SizeListener askListener) {
        this.askListener = askListener;
    }
}
