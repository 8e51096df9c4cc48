/*
 * Robolectric tests for three input views, each created in code with an attribute set built the
 * way an inflated XML tag would supply it. The device-code test types digits one at a time at the
 * cursor, as a keyboard would, then deletes from the end. It checks the shown text, the cursor
 * position and the digits-only toString. The row test checks that the title, hint and max-length
 * attributes reach the child views. The allergy test checks that the text field opens only when
 * lsvCustomInput is set.
 */
package com.valderel.asthma.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valderel.asthma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the custom inputs accept and show: the grouped device-code field, the titled input row
 * and the allergy row with its own text.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theDeviceCodeFieldGroupsFourCharactersAndGivesTheCodeWithoutSpaces() {
        IntervalAddTagEditText edit = new IntervalAddTagEditText(activity);
        // Inserting at getSelectionEnd each time types at the cursor, so the view must move the
        // cursor past every space it adds, or later digits would land before it.
        for (char c : "13912345678".toCharArray()) {
            edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("1391 2345 678", edit.getText().toString());
        // Eleven digits split 4+4+3 with two spaces make 13 characters, and the cursor ends after
        // the last one, at 13.
        assertEquals(13, edit.getSelectionEnd());
        // toString gives the entered code with the grouping spaces removed.
        assertEquals("13912345678", edit.toString());

        // Backspace over the first character of a group also drops the space before it.
        edit.getText().delete(12, 13);
        edit.getText().delete(11, 12);
        // Deleting the 6 at index 10, the first digit of the third group, would leave a trailing
        // space at index 9; the view must drop it, giving length 9 with the cursor at 9.
        edit.getText().delete(10, 11);
        assertEquals("1391 2345", edit.getText().toString());
        assertEquals(9, edit.getSelectionEnd());
        assertEquals("13912345", edit.toString());
    }

    @Test
    public void theInputRowTakesItsTitleHintAndLengthFromTheLayout() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.eivTitleText, "身高")
                .addAttribute(R.attr.eivHintText, "请输入身高")
                .addAttribute(R.attr.eivMaxLength, "3")
                .build();
        // With eivMaxLength 3, the edit field holds at most three characters.
        EditPefItemView row = new EditPefItemView(activity, attrs);
        assertEquals("身高", ((TextView) row.findViewById(R.id.edit_item_title)).getText().toString());
        assertEquals("请输入身高", row.getEditView().getHint().toString());

        // setValue("1805") keeps only the first three characters, so the limit applies to text set
        // in code as well as to typed text.
        row.setValue("1805");
        assertEquals("180", row.getValue());
    }

    @Test
    public void onlyACustomAllergyRowOpensItsTextFieldWhenChecked() {
        ListSelectView custom = new ListSelectView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lsvCustomInput, "true").build());
        View field = custom.findViewById(R.id.listSelect_custom_l);
        custom.setChecked(true);
        assertEquals(View.VISIBLE, field.getVisibility());
        custom.setCustom("猫毛");
        // Unchecking hides the field with GONE, but the text stays, as getCustom shows afterwards.
        custom.setChecked(false);
        assertEquals(View.GONE, field.getVisibility());
        assertEquals("猫毛", custom.getCustom());

        // Without lsvCustomInput the option is off, so checking the row never opens the field.
        ListSelectView plain = new ListSelectView(activity, Robolectric.buildAttributeSet().build());
        plain.setChecked(true);
        assertEquals(View.GONE, plain.findViewById(R.id.listSelect_custom_l).getVisibility());
    }
}
