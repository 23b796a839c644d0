/*
 * Builds the game-over overlay from the world's player. It shows a skull, a heading, the score, a
 * row of artifact icons (full art when found, a silhouette otherwise), leaderboard and achievement
 * buttons, and an exit button that leaves through the screen. createActors also submits the
 * player's score, so this happens on each reset. On entry a black cover fades out while the skull
 * shrinks from ten times its size and turns upright. On exit the cover fades back in.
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
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Achievements;
import com.fentania.miner.Assets;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.item.Item;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.ui.IntegerLabel;
import com.fentania.miner.world.entity.Player;

public class MenuLose extends Menu<PlayScreen> {
	
	private Table table;
	private Table relicsTable;
	private Table fadeTable;
	private Table statsTable;
	private Label diedLabel;
	private Label scoreHeaderLabel;
	private IntegerLabel scoreLabel;
	private TextButton exitButton;
	private Image skullImage;
	
	public MenuLose(PlayScreen screen) {
		super(screen);
	}

	@Override
	protected void createActors() {
		
		//Get Player
		Player player = getScreen().getWorld().getPlayer();
	
		//Game over label style
		Label.LabelStyle diedStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture64);
		Label.LabelStyle scoreStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
		scoreStyle.fontColor = Color.GOLDENROD;
		Label.LabelStyle scoreHeaderStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
		scoreHeaderStyle.fontColor = Color.GOLD;
		TextButton.TextButtonStyle buttonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
		TextButton.TextButtonStyle exitStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture64);
		
		//Create table
		table = new Table();
		table.setFillParent(true);
		// table fills the menu behind a translucent background. fadeTable starts as an opaque
		// black cover.
		table.setBackground(Assets.getInstance().getSkin().getDrawable("back.translucent"));
		
		//Create black fade table
		fadeTable = new Table();
		fadeTable.setFillParent(true);
		fadeTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.square"));
		fadeTable.setColor(Color.BLACK);
		
		//Create skull image
		skullImage = new Image(Assets.getInstance().getSkin().getDrawable("skull"));
		skullImage.setScaling(Scaling.fit);
				
		//Create died label
		diedLabel = new Label("You Have Died", diedStyle);
		
		//Create score label
		scoreHeaderLabel = new Label("Score", scoreHeaderStyle);
		
		//Create player's score
		scoreLabel = new IntegerLabel(0, scoreStyle);
		// The label is created at 0 and then given the player's current score.
		scoreLabel.setValue(player.statScore.getValue(), true);
		
		//Create relics table
		relicsTable = new Table();
		Item[] artifacts = Item.ARTIFACTS;
		boolean[] foundArtifacts = player.getEquipmentManager().getArtifacts();
		// foundArtifacts is read at the same index as Item.ARTIFACTS, so it must be at least as
		// long.
		for (int i = 0; i < artifacts.length; i++) {
			Image artifactImage;
			if (foundArtifacts[i]) {
				artifactImage = new Image(artifacts[i].getDrawable());
			} else {
				artifactImage = new Image(Item.getArtifactSilhouette(artifacts[i]));
			}
			artifactImage.setScaling(Scaling.fit);
			// Each icon sits in a 128-unit square cell with 16 units of padding.
			relicsTable.add(artifactImage).size(128).pad(16);
		}
		
		//Create stats buttons
		statsTable = new Table();
		TextButton leaderButton = new TextButton("Leaderboards", buttonStyle);
		leaderButton.pad(32).padLeft(64).padRight(64);
		leaderButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GdxGame.getInstance().getActionResolver().displayLeaderboard();
			}
		});
		TextButton achievementsButton = new TextButton("Achievements", buttonStyle);
		achievementsButton.pad(32).padLeft(64).padRight(64);
		achievementsButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GdxGame.getInstance().getActionResolver().displayAchievements();
			}
		});
		statsTable.add(leaderButton).pad(16);
		statsTable.add(achievementsButton).pad(16);
		
		//exit button
		exitButton = new TextButton("Exit", exitStyle);
		exitButton.pad(32).padLeft(64).padRight(64);
		exitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The screen saves the world, stops sounds and switches to the main screen.
				getScreen().exit();
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		});
		
		//Submit score
		GdxGame.getInstance().getActionResolver().submitScore(Achievements.getAchievement(0), player.statScore.getValue());
	}

	@Override
	protected void layoutActors(float width, float height) {
		// The skull cell is 256 square. Later rows stack the heading, score, relics, stats buttons
		// and exit button.
		table.add(skullImage).size(256);
		table.row();
		table.add(diedLabel).pad(32);
		table.row();
		table.add(scoreHeaderLabel);
		table.row();
		table.add(scoreLabel);
		table.row();
		table.add(relicsTable);
		table.row();
		table.add(statsTable);
		table.row();
		table.add(exitButton).padTop(64);
		
		//Position rotation origin
		skullImage.setOrigin(128, 128);
	}

	@Override
	protected void addActors() {
		// fadeTable is added second so it draws over the table. Only exitButton is registered for
		// enabling, because the stats buttons sit one level deeper, inside statsTable.
		addActor(table);
		addActor(fadeTable);
	}

	@Override
	protected void validateForActions() {
		// Validation sets child sizes and positions before the entry actions run.
		table.validate();
	}

	@Override
	protected void clearActors() {
		// Empties the table's cells so layoutActors adds every row to an empty table.
		table.clear();
	}
	
	@Override
	public void enterActions(Runnable enter) {
		// super makes the group visible and schedules the callback at 0.5 s, after the 0.4 s fade
		// has ended.
		super.enterActions(enter);

		//Set visible
		setVisible(true);
		
		//Fade out tint
		fadeTable.addAction(Actions.sequence(Actions.fadeOut(FADE_TIME)));
		
		//Spin and grow skull
		skullImage.addAction(Actions.sequence(Actions.scaleTo(10, 10), Actions.rotateBy(45), Actions.parallel(Actions.scaleTo(1, 1, FADE_TIME, Interpolation.pow3Out), Actions.rotateBy(-45, FADE_TIME, Interpolation.pow3Out))));
	}

	@Override
	public void exitActions(Runnable exit) {
		super.exitActions(exit);
		
		//Fade in tint
		fadeTable.addAction(Actions.sequence(Actions.fadeIn(FADE_TIME)));
	}
}
