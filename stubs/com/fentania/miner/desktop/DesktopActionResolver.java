// Stand-in for the platform's game services (achievements, leaderboards) and ads, which the
// desktop does not have. It keeps in memory what the game reports and logs every call.
package com.fentania.miner.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.fentania.miner.ActionResolver;

public class DesktopActionResolver implements ActionResolver {

	private static final String TAG = "GameServices";

	public final ObjectSet<String> unlocked = new ObjectSet<String>();
	public final ObjectIntMap<String> increments = new ObjectIntMap<String>();
	public final ObjectLongMap<String> bestScores = new ObjectLongMap<String>();
	public int adsShown;

	@Override
	public void unlockAchievement(String id) {
		unlocked.add(id);
		Gdx.app.log(TAG, "unlock " + id);
	}

	@Override
	public void incrementAchievement(String id) {
		increments.getAndIncrement(id, 0, 1);
		Gdx.app.log(TAG, "increment " + id + " to " + increments.get(id, 0));
	}

	@Override
	public void submitScore(String board, long score) {
		if (!bestScores.containsKey(board) || score > bestScores.get(board, 0)) {
			bestScores.put(board, score);
		}
		Gdx.app.log(TAG, "score " + score + " on " + board + ", best " + bestScores.get(board, 0));
	}

	@Override
	public void displayLeaderboard() {
		Gdx.app.log(TAG, "leaderboards: " + bestScores);
	}

	@Override
	public void displayAchievements() {
		Gdx.app.log(TAG, "achievements: " + unlocked + ", counts: " + increments);
	}

	@Override
	public void showAd() {
		// Nothing is displayed here; the call is only counted and logged.
		adsShown++;
		Gdx.app.log(TAG, "ad shown");
	}
}
