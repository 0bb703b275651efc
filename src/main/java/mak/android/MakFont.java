/*
 * Renders text for an OpenGL ES 1.x game. Each string is drawn with an Android Paint onto an
 * ARGB_4444 bitmap, the bitmap is uploaded as a texture, and then one textured quad per character
 * is drawn through MainClass.DrawTexture. SetMakFont must run first: it allocates a pool of forty
 * 1024x64 string bitmaps, one 1024x1024 bitmap for drawBigString and one 1024x512 bitmap for
 * drawChatString, plus their texture names. The string draw methods share the static paint, the
 * textData array and the cached line height, so they depend on being called one at a time. Strings
 * may embed '#' plus three digits to pick a colour and '|' to force a line break.
 */
package mak.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;

import com.syvebex.hometown.heroes.WallBreakerActivity;

import javax.microedition.khronos.opengles.GL10;

public class MakFont 
{	
	/**
	 * Anchor values are compared as whole values in a switch, not tested as bit flags. Each one
	 * shifts left/top by the measured text width and font height: 1 makes the text end at left, 2
	 * centres it on left, 6 centres it on both axes, and 8 only centres it vertically.
	 */
	public static final int anc0 = 0;
	public static final int anc24 = 1 << 0;
	public static final int anc17 = 1 << 1;
	public static final int anc33 = 1 << 1 | 1 << 0;
	public static final int anc36 = 1 << 2;
	public static final int anc40 = 1 << 2 | 1 << 0;
	public static final int ancvh = 1 << 2 | 1 << 1;
	public static final int anc24v = 1 << 2 | 1 << 1 | 1 << 0;
	public static final int anc0v = 1 << 3;
	
	public static final int EFFECT_ALPHA = 1;
	public static final int EFFECT_LIGHT = 2;
	public static final int EFFECT_COLOR = 3;
	public static final int EFFECT_GRAY = 4;
	
	/**
	 * Base text size in pixels. drawString, drawBigString and getStringWidth multiply it by their
	 * scale argument, while drawStringFit uses it unscaled.
	 */
	public static float fontSize = 22;
	
	
    /**
     * Shared paint for every measurement and rasterization; the methods change its size, colour
     * and horizontal scale in place.
     */
    static Paint fontpaint = new Paint();
	static Paint.FontMetrics fm;
	/**
	 * Characters of the string currently being laid out. Each draw method overwrites it, and the
	 * one-argument getRealTextWidth reads it, so it must be set before that call.
	 */
	static char [] textData;

	static final int margin=0;
	/**
	 * Forty cached single-string textures of 1024x64 pixels; glyphs that would pass the right edge
	 * wrap onto further rows of the same bitmap.
	 */
	private static final int FONT_BUFFERS_COUNT = 40;
	private static final int FONT_BUFFERS_W = 1024;
	private static final int FONT_BUFFERS_H = 64;
	private static final int BIG_FONT_BUFFERS_W = 1024;
	private static final int BIG_FONT_BUFFERS_H = 1024;
	/**
	 * Parallel arrays indexed by pool slot: the bitmap, its canvas, the GL texture name, the scale
	 * and string the slot currently holds, and the time it was last used. A slot is a cache hit
	 * only when both scale and string match.
	 */
	static Bitmap [] fontBufferS;
	static int [] fontTextS;
	static float [] stringScale;
	static String [] smallString;
	static long [] lastUseTime;
	static Canvas [] fontSCanvas;
	/**
	 * Number of pool slots handed out so far. It grows by one per new rasterization and is clamped
	 * at FONT_BUFFERS_COUNT, after which slots are reused by oldest lastUseTime.
	 */
	static int sFontSeq=0;
	
	/**
	 * Single-entry cache for drawBigString; its texture is rebuilt whenever the string or scale
	 * differs from the last call.
	 */
	static String bigFontString;
	static float bigFontScale;
	static Bitmap bigFontBufferS;
	static int [] bigFontTextS;
	static Canvas bigFontCanvas;
	
	/**
	 * Single-entry cache for drawChatString, keyed only by the string.
	 */
	static String chatString;
	static Bitmap chatBufferS;
	static int [] chatTextS;
	static Canvas chatSCanvas;
	
	static GL10 myG;
	static boolean isCreated=false;
	
	static Rect textBounds = new Rect();
	
	/**
	 * Pixel height of the sample string at lastFontSize, used for line spacing and vertical
	 * anchoring.
	 */
	static float realFontHeight=0;
	
	/**
	 * Size the paint was last set to; it starts at 0, so the first draw always measures.
	 */
	static float lastFontSize=0;
	
