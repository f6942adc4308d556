/*
 * Process-wide static game state: the selected board (yuanpan), current score, speed, music switch
 * and one best score per board.
 */
package com.BeldeRia;

public class Setting {
	public static int yuanpan = 1;
	public static int score = 0;
	public static int sudu = 1;
	public static boolean music = true;
	public static int best_result_1 = 0;
	public static int best_result_2 = 0;
	public static int best_result_3 = 0;

	public static void saveResult() {

		// Only boards 1 to 3 have a best slot; any other yuanpan changes nothing, and a score
		// equal to the best leaves it unchanged.
		switch (Setting.yuanpan) {
		case 1:
			if (score > best_result_1) {
				best_result_1 = score;
			}
			break;
		case 2:
			if (score > best_result_2) {
				best_result_2 = score;
			}
			break;
		case 3:
			if (score > best_result_3) {
				best_result_3 = score;
			}
			break;
		}
	}
}
