/*
 * Builds the play-mode selection menu: two square buttons side by side, one opening the normal
 * mode menu and one the challenge mode menu, plus a back button in the top-left corner that
 * returns to the main menu. The overridden hooks split the work. createActors builds the widgets
 * and their click handlers, layoutActors places them in two full-screen tables, and addActors puts
 * those tables on the menu. enterActions and exitActions slide each button in from, or out to, its
 * own screen edge, and clearActors empties both tables so the cells can be added again.
 */
package com.fentania.miner.screen.menu;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Assets;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.MainScreen;

public class MenuPlaySelect extends Menu<MainScreen> {

    /**
     * modeTable centres the two mode buttons, while buttonsTable is a separate full-screen layer,
     * so the back button can sit in a corner without shifting that centring.
     */
    private Table buttonsTable, modeTable;
    private Button normalButton, challengeButton, backButton;

    public MenuPlaySelect(MainScreen screen) {
        super(screen);
    }

    @Override
    protected void createActors() {
        Button.ButtonStyle buttonStyle = Styles.createButtonStyle();
        Label.LabelStyle modeStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        this.modeTable = new Table();
        modeTable.setFillParent(true);
        this.buttonsTable = new Table();
        buttonsTable.setFillParent(true);
        this.normalButton = new Button(buttonStyle);
        this.challengeButton = new Button(buttonStyle);
        this.backButton = createBackButton(MenuMain.class);
        Label normalLabel = new Label("Normal", modeStyle);
        // The normal button shows the first player sprite frame, scaled to fit under its label.
        Image normalImage = new Image(Assets.getInstance().mEntityPlayer[0][0]);
        normalImage.setScaling(Scaling.fit);
        Label challengeLabel = new Label("Challenge", modeStyle);
        // The label goes in the first row and row() starts a second one, where expand().fill()
        // lets the image take the rest of the button area.
        normalButton.add(normalLabel).padTop(48f);
        normalButton.row();
        normalButton.add(normalImage).expand().fill();
        challengeButton.add(challengeLabel);
        normalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getScreen().setMenu(MenuModeNormal.class);
            }
        });
        challengeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getScreen().setMenu(MenuModeChallenge.class);
            }
        });
    }

    @Override
    protected void layoutActors(float uiWidth, float uiHeight) {
        Stage stage = getStage();
        // Each button's side is half the stage height, so both squares always fit vertically; a
        // stage 720 units high gives 360x360 buttons.
        float w = stage.getHeight() / 2;
        // An outer pad of 16 with 8 on the facing sides leaves a 16-unit gap between the two
        // buttons.
        modeTable.add(normalButton).size(w).pad(16f).padRight(8f);
        modeTable.add(challengeButton).size(w).pad(16f).padLeft(8f);
        // expand() makes the single cell fill the whole table, and left().top() pins the back
        // button to the top-left corner.
        buttonsTable.add(backButton).expand().left().top().pad(16f);
    }

    @Override
    protected void addActors() {
        // buttonsTable is added first, so the mode buttons in modeTable are drawn above it.
        addActor(buttonsTable);
        addActor(modeTable);
    }

    @Override
    protected void validateForActions() {
        modeTable.validate();
        buttonsTable.validate();
    }

    @Override
    protected void clearActors() {
        // clear() removes the cells and their children, so layoutActors can add the same buttons
        // again without duplicating them.
        modeTable.clear();
        buttonsTable.clear();
    }

    @Override
    public void enterActions(Runnable runnable) {
        super.enterActions(runnable);
        // Each actor slides along its own axis with the same duration and easing, so all three
        // arrive together.
        Menu.actionEnterFromLeft(getStage(), normalButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromRight(getStage(), challengeButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromTop(getStage(), backButton, FADE_TIME, Interpolation.pow3Out);
    }

    @Override
    public void exitActions(Runnable runnable) {
        super.exitActions(runnable);
        Menu.actionExitToLeft(getStage(), normalButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToRight(getStage(), challengeButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToTop(getStage(), backButton, FADE_TIME, Interpolation.pow3Out);
    }
}
