package com.alnora.tiananmen.map;

/**
 * A map with the spots' markers, as a screen drives it.
 */
public interface IMapLayout {

	// the spot now narrated: its marker shows it, and the map goes to it
	void autoPlayChange(String spotId);

	// takes everything off the map
	void clear();

	// the narration stopped: no marker shows it any more
	void audioStop();
}
