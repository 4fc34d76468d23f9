/*
 * Robolectric tests that start the app through AppHost and then check two things: the views in the
 * screen's element container and the alerts that AppHost has collected. The app is started either
 * with its shipped config (null) or with a JSON config string. An element's tag is 1000 plus its
 * index in the screen's elements, so the five entries of ELEMENTS become tags 1000 to 1004.
 */
package com.solvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, and the elements that a screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Every value is a string, written in single quotes, which org.json accepts; the label's top
     * of 568 puts it on the bottom edge of the design grid.
     */
    static final String ELEMENTS = "["
            + "{'itemType':'label','elementText':'Hi','elementLeft':'100','elementTop':'568','elementWidth':'160','elementHeight':'40',"
            + "'elementFontColor':'#FF0000','elementBackgroundColor':'#8000FF00','elementAlpha':'50','elementFontSize':'20'},"
            + "{'itemType':'textField','elementTextPlaceholder':'Name','elementTop':'60','elementWidth':'150','elementHeight':'40'},"
            + "{'itemType':'textView','elementTextViewEditable':'0','elementTop':'110','elementWidth':'150','elementHeight':'60'},"
            + "{'itemType':'switch','elementSwitchState':'1','elementTop':'180','elementWidth':'80','elementHeight':'30'},"
            + "{'itemType':'image','elementImage':'ic_launcher.png','elementTop':'220','elementWidth':'40','elementHeight':'40'}]";

    @Test
    public void startShowsTheShippedFirstScreen() throws Exception {
        // There is no config string, so the first screen comes from the shipped config.
        BT_activity_host activity = AppHost.start(null);

        TextView label = (TextView) AppHost.elements(activity).getChildAt(0);
        assertEquals("Hello from bt_config.txt", label.getText().toString());
        assertEquals(Arrays.asList(), AppHost.alerts());
    }

    @Test
    public void showsScaledElementsFromTheStringAndTheArrayForm() throws Exception {
        // Double quotes become ##, { becomes && and } becomes %%, so the app must undo these swaps
        // to read the same elements.
        String encoded = new JSONArray(ELEMENTS).toString().replace("\"", "##").replace("{", "&&").replace("}", "%%");
        // The string form and the array form must give identical views.
        for(Object elements : new Object[] {encoded, new JSONArray(ELEMENTS)}) {
            JSONObject screen = new JSONObject().put("itemId", "s").put("elements", elements);
            BT_activity_host activity = AppHost.start(new JSONObject().put("screens", new JSONArray().put(screen)).toString());
            ViewGroup container = AppHost.elements(activity);
            // The scale comes from the 320 by 568 design grid: on a 480-pixel-wide window,
            // elementLeft 100 gives 100 × 1.5 = 150.
            float width = activity.getWindow().getDecorView().getWidth() / 320f;
            float height = activity.getWindowManager().getDefaultDisplay().getHeight() / 568f;

            assertEquals(5, container.getChildCount());
            TextView label = container.findViewWithTag(1000);
            assertEquals("Hi", label.getText().toString());
            assertEquals((int) (100 * width), label.getLeft());
            assertEquals((int) (568 * height), label.getTop());
            assertEquals((int) (160 * width), label.getWidth());
            // The six-digit #FF0000 must come out opaque, while the eight-digit background keeps
            // its 0x80 alpha.
            assertEquals(0xFFFF0000, label.getCurrentTextColor());
            assertEquals(0x8000FF00, ((ColorDrawable) label.getBackground()).getColor());
            // elementAlpha is a percent, so 50 gives 0.5.
            assertEquals(0.5f, label.getAlpha(), 0.001);
            // The font size is in scaled pixels, so the pixel size divided by scaledDensity gives
            // back 20.
            assertEquals(20, label.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);

            EditText field = container.findViewWithTag(1001);
            assertEquals("Name", field.getHint().toString());
            assertTrue(field.isEnabled());
            EditText readOnly = container.findViewWithTag(1002);
            // An elementTextViewEditable of '0' gives a disabled view with no key listener.
            assertFalse(readOnly.isEnabled());
            assertNull(readOnly.getKeyListener());
            assertTrue(((Switch) container.findViewWithTag(1003)).isChecked());
            assertNotNull(((ImageView) container.findViewWithTag(1004)).getDrawable());
        }
    }

    @Test
    public void aScreenWithoutElementsShowsTheItemsError() throws Exception {
        AppHost.start("{'screens':[{'itemId':'empty'}]}");

        // Each alert reads as the title, then " / ", then the message.
        assertEquals(Arrays.asList("Error / This screen has no items."), AppHost.alerts());
    }
}