	/**
	 * Allocates every bitmap, canvas and texture name and configures the shared white anti-aliased
	 * paint. It must run before any draw call, because every upload goes through the stored GL10.
	 */
	public static void SetMakFont(GL10 gl)
	{
		// Runs only once; later calls, even with a different GL10, keep the first myG and
		// textures.
		if(isCreated)
			return;

		myG=gl;
		
		fontBufferS = new Bitmap[FONT_BUFFERS_COUNT];
		fontTextS = new int[FONT_BUFFERS_COUNT];
		stringScale = new float[FONT_BUFFERS_COUNT];
		smallString = new String[FONT_BUFFERS_COUNT];
		lastUseTime = new long[FONT_BUFFERS_COUNT];
		fontSCanvas = new Canvas[FONT_BUFFERS_COUNT];
		for(int i=0;i<FONT_BUFFERS_COUNT;i++)
		{
			fontBufferS[i] = Bitmap.createBitmap(FONT_BUFFERS_W, FONT_BUFFERS_H, Bitmap.Config.ARGB_4444);
			fontSCanvas[i] = new Canvas(fontBufferS[i]);
		}
		// Texture names are generated up front. The draw methods later delete and re-bind these
		// same names whenever they upload new pixels.
		gl.glGenTextures(FONT_BUFFERS_COUNT, fontTextS, 0);

		chatTextS = new int[1];
		chatBufferS = Bitmap.createBitmap(FONT_BUFFERS_W, 512, Bitmap.Config.ARGB_4444);
		chatSCanvas = new Canvas(chatBufferS);
		gl.glGenTextures(1, chatTextS, 0);
		
		bigFontTextS = new int[1];
		bigFontBufferS = Bitmap.createBitmap(BIG_FONT_BUFFERS_W, BIG_FONT_BUFFERS_H, Bitmap.Config.ARGB_4444);
		bigFontCanvas = new Canvas(bigFontBufferS);
		gl.glGenTextures(1, bigFontTextS, 0);

		fontpaint.setStyle(Paint.Style.FILL);
		fontpaint.setColor(Color.WHITE);
		fontpaint.setTextSize(fontSize);
		// Bounds are measured here before the typeface is set. The first draw measures them again
		// because lastFontSize still holds 0.
		fontpaint.getTextBounds("가나", 0, 2, textBounds);
		fontpaint.setAntiAlias(true);
		fontpaint.setFilterBitmap(true);
		fontpaint.setTypeface(WallBreakerActivity.tf);
		fm = fontpaint.getFontMetrics();
		isCreated=true;
	}
	
	/**
	 * Measures the display width of textData. It copies the characters without colour codes or '|'
	 * markers, stops at the first NUL character, and measures the copy with the given paint. For
	 * "ab#123c|d" it measures "abcd".
	 */
	private static float getRealTextWidth(Paint paint)
	{
		String str="";
		int len=textData.length;
		int i;
		for(i=0;i<len;i++)
		{
			if(textData[i]==0)
				break;
			// A colour code is skipped only when three characters follow the '#' and all of them
			// are digits. The i<len-3 test guards the reads at i+1..i+3, so a lone '#' is measured
			// as a normal character.
			if(textData[i]=='#' && i<len-3 && checkNum(textData[i+1]) && checkNum(textData[i+2]) && checkNum(textData[i+3]))
			{
				i+=3;
				continue;
			}
			if(textData[i]=='|')
				continue;
			
			str+=textData[i];
		}

		return paint.measureText(str);
	}
	
	/**
	 * Same measurement as the overload above, but on a caller-supplied array, so the shared
	 * textData is left alone.
	 */
	private static float getRealTextWidth(Paint paint, char[] data)
	{
		String str="";
		int len=data.length;
		int i;
		for(i=0;i<len;i++)
		{
			if(data[i]==0)
				break;
			if(data[i]=='#' && i<len-3 && checkNum(data[i+1]) && checkNum(data[i+2]) && checkNum(data[i+3]))
			{
				i+=3;
				continue;
			}
			if(data[i]=='|')
				continue;
			
			str+=data[i];
		}

		return paint.measureText(str);
	}
	
	/**
	 * True for '0' through '9', the only characters strictly between '/' and ':'.
	 */
	private static boolean checkNum(char n)
	{
		if(n>'/' && n<':')
			return true;
		return false;
	}
	
	/**
	 * Returns the truncated pixel width of the trimmed string at fontSize*scale, ignoring colour
	 * codes and line-break markers; null or blank input gives 0. As a side effect it updates the
	 * shared paint size and realFontHeight, which the draw methods then treat as current.
	 */
	public static int getStringWidth(String str, float scale)
	{
		if(str!=null)
			str=str.trim();

		if(isEmpty(str))
			return 0;

		// Re-measures the line height only when the effective size changes, so getTextBounds is
		// not repeated on every call.
		if(lastFontSize != fontSize*scale)
		{
			lastFontSize = fontSize*scale;
			fontpaint.setTextSize(lastFontSize);
			fontpaint.getTextBounds("가나", 0, 2, textBounds);
			realFontHeight = -textBounds.top+textBounds.bottom;
		}
		
        char [] str_ch = str.toCharArray();
        
        return (int)getRealTextWidth(fontpaint, str_ch);
	}
	
