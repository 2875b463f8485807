// Stand-in for Play Games' AchievementsClient: the player's unlocks and increments are kept (see
// Games); the achievements page's Intent (from a Task completed on the main looper) lists them as
// the extras "unlocked:<id>" (true) and "steps:<id>" (the sum of the increments).
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class AchievementsClient {
    private final SharedPreferences m_Data;

    AchievementsClient(SharedPreferences data) {
        m_Data = data;
    }

    public void unlock(String id) {
        m_Data.edit().putBoolean("unlocked:" + id, true).apply();
    }

    public void increment(String id, int numSteps) {
        m_Data.edit().putInt("steps:" + id, m_Data.getInt("steps:" + id, 0) + numSteps).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            Intent page = new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
            for (Map.Entry<String, ?> e : m_Data.getAll().entrySet()) {
                if (e.getValue() instanceof Boolean) {
                    page.putExtra(e.getKey(), (Boolean) e.getValue());
                } else {
                    page.putExtra(e.getKey(), (Integer) e.getValue());
                }
            }
            return page;
        });
    }
}
