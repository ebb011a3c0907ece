/*
 * Immutable record of one track's identifier, display text and file paths. Static helpers build an
 * array of them from parallel arrays and look one up by identifier.
 */
package com.zenvanex.soundboothplayer.model;

public class MusicItem {
	public final String identifier;
	public final String title;
	public final String artist;
	public final String musicFilePath;
	public final String jacketFilePath;

	public MusicItem(String identifier, String title, String artist, String musicFilePath, String jacketFilePath){
		this.identifier = identifier;
		this.title = title;
		this.artist = artist;
		this.musicFilePath = musicFilePath;
		this.jacketFilePath = jacketFilePath;
	}

	/**
	 * Scans the array in order and returns the first item whose identifier matches; a missing
	 * identifier throws instead of returning null.
	 */
	public static MusicItem Find(final MusicItem[] items, final String identifier) throws Exception {
		for (MusicItem item : items){
			if (item.identifier.equals(identifier)){
				return item;
			}
		}
		throw new Exception("not found music item for " + identifier);
	}

	/**
	 * Index i of each array makes one item; the length comes from identifiers, so every other
	 * array must be at least that long.
	 */
	public static MusicItem[] generate(final String[] identifiers, final String[] titles, final String[] artists, final String[] musicFilePathes, final String[] jacketFilePathes){
		final MusicItem[] musics = new MusicItem[identifiers.length];
		for (int i = 0; i < identifiers.length; i++){
			musics[i] = new MusicItem(identifiers[i], titles[i], artists[i], musicFilePathes[i], jacketFilePathes[i]);
		}
		return musics;
	}
}
