/*
 * Builds a scene2d window showing the player's hull, fuel and cargo bars, equipped items, a grid
 * of consumable gadgets, and a scrollable cargo list with a Drop button. layoutUI clears the
 * window and rebuilds the whole widget tree from the player's current state. It runs on
 * construction, when the R key is pressed, at the end of the open animation, and after a gadget is
 * used or cargo is dropped, so every label is a snapshot taken at that moment. open and close
 * scale the window in and out and pause and unpause the world with this window as the key.
 * selectedItem is shared between the cargo cells, which set it, and the Drop button, which reads
 * it.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.item.EquipmentManager;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.entity.Player;

import net.dermetfan.utils.ArrayUtils;

public class InventoryWindow extends Window {
	
	/**
	 * Duration in seconds of the scale-in animation in open and the scale-out animation in close.
	 */
	private static final float FADE_TIME = 0.2f;
	
	private PlayScreen screen;
	
	/**
	 * Cargo item picked in the ore list; set by a cell click, read by the Drop button, and reset
	 * to null on every rebuild.
	 */
	private Item selectedItem;
	
	public InventoryWindow(WindowStyle windowStyle, PlayScreen screen) {
		super("", windowStyle);
		
		this.screen = screen;
		
		layoutUI();
		
		// With no duration, this scale applies on the first act, so the window stays shrunk to
		// nothing until open scales it up.
		addAction(Actions.scaleTo(0, 0));
	}
	
	public void layoutUI() {
		// Removing the old children stops repeated rebuilds from stacking copies of the content,
		// and clearing the selection means the player must pick a cargo item again.
		clear();
		selectedItem = null;
		
		Player player = screen.getWorld().getPlayer();
		
		//Common Styles
		Label.LabelStyle oreHeaderStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
		oreHeaderStyle.fontColor = Colors.FONT_GREEN;
		Label.LabelStyle oreBodyStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
		oreBodyStyle.fontColor = Colors.FONT_GREEN;
		Button.ButtonStyle oreCellStyle = new Button.ButtonStyle();
		// Only the checked drawable is set, so a cargo cell shows a background only while the
		// button group has it checked.
		oreCellStyle.checked = Assets.getInstance().getSkin().getDrawable("back.square");
		TextButton.TextButtonStyle dropButtonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture64);
		
		//Other Styles
		StatBar.StatBarStyle hullBarStyle = new StatBar.StatBarStyle();
		hullBarStyle.defaultColor = Colors.RED_LIGHT;
		hullBarStyle.backgroundColor = Color.CLEAR;
		hullBarStyle.warningColor = Colors.RED;
		hullBarStyle.size = StatBar.Size.Small;
		StatBar.StatBarStyle fuelBarStyle = new StatBar.StatBarStyle();
		fuelBarStyle.defaultColor = Colors.YELLOW_LIGHT;
		fuelBarStyle.backgroundColor = Color.CLEAR;
		fuelBarStyle.warningColor = Colors.YELLOW;
		fuelBarStyle.size = StatBar.Size.Small;
		StatBar.StatBarStyle cargoBarStyle = new StatBar.StatBarStyle();
		cargoBarStyle.defaultColor = Colors.BROWN;
		cargoBarStyle.backgroundColor = Color.CLEAR;
		cargoBarStyle.warningColor = Colors.BROWN_LIGHT;
		cargoBarStyle.size = StatBar.Size.Small;
		Label.LabelStyle quantityStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
		
		Table equipmentTable = new Table();
		equipmentTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.light.large"));
		equipmentTable.setColor(Colors.BLUE);
		
		float playerSize = 128;
		Image playerImage = new Image(new TextureRegionDrawable(Assets.getInstance().mEntityPlayer[3][3]));
		// The origin sits at the centre of the 128 square, so the 1.3 scale and the negated x
		// scale that follows mirror the image around its middle.
		playerImage.setOrigin(playerSize / 2, playerSize / 2);
		playerImage.setScale(1.3f);
		playerImage.setScaleX(-playerImage.getScaleX());
		// Starts the endless rocking animation; each rebuild makes a new image with its own loop.
		rotatePlayerImage(playerImage);
		
		Table barsTable = new Table();
		
		Table hullTable = new Table();
		Table fuelTable = new Table();
		Table cargoTable = new Table();
		
		Player.PlayerStat hullStat = player.statHealth;
		Player.PlayerStat fuelStat = player.statFuel;
		Player.PlayerStat cargoStat = player.statCargo;
		
		StatBar hullBar = new StatBar(hullBarStyle);
		hullBar.setPlayerStat(hullStat);
		StatBar fuelBar = new StatBar(fuelBarStyle);
		fuelBar.setPlayerStat(fuelStat);
		StatBar cargoBar = new StatBar(cargoBarStyle);
		cargoBar.setPlayerStat(cargoStat);
		
		Label hullLabel = new Label("", oreBodyStyle);
		// The fraction is truncated to a whole percent, e.g. 0.456 becomes 45 and shows "45%".
		hullLabel.setText(((int) (hullStat.getPercent() * 100)) + "%");
		hullLabel.setAlignment(Align.center);
		Label fuelLabel = new Label("", oreBodyStyle);
		fuelLabel.setText(fuelStat.getValue() + "L");
		fuelLabel.setAlignment(Align.center);
		Label cargoLabel = new Label("", oreBodyStyle);
		cargoLabel.setText(cargoStat.getValue() + "Kg");
		cargoLabel.setAlignment(Align.center);
		
		hullTable.add(hullBar).expandX().fillX();
		hullTable.row();
		hullTable.add(hullLabel).pad(8).expandX();
		fuelTable.add(fuelBar).expandX().fillX();
		fuelTable.row();
		fuelTable.add(fuelLabel).pad(8).expandX();
		cargoTable.add(cargoBar).expand().fillX();
		cargoTable.row();
		cargoTable.add(cargoLabel).pad(8).expandX();
		
		barsTable.add(hullTable).expandX().fillX();
		barsTable.add(fuelTable).expandX().fillX();
		barsTable.add(cargoTable).expandX().fillX();
		
		Table topTable = new Table();
		topTable.add(playerImage).size(playerSize).left();
		topTable.add(barsTable).expandX().fillX();
		
		Label equipmentLabel = new Label("Equipment", oreHeaderStyle);
		equipmentLabel.setAlignment(Align.center);
		
		Table equipmentList = new Table();
		
		EquipmentManager equipmentManager = player.getEquipmentManager();
		float imageSize = 44;
		// Types with nothing equipped are skipped, so the list can be empty; each equipped item
		// gets its own row.
		for (ItemType type : ItemType.EQUIPPABLE) {
			Item item = equipmentManager.getEquipped(type);
			if (item != null) {
				Table itemCell = new Table();
				Image itemImage = new Image(item.getDrawable());
				itemImage.setOrigin(imageSize / 2, imageSize / 2);
				itemImage.setScale(1.7f);
				Label itemLabel = new Label(item.getName(), oreBodyStyle);
				itemLabel.setAlignment(Align.left);
				
				itemCell.add(itemImage).size(imageSize).pad(8).padRight(32);
				itemCell.add(itemLabel).expandX().fillX();
				
				equipmentList.row();
				equipmentList.add(itemCell).expandX().fillX();
			}
		}
		
		Table itemsTable = new Table();
		float itemSize = 128;
		// Lays the consumables out in a grid of three per row, one button per entry whether or not
		// the player owns any.
		for (int i = 0; i < Item.CONSUMABLES.length; i++) {
			final Item item = Item.CONSUMABLES[i];
			Stack stack = new Stack();
			// The stack itself ignores touches but passes them to its children, so the button
			// receives them.
			stack.setTouchable(Touchable.childrenOnly);
			final Button itemImage = new Button(item.getDrawable());
			itemImage.setSize(itemSize, itemSize);
			itemImage.setOrigin(itemSize / 2, itemSize / 2);
			itemImage.setScale(1.3f);
			// The Button is a table group, so transform must be on for its scale and the
			// pressed-scale actions to show when drawn.
			itemImage.setTransform(true);
			itemImage.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// The item is used on touch down rather than on click, and disabled buttons
					// (quantity zero) do nothing; returning true keeps the touch so touchUp is
					// still delivered.
					if (!itemImage.isDisabled()) {
						itemImage.addAction(Actions.scaleTo(1.5f, 1.5f, .1f));
						// The item acts at the player's current tile in the current level.
						item.onActivate(screen.getWorld().getCurrentLevel(), player.getTileX(), player.getTileY());
						// The rebuild refreshes the gadget counts, then the window closes; close
						// clears the content again at once.
						layoutUI();
						screen.getInventoryWindow().close();
						GdxGame.playSound(Assets.getInstance().soundClick, false);
					}
					return true;
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// Returns the button to its resting scale of 1.3 after the 1.5 press scale.
					itemImage.addAction(Actions.scaleTo(1.3f, 1.3f, .1f));
				}
				@Override
				public void clicked(InputEvent event, float x, float y){}
			});
			Label quantityLabel = new Label("", quantityStyle);
			quantityLabel.setSize(itemSize, itemSize);
			quantityLabel.setAlignment(Align.bottomRight);
			quantityLabel.setTouchable(Touchable.disabled);
			int quantity = player.getEquipmentManager().getGadgetAmount(item);
			// The count shows only when positive; otherwise the button is faded to 25% alpha and
			// disabled, which touchDown checks.
			if (quantity > 0) quantityLabel.setText(Integer.toString(quantity));
			else {
				Color c = itemImage.getColor();
				itemImage.setColor(c.r, c.g, c.b, .25f);
				itemImage.setDisabled(true);
			}
			
			// Starts a new row before indexes 3, 6, 9 and so on, so indexes 0 to 2 fill row one
			// and 3 to 5 fill row two.
			if (i != 0 && i % 3 == 0) {
				itemsTable.row();
			}
			
			stack.add(itemImage);
			stack.add(quantityLabel);
			itemsTable.add(stack).expand().fill().size(itemSize);
		}
		
		Table bottomTable = new Table();
		bottomTable.add(equipmentLabel).expandX().fillX();
		bottomTable.row();
		bottomTable.add(equipmentList).padTop(8).left();
		bottomTable.row();
		bottomTable.add(itemsTable).expand().fill();
		
		equipmentTable.add(topTable).fillX().top();
		equipmentTable.row();
		equipmentTable.add(bottomTable).expandX().fillX();
		equipmentTable.row();
		equipmentTable.add(itemsTable).expand().fill();
		
		Table oresTable = new Table();
		// Keeps the cargo rows packed at the top when they are shorter than the scroll area.
		oresTable.top();
		oresTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.light.large"));
		oresTable.setColor(Colors.BLUE);
		
		Label cargoHeaderLabel = new Label("Cargo", oreHeaderStyle);
		oresTable.add(cargoHeaderLabel).pad(8).padBottom(16).expandX().left();
		
		final TextButton dropButton = new TextButton("Drop", dropButtonStyle);
		// Stays disabled until a cargo cell is clicked, since nothing is selected after a rebuild.
		dropButton.setDisabled(true);
		dropButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A rebuild clears selectedItem, so a click on the disabled button drops nothing.
				if (selectedItem != null) {
					player.dropItem(selectedItem);
					layoutUI();
					GdxGame.playSound(Assets.getInstance().soundClick, false);
				}
			}
		});
		
		// Entries of the item-to-count map held by the equipment manager.
		ObjectIntMap.Entries<Item> oreValues = player.getEquipmentManager().getItems().entries();
		ButtonGroup<Button> oreCells = new ButtonGroup<Button>();
		// At most one cell can be checked, and uncheckLast moves the check to the newly clicked
		// cell instead of refusing the click.
		oreCells.setMaxCheckCount(1);
		oreCells.setUncheckLast(true);
		for (final ObjectIntMap.Entry<Item> entry : oreValues) {
			final Item item = entry.key;
			int amount = entry.value;
			// Only refinable item types with a positive count are listed; an ore held at zero gets
			// no cell.
			if (ArrayUtils.contains(ItemType.REFINABLE, item.getType(), true) && amount > 0) {
				Image itemImage = new Image(item.getDrawable());
				Label itemLabel = new Label(item.getName(), oreBodyStyle);
				Label quantityLabel = new Label("x" + amount, oreBodyStyle);
				quantityLabel.setAlignment(Align.right);
				int cellHeight = 56;
				final Button itemTable = new Button(oreCellStyle);
				itemTable.pad(5);
				itemTable.add(itemImage).size(cellHeight).padRight(8);
				itemTable.add(itemLabel);
				itemTable.add(quantityLabel).expandX().fillX();
				itemTable.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						selectedItem = item;
						dropButton.setDisabled(false);
						GdxGame.playSound(Assets.getInstance().soundClick, false);
					}
				});
				// The centre origin makes the 2.5 scale grow the icon out from the middle of its
				// 56-unit cell.
				itemImage.setOrigin(cellHeight / 2f, cellHeight / 2f);
				itemImage.setScale(2.5f);
				
				oresTable.row();
				oresTable.add(itemTable).expandX().fillX().left();
				
				oreCells.add(itemTable);
			}
		}
		// A button group checks the first button added to it, so this clears that check to match
		// selectedItem being null.
		oreCells.uncheckAll();
		
		ScrollPane oresScroll = new ScrollPane(oresTable);
		Table oresWrapper = new Table();
		oresWrapper.add(oresScroll).expand().fill().pad(8);
		oresWrapper.row();
		// The Drop button sits under the scroll pane at a fixed height of 150.
		oresWrapper.add(dropButton).fill().expandX().height(150).pad(8).padTop(4);
		
		Table equipmentWrapper = new Table();
		equipmentWrapper.add(equipmentTable).expand().fill().pad(8);
		
		// The equipment side and the cargo side are passed the fractions .62 and .38 respectively.
		HalfSplitPane splitPane = new HalfSplitPane(false, .62f, .38f, equipmentWrapper, oresWrapper);
		Table splitPaneWrapper = new Table();
		splitPaneWrapper.add(splitPane).expand().fill();
		
		ImageButton closeButton = new ImageButton(Assets.getInstance().getSkin().getDrawable("icon.x"));
		closeButton.getImageCell().expand().fill();
		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				close();
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		});
		
		Table contentWrapper = new Table();
		contentWrapper.setFillParent(true);
		contentWrapper.add(splitPane).expand().fill();
		
		Table closeWrapper = new Table();
		// The overlay covers the whole window, so it lets touches reach the content underneath
		// except where the close button sits.
		closeWrapper.setTouchable(Touchable.childrenOnly);
		closeWrapper.setFillParent(true);
		closeWrapper.top().right();
		closeWrapper.add(closeButton).size(128).top().right().pad(16);
		
		// Layers the content and the close overlay so the close button draws above the split pane.
		Stack contentStack = new Stack();
		contentStack.add(contentWrapper);
		contentStack.add(closeWrapper);
		
		add(contentStack).expand().fill();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Checked each frame; a single press of R triggers one rebuild.
		if (Gdx.input.isKeyJustPressed(Keys.R)) {
			layoutUI();
		}
	}
	
	public void open() {
		// The window is made visible first so the scale-in can be seen, and clearing actions
		// cancels a pending close that would otherwise hide it after this point.
		setVisible(true);
		clearActions();
		// Scaling from the centre makes the window grow outward from its middle.
		setOrigin(Align.center);
		addAction(Actions.sequence(Actions.scaleTo(1, 1, FADE_TIME, Interpolation.pow3Out), Actions.run(new Runnable() {
			@Override
			public void run() {
				// Rebuilds once the scale-in finishes so the content reflects the player's state
				// at opening time.
				layoutUI();
			}
		})));
		// Pauses the world keyed by this window; close unpauses with the same key.
		screen.getWorld().setPaused(this, true);
		screen.getMenuPlay().checkAndDisplayAd();
	}
	
	public void close() {
		clearActions();
		// The content is removed at once so the window shrinks empty, and it is hidden only after
		// the scale-down completes.
		clear();
		addAction(Actions.sequence(Actions.scaleTo(0, 0, FADE_TIME, Interpolation.pow3In), Actions.run(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		})));
		screen.getWorld().setPaused(this, false);
	}
	
	public void rotatePlayerImage(final Image playerImage) {
		// Tilts by -15 degrees then back by 15, one second each, then schedules itself again so
		// the rocking never stops.
		playerImage.addAction(Actions.sequence(Actions.rotateBy(-15, 1f, Interpolation.exp5), Actions.rotateBy(15, 1f, Interpolation.exp5), Actions.run(new Runnable() {
			@Override
			public void run() {
				rotatePlayerImage(playerImage);
			}
		})));
	}
}
