/*
 * Checks that ShareTools' getters fall back to defaults when nothing is saved, when a saved enum
 * index is out of range, and, for the language, that an unsaved language follows the system
 * locale.
 */
package com.ir.camera;

import android.content.Context;

import com.ir.camera.tools.ShareTools;
import com.ir.camera.ui.HomeActivity.LanguageType;
import com.ir.camera.ui.HomeActivity.Palette;
import com.ir.camera.ui.HomeActivity.TempUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The saved settings' fallbacks: nothing saved, an index past the enum, the system's language.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nothingSavedOrAnIndexPastTheEnumFallsBackToTheDefaults() {
        assertEquals(Palette.Rainbow, ShareTools.getPalette(context));
        assertEquals(TempUnit.C, ShareTools.getTempUnit(context));
        assertEquals(0.98f, ShareTools.getEmissivity(context), 0);
        // English is expected here because the test runs under Robolectric's default English
        // locale; the next test shows that a Chinese locale gives CHINESE.
        assertEquals(LanguageType.ENGLISH, ShareTools.getLanguageType(context));

        // Indexes are written straight into the com.thermal.share preferences, one past Palette's
        // last value and 2 for the unit, and must be ignored, not thrown on; commit() writes
        // synchronously, so the getters below see them.
        context.getSharedPreferences("com.thermal.share", Context.MODE_PRIVATE).edit()
                .putInt("com.thermal.share.KEY_PALETTE", Palette.values().length)
                .putInt("com.thermal.share.KEY_TEMPUNIT", 2).commit();
        assertEquals(Palette.Rainbow, ShareTools.getPalette(context));
        assertEquals(TempUnit.C, ShareTools.getTempUnit(context));

        // A valid saved value then wins over the default.
        ShareTools.setPalette(context, Palette.Iron_gray);
        assertEquals(Palette.Iron_gray, ShareTools.getPalette(context));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void unsavedLanguageFollowsAChineseSystem() {
        assertEquals(LanguageType.CHINESE, ShareTools.getLanguageType(context));
        // A saved language overrides the system locale.
        ShareTools.setLanguageType(context, LanguageType.ENGLISH);
        assertEquals(LanguageType.ENGLISH, ShareTools.getLanguageType(context));
    }
}
