/*
 * Lets the player start a new game or continue the saved one in the normal world. createActors
 * builds the buttons and an overwrite dialog, disables both game buttons and starts an async load
 * of the saved world. The load result goes into existingWorld and canContinueGame, which enable
 * Continue and decide whether New Game asks first. newGame and continueGame disable buttons,
 * prepare a level through WorldFactory's async tasks, and on success hand the world and level to
 * the play screen.
 */
package com.fentania.miner.screen.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.MainScreen;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.util.BaseAsyncTask;
import com.fentania.miner.world.GameWorld;
import com.fentania.miner.world.WorldFactory;
import com.fentania.miner.world.level.EarthLevel;
import com.fentania.miner.world.level.Level;

public class MenuModeNormal extends Menu<MainScreen> {

    private Button backButton;
    private Table buttonsTable;
    private Table gameTable;
    private TextButton newButton;
    private TextButton continueButton;
    private Dialog overwriteDialog;

    /**
     * Set by the startup load even when it fails. continueGame receives it only while Continue is
     * enabled.
     */
    private GameWorld existingWorld;
    /**
     * True only after a successful load; it makes New Game ask before overwriting instead of
     * starting at once.
     */
    private boolean canContinueGame;

    public MenuModeNormal(MainScreen screen) {
        super(screen);
    }

