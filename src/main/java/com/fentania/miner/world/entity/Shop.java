/*
 * Defines a world object that asks the play screen's shop button to open one of five shop kinds
 * when the player touches it, and to close again when the player leaves. Each ShopType constant
 * builds its own scene2d table in createUI and releases what it registered in destroyUI, so the
 * two calls must pair up, with createUI first. The fuel and repair shops turn a held button into a
 * ShopBar fill whose change events write the player's stat and charge money step by step. The
 * refinery sells refinable cargo for a summed price, the repair shop also sells consumable
 * gadgets, and the relics shop shows which artifacts were found.
 */
package com.fentania.miner.world.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Achievements;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.screen.ui.HalfSplitPane;
import com.fentania.miner.screen.ui.ShopBar;
import com.fentania.miner.screen.ui.ShopCounter;
import com.fentania.miner.screen.ui.ShopUpgradesTab;
import com.fentania.miner.screen.ui.ShopUpgradesTable;
import com.fentania.miner.world.level.Level;

import net.dermetfan.utils.ArrayUtils;

/**
 * Holds only its ShopType; the sprite, render size and collide flags it adjusts in the constructor
 * belong to GameObject.
 */
public class Shop extends GameObject {
	
	/**
	 * Money taken on each fuel bar change event that changes the computed cost; with 2, seven
	 * liters show a cost of 14.
	 */
	public static final int COST_PER_LITER = 2;
	/**
	 * Money taken on each repair bar change event that changes the computed cost; with 3, eight
	 * health points show a cost of 24.
	 */
	public static final int COST_PER_REPAIR = 3;
	
