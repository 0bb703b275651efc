package mak.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

/**
 * Takes one line of typed text for the engine through MakEditText, which finishes this activity.
 */
public class TextActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MakEditText editText = new MakEditText(this);
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setMainActivity(this);
		editText.setOnEditorActionListener(editText);
		// A chat line must fit ChatNetwork's one-byte string length.
		editText.setMaxLength(30);
		editText.isShowChatMode = true;
		setContentView(editText);
		editText.requestFocus();
	}
}
