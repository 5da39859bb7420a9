package com.obleno.videocomponent.valueobject;

/**
 * The player's state, set by the player app: its height in pixels and its volume from 0 to 1.
 */
public class PlayerInfo
{
	public static int height;
	public static double volume;
}
