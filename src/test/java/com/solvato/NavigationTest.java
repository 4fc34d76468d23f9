/*
 * Checks navigation and sliders on multi-screen configs: table rows opening screens by id,
 * nickname or an inline screen object, loadScreen buttons, and Back returning through
 * BT_activity_host's back stack. Sliders are checked for their range and for the value they give
 * their label, preference and saved form.
 */
package com.solvato;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The slider, table and the loadScreen button. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * A target screen, nickname Second, with one label; appended to each config.
     */
    static final String TARGETS = "{'itemId':'second','itemNickname':'Second','elements':[{'itemType':'label','elementText':'On second'}]}";

    @Test
    public void tableRowsAreStyledAndOpenTheirScreens() throws Exception {
        // Rows act as buttons here; the last two rows name ids no screen has, both leaving the
        // menu on show, yet only one alert is expected in all.
        String table = "{'itemId':'menu','elements':[{'itemType':'table','elementTableRowAsButtons':'1','elementTableRowBackgroundColor':'#FFEECC',"
                + "'elementTableRowFontColor':'#0000AA','elementTableFontSize':'16','elementTableRowHeight':'40','elementWidth':'300','elementHeight':'500'}],"
                + "'childItems':[{'titleText':'By id','loadScreenWithItemId':'second'},{'titleText':'By nickname','loadScreenWithNickname':'Second'},"
                + "{'titleText':'Inline','loadScreenObject':{'itemId':'inline','elements':[]}},{'titleText':'None','loadScreenWithItemId':'none'},"
                + "{'titleText':'Missing','loadScreenWithItemId':'nowhere'}]}";
        BT_activity_host activity = AppHost.start("{'screens':[" + table + "," + TARGETS + "]}");

        ListView list = (ListView) AppHost.elements(activity).getChildAt(0);
        // "#RRGGBB" colours come back fully opaque, hence the FF alpha.
        assertEquals(0xFFFFEECC, ((ColorDrawable) list.getBackground()).getColor());
        TextView row = list.getChildAt(0).findViewById(R.id.titleView);
        assertEquals(0xFF0000AA, row.getCurrentTextColor());
        assertEquals(40, row.getHeight());

        // Each pair is a row title and the itemId expected on show after tapping it; menu means
        // the tap opened nothing.
        String[][] taps = {{"By id", "second"}, {"By nickname", "second"}, {"Inline", "inline"}, {"None", "menu"}, {"Missing", "menu"}};
        for(String[] tap : taps) {
            AppHost.tapRow(activity, tap[0]);
            // The row title is the assertion message, so a failure names its row.
            assertEquals(tap[0], tap[1], AppHost.screenOn(activity));
            // Back pops the screen the tap opened, so the next row is tapped on the menu.
            activity.onBackPressed();
            AppHost.idle();
        }
        assertEquals(Arrays.asList("Error / No screen is connected to this item."), AppHost.alerts());
    }

    @Test
    public void rowsAreNotButtonsWithoutTheFlag() throws Exception {
        // Without elementTableRowAsButtons a row tap opens nothing, so the menu stays.
        BT_activity_host activity = AppHost.start("{'screens':[{'itemId':'menu','elements':[{'itemType':'table','elementWidth':'300','elementHeight':'300'}],"
                + "'childItems':[{'titleText':'By id','loadScreenWithItemId':'second'}]}," + TARGETS + "]}");

        AppHost.tapRow(activity, "By id");
        assertEquals("menu", AppHost.screenOn(activity));
    }

    @Test
    public void loadScreenButtonsOpenByIdThenNicknameAndBackReturns() throws Exception {
        // The first button has an id and a nickname no screen has, yet opens second, so the id is
        // tried first; the second button has only the nickname.
        BT_activity_host activity = AppHost.start("{'screens':[{'itemId':'first','elements':["
                + "{'itemType':'button','elementButtonAction':'loadScreen','elementButtonScreenId':'second','elementButtonScreenNickname':'nobody','elementWidth':'90','elementHeight':'40'},"
                + "{'itemType':'button','elementButtonAction':'loadScreen','elementButtonScreenNickname':'Second','elementTop':'50','elementWidth':'90','elementHeight':'40'}]},"
                + TARGETS + "]}");

        for(int button = 1000; button <= 1001; button++) {
            AppHost.elements(activity).findViewWithTag(button).performClick();
            AppHost.idle();
            assertEquals("second", AppHost.screenOn(activity));
            assertEquals("On second", ((TextView) AppHost.elements(activity).getChildAt(0)).getText().toString());

            activity.onBackPressed();
            AppHost.idle();
            // Back must return to first from its back-stack entry each time.
            assertEquals("first", AppHost.screenOn(activity));
        }
    }

    @Test
    public void aSliderGivesItsValueToItsLabelPreferenceAndForm() throws Exception {
        BT_activity_host activity = AppHost.start("{'screens':[{'itemId':'s','elements':["
                + "{'itemId':'value','itemType':'label','elementWidth':'100','elementHeight':'30'},"
                + "{'itemType':'slider','elementSliderMinimum':'10','elementSliderMaximum':'50','elementSliderDefault':'30','elementSliderAction':'changeLabel','elementSliderLabel':'value','elementName':'first','elementTop':'40','elementWidth':'200','elementHeight':'30'},"
                + "{'itemType':'slider','elementSliderMinimum':'10','elementSliderAction':'saveToPref','elementSliderPrefName':'level','elementName':'second','elementTop':'80','elementWidth':'200','elementHeight':'30'},"
                + "{'itemType':'button','elementButtonAction':'saveDevice','elementTop':'120','elementWidth':'90','elementHeight':'40'}]}]}");

        // The range runs from the minimum: maximum 50 less minimum 10 gives a SeekBar max of 40,
        // and default 30 gives progress 20.
        SeekBar labelled = (SeekBar) AppHost.elements(activity).findViewWithTag(1001);
        assertEquals(40, labelled.getMax());
        assertEquals(20, labelled.getProgress());
        // Progress 30 plus minimum 10 is the value 40 the label, preference and saved form must
        // show.
        labelled.setProgress(30);
        ((SeekBar) AppHost.elements(activity).findViewWithTag(1002)).setProgress(30);
        // Save to device stores each slider under its elementName, apart from the saveToPref
        // slider's own preference named level.
        AppHost.elements(activity).findViewWithTag(1003).performClick();

        assertEquals("40", ((TextView) AppHost.elements(activity).findViewWithTag(1000)).getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The second slider sets no maximum, yet progress 30 gives 40, so its range reaches at
        // least 30.
        assertEquals("40", prefs.getString("level", null));
        assertEquals("40", prefs.getString("first", null));
        assertEquals("40", prefs.getString("second", null));
    }
}