	/**
	 * Draws up to length visible characters of str from left/top, wrapping at width, using the
	 * single 1024x1024 cache texture. Returns false for empty or off-screen text; otherwise
	 * returns true only when length is greater than the string's character count.
	 */
	public static boolean drawBigString(String str, int length, int left, int top, int width, int anchor, float scale) 
	{
		if(str!=null)
			str=str.trim();
		if(isEmpty(str))
			return false;
		
		fontpaint.setColor(Color.WHITE);
		
		if(lastFontSize != fontSize*scale)
		{
			lastFontSize = fontSize*scale;
			fontpaint.setTextSize(lastFontSize);
			fontpaint.getTextBounds("가나", 0, 2, textBounds);
			realFontHeight = -textBounds.top+textBounds.bottom;
		}
		
		// Row height is the sample height plus 5, truncated, so a measured 16.0 gives 21. oy
		// places the baseline so the top of the sample glyphs sits one pixel below the top of its
		// bitmap row.
		final int high = (int)(realFontHeight + 5);
		float oy = -textBounds.top+1;

        textData = str.toCharArray();
        float textWidth = getRealTextWidth(fontpaint);
        float color;
        
        // 출력위치 보정
        switch (anchor)
        {
	        // Shifts the origin by the measured width and font height. For example, ancvh with
	        // textWidth 120 and realFontHeight 20 at (400,300) draws from (340,290). An unlisted
	        // anchor value leaves the position unchanged.
	        case anc0 :
	        	break;
	        case anc24 :
	        	left -= textWidth;
	        	break;
	        case anc17 :
	        	left -= textWidth / 2;
	        	break;
	        case anc33:
	        	left -= textWidth / 2;
	        	top -= realFontHeight;
	            break;
	        case anc36:
	        	top -= realFontHeight;
	            break;
	        case anc40 :
	        	left -= textWidth;
	        	top -= realFontHeight;
	        	break;
	        case ancvh :
	        	left -= (textWidth / 2);
	        	top -= (realFontHeight / 2);
	        	break;
	        case anc24v :
	        	left -= textWidth;
	        	top -= (realFontHeight / 2);
	        	break;
	        case anc0v :
	        	top -= (realFontHeight / 2);
	        	break;
        }

        
        // 화면에 안 나타나는 경우 미리 걸름.
        if(left>MainClass.GAME_WIDTH)
        	return false;
        // Uses the unwrapped width of the whole string, so wrapped text is judged as if it were
        // one line; nothing is drawn and false is returned.
        if(left+textWidth<1)
        	return false;
        
        
        // 큰 폰트 생성
        final int len = textData.length;
        float curX=0;
        float curY=0;
        float textWidth2;
        
        boolean isAlready=false;
        
        // The big texture is reused only when both scale and string equal the last rasterized
        // ones.
        if(bigFontScale!=scale)
        	isAlready=false;
       	else if(str.equals(bigFontString)==false)
       		isAlready=false;
        else
        	isAlready=true;
        	
        if(isAlready==false)
        {
        	bigFontString = str;
        	bigFontBufferS.eraseColor(0);
	        curX=0;
	        curY = oy;
	        
	        bigFontScale = scale;
	        
	        // 출력
	    	for(int i=0;i != len; ++i)
	    	{
	    		// Rasterizes each visible glyph on its own, left to right, skipping colour codes
	    		// and '|' without advancing. A new row starts high pixels lower when the next
	    		// glyph would reach the bitmap's right edge. The drawing pass below must step
	    		// through the same characters with the same widths to find each glyph again.
	    		if(textData[i]=='#')
	    		{
	            	if( i<len-3 && checkNum(textData[i+1]) && checkNum(textData[i+2]) && checkNum(textData[i+3]))
	            	{
	            		i+=3;
	            		continue;
	            	}
	            }
	    		if(textData[i]=='|')
	            	continue;
		    		
	    		textWidth2 = fontpaint.measureText(""+textData[i]);
	    		
		        if(curX+textWidth2>=BIG_FONT_BUFFERS_W)
	        	{
	        		curY += high;
	        		curX=0;
	        	}
		        
		        bigFontCanvas.drawText(textData, i, 1, curX, curY, fontpaint);
		        curX += textWidth2;
	    	}

	    	
	    	
	        // Deletes the old texture and binds the same name again before uploading, so the id
	        // kept in bigFontTextS does not change.
	        if(bigFontTextS[0]!=0)
	        {
	        	myG.glDeleteTextures(1, bigFontTextS, 0);
	        }
	        
	        myG.glBindTexture(GL10.GL_TEXTURE_2D, bigFontTextS[0]);
	        
	        // Nearest filtering when minified, linear when magnified; only level 0 is uploaded.
	        myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bigFontBufferS, 0);
	        
        }
        
        
        
        int num=0;
        curX=0;
        curY=0;
        
    	float curPosX=left;
    	float curPosY=top;