    @Override
    protected void createActors() {
        // Final so the New Game listener can show and centre the dialog on this stage.
        final Stage stage = getStage();
        TextButton.TextButtonStyle buttonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
        Label.LabelStyle worldNameStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
        worldNameStyle.fontColor = Colors.BLUE_VERY_LIGHT;
        Label.LabelStyle worldHeaderStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        worldHeaderStyle.fontColor = Colors.BLUE_VERY_LIGHT;
        Label.LabelStyle worldStatsHeaderStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        worldStatsHeaderStyle.fontColor = Color.GOLD;
        Label.LabelStyle worldStatsStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
        worldStatsStyle.fontColor = Color.GOLDENROD;
        Window.WindowStyle dialogStyle = new Window.WindowStyle();
        dialogStyle.background = Assets.getInstance().getSkin().getDrawable("window.shop");
        dialogStyle.stageBackground = Assets.getInstance().getSkin().getDrawable("back.translucent");
        dialogStyle.titleFont = Assets.getInstance().mFontFuture20;

        gameTable = new Table();
        gameTable.setFillParent(true);
        buttonsTable = new Table();
        buttonsTable.setFillParent(true);

        newButton = new TextButton("New Game", buttonStyle);
        continueButton = new TextButton("Continue Game", buttonStyle);

        backButton = createBackButton(MenuMain.class);

        // Non-modal, so the actors behind the dialog still take clicks while it shows. Not
        // movable, so it stays where the New Game listener centres it.
        overwriteDialog = new Dialog("", dialogStyle);
        overwriteDialog.setMovable(false);
        overwriteDialog.setModal(false);
        TextButton dialogCancelButton = new TextButton("Cancel", buttonStyle);
        dialogCancelButton.pad(32);
        dialogCancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                overwriteDialog.hide();
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });
        TextButton dialogConfirmButton = new TextButton("Okay", buttonStyle);
        dialogConfirmButton.pad(32);
        dialogConfirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // newGame hides the dialog itself before starting its work.
                newGame();
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });
        Label dialogLabel = new Label("Overwrite progress?", worldHeaderStyle);
        dialogLabel.setAlignment(Align.center);
        // The question spans both columns above two 500-wide buttons.
        overwriteDialog.getContentTable().add(dialogLabel).expand().fill().colspan(2).pad(16);
        overwriteDialog.getContentTable().row();
        overwriteDialog.getContentTable().add(dialogCancelButton).width(500).padRight(8);
        overwriteDialog.getContentTable().add(dialogConfirmButton).width(500).pad(16).padLeft(8);

        // Both buttons start disabled until the load below reports back. The listeners check
        // isDisabled themselves before acting.
        continueButton.setDisabled(true);
        newButton.setDisabled(true);
        WorldFactory.getInstance().loadWorldAsync(new WorldFactory.LoadWorldTask(WorldFactory.WORLD_NAME_NORMAL) {
            @Override
            public void onPostExecute(GameWorld result, boolean success) {
                // On failure Continue stays disabled and New Game starts without asking. New Game
                // is enabled in either case.
                existingWorld = result;
                if (success) {
                    continueButton.setDisabled(false);
                    canContinueGame = true;
                } else {
                    continueButton.setDisabled(true);
                    canContinueGame = false;
                }
                newButton.setDisabled(false);
            }
        });

        newButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (newButton.isDisabled()) {
                    return;
                }
                // With a save present, the dialog is shown, then sized to 2/3 width and 1/3 height
                // and centred. On 1080x1920 that is 720x640 at (180, 640).
                if (canContinueGame) {
                    overwriteDialog.show(stage);
                    overwriteDialog.setSize(stage.getWidth() / 1.5f, stage.getHeight() / 3f);
                    overwriteDialog.setPosition((stage.getWidth() / 2f) - (overwriteDialog.getWidth() / 2f), (stage.getHeight() / 2f) - (overwriteDialog.getHeight() / 2f));
                } else {
                    newGame();
                }
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });

        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only an enabled Continue loads, but the click sound plays either way.
                if (!continueButton.isDisabled()) {
                    continueGame(existingWorld);
                }
                GdxGame.playSound(Assets.getInstance().soundClick, false);
            }
        });
    }

    @Override
    protected void layoutActors(float w, float h) {
        Stage stage = getStage();
        // Sizes come from the stage, not from w and h. Buttons are half the stage width, and
        // padding of buttonH/2 on every side sets their height: 160 per side on a 1920-tall stage.
        float buttonW = stage.getWidth() / 2f;
        float buttonH = stage.getHeight() / 6f;

        gameTable.add(newButton).width(buttonW).pad(16).padBottom(8);
        gameTable.row();
        gameTable.add(continueButton).width(buttonW).pad(16).padTop(8);

        newButton.pad(buttonH / 2f);
        continueButton.pad(buttonH / 2f);

        // expand plus top().left() pins the back button to the top-left corner of its full-screen
        // table.
        buttonsTable.add(backButton).expand().top().left().pad(16);
    }

    @Override
    protected void addActors() {
        addActor(buttonsTable);
        addActor(gameTable);
    }

    @Override
    protected void validateForActions() {
        // Lays out both tables now, so the slides below start from their final positions.
        buttonsTable.validate();
        gameTable.validate();
    }

    @Override
    protected void clearActors() {
        buttonsTable.clear();
        gameTable.clear();
    }

    @Override
    public void enterActions(Runnable onComplete) {
        super.enterActions(onComplete);
        // Each button slides in from its own edge over FADE_TIME with pow3Out easing.
        Menu.actionEnterFromLeft(getStage(), newButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromRight(getStage(), continueButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionEnterFromTop(getStage(), backButton, FADE_TIME, Interpolation.pow3Out);
    }

    @Override
    public void exitActions(Runnable onComplete) {
        super.exitActions(onComplete);
        // Mirrors enterActions: each button leaves toward the edge it came from.
        Menu.actionExitToLeft(getStage(), newButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToRight(getStage(), continueButton, FADE_TIME, Interpolation.pow3Out);
        Menu.actionExitToTop(getStage(), backButton, FADE_TIME, Interpolation.pow3Out);
    }

    private void newGame() {
        // The new world takes the same name the startup load reads. All three buttons are disabled
        // so nothing else starts while the level is built and saved in the async task.
        WorldFactory.WorldParameters params = new WorldFactory.WorldParameters();
        params.name = WorldFactory.WORLD_NAME_NORMAL;
        final GameWorld world = WorldFactory.getInstance().createWorld(params);
        continueButton.setDisabled(true);
        newButton.setDisabled(true);
        backButton.setDisabled(true);
        overwriteDialog.hide();
        WorldFactory.getInstance().submitAsyncTask(new BaseAsyncTask<Level>() {
            @Override
            public Level call() throws Exception {
                // Builds the first level, attaches it and saves the world before reporting. The
                // flag passed to finish is the success value onPostExecute checks.
                Level level = new EarthLevel(world);
                world.addLevel(level);
                WorldFactory.getInstance().saveWorld(world);
                finish(level, level != null);
                return level;
            }

            @Override
            public void onPostExecute(Level result, boolean success) {
                if (success) {
                    // switchScreen returns the new PlayScreen. It receives the world first, then
                    // the world receives its level.
                    PlayScreen screen = getScreen().switchScreen(GdxGame.GameScreen.PlayScreen);
                    screen.setWorld(world);
                    world.setLevel(result);
                }
            }
        });
    }

    private void continueGame(final GameWorld world) {
        // A second click cannot start another load or a new game over this one.
        continueButton.setDisabled(true);
        newButton.setDisabled(true);
        // Loads the level at index 0 of the saved world. Success leads to the same hand-off to the
        // play screen as newGame.
        WorldFactory.getInstance().loadLevelAsync(new WorldFactory.LoadLevelTask(world, 0) {
            @Override
            public void onPostExecute(Level result, boolean success) {
                if (success) {
                    PlayScreen screen = getScreen().switchScreen(GdxGame.GameScreen.PlayScreen);
                    screen.setWorld(world);
                    world.setLevel(result);
                }
            }
        });
    }

}
