/*
 * Wraps Google sign-in for games and the Play Games achievements and leaderboards clients for one
 * activity. The constructor builds the games sign-in client, and the activity is expected to
 * forward its onResume and onActivityResult calls here. A silent sign-in and the explicit sign-in
 * screen both end in HandleSignInResult, which creates the two game clients. A failed sign-in or a
 * completed sign-out sets them back to null. The show, unlock, increment and submit methods do
 * nothing until those clients exist, so they only take effect after a sign-in has succeeded.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class PlayGamesServicesMgr {
    static final String TAG = "PlayGamesServicesMgr";
    /**
     * Static, so every instance shares the activity most recently passed to the constructor; most
     * public methods return early while it is null.
     */
    private static Activity m_AC = null;
    
    /**
     * onActivityResult matches this code to pick out the sign-in screen's result; results carrying
     * RC_PGS_UI, from the achievements and leaderboard screens, fall through that method
     * untouched.
     */
    private static final int RC_PGS_LOGIN = 701;
    private static final int RC_PGS_UI = 702;

    private GoogleSignInOptions m_SignInOptions;
    private GoogleSignInClient m_GoogleSignInClient;
    /**
     * Null until a sign-in succeeds and again after a failed sign-in or a sign-out; the
     * achievement and leaderboard methods test these fields rather than IsSignedIn.
     */
    private AchievementsClient m_AchievementsClient;
    private LeaderboardsClient m_LeaderboardsClient;

    public PlayGamesServicesMgr(Activity ac) {
        m_AC = ac;

        Log.i(TAG, "PlayGamesServicesMgr init.");

        // DEFAULT_GAMES_SIGN_IN supplies the games scope; signInSilently later checks the
        // remembered account's granted scopes against this same options object.
        m_SignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        
        m_GoogleSignInClient = GoogleSignIn.getClient(m_AC, m_SignInOptions);
    }

    // call in Activity.onResume
    public void onResume() {
        Log.d(TAG, "onResume do silent login");
        signInSilently();
    }

    // call in Activity.onActivityResult
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == RC_PGS_LOGIN) {
            // Extracts the account from the result Intent of the screen started by
            // startSignInIntent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                HandleSignInResult(result.getSignInAccount());
            } else {
                // Failed...
                Log.d(TAG, "Sign in Failed.");
                m_AchievementsClient = null;
                m_LeaderboardsClient = null;
            }
        }
    }

    // Explicit Login. show the ui to make user see pgs ui.
    public void startSignInIntent() {
        if (m_AC == null) {
            return;
        }
        if(IsSignedIn()) {
            return;
        }

        Log.i(TAG, "startSignInIntent");

        m_AC.startActivityForResult(m_GoogleSignInClient.getSignInIntent(), RC_PGS_LOGIN);
    }

    public void signInSilently() {
        if (m_AC == null) {
            return;
        }

        Log.i(TAG, "signInSilently");

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_AC);
        
        // A remembered account that already holds every requested scope is used directly;
        // otherwise silentSignIn tries to restore the sign-in without showing any UI.
        if(GoogleSignIn.hasPermissions(account, m_SignInOptions.getScopeArray())) {
            // Already signed in.
            // The signed in account is stored in the 'account' variable.
            HandleSignInResult(account);
        } else {
            // Haven't been signed-in before. Try the silent sign-in first.
            m_GoogleSignInClient.silentSignIn().addOnCompleteListener(m_AC, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    // A failure clears both game clients, so game calls stay no-ops until
                    // startSignInIntent leads to a successful sign-in.
                    if (task.isSuccessful()) {
                        // The signed in account is stored in the task's result.
                        GoogleSignInAccount signedInAccount = task.getResult();
                        HandleSignInResult(signedInAccount);
                    } else {
                        // Player will need to sign-in explicitly using via UI
                        Log.i(TAG, "Player need to sign-in explicitly using via UI.");
                        m_AchievementsClient = null;
                        m_LeaderboardsClient = null;
                    }
                }
            });
        }
    }

    private void HandleSignInResult(GoogleSignInAccount account) {
        Log.i(TAG, "SignIn success");
        // Every successful path ends here (cached account, silent sign-in or sign-in screen), and
        // it rebuilds both clients from that account.
        m_AchievementsClient = Games.getAchievementsClient(m_AC, account);
        m_LeaderboardsClient = Games.getLeaderboardsClient(m_AC, account);
    }

    public void signOut() {
        if (m_AC == null) {
            return;
        }
        if(!IsSignedIn()){
            return;
        }
        
        // The clients are cleared only when the sign-out task completes, so calls made before then
        // still reach the old clients.
        m_GoogleSignInClient.signOut().addOnCompleteListener(m_AC, new OnCompleteListener<Void> () {
            @Override
            public void onComplete(Task<Void> task) {
                // at this point, the user is signed out.
                m_AchievementsClient = null;
                m_LeaderboardsClient = null;
            }
        });
    }

    public boolean IsSignedIn() {
        if (m_AC == null) {
            return false;
        }
        // Answers from the last remembered account alone, so it can be true while the game clients
        // are still null; startSignInIntent then skips the sign-in screen.
        if(GoogleSignIn.getLastSignedInAccount(m_AC) != null) {
            return true;
        } else {
            return false;
        }
    }

    public void AchievementsShow() {
        if(m_AC == null) {
            return;
        }
        if(m_AchievementsClient == null) {
            return;
        }
        
        // The screen Intent is fetched asynchronously and started only on success; a failed fetch
        // shows nothing.
        m_AchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                m_AC.startActivityForResult(intent, RC_PGS_UI);
            }
        });
    }

    public void AchievementsUnlock(String achievementId) {
        if(m_AC == null) {
            return;
        }
        if(m_AchievementsClient != null) {
            // Does nothing when no achievements client exists.
            m_AchievementsClient.unlock(achievementId);
        }
    }

    public void AchievementsIncrement(String achievementId, int val) {
        if(m_AC == null) {
            return;
        }
        if(m_AchievementsClient != null) {
            // val is the number of steps added to an incremental achievement.
            m_AchievementsClient.increment(achievementId, val);
        }
    }

    public void LeaderboardShow(String leaderboardId) {
        if(m_AC == null) {
            return;
        }

        if(m_LeaderboardsClient != null) {
            // The leaderboard screen opens only if fetching its Intent succeeds; its result comes
            // back with RC_PGS_UI.
            m_LeaderboardsClient.getLeaderboardIntent(leaderboardId)
			.addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					m_AC.startActivityForResult(intent, RC_PGS_UI);
				}
			});
        }
    }

    public void LeaderboardSubmitScrore(String leaderboardId, long score) {
        if(m_AC == null) {
            return;
        }

        if(m_LeaderboardsClient != null) {
            // Skipped with no error when no leaderboard client exists.
            m_LeaderboardsClient.submitScore(leaderboardId, score);
        }
    }
}
