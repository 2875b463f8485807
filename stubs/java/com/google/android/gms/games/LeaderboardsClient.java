// Stand-in for Play Games' LeaderboardsClient: the player's best (highest) score per leaderboard is
// kept (see Games); the leaderboard page's Intent (from a Task completed on the main looper)
// carries "leaderboardId" and the player's "best" score, absent before any.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final SharedPreferences m_Data;

    LeaderboardsClient(SharedPreferences data) {
        m_Data = data;
    }

    public void submitScore(String leaderboardId, long score) {
        if (!m_Data.contains(leaderboardId) || score > m_Data.getLong(leaderboardId, 0)) {
            m_Data.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(final String leaderboardId) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            Intent page = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("leaderboardId", leaderboardId);
            if (m_Data.contains(leaderboardId)) {
                page.putExtra("best", m_Data.getLong(leaderboardId, 0));
            }
            return page;
        });
    }
}
