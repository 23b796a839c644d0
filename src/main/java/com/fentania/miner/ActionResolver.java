package com.fentania.miner;

/**
 * What the platform gives the game: its game services (achievements, leaderboards) and ads.
 */
public interface ActionResolver {

	void unlockAchievement(String id);

	void incrementAchievement(String id);

	/**
	 * The board is an id string from Achievements.getAchievement.
	 */
	void submitScore(String board, long score);

	void displayLeaderboard();

	void displayAchievements();

	void showAd();
}
