/*
 * Shows the victory screen over the play screen. It displays a boss image, the final score and
 * money counting up, the play time in minutes, and a row of artifact icons that marks which ones
 * were collected, with an Exit button below. Building the actors also submits the score and the
 * play time in milliseconds through the game's action resolver, so each call to createActors
 * submits both values again. A black full-screen fadeTable sits above the content and fades out on
 * entry and back in on exit, covering the transition.
 */
package com.fentania.miner.screen.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Achievements;
import com.fentania.miner.Assets;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.item.Item;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.ui.IntegerLabel;
import com.fentania.miner.world.entity.Player;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MenuWin extends Menu<PlayScreen> {

    /**
     * table holds all content over a translucent background, and artifactsTable is a nested single
     * row of icons inside it.
     */
    private Table table, artifactsTable;
    private Label winLabel, scoreHeader, moneyHeader, timeHeader, timeLabel;
    private Image bossImage;
    private IntegerLabel scoreLabel, moneyLabel;
    private TextButton continueButton, exitButton;
    /**
     * Full-screen black overlay. It is added after table, so it hides the content until its
     * fade-out finishes.
     */
    private Table fadeTable;

    public MenuWin(PlayScreen screen) {
        super(screen);
    }

    @Override
    protected void createActors() {
        Player player = getScreen().getWorld().getPlayer();
        Label.LabelStyle titleStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture64);
        Label.LabelStyle headerStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        headerStyle.fontColor = Color.GOLD;
        Label.LabelStyle dataStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        dataStyle.fontColor = Color.GOLDENROD;
        TextButton.TextButtonStyle buttonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture64);

        this.table = new Table();
        table.setFillParent(true);
        table.setBackground(Assets.getInstance().getSkin().getDrawable("back.translucent"));
        this.fadeTable = new Table();
        fadeTable.setFillParent(true);
        fadeTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.square"));
        fadeTable.setColor(Color.BLACK);
        this.bossImage = new Image(new TextureRegionDrawable(Assets.getInstance().mEntityBoss[2][0]));
        bossImage.setScaling(Scaling.fit);
        this.winLabel = new Label("You Win!", titleStyle);
        this.scoreHeader = new Label("Score", headerStyle);
        this.scoreLabel = new IntegerLabel(0, dataStyle);
        // The label is created at 0 and then given the score with animation on, so it counts up
        // from 0 to the final score.
        scoreLabel.setValue(player.statScore.getValue(), true);
        this.moneyHeader = new Label("Money", headerStyle);
        this.moneyLabel = new IntegerLabel(0, dataStyle);
        moneyLabel.setPrefix("$");
        moneyLabel.setValue(player.statMoney.getValue(), true);

        //format for play time
        DecimalFormat df = new DecimalFormat("#.##");
        // CEILING rounds up at the second decimal, and "#.##" drops trailing zeros: 125 seconds is
        // 2.0833 minutes and shows "2.09", while 120 seconds shows "2".
        df.setRoundingMode(RoundingMode.CEILING);
        String playTimeMinutes = df.format(getScreen().getWorld().getPlayTime() / 60f);
        this.timeHeader = new Label("Time", headerStyle);
        this.timeLabel = new Label(playTimeMinutes + " Min", dataStyle);

        this.artifactsTable = new Table();
        Item[] artifactItems = Item.ARTIFACTS;
        // This array is read by index in step with Item.ARTIFACTS, so it needs at least as many
        // entries.
        boolean[] foundArtifacts = player.getEquipmentManager().getArtifacts();
        for(int i = 0; i < artifactItems.length; i++) {
            Image artifactImage;
            // Collected artifacts show their real drawable, and the rest show a silhouette of the
            // same item.
            if(foundArtifacts[i]) {
                artifactImage = new Image(artifactItems[i].getDrawable());
            } else {
                artifactImage = new Image(Item.getArtifactSilhouette(artifactItems[i]));
            }
            artifactImage.setScaling(Scaling.fit);
            // No row() is called, so every icon lands in one row of 156-unit squares.
            artifactsTable.add(artifactImage).size(156f).pad(16f);
        }

        this.exitButton = new TextButton("Exit", buttonStyle);
        exitButton.pad(16f).padRight(128f).padLeft(128f);
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getScreen().exit();
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        //submit score
        GdxGame.getInstance().getActionResolver().submitScore(Achievements.getAchievement(0), player.statScore.getValue());
        //submit play time ms
        GdxGame.getInstance().getActionResolver().submitScore(Achievements.getAchievement(1), (long) (getScreen().getWorld().getPlayTime() * 1000f));
    }

    @Override
    protected void layoutActors(float uiWidth, float uiHeight) {
        table.add(bossImage).size(256f);
        // row() returns the new row's default cell, so pad(16) applies only to the cells of the
        // winLabel row.
        table.row().pad(16f);
        table.add(winLabel);
        table.row();
        table.add(scoreHeader);
        table.row();
        table.add(scoreLabel);
        table.row();
        table.add(moneyHeader);
        table.row();
        table.add(moneyLabel);
        table.row();
        table.add(timeHeader);
        table.row();
        table.add(timeLabel);
        table.row();
        table.add(artifactsTable);
        table.row();
        table.add(exitButton).padTop(16f);
    }

    @Override
    protected void addActors() {
        addActor(table);
        // Added last so the black overlay draws above every other actor.
        addActor(fadeTable);
    }

    @Override
    protected void validateForActions() {
        table.validate();
        fadeTable.validate();
    }

    @Override
    protected void clearActors() {
        // Only table is cleared, because fadeTable has no cells and keeps its background and
        // colour.
        table.clear();
    }

    @Override
    public void enterActions(Runnable runnable) {
        super.enterActions(runnable);
        setVisible(true);
        // The overlay starts fully opaque black and fades to transparent over FADE_TIME, revealing
        // the content underneath.
        fadeTable.addAction(Actions.sequence(Actions.fadeOut(FADE_TIME)));
        //spawn and rotate boss image to full size
        bossImage.addAction(Actions.sequence(
                Actions.scaleTo(10f, 10f),
                Actions.rotateBy(45f),
                Actions.parallel(
                        Actions.scaleTo(1f, 1f, FADE_TIME, Interpolation.pow3Out),
                        Actions.rotateBy(-45f, FADE_TIME, Interpolation.pow3Out)
                )
        ));
    }

    @Override
    public void exitActions(Runnable runnable) {
        super.exitActions(runnable);
        // Fading the overlay back in covers the screen with black again during the exit.
        fadeTable.addAction(Actions.sequence(Actions.fadeIn(FADE_TIME)));
    }
}
