/*
 * A text box whose Done or Enter action trims the text, cuts it to the maximum length, strips '|'
 * characters and sends any remaining text to native sendInputText with
 * WallBreakerActivity.chat_mode as the type. After a submit it hides the soft keyboard and then
 * either finishes its TextActivity or, when none is set, removes itself from its parent. The Back
 * key closes it the same way.
 */
package mak.android;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvebex.hometown.heroes.WallBreakerActivity;

public class MakEditText extends EditText implements TextView.OnEditorActionListener
{
	int maxLength;
	public MakEditText(Context context) {
		super(context);
	}

	public MakEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MakEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//TextActivity 자신
	TextActivity main = null;
	
	//현재 채팅창이 나타났는 여부를 저장
	public  boolean isShowChatMode = false;
	
	/**
	 * maxLength both caps typing through a LengthFilter and cuts the text on submit; until this is
	 * called it is 0, so a submit sends nothing.
	 */
	public void setMaxLength(int length)
	{
		maxLength = length;
		setFilters(new InputFilter[]{ new InputFilter.LengthFilter(length)});
	}
	
	public static String inputText = "";
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			
			inputText = getText().toString().trim();
			
			// The cut happens before the '|' removal, so the result can be shorter than maxLength:
			// with a limit of 5, "a|bcdef" becomes "a|bcd" and then "abcd".
			inputText = inputText.substring(0, Math.min(maxLength, inputText.length()));
			inputText = inputText.replace("|", "");
				
			if(inputText.length() > 0)
			{
				MainClass.sendInputText(WallBreakerActivity.chat_mode, inputText);
			}

			try
			{
				InputMethodManager imm = (InputMethodManager) MainClass.activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			try
			{
				hideKeyboard();
			}
			catch(Exception ex)
			{
				
			}
			isShowChatMode = false;
			return true;
		}
		// Other actions return false, so the default editor handling still runs.
		isShowChatMode = false;
		return false;
	}

	//Activity main을 맴버로 가진다.
	public void setMainActivity(TextActivity textActivity)
	{
		main = textActivity;
	}

	public void hideKeyboard()
	{
		if (main != null) {
			isShowChatMode = false;
			main.finish();
		}
		else
		{
			isShowChatMode = false;
			ViewParent p = this.getParent();
			// Without a TextActivity, the parent must be a ViewManager, such as a ViewGroup, for
			// this removal to work.
			ViewManager pm = (ViewManager) p;
			pm.removeView(this);
		}
	}
	
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		    if (event.getAction() == KeyEvent.ACTION_UP)
		        hideKeyboard();
		  }
		  return super.dispatchKeyEvent(event);
		}

}
