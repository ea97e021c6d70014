/*
 * Subclass of ScoreGameFragment whose newInstance ignores its sectionNumber argument.
 */
package com.meltalin.pointstreakscoring;

public class ProductScoreGameFragment extends ScoreGameFragment {
	
	public static ProductScoreGameFragment newInstance(int sectionNumber) {
		ProductScoreGameFragment fragment = new ProductScoreGameFragment();
		return fragment;
	}
}
