/*
 * Tells native code getVideoResult(1) when an ad finishes in any state except SKIPPED; the other
 * ad events do nothing.
 */
package mak.android;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MakUnityListener implements IUnityAdsListener {
    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        if(finishState != UnityAds.FinishState.SKIPPED)
            MainClass.getVideoResult(1);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }
}