	/**
	 * Constants keep state in fields of their own bodies, so that state outlives one opening of
	 * the shop window; destroyUI resets or unhooks it before the next createUI.
	 */
	public static enum ShopType {
		FUEL_SHOP("Gas") {
			// Kept so destroyUI can remove exactly the listeners that createUI attached to the
			// player's stats.
			private Player.PlayerStat.StatChangeListener fuelListener = null;
			private Player.PlayerStat.StatChangeListener moneyListener = null;
			private Player currentPlayer;
			// Values from the previous bar change event, compared with the new ones to decide
			// whether to write fuel and charge money; destroyUI zeroes them so the next opening
			// starts from no purchase.
			private int lastLiters = 0, lastCost = 0;
			
			@Override
			public Table createUI(final PlayScreen screen) {
				Table root = new Table();
				
				// The button listener, the bar listener and destroyUI all read this field, so
				// destroyUI depends on createUI having run first.
				currentPlayer = screen.getWorld().getPlayer();
				
				// Styles
				TextButton.TextButtonStyle textButtonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture64);
				textButtonStyle.fontColor = Colors.BLUE;
				ShopCounter.ShopCounterStyle counterStyle = new ShopCounter.ShopCounterStyle();
				counterStyle.backgroundColor = Colors.GRAY;
				counterStyle.font = Assets.getInstance().mFontFuture64;
				counterStyle.fontColor = Colors.FONT_UI;
				counterStyle.foreground = Assets.getInstance().getSkin().getDrawable("counter.rect");
				counterStyle.background = Assets.getInstance().getSkin().getDrawable("back.dark");
				
				Window shopWindow = screen.getShopWindow();
				final ShopCounter costCounter = new ShopCounter(counterStyle, 9999);
				final ShopCounter fuelCounter = new ShopCounter(counterStyle, 999);
				final ShopBar shopBar = new ShopBar(false, Colors.YELLOW_LIGHT);
				final TextButton fillButton = new TextButton("Hold To Fill", textButtonStyle);
				final Label fuelLabel = new Label("%", Styles.createLabelStyle(Assets.getInstance().mFontFuture64));
				fuelLabel.setColor(Colors.BLUE_VERY_LIGHT);
				Label costText = new Label("Cost", Styles.createLabelStyle(Assets.getInstance().mFontFuture48));
				costText.setColor(Colors.FONT_UI);
				Label fuelText = new Label("Liters", Styles.createLabelStyle(Assets.getInstance().mFontFuture48));
				fuelText.setColor(Colors.FONT_UI);
				final Label moneyLabel = new Label("$---", Styles.createLabelStyle(Assets.getInstance().mFontFuture64));
				moneyLabel.setColor(Color.GOLD);
				moneyLabel.setAlignment(Align.center);
				
				Table bottom = new Table();
				Table technicalTable = new Table();
				Table tableTextBar = new Table();
				Table mainTable = new Table();
				Table tableFill = new Table();
				
				// Bar height is a fixed share of the window and the width follows the bar's own
				// aspect ratio; for example, a 1050-high window gives a height of 200 and padding
				// of about 33.3.
				float ar = shopBar.getPrefWidth()/shopBar.getPrefHeight();
				float shopHeight = shopWindow.getHeight()/5.25f;
				float shopWidth = shopHeight * ar;
				float stdPad = shopHeight/6;
				tableFill.setBackground(Assets.getInstance().getSkin().getDrawable("back.dark"));
				tableFill.setColor(Colors.GRAY);
				tableFill.add(shopBar).colspan(3).prefSize(shopWidth, shopHeight).pad(stdPad);
				tableFill.row();
				tableFill.add(fuelLabel).center().expand();
				technicalTable.add(costText).left().expand();
				technicalTable.add(fuelText).right().expand();
				bottom.add(technicalTable).fill().expand().colspan(3);
				bottom.row();
				bottom.add(costCounter).left().expand();
				bottom.add(moneyLabel).center().expand().fill();
				bottom.add(fuelCounter).right().expand();
				mainTable.add(tableFill).expand();
				tableTextBar.add(bottom).expand().fill().padLeft(stdPad).padRight(stdPad);
				tableTextBar.row();
				// The fill button is two thirds of the window wide and as tall as the bar.
				tableTextBar.add(fillButton).expand().prefSize(shopWindow.getWidth()/1.5f, shopHeight).pad(stdPad);
				root.add(mainTable).expand();
				root.row();
				root.add(tableTextBar).expand().fill();
				
				fillButton.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// Filling starts only when fuel can still rise and the player can pay for
						// at least one liter; otherwise the money label flashes red twice, each
						// fade lasting 0.25 seconds, to show why nothing happened.
						if(currentPlayer != null && currentPlayer.statFuel.canIncrease()
								&& currentPlayer.statMoney.canDecrease(COST_PER_LITER)) {
							// The fill starts from the player's current fuel value, which the bar
							// listener later subtracts as getInitValue.
							shopBar.startFilling(15, currentPlayer.statFuel.getValue());
						} else {
							moneyLabel.clearActions();
							moneyLabel.addAction(Actions.repeat(2, Actions.sequence(Actions.color(Color.RED, 0.25f, Interpolation.fade), Actions.color(Color.WHITE, 0.25f, Interpolation.fade))));
						}
						GdxGame.playSound(Assets.getInstance().soundClick, false);
						// Returning true claims the touch, so touchUp reaches this listener when
						// the finger lifts, and that is what ends the fill.
						return true;
					}
					
					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						// Releasing stops rather than pauses, so the next press begins a new fill
						// from the current fuel value.
						shopBar.stopFilling();
						GdxGame.playSound(Assets.getInstance().soundClick, false);
					}
				});
				
				shopBar.addListener(new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// Checked on every step, so the fill stops mid-hold as soon as money drops
						// below one liter's price.
						if(!currentPlayer.statMoney.canDecrease(COST_PER_LITER)) {
							shopBar.stopFilling();
						} else {
							int liters, cost;
							// Liters bought are the whole part of the bar value minus its start; a
							// bar at 47.6 with a start of 40 gives 7 liters and a cost of 14, and
							// both counters show these values.
							liters = (int)shopBar.getValue() - shopBar.getInitValue();
							cost = liters * COST_PER_LITER;
							fuelCounter.setValue(liters);
							costCounter.setValue(cost);
							// Fuel is written as the bar's percent only when the whole liter count
							// changes, not on every fractional step.
							if(liters != lastLiters) {
								currentPlayer.statFuel.setPercent(shopBar.getPercent());
							}
							// Each event that changes the cost deducts a single COST_PER_LITER;
							// moving from lastCost 12 to 14 takes 2 from the player's money.
							if(cost != lastCost) {
								currentPlayer.statMoney.add(-COST_PER_LITER);
							}
							lastLiters = liters;
							lastCost = cost;
						}			
					}
				});
				
				fuelListener = new Player.PlayerStat.StatChangeListener() {
					@Override
					public void changed(Player.PlayerStat stat) {
						// The fraction is truncated: 0.456 shows as 45%.
						int percent = (int) (stat.getPercent() * 100);
						fuelLabel.setText(Integer.toString(percent) + "%");
					}
				};
				moneyListener = new Player.PlayerStat.StatChangeListener() {
					@Override
					public void changed(Player.PlayerStat stat) {
						moneyLabel.setText("$" + Integer.toString(stat.getValue()));
					}
				};
				
				// These listeners keep the percent and money labels in step with the stats while
				// the window is open; destroyUI detaches them.
				currentPlayer.statFuel.addListener(fuelListener);
				currentPlayer.statMoney.addListener(moneyListener);
				
				// The bar is bound to the fuel stat only after both label listeners are attached.
				shopBar.set(currentPlayer.statFuel);
				
				return root;
			}
			
			@Override
			public void destroyUI() {
				// Without these removals the stats would keep updating labels from a window that
				// has already been torn down.
				currentPlayer.statFuel.removeListener(fuelListener);
				currentPlayer.statMoney.removeListener(moneyListener);
				
				lastCost = 0;
				lastLiters = 0;
			}
		},
		/**
		 * Builds one upgrade table with six tabs, each for one ItemType offering levels 0 to 5.
		 */
		UPGRADES_SHOP("Upgrades") {
			
			private ShopUpgradesTable upgradeTable;
			private ShopUpgradesTab.ShopUpgradesTabItem drillTab, cargoTab, fuelTab, engineTab, hullTab, radiatorTab;
			
			@Override
			public Table createUI(PlayScreen screen) {
				Table mainTable = new Table();
				
				// Tabs are added to this table below in display order: drill, cargo, fuel, engine,
				// hull, radiator.
				upgradeTable = new ShopUpgradesTable(screen);
				
				drillTab = new ShopUpgradesTab.ShopUpgradesTabItem(screen, "drill", ItemType.DRILL);
				drillTab.addItem(Item.DRILL_0);
				drillTab.addItem(Item.DRILL_1);
				drillTab.addItem(Item.DRILL_2);
				drillTab.addItem(Item.DRILL_3);
				drillTab.addItem(Item.DRILL_4);
				drillTab.addItem(Item.DRILL_5);
				
				cargoTab = new ShopUpgradesTab.ShopUpgradesTabItem(screen, "cargo", ItemType.CARGO);
				cargoTab.addItem(Item.CARGO_0);
				cargoTab.addItem(Item.CARGO_1);
				cargoTab.addItem(Item.CARGO_2);
				cargoTab.addItem(Item.CARGO_3);
				cargoTab.addItem(Item.CARGO_4);
				cargoTab.addItem(Item.CARGO_5);
				
				fuelTab = new ShopUpgradesTab.ShopUpgradesTabItem(screen, "fuel", ItemType.FUEL);
				fuelTab.addItem(Item.FUEL_0);
				fuelTab.addItem(Item.FUEL_1);
				fuelTab.addItem(Item.FUEL_2);
				fuelTab.addItem(Item.FUEL_3);
				fuelTab.addItem(Item.FUEL_4);
				fuelTab.addItem(Item.FUEL_5);
				
				engineTab = new ShopUpgradesTab.ShopUpgradesTabItem(screen, "engine", ItemType.ENGINE);
				engineTab.addItem(Item.ENGINE_0);
				engineTab.addItem(Item.ENGINE_1);
				engineTab.addItem(Item.ENGINE_2);
				engineTab.addItem(Item.ENGINE_3);
				engineTab.addItem(Item.ENGINE_4);
				engineTab.addItem(Item.ENGINE_5);
				
				hullTab = new ShopUpgradesTab.ShopUpgradesTabItem(screen, "hull", ItemType.HULL);
				hullTab.addItem(Item.HULL_0);
				hullTab.addItem(Item.HULL_1);
				hullTab.addItem(Item.HULL_2);
				hullTab.addItem(Item.HULL_3);
				hullTab.addItem(Item.HULL_4);
				hullTab.addItem(Item.HULL_5);
				
				radiatorTab = new ShopUpgradesTab.ShopUpgradesTabItem(screen, "radiator", ItemType.RADIATOR);
				radiatorTab.addItem(Item.RADIATOR_0);
				radiatorTab.addItem(Item.RADIATOR_1);
				radiatorTab.addItem(Item.RADIATOR_2);
				radiatorTab.addItem(Item.RADIATOR_3);
				radiatorTab.addItem(Item.RADIATOR_4);
				radiatorTab.addItem(Item.RADIATOR_5);
				
				upgradeTable.addTab(drillTab);
				upgradeTable.addTab(cargoTab);
				upgradeTable.addTab(fuelTab);
				upgradeTable.addTab(engineTab);
				upgradeTable.addTab(hullTab);
				upgradeTable.addTab(radiatorTab);
				
				mainTable.add(upgradeTable).fill().expand();
				
				return mainTable;
			}
			
			@Override
			public void destroyUI() {
				// Every tab and the table are set only in createUI, so this must not run before
				// it.
				upgradeTable.destroyUI();
				drillTab.destroyUI();
				cargoTab.destroyUI();
				fuelTab.destroyUI();
				engineTab.destroyUI();
				hullTab.destroyUI();
				radiatorTab.destroyUI();
			}
		},
		/**
		 * Lists refinable cargo in four aligned columns with a grand total, and sells all of it
		 * once per opening.
		 */
		REFINERY_SHOP("Refinery") {
			
			@Override
			public Table createUI(PlayScreen screen) {
				final Player player = screen.getWorld().getPlayer();
				final Window shopWindow = screen.getShopWindow();
			
				Table parentTable = new Table();
				Table contentTable = new Table();
				
				Table refinableTable = new Table();
				refinableTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.light.large"));
				refinableTable.setColor(Colors.BLUE);
				
				TextButton.TextButtonStyle sellAllButtonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
				Label.LabelStyle tabTitleLabelStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
				tabTitleLabelStyle.fontColor = Colors.FONT_GREEN;
				Label.LabelStyle contentLabelStyle = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
				contentLabelStyle.fontColor = Colors.FONT_GREEN;
				TextButton sellAllButton = new TextButton("Sell All", sellAllButtonStyle);
				
				Label cargoLabel = new Label("Cargo Bay", tabTitleLabelStyle);
				Label quantityLabel = new Label("Qty.", tabTitleLabelStyle);
				Label goldLabel = new Label("Value", tabTitleLabelStyle);
				Label totalLabel = new Label("Total Value", tabTitleLabelStyle);
				final Label totalAmountLabel = new Label("$amount", tabTitleLabelStyle);
				
				Table cargoTable = new Table();
				Table quantityTable = new Table();
				Table goldTable = new Table();
				Table totalTable = new Table();
				// One content table per column; every listed item appends one 64-high row to each
				// of the four, which keeps rows lined up across columns.
				final Table cargoContentTable = new Table();
				final Table quantityContentTable = new Table();
				final Table goldContentTable = new Table();
				final Table totalContentTable = new Table();
				
				cargoTable.add(cargoLabel);
				cargoTable.row();
				cargoTable.add(cargoContentTable);
				
				quantityTable.add(quantityLabel);
				quantityTable.row();
				quantityTable.add(quantityContentTable);
				
				goldTable.add(goldLabel);
				goldTable.row();
				goldTable.add(goldContentTable);
				
				totalTable.add(totalLabel);
				totalTable.row();
				totalTable.add(totalContentTable);
				totalTable.row();
				totalTable.add(totalAmountLabel).expandY().bottom();
				
				// The cargo column is fixed at a share of the window width, while the total column
				// also stretches vertically so the total amount label sits at its bottom.
				refinableTable.add(cargoTable).top().width(shopWindow.getWidth()/3.5f);
				refinableTable.add(quantityTable).top().expand().fillX();
				refinableTable.add(goldTable).top().expandX().fillX();
				refinableTable.add(totalTable).top().expandX().fillX().expandY().fillY();
				
				ObjectIntMap.Entries<Item> itemEntries = player.getEquipmentManager().getItems().entries();
				int totalValue = 0;
				for(ObjectIntMap.Entry<Item> itemEntry : itemEntries) {
					Item item = itemEntry.key;
					int amount = itemEntry.value;
					
					// Only types listed in ItemType.REFINABLE with a positive count are shown and
					// summed.
					if(ArrayUtils.contains(ItemType.REFINABLE, item.getType(), true)) {
						if(amount > 0) {
							// For example, 3 items at $50 and 2 at $120 give row totals of 150 and
							// 240 and a total of $390.
							int itemTotal = item.getPrice() * amount;
							totalValue += itemTotal;
							
							Label cargoItemLabel = new Label(item.getName(), contentLabelStyle);
							cargoItemLabel.setAlignment(Align.left);
							Image cargoImage = new Image(item.getImage());
							cargoImage.setScaling(Scaling.fit);
							Label cargoItemAmount = new Label("x" + Integer.toString(amount), contentLabelStyle);
							Label cargoItemValue = new Label("$" + Integer.toString(item.getPrice()), contentLabelStyle);
							Label cargoItemTotal = new Label("$" + Integer.toString(itemTotal), contentLabelStyle);
							
							Table itemTable = new Table();
							itemTable.add(cargoImage).size(64);
							itemTable.add(cargoItemLabel).expandX().fillX();
							
							cargoContentTable.row();
							cargoContentTable.add(itemTable).height(64);
							quantityContentTable.row();
							quantityContentTable.add(cargoItemAmount).height(64);
							goldContentTable.row();
							goldContentTable.add(cargoItemValue).height(64);
							totalContentTable.row();
							totalContentTable.add(cargoItemTotal).height(64);
						}
					}
				}
				
				totalAmountLabel.setText("$" + Integer.toString(totalValue));
				
				sellAllButton.addListener(new ClickListener() {
					// Makes the button one-shot per built UI: after a successful sale, clicks do
					// nothing, not even the click sound, until the shop UI is rebuilt.
					boolean hasSold = false;
					
					@Override
					public void clicked(InputEvent event, float x, float y) {
						if(!hasSold) {
							int value = 0, itemCounter = 0;
							// The cargo is read again at click time instead of reusing the total
							// computed when the table was built.
							ObjectIntMap.Entries<Item> itemEntries = player.getEquipmentManager().getItems().entries();
							for(ObjectIntMap.Entry<Item> itemEntry : itemEntries) {
								Item item = itemEntry.key;
								int amount = itemEntry.value;
								if(ArrayUtils.contains(ItemType.REFINABLE, item.getType(), true)) {
									if(amount > 0) {
										int price = item.getPrice();
										int itemTotalPrice = price * amount;
										value += itemTotalPrice;
										itemCounter++;
									}
								}
							}
							// With no refinable cargo, no money is added, no sale sound plays and
							// hasSold stays false, so the button keeps working.
							if(itemCounter > 0) {
								player.statMoney.add(value);
								// Money is added before dropAll is called; the four columns are
								// then emptied and the total reset to $0 to match the sold cargo.
								player.dropAll();
								cargoContentTable.clear();
								quantityContentTable.clear();
								goldContentTable.clear();
								totalContentTable.clear();
								totalAmountLabel.setText("$0");
								
								GdxGame.playSound(Assets.getInstance().soundChing, false);
								hasSold = true;
							}
							GdxGame.playSound(Assets.getInstance().soundClick, false);
						}
					}
				});
				
				// The scroll pane lets a long cargo list exceed the window height while the sell
				// button stays below it.
				ScrollPane tabContentScroll = new ScrollPane(refinableTable);
				contentTable.add(tabContentScroll).expand().fill().top();
				contentTable.row();
				contentTable.add(sellAllButton).prefSize(shopWindow.getWidth()/1.5f, shopWindow.getHeight()/5.25f).pad(16);
				
				parentTable.add(contentTable).expand().fill().padTop(64).padLeft(64).padRight(64);
				
				return parentTable;
			}
			
			@Override
			public void destroyUI() {
			}
		},
		/**
		 * Combines a hold-to-repair health bar with a grid of consumable gadgets that can be
		 * picked and bought.
		 */
		REPAIR_SHOP("Repairs") {
			// Set whenever a gadget button is clicked.
			private Item selectedItem;
			private Player currentPlayer;
			
			private Player.PlayerStat.StatChangeListener repairListener, moneyListener;
			
			// The purchase handler currently attached; the next selection removes it first, so
			// only one item's handler is active at a time.
			private ClickListener lastListener;
			
			@Override
			public Table createUI(final PlayScreen screen) {
				final Window shopWindow = screen.getShopWindow();
				currentPlayer = screen.getWorld().getPlayer();
				
				Table parentTable = new Table();
				Table contentTable = new Table();
				Table mainShopTable = new Table();
				Table itemTable = new Table();

				// Currency display
				Label currencyLabel = new Label("$money", Styles.createLabelStyle(Assets.getInstance().mFontFuture64));
				currencyLabel.setColor(Color.GOLD);

				// Styles
				TextButton.TextButtonStyle repairButtonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
				ShopCounter.ShopCounterStyle counterStyle = new ShopCounter.ShopCounterStyle();
				counterStyle.backgroundColor = Colors.GRAY;
				counterStyle.font = Assets.getInstance().mFontFuture64;
				counterStyle.fontColor = Colors.BLUE_VERY_LIGHT;
				counterStyle.foreground = Assets.getInstance().getSkin().getDrawable("counter.rect");
				counterStyle.background = Assets.getInstance().getSkin().getDrawable("back.dark");

				// Shop components
				ShopCounter costCounter = new ShopCounter(counterStyle, 9999);
				final ShopBar shopBar = new ShopBar(false, Colors.RED_LIGHT);
				// The bar is bound to the health stat so that fills start from and write back to
				// health.
				shopBar.set(currentPlayer.statHealth);
				TextButton repairButton = new TextButton("Hold to Repair", repairButtonStyle);
				repairButton.pad(64);
				Label fillLabel = new Label("%", Styles.createLabelStyle(Assets.getInstance().mFontFuture64));
				fillLabel.setColor(Colors.BLUE_VERY_LIGHT);
				Label costLabel = new Label("Cost", Styles.createLabelStyle(Assets.getInstance().mFontFuture48));
				costLabel.setColor(Colors.FONT_UI);

				// Build shop table
				Table shopTable = new Table();
				Table costTable = new Table();
				costTable.add(costLabel);
				costTable.row();
				costTable.add(costCounter);
				shopTable.add(currencyLabel).expandY();
				shopTable.row();
				shopTable.add(costTable);
				shopTable.row();
				Table tableFill = new Table();
				tableFill.setBackground(Assets.getInstance().getSkin().getDrawable("back.dark"));
				tableFill.setColor(Colors.GRAY);
				tableFill.add(shopBar).height(100).expandX().fillX().pad(20);
				tableFill.row();
				tableFill.add(fillLabel).center().expand();
				shopTable.add(tableFill).expandX().fillX().pad(16);
				shopTable.row();
				shopTable.add(repairButton).height(shopWindow.getHeight() / 5f).padBottom(32);

				// Listeners
				repairButton.addListener(new ClickListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if(currentPlayer != null && currentPlayer.statHealth.canIncrease()
								&& currentPlayer.statMoney.canDecrease(COST_PER_REPAIR)) {
							// A fill that was paused is resumed; otherwise a new fill begins from
							// the current health value.
							if(shopBar.wasFilling()) {
								shopBar.resumeFilling();
							} else {
								shopBar.startFilling(15, currentPlayer.statHealth.getValue());
							}
						} else {
							// Error
							this.errorFlash(currencyLabel);
						}
						GdxGame.playSound(Assets.getInstance().soundClick, false);
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						// Releasing pauses rather than stops, unlike the fuel shop, so the next
						// press can resume the same fill.
						shopBar.pauseFilling();
						GdxGame.playSound(Assets.getInstance().soundClick, false);
					}

					private void errorFlash(Actor actor) {
						actor.clearActions();
						actor.addAction(Actions.repeat(2, Actions.sequence(Actions.color(Color.RED, 0.25f, Interpolation.fade), Actions.color(Color.WHITE, 0.25f, Interpolation.fade))));
					}
				});

				shopBar.addListener(new ChangeListener() {
					// This counter belongs to the listener object, so each createUI starts it at 0
					// without any reset in destroyUI.
					int lastCost = 0;

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						if(!currentPlayer.statMoney.canDecrease(COST_PER_REPAIR)) {
							shopBar.stopFilling();
						} else {
							int health, cost;
							// A bar at 63 with a start of 55 gives 8 health points and a cost of
							// 24.
							health = (int) shopBar.getValue() - shopBar.getInitValue();
							cost = health * COST_PER_REPAIR;
							costCounter.setValue(cost);
							// Health is written on every change event, unlike fuel, which is only
							// written when whole liters change.
							currentPlayer.statHealth.setPercent(shopBar.getPercent());
							// Each event that changes the cost deducts a single COST_PER_REPAIR.
							if(cost != lastCost) {
								currentPlayer.statMoney.add(-COST_PER_REPAIR);
							}
							lastCost = cost;
						}
					}
				});

				repairListener = new Player.PlayerStat.StatChangeListener() {
					@Override
					public void changed(Player.PlayerStat stat) {
						int percent = (int) (stat.getPercent() * 100);
						fillLabel.setText(Integer.toString(percent) + "%");
					}
				};
				moneyListener = new Player.PlayerStat.StatChangeListener() {
					@Override
					public void changed(Player.PlayerStat stat) {
						currencyLabel.setText("$" + Integer.toString(stat.getValue()));
					}
				};

				currentPlayer.statHealth.addListener(repairListener);
				currentPlayer.statMoney.addListener(moneyListener);

				// Styles
				Label.LabelStyle labelStyleSubheader = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
				labelStyleSubheader.fontColor = Colors.BLUE;
				Label.LabelStyle labelStyleDetailed = Styles.createLabelStyle(Assets.getInstance().mFontFuture24);
				labelStyleDetailed.fontColor = Colors.FONT_UI;
				Label.LabelStyle labelStyleDetailedPrice = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
				labelStyleDetailedPrice.fontColor = Color.GOLD;
				TextButton.TextButtonStyle purchaseButtonStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture32);

				// Components
				final Label title = new Label("", labelStyleSubheader);
				title.setAlignment(Align.left);
				final Label description = new Label("", labelStyleDetailed);
				description.setAlignment(Align.left);
				description.setWrap(true);
				final Label price = new Label("", labelStyleDetailedPrice);
				price.setAlignment(Align.left);
				final TextButton purchase = new TextButton("Purchase", purchaseButtonStyle);
				purchase.bottom();
				// Stays disabled until a gadget is picked, because the purchase handler is only
				// attached on selection.
				purchase.setDisabled(true);

				// Build details table
				Table itemDetailsTable = new Table();
				itemDetailsTable.add(title).expand().fill();
				itemDetailsTable.row();
				itemDetailsTable.add(description).expand().fill();
				itemDetailsTable.row();
				itemDetailsTable.add(price).expand().fill();
				itemDetailsTable.row();
				itemDetailsTable.add(purchase).expand().fillX().bottom().height(100);
				itemDetailsTable.pad(32);
				
				// Build item table
				itemTable.padTop(16);
				Item[] items = Item.CONSUMABLES;
				ButtonGroup<ImageButton> itemButtonGroup = new ButtonGroup<ImageButton>();
				// With both check counts at one, exactly one gadget button stays checked.
				itemButtonGroup.setMaxCheckCount(1);
				itemButtonGroup.setMinCheckCount(1);
				for(int i = 0; i < items.length; i++) {
					final Item item = items[i];
					Stack stack = new Stack();
					final Label itemAmountLabel = new Label("", labelStyleSubheader);
					itemAmountLabel.setAlignment(Align.bottomRight);
					// Making the label untouchable lets taps pass through to the button under it
					// in the stack.
					itemAmountLabel.setTouchable(Touchable.disabled);
					// The count label refreshes itself whenever a ChangeEvent is fired at it, and
					// shows nothing for zero so an unowned slot shows only the icon.
					itemAmountLabel.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {
							int amount = currentPlayer.getEquipmentManager().getGadgetAmount(item);
							itemAmountLabel.setText((amount != 0) ? Integer.toString(amount) : "");
						}
					});
					ImageButton.ImageButtonStyle itemButtonStyle = Styles.createImageButtonStyle(item.getDrawable());
					ImageButton itemButton = new ImageButton(itemButtonStyle);
					itemButton.getImageCell().expand().fill();
					itemButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							// Selecting a gadget fills the details panel, sets the button state
							// for it, and replaces the purchase handler with one bound to this
							// item.
							selectedItem = item;
							title.setText(item.getName());
							description.setText(item.getDescription());

							price.setText("$" + item.getPrice());
							this.updatePurchaseButton(purchase, item);

							if(lastListener != null) purchase.removeListener(lastListener);
							purchase.addListener(lastListener = new ClickListener() {
								@Override
								public void clicked(InputEvent event, float x, float y) {
									int cost = item.getPrice();
									Player.PlayerStat stat = currentPlayer.statMoney;
									// Affordability is checked first, but money is only taken when
									// addGadget reports success; the static achievement flag
									// ensures achievement 8 is unlocked only once.
									if(stat.canDecrease(cost)) {
										boolean success = currentPlayer.getEquipmentManager().addGadget(item);
										if(success) {
											stat.add(-cost);
											if(!Achievements.hasUnlockedGadget) {
												GdxGame.getInstance().getActionResolver().unlockAchievement(Achievements.getAchievement(8));
												Achievements.hasUnlockedGadget = true;
											}
										}
										// A pooled event is fired to refresh this gadget's count
										// label and then returned to the pool.
										ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
										itemAmountLabel.fire(changeEvent);
										Pools.free(changeEvent);
										// The sale sound plays whenever the player could afford
										// the item, even when addGadget returned false.
										GdxGame.playSound(Assets.getInstance().soundChing, false);
									} else {
										// Error
										errorFlash(currencyLabel);
									}
									updatePurchaseButton(purchase, item);
								}
							});

							GdxGame.playSound(Assets.getInstance().soundClick, false);
						}

						private void updatePurchaseButton(TextButton button, Item gadget) {
							int amount = currentPlayer.getEquipmentManager().getGadgetAmount(gadget);
							// A non-stackable gadget that is already owned shows Purchased and is
							// disabled, while stackable ones stay buyable.
							if(amount > 0 && !gadget.canStack()) {
								button.setText("Purchased");
								button.setDisabled(true);
							} else {
								button.setDisabled(false);
								button.setText("Purchase");
							}
						}

						private void errorFlash(Actor actor) {
							actor.clearActions();
							actor.addAction(Actions.repeat(2, Actions.sequence(Actions.color(Color.RED, 0.25f, Interpolation.fade), Actions.color(Color.WHITE, 0.25f, Interpolation.fade))));
						}
					});
					
					// A new row starts before indices 3, 6 and so on, giving three per row; seven
					// items lay out as rows of 3, 3 and 1.
					if(i != 0) {
						if(i % 3 == 0) {
							itemTable.row();
						}
					}
					stack.addActor(itemButton);
					stack.addActor(itemAmountLabel);
					itemTable.add(stack).size(184).pad(4);

					itemButtonGroup.add(itemButton);

					// The first fire shows each gadget's current count as soon as the grid is
					// built.
					ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
					itemAmountLabel.fire(changeEvent);
					Pools.free(changeEvent);
				}

				mainShopTable.add(itemTable);
				mainShopTable.row();
				mainShopTable.add(itemDetailsTable).expand().fill();
				HalfSplitPane split = new HalfSplitPane(false, 0.5f, 0.5f, mainShopTable, shopTable);
				contentTable.add(split).expand().fill().pad(16);
				parentTable.add(contentTable).expand().fill().pad(32);
				
				return parentTable;
			}
			
			@Override
			public void destroyUI() {
				// Uses currentPlayer, which is set only in createUI, so that call must come first.
				currentPlayer.statHealth.removeListener(repairListener);
				currentPlayer.statMoney.removeListener(moneyListener);
			}
		},
		/**
		 * Shows every artifact in a three-column grid, drawing the artifact itself if found or its
		 * silhouette if not.
		 */
		RELICS_SHOP("Relics") {
			@Override
			public Table createUI(PlayScreen screen) {
				Table parentTable = new Table();
				
				Player currentPlayer = screen.getWorld().getPlayer();
				
				Table innerTable = new Table();
				innerTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.light"));
				innerTable.setColor(Colors.GREEN_VERY_VERY_LIGHT);
				
				Label titleLabel = new Label("Relics", Styles.createLabelStyle(Assets.getInstance().mFontFuture64));
				titleLabel.setAlignment(Align.top);
				titleLabel.setColor(Colors.FONT_GREEN);
				
				Table innerTable_Items = new Table();
				
				Item[] artifacts = Item.ARTIFACTS;
				// Indexed in step with ARTIFACTS, so it needs at least as many entries as there
				// are artifacts.
				boolean[] foundArtifacts = currentPlayer.getEquipmentManager().getArtifacts();
				
				for(int i = 0; i < artifacts.length; i++) {
					Image artifactImage;
					if(foundArtifacts[i]) {
						artifactImage = new Image(artifacts[i].getDrawable());
					} else {
						artifactImage = new Image(Item.getArtifactSilhouette(artifacts[i]));
					}
					artifactImage.setScaling(Scaling.fit);
					// The same three-per-row break as the gadget grid.
					if(i != 0) {
						if(i % 3 == 0) {
							innerTable_Items.row();
						}
					}
					innerTable_Items.add(artifactImage).expand().fill();
				}
				
				innerTable.add(titleLabel).expandX().fillX();
				innerTable.row();
				innerTable.add(innerTable_Items).expand().fill();
				
				parentTable.add(innerTable).pad(32).expand().fill();
				
				return parentTable;
			}
			
			@Override
			public void destroyUI() {
			}
		};
		
		/**
		 * Display name supplied by each constant.
		 */
		private String name;
		
		ShopType(String name) {
			this.name = name;
		}
		
		/**
		 * Builds a fresh table on every call; constants may keep references from it for destroyUI.
		 */
		public abstract Table createUI(PlayScreen screen);
		
		/**
		 * Releases what the matching createUI registered; must follow it.
		 */
		public abstract void destroyUI();
	}
	
	private ShopType shopType;
	
	public Shop(ShopType shopType, TextureRegion region, float width, float height) {
		super(region, width, height);
		this.shopType = shopType;
		// The height follows the region's aspect ratio; a render width of 4 with a 128x96 region
		// gives 4 / 128 * 96 = 3.
		renderHeight = renderWidth / region.getRegionWidth() * region.getRegionHeight();
		sprite.setSize(renderWidth, renderHeight);
		collideX = false;
		collideY = false;
	}

	@Override
	public void onBeginCollision(Level level, GameObject gameObject) {
		// Only contact with the player opens the shop button, and this shop's type is passed on so
		// the screen knows which UI to build.
		if(gameObject instanceof Player) {
			level.getWorld().getScreen().getShopButton().open(shopType);
		}
	}

	@Override
	public void onEndCollision(Level level, GameObject gameObject) {
		// Only the player leaving closes the shop button.
		if(gameObject instanceof Player) {
			level.getWorld().getScreen().getShopButton().close();
		}
	}
	
	public ShopType getType() {
		return shopType;
	}
	
	@Override
	public void setPosition(float x, float y) {
		// y is raised by half of actualHeight before it reaches GameObject; for example, an
		// actualHeight of 2 moves it up by 1.
		super.setPosition(x, y + (actualHeight / 2f));
	}
	
}
