/*
 * Shared palette constants, each fully opaque with components in 0..1. libGDX colours are mutable,
 * so a caller that changes one of these changes it everywhere it is used; copy a colour before
 * tinting or fading it.
 */
package com.fentania.miner;

import com.badlogic.gdx.graphics.Color;

/**
 * The game's palette.
 */
public class Colors {
	public static final Color BLUE = new Color(0.16f, 0.36f, 0.62f, 1f);
	public static final Color BLUE_LIGHT = new Color(0.36f, 0.58f, 0.84f, 1f);
	public static final Color BLUE_VERY_LIGHT = new Color(0.68f, 0.84f, 1f, 1f);
	public static final Color BROWN = new Color(0.52f, 0.34f, 0.18f, 1f);
	public static final Color BROWN_LIGHT = new Color(0.74f, 0.54f, 0.34f, 1f);
	public static final Color FONT_GREEN = new Color(0.55f, 1f, 0.55f, 1f);
	public static final Color FONT_UI = new Color(0.9f, 0.92f, 0.96f, 1f);
	public static final Color GRAY = new Color(0.4f, 0.4f, 0.44f, 1f);
	public static final Color GREEN = new Color(0.18f, 0.5f, 0.24f, 1f);
	public static final Color GREEN_LIGHT = new Color(0.36f, 0.74f, 0.4f, 1f);
	public static final Color GREEN_VERY_LIGHT = new Color(0.6f, 0.9f, 0.62f, 1f);
	public static final Color GREEN_VERY_VERY_LIGHT = new Color(0.82f, 0.97f, 0.83f, 1f);
	public static final Color RED = new Color(0.8f, 0.12f, 0.12f, 1f);
	public static final Color RED_LIGHT = new Color(0.95f, 0.4f, 0.38f, 1f);
	public static final Color YELLOW = new Color(0.92f, 0.78f, 0.1f, 1f);
	public static final Color YELLOW_LIGHT = new Color(1f, 0.92f, 0.45f, 1f);
}
