/*
 * Holds the repeat and shuffle settings, parsed from lowercase strings, and finds neighbouring
 * tracks in a play group array, wrapping around at both ends. Next and previous first find the
 * current identifier in the group and then step one index. Shuffling builds a new array that
 * starts with a chosen track and leaves the caller's array unchanged.
 */
package com.zenvanex.soundboothplayer.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class PlayOrder {

	private static final int NEXT_DELTA_INDEX = 1;
	private static final int PREVIOUS_DELTA_INDEX = -1;
	private static final int INDEX_NOT_FOUND = -1;

	public enum RepeatType{
		None,
		One,
		All
	}

	private final HashMap<String, RepeatType> repeatTypeConvertedMap = new HashMap<String, RepeatType>() {
		{
			put("none", RepeatType.None);
			put("one", RepeatType.One);
			put("all", RepeatType.All);
		}
	};

	private RepeatType currentRepeatType = RepeatType.None;

	public enum ShuffleType{
		None,
		Shuffle
	}
	/**
	 * Seeded from the clock, so shuffle orders differ between runs.
	 */
	private final Random shuffleRandom = new Random(System.currentTimeMillis());
	private final HashMap<String, ShuffleType> shuffleTypeConvertedMap = new HashMap<String, ShuffleType>() {
		{
			put("none", ShuffleType.None);
			put("shuffle", ShuffleType.Shuffle);
		}
	};

	private ShuffleType currentShuffleType = ShuffleType.None;


	/**
	 * Scans the whole array, so when an identifier appears twice the last index wins; an
	 * identifier that is not there throws.
	 */
	private int getCurrentPlayMusicIndexInPlayGroup(final String[] playGroup, final String currentMusic) throws Exception{
		int result = INDEX_NOT_FOUND;
		for (int i = 0; i < playGroup.length; i++){
			if (currentMusic.equals(playGroup[i])){
				result = i;
			}
		}

		if (result == INDEX_NOT_FOUND){
			throw new Exception("not found id on playGroup. id is " + currentMusic);
		}

		return result;
	}

	/**
	 * Wraps around at both ends. Example with three tracks: next from index 2 gives 3, which
	 * equals the length, so the result is 0; previous from index 0 gives -1, so the result is 2.
	 */
	private int getMusicIndex(final int deltaIndex, final String[] playGroup, final int currentPlayMusicIndex) throws Exception{
		if (deltaIndex != NEXT_DELTA_INDEX && deltaIndex != PREVIOUS_DELTA_INDEX) {
			throw new Exception("deltaIndex must be NEXT(PREVIOUS)_DELTA_INDEX");
		}

		final int newIndex = currentPlayMusicIndex + deltaIndex;
		final int listMaxCapacity = playGroup.length;

		if (newIndex < 0){
			return listMaxCapacity - 1;
		}

		if (listMaxCapacity == newIndex){
			return 0;
		}

		return newIndex;
	}

	public RepeatType getCurrentRepeatType() {
		return currentRepeatType;
	}

	public ShuffleType getCurrentShuffleType() {
		return currentShuffleType;
	}


	public int getNextMusicIndexInActualGroup(final String[] actualPlayGroup, final String currentMusic) throws Exception{
		final int index = getCurrentPlayMusicIndexInPlayGroup(actualPlayGroup, currentMusic);
		return getMusicIndex(NEXT_DELTA_INDEX, actualPlayGroup, index);
	}

	public String getPreviousMusicIdentifier(final String[] actualPlaygroup, final String currentMusic) throws Exception{
		final int index = getCurrentPlayMusicIndexInPlayGroup(actualPlaygroup, currentMusic);
		final int changeIndex = getMusicIndex(PREVIOUS_DELTA_INDEX, actualPlaygroup, index);
		return actualPlaygroup[changeIndex];
	}

	public boolean isShuffleType(){
		return currentShuffleType == ShuffleType.Shuffle;
	}

	/**
	 * Accepts only the exact strings none, one and all; anything else throws and leaves the
	 * current mode unchanged.
	 */
	public void setCurrentRepeatType(final String repeatType) throws Exception{
		if (!repeatTypeConvertedMap.containsKey(repeatType)){
			throw new Exception("not found repeatType for " + repeatType);
		}

		currentRepeatType = repeatTypeConvertedMap.get(repeatType);
	}

	/**
	 * Accepts only none and shuffle; any other string throws and leaves the current mode
	 * unchanged.
	 */
	public void setCurrentShuffleType(final String typeString) throws Exception{
		if (!shuffleTypeConvertedMap.containsKey(typeString)){
			throw new Exception("not found shuffle type for " + typeString);
		}
		currentShuffleType = shuffleTypeConvertedMap.get(typeString);
	}

	/**
	 * Example with a, b, c and first track b: slot 0 takes b and removes it from the pool, then
	 * each later slot draws at random from what remains, giving for instance b, c, a. Throws if
	 * the first identifier is not in the group.
	 */
	public String[] shufflePlayGroup(final String firstPlayMusicIdentifier, final String[] playGroupIdentifiers) throws Exception{
		final int listCapacity = playGroupIdentifiers.length;
		final String[] shufflePlayGroup = new String[listCapacity];

		final ArrayList<String> pool = new ArrayList<>(Arrays.asList(playGroupIdentifiers));

		if (!pool.contains(firstPlayMusicIdentifier)){
			throw new Exception("first music id is not found : " + firstPlayMusicIdentifier);
		}

		for (int i = 0; i < listCapacity; i++){
			String target;
			if (i == 0){
				target = firstPlayMusicIdentifier;
			}else{
				final int randomIndex = shuffleRandom.nextInt(pool.size());
				target = pool.get(randomIndex);
			}
			shufflePlayGroup[i] = target;
			// Each slot removes one occurrence from the pool, so the pool empties exactly as the
			// slots fill.
			pool.remove(target);
		}

		return shufflePlayGroup;
	}
}