    	// Second pass: curPosX/curPosY track the screen position and curX/curY the glyph's place
    	// in the bitmap. Colour codes call MainClass.SetColor with each digit times 28, so '#905'
    	// gives (252, 0, 140). Spaces and '|' do not count toward length.
    	for(int i=0;num<length && i != len; ++i)
    	{
    		if(textData[i]=='#')
    		{
            	if( i<len-3 && checkNum(textData[i+1]) && checkNum(textData[i+2]) && checkNum(textData[i+3]))
            	{
                	// 색설정
                	color = 28;
                	MainClass.SetColor((int)(color*(textData[i+1]-'0')),
                						(int)(color*(textData[i+2]-'0')),
                						(int)(color*(textData[i+3]-'0')) );
                	i+=3;
                	continue;
            	}
            }

    		textWidth2 = fontpaint.measureText(""+textData[i]);

        	if(textData[i]=='|')
        	{
        		curPosY+=high;
        		curPosX=left;
        		continue;
        	}
        	if(textData[i]==' ')
        	{
        		// A space at the start of a screen line is not drawn, but it still advances curX,
        		// because the first pass drew it into the bitmap.
        		if(curPosX==left)
        		{
            		curX+=textWidth2;
        			continue;
        		}
        		// Decrementing here cancels the ++num below, so a space in mid-line does not count
        		// against length.
        		--num;
        	}
        	// Wraps on screen when this glyph would reach the box's right edge; wrapping is per
        	// character, not per word.
        	if(curPosX + textWidth2 >= left+width)
        	{
        		curPosY+=high;
        		curPosX=left;
        	}
	        // Mirrors the row wrap of the first pass so curX/curY point at the same glyph in the
	        // bitmap. Source rows start at curY 0 while baselines were drawn at oy, so each source
	        // rectangle covers a whole row of height high.
	        if(curX+textWidth2>=BIG_FONT_BUFFERS_W)
        	{
        		curY += high;
        		curX=0;
        	}

    		drawImageBigFont(bigFontTextS[0], curPosX, curPosY, curX, curY, textWidth2, high);
    		
    		curX += textWidth2;
    		curPosX += textWidth2;
    		++num;
    		
    	}
    	
    	
    	// Compares the requested count with the raw character count, colour codes included; for
    	// example, length 1000 on a 12-character string returns true.
    	return length>len;
	}


	/**
	 * Draws one line at fontSize, squeezing it horizontally when its measured width exceeds width:
	 * a 300-pixel string in a 200-pixel box is drawn with text scale X of about 0.667. Passing
	 * length 1000 and width 10000 keeps the inner call from cutting or wrapping ordinary strings.
	 */
	public static void drawStringFit(String str, int left, int top, int width, int anchor)
	{
		if(str!=null)
			str=str.trim();

		if(isEmpty(str))
			return;

        textData = str.toCharArray();

		if(lastFontSize != fontSize)
		{
			lastFontSize = fontSize;
			fontpaint.setTextSize(lastFontSize);
			fontpaint.getTextBounds("가나", 0, 2, textBounds);
			realFontHeight = -textBounds.top+textBounds.bottom;
		}

        float textWidth = getRealTextWidth(fontpaint);

        // 폭보다 길면 가로로 줄여서 출력
        if(textWidth > width)
        {
        	drawStringFit(str, 1000, left, top, 10000, anchor, 0, width/textWidth);
        	// The inner call leaves the shared paint's horizontal scale set, so it is put back to
        	// 1 here.
        	fontpaint.setTextScaleX(1.0f);
        }
        else
        	drawString(str, 1000, left, top, 10000, anchor, 0, 1.0f);
	}

	/**
	 * Works like drawString, but scale is applied as the paint's horizontal text scale instead of
	 * to the text size. It caches into the same pool of 1024x64 slots, keyed by string and scale.
	 */
	public static boolean drawStringFit(String str, int length, int left, int top, int width, int anchor, int maxLine, float scale) 
	{
		if(str!=null)
			str=str.trim();

		if(isEmpty(str))
			return false;
		
		fontpaint.setColor(Color.WHITE);
		
		
		if(lastFontSize != fontSize)
		{
			lastFontSize = fontSize;
			fontpaint.setTextSize(lastFontSize);
			fontpaint.getTextBounds("가나", 0, 2, textBounds);
			realFontHeight = -textBounds.top+textBounds.bottom;
		}

		// Set before measuring, so textWidth, anchoring and every glyph width use the squeezed
		// width.
		fontpaint.setTextScaleX(scale);
		final int high = (int)(realFontHeight + 5);
		float oy = -textBounds.top+1;
		
        textData = str.toCharArray();
        float textWidth = getRealTextWidth(fontpaint);
        float color;
        
        // 출력위치 보정
        switch (anchor)
        {
	        case anc0 :
	        	break;
	        case anc24 :
	        	left -= textWidth;
	        	break;
	        case anc17 :
	        	left -= textWidth / 2;
	        	break;
	        case anc33:
	        	left -= textWidth / 2;
	        	top -= realFontHeight;
	            break;
	        case anc36:
	        	top -= realFontHeight;
	            break;
	        case anc40 :
	        	left -= textWidth;
	        	top -= realFontHeight;
	        	break;
	        case ancvh :
	        	left -= (textWidth / 2);
	        	top -= (realFontHeight / 2);
	        	break;
	        case anc24v :
	        	left -= textWidth;
	        	top -= (realFontHeight / 2);
	        	break;
	        case anc0v :
	        	top -= (realFontHeight / 2);
	        	break;
        }

        
        // 화면에 안 나타나는 경우 미리 걸름.
        if(left>MainClass.GAME_WIDTH)
        	return false;
        if(left+textWidth<1)
        	return false;
        
        
        // 작은 폰트 생성
        final int len = textData.length;
        float curX=0;
        float curY=0;
        float textWidth2;
        int i,j;
        
        int curSeq=-1;
        // Linear search of every slot for a matching string and scale; a hit refreshes that slot's
        // use time. When nothing matches, i ends at FONT_BUFFERS_COUNT.
        for(i=0;curSeq==-1 && i<FONT_BUFFERS_COUNT;i++)
        {
        	if(stringScale[i]==scale && str.equals(smallString[i]))
        	{
        		lastUseTime[i] = System.currentTimeMillis();
        		curSeq=i;
        	}
        }
        if(curSeq==-1)
        {
        	// While fewer than FONT_BUFFERS_COUNT slots have been handed out, the next unused slot
        	// is taken. Once all are in use, the slot with the smallest lastUseTime is
        	// overwritten.
        	if(sFontSeq<i)
        		curSeq = sFontSeq;
        	else
        	{
        		long time = Long.MAX_VALUE;
        		
        		for(i=0;i<FONT_BUFFERS_COUNT;i++)
        		{
        			if(lastUseTime[i] < time)
        			{
        				time = lastUseTime[i];
        				curSeq=i;
        			}
        		}

        	}
        	smallString[curSeq] = str;
        	fontBufferS[curSeq].eraseColor(0);
	        curX=0;
	        curY = oy;
	        stringScale[curSeq] = scale;
	        lastUseTime[curSeq] = System.currentTimeMillis();
	        
	        // 출력
	    	for(j=0;j != len; ++j)
	    	{
	    		if(textData[j]=='#')
	    		{
	            	if( j<len-3 && checkNum(textData[j+1]) && checkNum(textData[j+2]) && checkNum(textData[j+3]))
	            	{
	            		j+=3;
	            		continue;
	            	}
	            }
	    		if(textData[j]=='|')
	    		{
	            	continue;
	    		}
		    		
	    		textWidth2 = fontpaint.measureText(""+textData[j]);
	    		
		        if(curX+textWidth2>=FONT_BUFFERS_W)
	        	{
	        		curY += high;
	        		curX=0;
	        	}
		        
		        fontSCanvas[curSeq].drawText(textData, j, 1, curX, curY, fontpaint);
		        
		        curX += textWidth2;
	    	}

	    	
	    	
	        if(fontTextS[curSeq]!=0)
	        {
	        	myG.glDeleteTextures(1, fontTextS, curSeq);
	        }
	        
	        myG.glBindTexture(GL10.GL_TEXTURE_2D, fontTextS[curSeq]);
	        
	        myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fontBufferS[curSeq], 0);
	        // Clamped so sFontSeq stays at FONT_BUFFERS_COUNT once the pool is full; from then on
	        // the least-recently-used branch is taken.
	        sFontSeq++;
	        if(sFontSeq>=FONT_BUFFERS_COUNT)
	        	sFontSeq=FONT_BUFFERS_COUNT;
	        
        }
        
        

        //////////////////////////////////////////////////////////
        //최대 줄 체크
        if(maxLine>0)
        {
        	// Dry run of the layout that counts screen lines, including '|' breaks and width
        	// wraps. When there are more than maxLine lines, top is reduced by the extra lines
        	// times high. With 5 lines, maxLine 3 and high 25, top drops by 50.
        	int num=0;
        	curX=left;
        	int line=1;
    		for(int ii=0;num<length && ii != len; ++ii)
    		{
    			if(textData[ii]=='#')
    			{
	            	if( ii<len-3 && checkNum(textData[ii+1]) && checkNum(textData[ii+2]) && checkNum(textData[ii+3]))
	            	{
	            		ii+=3;
		        		continue;
	            	}
    			}
        		textWidth2 = fontpaint.measureText(""+textData[ii]);

	        	if(textData[ii]=='|')
	        	{
	        		++line;
	        		curX=left;
	        		continue;
	        	}
	        	if(textData[ii]==' ')
	        	{
	        		if(curX==left)
	        			continue;
	        		--num;
	        	}
	        	if(curX + textWidth2 > left+width)
	        	{
	        		++line;
	        		curX=left;
	        	}

	    		curX += textWidth2;
	    		++num;
    		}
    		if(line>maxLine)
    			top -= (line-maxLine)*high;
        }
        //////////////////////////////////////////////////////////
        
        
        
        int num=0;
        curX=0;
        curY=0;
        
    	float curPosX=left;
    	float curPosY=top;

    	// Same drawing pass as in drawBigString, reading source rectangles from this call's pool
    	// slot.
    	for(i=0;num<length && i != len; ++i)
    	{
    		if(textData[i]=='#')
    		{
            	if( i<len-3 && checkNum(textData[i+1]) && checkNum(textData[i+2]) && checkNum(textData[i+3]))
            	{
                	// 색설정
                	color = 28;
                	MainClass.SetColor((int)(color*(textData[i+1]-'0')),
                						(int)(color*(textData[i+2]-'0')),
                						(int)(color*(textData[i+3]-'0')) );
                	i+=3;
                	continue;
            	}
            }

    		textWidth2 = fontpaint.measureText(""+textData[i]);

        	if(textData[i]=='|')
        	{
        		curPosY+=high;
        		curPosX=left;
        		continue;
        	}
        	if(textData[i]==' ')
        	{
        		if(curPosX==left)
        		{
            		curX+=textWidth2;
        			continue;
        		}
        		--num;
        	}
        	if(curPosX + textWidth2 >= left+width)
        	{
        		curPosY+=high;
        		curPosX=left;
        	}
	        if(curX+textWidth2>=FONT_BUFFERS_W)
        	{
        		curY += high;
        		curX=0;
        	}

    		drawImageFont(fontTextS[curSeq], curPosX, curPosY, curX, curY, textWidth2, high);
    		
    		curX += textWidth2;
    		curPosX += textWidth2;
    		++num;
    		
    	}
    	
    	
    	return length>len;
	}

	/**
	 * Draws up to length visible characters of str at fontSize*scale, anchored at left/top and
	 * wrapped at width. On a cache miss the string is rasterized into a pool slot; then each glyph
	 * is drawn as its own quad from that slot's texture. Returns false for empty or off-screen
	 * text, otherwise whether length exceeds the character count.
	 */
	public static boolean drawString(String str, int length, int left, int top, int width, int anchor, int maxLine, float scale) 
	{
		if(str!=null)
			str=str.trim();

		if(isEmpty(str))
			return false;
		
		fontpaint.setColor(Color.WHITE);
		
		
		// Because the size depends on scale, the same string at two scales occupies two pool
		// slots.
		if(lastFontSize != fontSize*scale)
		{
			lastFontSize = fontSize*scale;
			fontpaint.setTextSize(lastFontSize);
			fontpaint.getTextBounds("가나", 0, 2, textBounds);
			realFontHeight = -textBounds.top+textBounds.bottom;
		}
		
		final int high = (int)(realFontHeight + 5);
		float oy = -textBounds.top+1;
		
        textData = str.toCharArray();
        float textWidth = getRealTextWidth(fontpaint);
        float color;
        
        // 출력위치 보정
        switch (anchor)
        {
	        case anc0 :
	        	break;
	        case anc24 :
	        	left -= textWidth;
	        	break;
	        case anc17 :
	        	left -= textWidth / 2;
	        	break;
	        case anc33:
	        	left -= textWidth / 2;
	        	top -= realFontHeight;
	            break;
	        case anc36:
	        	top -= realFontHeight;
	            break;
	        case anc40 :
	        	left -= textWidth;
	        	top -= realFontHeight;
	        	break;
	        case ancvh :
	        	left -= (textWidth / 2);
	        	top -= (realFontHeight / 2);
	        	break;
	        case anc24v :
	        	left -= textWidth;
	        	top -= (realFontHeight / 2);
	        	break;
	        case anc0v :
	        	top -= (realFontHeight / 2);
	        	break;
        }

        
        // 화면에 안 나타나는 경우 미리 걸름.
        if(left>MainClass.GAME_WIDTH)
        	return false;
        if(left+textWidth<1)
        	return false;
        
        
        // 작은 폰트 생성
        final int len = textData.length;
        float curX=0;
        float curY=0;
        float textWidth2;
        int i,j;
        
        int curSeq=-1;
        // Cache lookup and slot choice follow the same rules as in drawStringFit.
        for(i=0;curSeq==-1 && i<FONT_BUFFERS_COUNT;i++)
        {
        	if(stringScale[i]==scale && str.equals(smallString[i]))
        	{
        		lastUseTime[i] = System.currentTimeMillis();
        		curSeq=i;
        	}
        }
        if(curSeq==-1)
        {
        	if(sFontSeq<i)
        		curSeq = sFontSeq;
        	else
        	{
        		long time = Long.MAX_VALUE;
        		
        		for(i=0;i<FONT_BUFFERS_COUNT;i++)
        		{
        			if(lastUseTime[i] < time)
        			{
        				time = lastUseTime[i];
        				curSeq=i;
        			}
        		}

        	}
        	smallString[curSeq] = str;
        	fontBufferS[curSeq].eraseColor(0);
	        curX=0;
	        curY = oy;
	        stringScale[curSeq] = scale;
	        lastUseTime[curSeq] = System.currentTimeMillis();
	        
	        // 출력
	    	for(j=0;j != len; ++j)
	    	{
	    		if(textData[j]=='#')
	    		{
	            	if( j<len-3 && checkNum(textData[j+1]) && checkNum(textData[j+2]) && checkNum(textData[j+3]))
	            	{
	            		j+=3;
	            		continue;
	            	}
	            }
	    		if(textData[j]=='|')
	            	continue;
		    		
	    		textWidth2 = fontpaint.measureText(""+textData[j]);
	    		
		        if(curX+textWidth2>=FONT_BUFFERS_W)
	        	{
	        		curY += high;
	        		curX=0;
	        	}
		        
		        fontSCanvas[curSeq].drawText(textData, j, 1, curX, curY, fontpaint);
		        
		        curX += textWidth2;
	    	}

	    	
	    	
	        if(fontTextS[curSeq]!=0)
	        {
	        	// Deleting and re-binding keeps the slot's texture name in fontTextS unchanged.
	        	myG.glDeleteTextures(1, fontTextS, curSeq);
	        }
	        
	        myG.glBindTexture(GL10.GL_TEXTURE_2D, fontTextS[curSeq]);
	        
	        myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fontBufferS[curSeq], 0);
	        sFontSeq++;
	        if(sFontSeq>=FONT_BUFFERS_COUNT)
	        	sFontSeq=FONT_BUFFERS_COUNT;
	        
        }
        
        

        //////////////////////////////////////////////////////////
        //최대 줄 체크
        if(maxLine>0)
        {
        	// When maxLine is 0 or less, this line count is skipped and the text grows downward
        	// without limit.
        	int num=0;
        	curX=left;
        	int line=1;
    		for(int ii=0;num<length && ii != len; ++ii)
    		{
    			if(textData[ii]=='#')
    			{
	            	if( ii<len-3 && checkNum(textData[ii+1]) && checkNum(textData[ii+2]) && checkNum(textData[ii+3]))
	            	{
	            		ii+=3;
		        		continue;
	            	}
    			}
        		textWidth2 = fontpaint.measureText(""+textData[ii]);

	        	if(textData[ii]=='|')
	        	{
	        		++line;
	        		curX=left;
	        		continue;
	        	}
	        	if(textData[ii]==' ')
	        	{
	        		if(curX==left)
	        			continue;
	        		--num;
	        	}
	        	if(curX + textWidth2 > left+width)
	        	{
	        		++line;
	        		curX=left;
	        	}

	    		curX += textWidth2;
	    		++num;
    		}
    		if(line>maxLine)
    			top -= (line-maxLine)*high;
        }
        //////////////////////////////////////////////////////////
        
        
        
        int num=0;
        curX=0;
        curY=0;
        
    	float curPosX=left;
    	float curPosY=top;

    	// The loop stops at length counted characters, so callers can reveal text gradually by
    	// raising length over successive calls.
    	for(i=0;num<length && i != len; ++i)
    	{
    		if(textData[i]=='#')
    		{
            	if( i<len-3 && checkNum(textData[i+1]) && checkNum(textData[i+2]) && checkNum(textData[i+3]))
            	{
                	// 색설정
                	color = 28;
                	MainClass.SetColor((int)(color*(textData[i+1]-'0')),
                						(int)(color*(textData[i+2]-'0')),
                						(int)(color*(textData[i+3]-'0')) );
                	i+=3;
                	continue;
            	}
            }

    		textWidth2 = fontpaint.measureText(""+textData[i]);

        	if(textData[i]=='|')
        	{
        		curPosY+=high;
        		curPosX=left;
        		continue;
        	}
        	if(textData[i]==' ')
        	{
        		if(curPosX==left)
        		{
            		curX+=textWidth2;
        			continue;
        		}
        		--num;
        	}
        	if(curPosX + textWidth2 >= left+width)
        	{
        		curPosY+=high;
        		curPosX=left;
        	}
	        if(curX+textWidth2>=FONT_BUFFERS_W)
        	{
        		curY += high;
        		curX=0;
        	}

    		drawImageFont(fontTextS[curSeq], curPosX, curPosY, curX, curY, textWidth2, high);
    		
    		curX += textWidth2;
    		curPosX += textWidth2;
    		++num;
    		
    	}
    	
    	
    	return length>len;
	}

	/**
	 * Maps a glyph's pixel rectangle in a 1024x64 bitmap to texture coordinates by dividing by the
	 * bitmap size. For example, ox 100 and w 20 give u from about 0.098 to 0.117. The quad is
	 * drawn w+2 by h pixels at (x, y); the remaining arguments are passed through unchanged.
	 */
	public static void drawImageFont(int txt, float x, float y, float ox, float oy, float w, float h) 
	{
		MainClass.DrawTexture(
				txt, 
				ox/FONT_BUFFERS_W, 
				oy/FONT_BUFFERS_H,
				(ox+w)/FONT_BUFFERS_W, 
				(oy+h)/FONT_BUFFERS_H,
				w+2, h, 
        		x, y,
        		0, 0, 1, 3,
        		0, 1, 1);
	}
	/**
	 * Same mapping for the 1024x1024 big-font bitmap.
	 */
	public static void drawImageBigFont(int txt, float x, float y, float ox, float oy, float w, float h) 
	{
		MainClass.DrawTexture(
				txt, 
				ox/BIG_FONT_BUFFERS_W, 
				oy/BIG_FONT_BUFFERS_H,
				(ox+w)/BIG_FONT_BUFFERS_W, 
				(oy+h)/BIG_FONT_BUFFERS_H,
				w+2, h, 
        		x, y,
        		0, 0, 1, 3,
        		0, 1, 1);
	}
	/**
	 * Same mapping for the 1024x512 chat bitmap.
	 */
	public static void drawImageFontChat(int txt, float x, float y, float ox, float oy, float w, float h) 
	{
		MainClass.DrawTexture(
				txt, 
				ox/FONT_BUFFERS_W, 
				oy/512,
				(ox+w)/FONT_BUFFERS_W, 
				(oy+h)/512,
				w+2, h, 
        		x, y,
        		0, 0, 1, 3,
        		0, 1, 1);
	}
	
	/**
	 * Draws chat text at a fixed size of 22 in the given colour. It caches one string in the
	 * 1024x512 chat bitmap and draws that whole bitmap as one quad at left/top. Colour codes here
	 * change the paint colour during rasterization, so colours are baked into the texture.
	 */
	public static void drawChatString(String str, int left, int top, int r, int g, int b) 
	{

		if(str!=null)
			str=str.trim();

		if(isEmpty(str))
			return;
		
		fontpaint.setColor(Color.argb(0xff, r, g, b));
		// The fixed size 22 ignores fontSize. lastFontSize is updated, so other methods measure
		// again when they next run with a different size.
		if(lastFontSize != 22)
		{
			lastFontSize = 22;
			fontpaint.setTextSize(lastFontSize);
			fontpaint.getTextBounds("가나", 0, 2, textBounds);
			realFontHeight = -textBounds.top+textBounds.bottom;
		}
		
		float oy = -textBounds.top+1;
		
        textData = str.toCharArray();
        
        final int len = textData.length;
        float curX=0;
        float color;
        
        // The cache key is only the text, so a repeat call with the same string but different r,
        // g, b reuses the previously baked colours.
        if(str.equals(chatString)==false)
        {
        	chatString = str;
        	chatBufferS.eraseColor(0);
	        curX=0;
	        
	        // 출력
	        float textWidth2;
	    	for(int j=0;j != len; ++j)
	    	{
	    		if(textData[j]=='#')
	    		{
	            	if( j<len-3 && checkNum(textData[j+1]) && checkNum(textData[j+2]) && checkNum(textData[j+3]))
	            	{
	                	// 색설정
	                	color = 28;
	                	fontpaint.setColor(Color.argb(0xff,
	                						(int)(color*(textData[j+1]-'0')),
	                						(int)(color*(textData[j+2]-'0')),
	                						(int)(color*(textData[j+3]-'0')) ));
	                	j+=3;
	            		continue;
	            	}
	            }
	    		
	        	if(textData[j]=='|')
	        	{
	        		// '|' moves the baseline down a fixed 25 pixels and restarts at x 0; nothing
	        		// wraps at the bitmap's right edge.
	        		oy += 25;
	        		curX=0;
	        		continue;
	        	}

	    		textWidth2 = fontpaint.measureText(""+textData[j]);
	    		chatSCanvas.drawText(textData, j, 1, curX, oy, fontpaint);
		        
		        curX += textWidth2;
	    	}

	    	
	    	
	        if(chatTextS[0]!=0)
	        {
	        	myG.glDeleteTextures(1, chatTextS, 0);
	        }
	        
	        myG.glBindTexture(GL10.GL_TEXTURE_2D, chatTextS[0]);
	        
	        myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			myG.glTexParameterf(GL10.GL_TEXTURE_2D,  GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, chatBufferS, 0);
	        
        }
        // Draws the full bitmap, texture coordinates 0 to 1, at its 1024x512 pixel size.
        MainClass.DrawTexture(
        		chatTextS[0],
        		0,
        		0,
        		1,
        		1,
        		FONT_BUFFERS_W,
        		512,
        		left,
        		top,
        		0, 0, 1, 3,
        		0, 1, 1);
	}

    /**
     * True for null or zero length. Callers trim first, so whitespace-only strings also count as
     * empty.
     */
    public static boolean isEmpty(String str) 
    {
    	if(str==null)
    		return true;
        return str.length() < 1;
    }

}
