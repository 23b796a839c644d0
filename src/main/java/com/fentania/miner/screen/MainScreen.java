/*
 * Main screen: each time it is shown, adds a parallax background built from the asset backgrounds
 * to the actor group before opening MenuMain, so the menu is drawn above it. On resize it keeps
 * the parallax at window size and updates its camera aspect ratio.
 */
package com.fentania.miner.screen;

import com.fentania.miner.Assets;
import com.fentania.miner.screen.menu.Menu;
import com.fentania.miner.screen.menu.MenuMain;
import com.fentania.miner.screen.ui.ParallaxActor;

public class MainScreen extends BaseScreen{

    private Menu<MainScreen> mMenuMain;

    private ParallaxActor parallax;

    public MainScreen() {
    	super();
    	mMenuMain = new MenuMain(this);
    	parallax = new ParallaxActor(Assets.getInstance().mBackgrounds);
    }

	@Override
	public void show() {
        super.show();
		mActors.addActor(parallax);
        setMenu(MenuMain.class);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		parallax.setBounds(0, 0, width, height);
		parallax.updateCameraAspectRatio();
	}
}
