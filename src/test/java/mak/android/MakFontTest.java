/*
 * Tests MakFont's text drawing under Robolectric with native graphics, with MainClass's engine
 * calls replaced by ShadowMainClass's recorder. Before each test, onSurfaceCreated with a fake GL
 * builds the font, and the setup's own recorded calls are then cleared. Each test draws text and
 * checks the recorded SetColor and DrawTexture strings against MakFont's static caches of strings,
 * texture ids and bitmaps.
 */
package mak.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainClass.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakFontTest {
	/** A GL10 double whose glGenTextures numbers the textures from 1 on. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			new java.lang.reflect.InvocationHandler() {
				// One counter for the single static proxy, so texture ids keep rising across every
				// test run in the same class load.
				int next = 1;

				public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
					// The args are (n, textures, offset): with next at 1 and n of 2, slots offset
					// and offset+1 get 1 and 2.
					if (method.getName().equals("glGenTextures"))
						for (int i = 0; i < (int) args[0]; i++)
							((int[]) args[1])[(int) args[2] + i] = next++;
					// Every other GL call does nothing.
					return null;
				}
			});

	@Before
	public void createFont() {
		new MainClass(RuntimeEnvironment.getApplication()).onSurfaceCreated(GL, null);
		// Drops the calls made while the font was being set up.
		ShadowMainClass.reset();
	}

	/**
	 * True if any pixel has non-zero alpha, meaning something was rendered into the bitmap.
	 */
	static boolean lit(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (Color.alpha(bitmap.getPixel(x, y)) > 0)
					return true;
		return false;
	}

	/** The widths of the glyphs drawn, each call's quad being a glyph's width plus 2. */
	static float[] glyphWidths() {
		List<String> calls = ShadowMainClass.calls;
		float[] widths = new float[calls.size()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = Float.parseFloat(calls.get(i).split(",")[1]) - 2;
		return widths;
	}

	@Test
	public void stringIsDrawnGlyphByGlyphInItsColourCode() {
		MakFont.drawString("#905ab", 100, 10, 20, 1000, MakFont.anc0, 0, 1f);
		List<String> calls = ShadowMainClass.calls;
		// The leading colour code yields one SetColor before any glyph; "ab" then yields two
		// DrawTexture calls.
		assertEquals("SetColor(252,0,140)", calls.get(0));
		assertEquals(3, calls.size());
		// The cache slot holding the string indexes both its texture id and its bitmap.
		int slot = Arrays.asList(MakFont.smallString).indexOf("#905ab");
		assertTrue(calls.get(1).startsWith("DrawTexture(" + MakFont.fontTextS[slot] + ","));
		assertTrue(calls.get(2).startsWith("DrawTexture(" + MakFont.fontTextS[slot] + ","));
		assertTrue(lit(MakFont.fontBufferS[slot]));
	}

	@Test
	public void fitSqueezesTextWiderThanItsWidthOnly() {
		String line = "a rather long line of text";
		// The fit width of 60 is then under half the natural width, so squeezing must happen.
		assertTrue(MakFont.getStringWidth(line, 1) > 120);
		MakFont.drawStringFit(line, 0, 0, 60, MakFont.anc0);
		float drawn = 0;
		for (float width : glyphWidths())
			drawn += width;
		// 60 plus 1 of slack for float rounding.
		assertTrue(drawn <= 61);
		// The scale must be back at 1 after a squeezed draw, or later draws would stay narrow.
		assertEquals(1f, MakFont.fontpaint.getTextScaleX(), 0);

		ShadowMainClass.reset();
		MakFont.drawStringFit("ab", 0, 0, 600, MakFont.anc0);
		// Text narrower than its width is drawn at natural width, to within 1.
		assertEquals(MakFont.getStringWidth("ab", 1), glyphWidths()[0] + glyphWidths()[1], 1);
	}

	@Test
	public void bigStringIsDrawnFromTheBigTexture() {
		assertFalse(MakFont.drawBigString("big", 3, 0, 0, 500, MakFont.anc0, 1f));
		assertEquals(3, ShadowMainClass.calls.size());
		assertTrue(ShadowMainClass.calls.get(0).startsWith("DrawTexture(" + MakFont.bigFontTextS[0] + ","));
		assertTrue(lit(MakFont.bigFontBufferS));
	}

	@Test
	public void chatStringIsDrawnWholeWithItsColourBakedIn() {
		MakFont.drawChatString("#900red", 5, 6, 255, 255, 255);
		// One quad for the whole string and no SetColor: the colour is already in the bitmap.
		assertEquals(List.of("DrawTexture(" + MakFont.chatTextS[0] + ",1024.0,512.0,5.0,6.0)"), ShadowMainClass.calls);
		Bitmap chat = MakFont.chatBufferS;
		boolean red = false;
		// Searches the top-left 60×30 for an opaque pixel with red 252 and green 0.
		for (int x = 0; x < 60 && !red; x++)
			for (int y = 0; y < 30 && !red; y++)
				red = Color.alpha(chat.getPixel(x, y)) == 255 && Color.red(chat.getPixel(x, y)) == 252 && Color.green(chat.getPixel(x, y)) == 0;
		assertTrue(red);
	}

	@Test
	public void fullCacheUsedWithinOneMillisecondStillTakesNewStrings() {
		// 41 distinct strings drawn back to back; the last, and a squeezed draw after it, must
		// still get a slot in smallString.
		for (int i = 0; i <= 40; i++)
			MakFont.drawString("slot" + i, 100, 10, 20, 1000, MakFont.anc0, 0, 1f);
		assertTrue(Arrays.asList(MakFont.smallString).contains("slot40"));
		MakFont.drawStringFit("squeezed", 1000, 10, 20, 10000, MakFont.anc0, 0, 0.5f);
		assertTrue(Arrays.asList(MakFont.smallString).contains("squeezed"));
	}

	@Test
	public void stringWidthLeavesColourCodesAndBarsOut() {
		assertTrue(MakFont.getStringWidth("abc", 1) > 0);
		// The colour code and the bar add no width.
		assertEquals(MakFont.getStringWidth("abc", 1), MakFont.getStringWidth("#905ab|c", 1));
	}
}
