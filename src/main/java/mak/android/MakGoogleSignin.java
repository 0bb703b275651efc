/*
 * Builds one shared Google Sign-In client for Games sign-in and turns the sign-in activity's
 * result into a call to native successGoogleLogin or failGoogleLogin, each shown with a toast. The
 * client is created on first use and reused after that, so the native side hears of every attempt
 * exactly once.
 */
package mak.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.syvebex.hometown.heroes.WallBreakerActivity;

public class MakGoogleSignin {
    public static GoogleSignInClient mGoogleSignInClient;
    public static String googleAccessToken;
    public static String googleID, googleName;


    // Build a GoogleSignInClient with the options specified by gso.
    public static GoogleSignInClient getGoogleSignInClient()
    {
        // Created once from MainClass.activity, which must be set before the first call; later
        // calls return the same client.
        if(mGoogleSignInClient == null)
        {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestScopes(GoogleSignInOptions.SCOPE_GAMES_LITE)
                    .requestId()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(MainClass.activity, gso);
        }
        return mGoogleSignInClient;
    }

    public static void handleSignInResult(int resultCode, Intent data ) {
        // A canceled result fails at once without reading data.
        if(resultCode == Activity.RESULT_CANCELED)
        {
            Toast.makeText(WallBreakerActivity.applicationContext, "Sign in Canceled",  Toast.LENGTH_SHORT).show();
            MainClass.failGoogleLogin();
            return;
        }
        try
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult rethrows a failed sign-in as an ApiException, whose status code appears in
            // the failure toast.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The account id is sent as the token argument and again as the id, with the name.
            googleAccessToken = account.getId();
            googleID = account.getId();
            googleName = account.getDisplayName();

            MainClass.successGoogleLogin(googleAccessToken, googleID, googleName);
            Toast.makeText(WallBreakerActivity.applicationContext, "sign in success",  Toast.LENGTH_SHORT).show();
        } catch (ApiException e) {
            MainClass.failGoogleLogin();
            Toast.makeText(WallBreakerActivity.applicationContext, "sign in fail :" + e.getStatusCode(),  Toast.LENGTH_SHORT).show();
        }
    }
}
