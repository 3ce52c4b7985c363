package com.alnora.tiananmen;

/**
 * The album opened from a spot's detail pages: the same screen and extras as AlbumView.
 */
public class DetailAlbumView extends AlbumView {
}
