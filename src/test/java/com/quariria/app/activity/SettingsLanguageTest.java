package com.quariria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quariria.app.R;
import com.quariria.app.utils.PreferenceProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Backend;
import testsupport.OperatorApi;

/** The settings screen saves the preferred language with the operator API. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLanguageTest {

    private static final String NUMBER = "+15550210006";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceProvider prefs = new PreferenceProvider(app);
    @Rule
    public final OperatorApi api = OperatorApi.start();

    @Before
    public void signedUp() {
        PasswordActivity.saveSignup(app, NUMBER, "", "sdk-pw", "api-pw", NUMBER.substring(1));
    }

    /** Picks the language from the drop-down and taps save; returns the toast shown. */
    private String chooseAndSave(SettingsActivity settings, int languageRow) {
        settings.findViewById(R.id.ll_select_profile_language).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(languageRow).performClick();
        assertFalse(popup.isShowing());
        ShadowToast.reset();
        settings.findViewById(R.id.iv_profile_language).performClick();
        Backend.await("language answer", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String shownLanguage(SettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.tv_profile_language)).getText().toString();
    }

    @Test
    public void chosenLanguageIsSaved() {
        api.addUser(NUMBER, "api-pw");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("English", shownLanguage(settings));

        assertEquals("Preferred language set to Hindi", chooseAndSave(settings, R.id.ll_profile_language_hindi));
        assertEquals("Hindi", prefs.getString("selectedLanguage"));
        assertEquals("Hindi", shownLanguage(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
    }

    @Test
    public void refusedChangeKeepsTheSavedLanguage() {
        api.addUser(NUMBER, "another-pw");
        prefs.putString("selectedLanguage", "Malayalam");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Malayalam", shownLanguage(settings));

        assertEquals("Invalid credentials", chooseAndSave(settings, R.id.ll_profile_language_english));
        assertEquals("Malayalam", prefs.getString("selectedLanguage"));
    }
}
