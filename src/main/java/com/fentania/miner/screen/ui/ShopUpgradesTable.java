/*
 * Builds the shop's main panel with a title label, a bar of tab buttons stacked over the player's
 * money, and a content area that shows one ShopUpgradesTab at a time. addTab creates an icon
 * button and a dot button for each tab and wires both to setTab with that tab's index. Two
 * ButtonGroups, kept in the same order as the tab list, each allow one checked button. A listener
 * on the player's money stat keeps the money label current until destroyUI removes it.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.entity.Player;

/**
 * Shop menu that displays tabs
 * @see ShopUpgradesTab
 */
public class ShopUpgradesTable extends Table {
	
	/**
	 * Shows the current tab's name, set by setTab.
	 */
	private Label tabLabel;
	private Label moneyLabel;
	private Player currentPlayer;
	private Table topBar;
	private Table tabWrapper;
	private Table moneyWrapper;
	private Table content;
	
	private Array<ShopUpgradesTab> tabs;
	/**
	 * Indexed in parallel with tabs, and so is tabImageButtons; setTab relies on this order.
	 */
	private ButtonGroup<Button> tabRadioButtons;
	private ButtonGroup<ImageButton> tabImageButtons;
	/**
	 * Null until the first addTab calls setTab(0).
	 */
	private ShopUpgradesTab currentTab;
	private PlayScreen currentScreen;
	
	public ShopUpgradesTable(PlayScreen screen){
		this.tabs = new Array<ShopUpgradesTab>();
		this.currentPlayer = screen.getWorld().getPlayer();
		Label.LabelStyle moneyStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
		moneyStyle.fontColor = Color.GOLD;
		
		this.tabLabel = new Label("", Styles.createLabelStyle(Assets.getInstance().mFontFuture48));
		this.tabLabel.setColor(Colors.BLUE_VERY_LIGHT);
		this.tabLabel.setAlignment(Align.center);
		this.moneyLabel = new Label("$---", moneyStyle);
		// The label sits above the tab buttons in the stack, so turning off its touch lets clicks
		// reach the buttons beneath.
		this.moneyLabel.setTouchable(Touchable.disabled);
		this.topBar = new Table();
		this.tabWrapper = new Table();
		this.moneyWrapper = new Table();
		this.content = new Table();
		
		this.tabRadioButtons = new ButtonGroup<Button>();
		this.tabRadioButtons.setMaxCheckCount(1);
		this.tabImageButtons = new ButtonGroup<ImageButton>();
		this.tabImageButtons.setMaxCheckCount(1);
		
		Table labelOuter = new Table();
		labelOuter.setBackground(Assets.getInstance().getSkin().getDrawable("back.light"));
		labelOuter.setColor(Colors.GRAY);
		Table labelInner = new Table();
		labelInner.setBackground(Assets.getInstance().getSkin().getDrawable("back.light"));
		labelInner.setColor(Colors.BLUE_LIGHT);
		labelOuter.add(labelInner).padTop(2).padBottom(2).padLeft(32).padRight(32).expand().fill().center();
		labelInner.add(tabLabel).expand().fill();
		
		Table moneyWrapper = new Table();
		moneyWrapper.add(moneyLabel).padLeft(32).expandX().fillX();
		moneyLabel.setAlignment(Align.left);
		
		// The stack overlays the money label on the tab buttons so both span the full top bar.
		topBar.stack(tabWrapper, moneyWrapper).expandX().fillX();
		add(labelOuter).padTop(8).padBottom(8).padLeft(212).padRight(212).fillX();
		row();
		add(topBar).expandX().fillX();
		row();
		add(content).expand().fill();
		
		// Adding the listener shows the current money at once, and the listener stays registered
		// until destroyUI is called.
		currentPlayer.statMoney.addListener(moneyListener);
	}
	
	/** Add a Shop upgrade tab to the table */
	public void addTab(final ShopUpgradesTab tab){
		Table buttonWrapper = new Table();
		final Button checkButton = new Button(Styles.createButtonStyle("button.dot.up", "button.dot.down"));
		ImageButton imageButton = new ImageButton(Styles.createImageButtonStyle("icon." + tab.getName()));
		imageButton.getCell(imageButton.getImage()).expand().fill();
		buttonWrapper.add(imageButton).expand().fill().size(128).pad(8).padLeft(16).padRight(16);
		buttonWrapper.row();
		buttonWrapper.add(checkButton);
		tabWrapper.add(buttonWrapper);
		tabRadioButtons.add(checkButton);
		tabImageButtons.add(imageButton);
		tabs.add(tab);
		// Each addTab shows tab 0 again; after the first call this does nothing unless another tab
		// had been selected.
		setTab(0);
		
		// Taken after the add, so it is this tab's position; for example, the third tab added
		// captures 2.
		final int index = tabs.size - 1;
		ClickListener listener = new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setTab(index);
				GdxGame.playSound(Assets.getInstance().soundClick, false);
			}
		};
		
		checkButton.addListener(listener);
		imageButton.addListener(listener);
	}
	
	/** Show the tab at the given index */
	public void setTab(int index){
		// Selecting the tab already shown is a no-op.
		if(tabs.get(index) != currentTab){
			if(currentTab != null){
				// Clearing is skipped when no tab has been shown yet, since content is still empty
				// then.
				content.clear();
			}
			currentTab = tabs.get(index);
			content.add(currentTab).expand().fill();
			// Checking by index in both groups unchecks the previous buttons, because each group
			// allows one checked button.
			tabRadioButtons.getButtons().get(index).setChecked(true);
			tabImageButtons.getButtons().get(index).setChecked(true);
			tabLabel.setText(currentTab.getName());
		}
	}
	
	/** Removes the money listener from the player; to be called when the UI is hidden */
	public void destroyUI(){
		// Must pair with the constructor's addListener.
		currentPlayer.statMoney.removeListener(moneyListener);
	}
	
	public ShopUpgradesTab getCurrentTab(){
		return currentTab;
	}
	
	/** Listener on the player's money and updates the displayed
	 * money value */
	private Player.PlayerStat.StatChangeListener moneyListener = new Player.PlayerStat.StatChangeListener(){
		@Override
		public void changed(Player.PlayerStat stat) {
			// The stat's value is shown after a dollar sign, so a value of 250 shows as "$250".
			moneyLabel.setText("$" + stat.getValue());
		}
	};
	
}
