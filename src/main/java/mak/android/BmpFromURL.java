/*
 * Downloads an image in the background, scales it to 90 by 90 pixels and passes it, with the index
 * given as text in params[1], to MainClass.getBitmapFromURL on the UI thread; params[0] is the
 * URL.
 */
package mak.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BmpFromURL extends AsyncTask<String, Void, Bitmap> {
	int index=-1;
	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			// URL에서 이미지 가져오기
			URL url = new URL(params[0]);
			index=Integer.parseInt(params[1]);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// 연결
			conn.connect();
			InputStream is = conn.getInputStream();
			// bitmap으로 변화
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return Bitmap.createScaledBitmap(bm, 90, 90, true);
		} catch (Exception e) {
			// A failure after the index was parsed still delivers null to MainClass.
			return null;
		}
	}
	@Override
	protected void onPostExecute(Bitmap b) {
		// Index stays -1 if the task failed before parsing params[1]; both -1 and -2 skip
		// delivery.
		if(index!=-1&&index!=-2)
		{
			MainClass.getBitmapFromURL(b, index);
		}
	}
}
