// Stand-in for Google Play Games' Games: the achievements and leaderboards clients of a signed-in
// player. The player's game data, kept by Play Games' servers (absent here), is kept in the app's
// preferences per player id.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(playerData(activity, account, "achievements"));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(playerData(activity, account, "leaderboards"));
    }

    private static SharedPreferences playerData(Context context, GoogleSignInAccount account, String kind) {
        return context.getSharedPreferences("com.google.android.gms.games." + account.getId() + "." + kind,
                Context.MODE_PRIVATE);
    }
}
