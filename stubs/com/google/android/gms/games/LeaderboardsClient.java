/*
 * Stand-in for the Play Games leaderboards client (see Games): the best score of each leaderboard
 * is kept in memory.
 */
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.Map;

public final class LeaderboardsClient {
    public static final Map<String, Long> bestScores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }
}
