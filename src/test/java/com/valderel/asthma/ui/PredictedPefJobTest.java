/*
 * Checks LandGetPefActivity's predicted PEF and the profile save it triggers. The screen starts
 * with a placeholder result and a disabled save button. After gender, birth date, height and
 * weight are entered, the shown value must match the adult male formula recomputed here. Saving
 * must then send those four values to the stub server. The inputs are entered under a German
 * default locale, which the finally block restores so later tests keep the original.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.pick;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.view.EditPefItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Locale;

/** Computing the predicted PEF from the profile on the report's PEF page. */
@RunWith(RobolectricTestRunner.class)
public class PredictedPefJobTest {

    @Test
    public void theFilledInProfileGivesThePredictedPefAndIsSaved() {
        String phone = "13980000024";
        TestServer.signIn(phone);
        // the PEF display page opens it for PEF (type 0), as ActivityLauncher.startLandGetPefActivity does
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandGetPefActivity.class).putExtra("land_get_pef_type", 0);
        ActivityController<LandGetPefActivity> controller = Robolectric.buildActivity(LandGetPefActivity.class, intent).setup();
        LandGetPefActivity screen = controller.get();
        // With nothing entered, the result shows "--" and saving stays disabled until the inputs
        // below are given.
        assertEquals("--", text(screen, R.id.land_get_def_pef_result));
        assertFalse(screen.findViewById(R.id.land_get_def_title_btn).isEnabled());

        // in a locale that writes a decimal comma too
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            screen.findViewById(R.id.land_get_pef_male).performClick();
            screen.findViewById(R.id.land_get_def_pef_age).performClick();
            // Sets the date in the picker the age row opened. The age is then counted from that
            // date to today.
            pick(1990, 1, 1);
            ((EditPefItemView) screen.findViewById(R.id.land_get_def_pef_height)).getEditView().setText("175");
            ((EditPefItemView) screen.findViewById(R.id.land_get_def_pef_weight)).getEditView().setText("70");

            // an adult man: (6.14 x height in m - 0.043 x age + 0.15) L/s, shown per minute
            int age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
            // The rate is rounded to two decimals, multiplied by 60 and truncated. At age 35:
            // 6.14×1.75 − 0.043×35 + 0.15 = 9.39 L/s, and 9.39×60 = 563.4, which shows as 563.
            // Because the age comes from today's date, the expected value shifts over time.
            double perSecond = Math.round((6.14 * 1.75 - 0.043 * age + 0.15) * 100) / 100.0;
            assertEquals(String.valueOf((int) (perSecond * 60)), text(screen, R.id.land_get_def_pef_result));
            assertTrue(screen.findViewById(R.id.land_get_def_title_btn).isEnabled());
        } finally {
            Locale.setDefault(before);
        }

        screen.findViewById(R.id.land_get_def_title_btn).performClick();
        // Saving runs asynchronously, and the success toast marks when the server has the profile.
        TestServer.await(() -> screen.getString(R.string.send_success_text).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject user = TestServer.get().user(phone);
        // The male button is stored as "M" and the picked date as an ISO birthday.
        assertEquals("M", user.get("gender").getAsString());
        assertEquals("1990-01-01", user.get("birthday").getAsString());
        assertEquals("175", user.get("height").getAsString());
        assertEquals("70", user.get("weight").getAsString());
        controller.destroy();
    }
}
