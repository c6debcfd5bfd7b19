/*
 * Tests label editing from end to end, using the open, canvas and idle helpers shared with
 * ProcessActivityTest. It opens template "Web60" in ProcessActivity, clicks the view tagged 1 on
 * the canvas, and builds LabelEditActivity from the intent that click starts. It checks the
 * remaining-characters counter, that too long a text keeps OK from finishing, and that a second
 * line is dropped. It then picks a colour and a font and checks the result intent. Last, it hands
 * that result back to the editor and checks that the label on the canvas takes the new text,
 * colour and face. A second test checks how Disable_UserInteraction is parsed.
 */
package com.dalvonix.tianxigua.activity;

import static com.dalvonix.tianxigua.activity.ProcessActivityTest.canvas;
import static com.dalvonix.tianxigua.activity.ProcessActivityTest.idle;
import static com.dalvonix.tianxigua.activity.ProcessActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.LabelElement;
import com.dalvonix.tianxigua.services.FontManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelEditActivityTest {
	@Test
	public void limitsHoldAndThePickedColourAndFontReachTheCanvas() throws Exception {
		ProcessActivity editor = open("Web60");
		TextView label = (TextView) canvas(editor).findViewWithTag(1);
		label.performClick();
		// The label's click starts the edit screen; the same request intent is used again at the
		// end to deliver the result.
		Intent request = shadowOf(editor).getNextStartedActivity();
		LabelEditActivity edit = Robolectric.buildActivity(LabelEditActivity.class, request).setup().get();
		EditText input = (EditText) edit.findViewById(R.id.label_edit_input);
		TextView counter = (TextView) edit.findViewById(R.id.label_edit_number);
		// "你好" of at most 10
		assertEquals("你好", input.getText().toString());
		// The counter shows what is left: two characters of a limit of ten leaves 8.
		assertEquals("8", counter.getText().toString());

		input.setText("0123456789");
		// Ten characters use up the limit, so the counter shows 0 and turns red.
		assertEquals("0", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		// Eleven characters go over the limit, so OK must leave the activity open, as checked
		// next.
		input.setText("0123456789X");
		edit.findViewById(R.id.label_edit_ok).performClick();
		assertFalse(edit.isFinishing());
		// one line only: the second line is taken off
		input.setText("ab\ncd");
		assertEquals("ab", input.getText().toString());

		input.setText("Hey");
		AdapterView<?> colors = (AdapterView<?>) edit.findViewById(R.id.color_choose_view);
		// Clicks position 3; the expected colour further down is read from index 3 of
		// R.array.font_colors.
		colors.performItemClick(null, 3, 3);
		AdapterView<?> fonts = (AdapterView<?>) edit.findViewById(R.id.font_choose_view);
		// Clicks the position the font has in FontManager's list, which relies on the font view
		// listing fonts in that order.
		int font = FontManager.getInstance().getFontList().indexOf(FontManager.getInstance().getByName("HelveticaNeue-CondensedBlack"));
		fonts.performItemClick(null, font, font);
		// the face comes from assets, not the fallback
		assertNotSame(Typeface.DEFAULT, input.getTypeface());
		edit.findViewById(R.id.label_edit_ok).performClick();
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Hey", result.getStringExtra("text"));
		assertEquals("HelveticaNeue-CondensedBlack", result.getStringExtra("font"));
		// Same index as the click, with 0 as the fallback if the array entry has no colour.
		assertEquals(edit.getResources().obtainTypedArray(R.array.font_colors).getColor(3, 0), result.getIntExtra("color", 0));

		// Delivers the edit result to the editor as if LabelEditActivity had returned; idle runs
		// any posted work before the label is checked.
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
		idle();
		assertEquals("Hey", label.getText().toString());
		assertEquals(result.getIntExtra("color", 0), label.getCurrentTextColor());
		// The label must use the very same Typeface object as the input, not just an equal face.
		assertSame(input.getTypeface(), label.getTypeface());
	}

	@Test
	public void disableUserInteractionOneDisablesALabelAsItDoesAnImage() throws Exception {
		// The JSON is left open at the Disable_UserInteraction value, so each check appends "1}"
		// or "0}"; 1 makes isInteraction false and 0 makes it true.
		String label = "{\"Type\":\"Label\",\"Detail\":{\"Default_Text\":\"a\"},\"Center\":\"0,0\",\"Size\":\"10,10\",\"Disable_UserInteraction\":";
		assertFalse(LabelElement.parseJson(new JSONObject(label + "1}")).isInteraction());
		assertTrue(LabelElement.parseJson(new JSONObject(label + "0}")).isInteraction());
	}
}
