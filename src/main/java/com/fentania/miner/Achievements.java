package com.fentania.miner;

/**
 * Ids of the achievements and leaderboards the game reports to the platform's game services.
 */
public class Achievements {

	/** Set once the first part is bought, so that achievement unlocks once per run. */
	public static boolean hasBreakingBank = false;
	/** Set once the first gadget is bought. */
	public static boolean hasUnlockedGadget = false;

	/**
	 * Returns the id string for an index. Indices 2 to 6 have no id and throw, like any other
	 * index that is not listed.
	 */
	public static String getAchievement(int index) {
		switch (index) {
			case 0: return "leaderboard_score";
			case 1: return "leaderboard_play_time";
			case 7: return "achievement_all_relics_found";
			case 8: return "achievement_first_gadget";
			case 9: return "achievement_breaking_the_bank";
			case 10: return "achievement_deaths";
			case 11: return "achievement_game_won";
			case 12: return "achievement_boss_reached";
			default: throw new IllegalArgumentException("No achievement " + index);
		}
	}

	public static String getStoreUrl() {
		return "https://play.google.com/store/apps/details?id=com.fentania.miner.android";
	}
}
