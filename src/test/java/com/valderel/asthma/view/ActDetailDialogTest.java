/*
 * Builds ActDetailDialog on a bare activity and reads its answer list through the adapter,
 * rendering one row at a time. showItems takes a comma-separated string of stored choices and a
 * questionnaire type. Each row must show the answer that choice picks for its own question, with
 * its points in brackets. The same dialog is then refilled for the second type.
 */
package com.valderel.asthma.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valderel.asthma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The answer sheet of a finished questionnaire: each question with the answer and the points its
 * stored choice stands for.
 */
@RunWith(RobolectricTestRunner.class)
public class ActDetailDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so each call reads one
        // position without the list being laid out.
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.act_detail_answer_txt)).getText() + " "
                + ((TextView) item.findViewById(R.id.act_detail_answer_score)).getText();
    }

    @Test
    public void eachQuestionShowsItsOwnChosenAnswerAndPoints() {
        ActDetailDialog dialog = new ActDetailDialog(activity, R.style.fullScreenDialogStyle);
        ListView list = (ListView) dialog.findViewById(R.id.act_detail_list);

        // ACT (type 1): choices 3, 2, 5, 4, 1 of the five questions.
        dialog.showItems("3,2,5,4,1", 1);
        // Five choices give five rows, one per question.
        assertEquals(5, list.getAdapter().getCount());
        // For type 1 the points equal the choice number: choice 3 shows 3 points, and choice 1 on
        // the last question shows 1.
        assertEquals("有些时候 (3分)", row(list, 0));
        assertEquals("每天1次 (2分)", row(list, 1));
        assertEquals("没有 (5分)", row(list, 2));
        assertEquals("每周1次或更少 (4分)", row(list, 3));
        assertEquals("完全没有控制 (1分)", row(list, 4));

        // C-ACT (type 2): the child's first choice scores 0, and the note in brackets is not shown;
        // the parent's sixth choice ("every day") scores 0 as well.
        dialog.showItems("1,4,3,2,6", 2);
        // For type 2 the points differ from the choice number: choice 1 on the first question
        // shows 0, and choice 4 on the second shows 3.
        assertEquals("非常差 (0分)", row(list, 0));
        assertEquals("这不是问题 (3分)", row(list, 1));
        // Choice 6 on the fifth question also gives 0 points.
        assertEquals("每天 (0分)", row(list, 4));
    }
}
