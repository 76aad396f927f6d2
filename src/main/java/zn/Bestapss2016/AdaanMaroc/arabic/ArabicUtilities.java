package zn.Bestapss2016.AdaanMaroc.arabic;

import android.content.Context;
import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Turns Arabic text into its joined presentation forms for display. The shaping is done by ICU's
 * ArabicShaping; text without Arabic letters comes back as it was.
 */
public class ArabicUtilities {

	private static final ArabicShaping SHAPING = new ArabicShaping(
			ArabicShaping.LETTERS_SHAPE_TASHKEEL_ISOLATED | ArabicShaping.TEXT_DIRECTION_LOGICAL);

	public static String reshape(String text) {
		String shaped;
		try {
			shaped = SHAPING.shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
		// ICU turns the harakat into spacing forms (U+FE70, FE72 ... FE7E). They are put back as
		// the combining marks U+064B..U+0652, so they sit on their letters.
		char[] chars = shaped.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= '\uFE70' && chars[i] <= '\uFE7E' && chars[i] % 2 == 0) {
				chars[i] = (char) ('\u064B' + (chars[i] - '\uFE70') / 2);
			}
		}
		return new String(chars);
	}

	public static String reshapeSentence(String text) {
		return reshape(text);
	}

	public static void setTextArabic(Context context, TextView textView, String text) {
		textView.setText(reshape(text));
	}

	public static void setTextArabicID(Context context, TextView textView, int id) {
		setTextArabic(context, textView, context.getString(id));
	}

	public static void setTextArabicCenter(Context context, TextView textView, String text) {
		setTextArabic(context, textView, text);
		textView.setGravity(Gravity.CENTER);
	}

	public static void setTextArabicCenterID(Context context, TextView textView, int id) {
		setTextArabicCenter(context, textView, context.getString(id));
	}

	public static void setTextArabicAdikr(Context context, TextView textView, String text) {
		setTextArabic(context, textView, text);
	}

	public static String getTextArabicRessource(Context context, int id) {
		return reshape(context.getString(id));
	}

	public static boolean hasArabicLetters(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetter(c) && Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC) {
				return true;
			}
		}
		return false;
	}
}
