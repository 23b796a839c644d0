/*
 * Builds a shop tab whose item variant lists the items of one ItemType as a grid of image buttons
 * beside an info pane. The pane shows the equipped item, the selected upgrade's name, price and
 * data, and one action button. Clicking an item button calls setActiveItem, which fills the labels
 * and then calls updateInfoTable to choose the action button's text and enabled state from the
 * player's EquipmentManager and purchase check. The action button equips an owned non-consumable
 * or buys the selection. A change listener registered in the constructor re-runs updateInfoTable,
 * and destroyUI removes it.
 */
package com.fentania.miner.screen.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.fentania.miner.Assets;
import com.fentania.miner.Colors;
import com.fentania.miner.GdxGame;
import com.fentania.miner.Styles;
import com.fentania.miner.item.EquipmentManager;
import com.fentania.miner.item.Item;
import com.fentania.miner.item.ItemData;
import com.fentania.miner.item.ItemType;
import com.fentania.miner.screen.PlayScreen;
import com.fentania.miner.world.entity.Player;

/**
 * The tab inside a shop
 * @see ShopUpgradesTable
 */
public abstract class ShopUpgradesTab extends Table {

	/**
	 * Only assigned by the subclass constructor, from the screen's world; the base class never
	 * sets it.
	 */
	protected Player currentPlayer;
	/**
	 * Returned by getName, which ShopUpgradesTable uses both as the title text and to build the
	 * tab's "icon." drawable key.
	 */
	private String name;
	
	public ShopUpgradesTab(String name){
		this.name = name;
	}
	
	/** Returns the name of this tab displayed on the tab buttons*/
	@Override
	public String getName(){
		return name;
	}
	
	/**
	 * Shop tab implementation where you can buy/equip items
	 */
	public static class ShopUpgradesTabItem extends ShopUpgradesTab {

		/**
		 * Null until the first addItem; while null, updateInfoTable shows a disabled "Closed"
		 * button and purchase clicks do nothing.
		 */
		private Item selectedItem;
		/**
		 * Items in the order they were added; it is only appended to.
		 */
		private Array<Item> items = new Array<Item>();
		private Array<Cell<ImageButton>> itemCells;
		/**
		 * Zero until the constructor sets it to pad / 3, so addItem pads its cells with that
		 * value.
		 */
		private float itemPad;
		private Cell<TextButton> purchaseCell;
		private Cell<Table> wrapperCell;
		
		private Table wrapper;
		/**
		 * Limited to one checked button, so only the selected item shows its checked drawable.
		 */
		private ButtonGroup<ImageButton> itemButtons;
		private Table infoTable;
		private HalfSplitPane wrapperPane;
		private Table itemTable;
		private Table infoTop;
		private Table infoBottom;
		private HalfSplitPane infoPane;
		
		private ItemType itemType;
		private TextButton purchaseButton;
		private Label upgradeLabel;
		private Label purchaseNameLabel;
		private Label purchasePriceLabel;
		private Label purchaseDataLabel;
		private Label currentLabel;
		private Label currentNameLabel;
		private Image currentImage;
		private Table topWrapper;
		private Table currentWrapper;
		
		public ShopUpgradesTabItem(PlayScreen screen, String name, ItemType type){
			super(name);
			this.itemType = type;
			itemCells = new Array<Cell<ImageButton>>();
			itemTable = new Table();
			itemButtons = new ButtonGroup<ImageButton>();
			infoTable = new Table();
			wrapper = new Table();
			wrapperPane = new HalfSplitPane(false, 0.475f, 0.525f, infoTable, itemTable);
			infoTop = new Table();
			infoBottom = new Table();
			infoPane = new HalfSplitPane(true, 0.7f, 0.3f, infoTop, infoBottom);
			// Must not be null, because the constructor registers the change listener on it
			// without a check.
			currentPlayer = screen.getWorld().getPlayer();
			
			Label.LabelStyle infoStyleSmall = Styles.createLabelStyle(Assets.getInstance().mFontFuture32);
			infoStyleSmall.fontColor = Colors.GREEN_LIGHT;
			Label.LabelStyle infoStyleLarge = Styles.createLabelStyle(Assets.getInstance().mFontFuture48);
			infoStyleLarge.fontColor = Colors.GREEN_VERY_LIGHT;
			TextButton.TextButtonStyle purchaseStyle = Styles.createTextButtonStyle(Assets.getInstance().mFontFuture48);
			purchaseStyle.fontColor = Colors.BLUE;
			purchaseButton = new TextButton("Purchase", purchaseStyle);
			
			purchaseButton.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Both checks run on the same click: an owned non-consumable is equipped
					// first, and the purchase branch still runs whenever canPurchaseEquipment
					// allows. Consumables never take the equip branch.
					if(currentPlayer != null && selectedItem != null){
						if(currentPlayer.getEquipmentManager().hasEquipment(selectedItem)
								&& selectedItem.getType() != ItemType.CONSUMABLE){
							currentPlayer.getEquipmentManager().equipItem(selectedItem);
							GdxGame.playSound(Assets.getInstance().soundClick, false);
						}
						if(currentPlayer.canPurchaseEquipment(selectedItem)){
							currentPlayer.purchaseEquipment(selectedItem);
							GdxGame.playSound(Assets.getInstance().soundChing, false);
						}
					}
				}
			});
			
			topWrapper = new Table();
			currentWrapper = new Table();
			currentLabel = new Label("Current", infoStyleLarge);
			currentNameLabel = new Label("$CurrentName", infoStyleSmall);
			currentImage = new Image();
			currentImage.setScaling(Scaling.fill);
			
			upgradeLabel = new Label("Upgrade", infoStyleLarge);
			purchaseNameLabel = new Label("$PurchaseName", infoStyleSmall);
			purchasePriceLabel = new Label("$PurchasePrce", infoStyleSmall);
			purchaseDataLabel = new Label("$PurchaseData", infoStyleSmall);
			
			wrapper.setBackground(Assets.getInstance().getSkin().getDrawable("back.light"));
			wrapper.setColor(Colors.GREEN_LIGHT);
			
			infoTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.dark"));
			infoTable.setColor(Colors.GREEN);
			
			itemTable.setBackground(Assets.getInstance().getSkin().getDrawable("back.dark"));
			itemTable.setColor(Colors.BLUE);
			
			itemButtons.setMaxCheckCount(1);
			
			Window window = screen.getShopWindow();
			
			// All padding scales from the shop window's height; a 1024-pixel window gives pad 32,
			// item cells about 10.67 and the purchase button 16.
			float pad = window.getHeight() / 32f;
			Table dataWrapper = new Table();
			currentWrapper.add(currentLabel).expand().fill();
			currentWrapper.row();
			currentWrapper.add(currentNameLabel).expandY().fillY().left();
			currentWrapper.left();
			topWrapper.add(currentWrapper).expand().fill();
			topWrapper.add(currentImage).expand().fill();
			infoTop.add(topWrapper).expand().fill();
			infoTop.row();
			infoTop.add(upgradeLabel).expand().fill();
			infoTop.row();
			dataWrapper.add(purchaseNameLabel).expand().fill().colspan(2);
			dataWrapper.row();
			dataWrapper.add(purchasePriceLabel).expand().fill();
			dataWrapper.add(purchaseDataLabel).expand().fill();
			infoTop.add(dataWrapper).expand().fill();
			infoBottom.add(purchaseButton).expand().fill().pad(pad / 2f);
			
			infoTable.add(infoPane).expand().fill();
			
			wrapper.add(wrapperPane).expand().fill();
			
			add(wrapper).expand().fill().padLeft(pad).padRight(pad).padTop(pad).padBottom(pad);
			
			wrapperPane.setPadWidget1(pad / 1.5f);
			wrapperPane.setPadWidget2(pad * 2f, pad * 2f, pad, pad);
			
			// Items are only added after this constructor returns, so addItem pads their cells
			// with itemPad; this loop pads any cell already there.
			itemPad = pad / 3f;
			for(Cell<ImageButton> itemCell : itemCells){
				itemCell.pad(pad / 3f);
			}
			// purchaseListener is declared further down but is a field initializer, so it is
			// already set when the constructor body runs here.
			currentPlayer.getEquipmentManager().addChangeListener(itemType, purchaseListener);
			// With nothing selected yet this shows "Closed" and disabled, and fills the current
			// section only if something of this type is already equipped.
			updateInfoTable();
		}
		
		/** Convenience constructor to add items to the shop menu */
		public ShopUpgradesTabItem(PlayScreen screen, String name, ItemType type, Item...items){
			// Delegates first so that itemPad, the layout and the listener exist before any item
			// is added; the first item becomes the selection.
			this(screen, name, type);
			for(Item item : items){
				addItem(item);
			}
		}
		
		/** Add the item to the shop menu */
		public void addItem(final Item item){
			// A mismatched type throws before any list, cell or button is changed.
			if(item.getType() != itemType){
				throw new IllegalArgumentException("Cannot add " + item.getType() + " to tab type " + itemType);
			}
			this.items.add(item);
			ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
			style.up = Assets.getInstance().getSkin().getDrawable("back.square");
			style.down = Assets.getInstance().getSkin().getDrawable("back.dark");
			// Sharing the down drawable makes the checked item look pressed.
			style.checked = style.down;
			style.imageUp = item.getDrawable();
			ImageButton button = new ImageButton(style);
			button.getCell(button.getImage()).expand().fill();
			button.setColor(Colors.BLUE_LIGHT);
			button.setUserObject(item);
			
			button.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					setActiveItem(item);
					GdxGame.playSound(Assets.getInstance().soundClick, false);
				}
			});
			
			// Every item cell has a fixed 225 by 185 size and uses the current itemPad.
			itemCells.add(itemTable.add(button).expand().fill().width(225f).height(185f).pad(itemPad));
			itemButtons.add(button);
			// The group's size already includes the new button, so a row break follows the 3rd,
			// 6th, 9th item and the grid has three columns.
			if(itemButtons.getButtons().size % 3 == 0){
				itemTable.row();
			}
			
			// Only the first added item is auto-selected; later items leave the selection
			// unchanged.
			if(selectedItem == null){
				setActiveItem(item);
			}
		}
		
		/** Set the item given, updating the info panel to show its information */
		public void setActiveItem(Item item){
			selectedItem = item;
			purchaseNameLabel.setText(item.getName());
			purchasePriceLabel.setText("$ " + item.getPrice());
			// Shows the item's ITEM_COEFFICIENT after its type translates it, followed by the
			// type's unit.
			purchaseDataLabel.setText(item.getType().translateData(item.getData().getData(ItemData.ITEM_COEFFICIENT)) + " " + item.getType().getDataUnit());
			updateInfoTable();
		}
		
		/** Update the info table with the Player's EquipmentManager to determine if items can be purchased,
		 * equipped, etc */
		public void updateInfoTable(){
			if(currentPlayer != null){
				if(selectedItem != null){
					ItemType type = selectedItem.getType();
					if(type != ItemType.CONSUMABLE){
						// If already equipped
						if(currentPlayer.getEquipmentManager().getEquipped(type) == selectedItem){
							purchaseButton.setText("Equipped");
							purchaseButton.setDisabled(true);	
						}
						// If bought but not equipped
						else if(currentPlayer.getEquipmentManager().hasEquipment(selectedItem)){
							purchaseButton.setText("Equip");
							purchaseButton.setDisabled(false);
						}
						// If not yet purchased, but can be
						else if(currentPlayer.canPurchaseEquipment(selectedItem)){
							purchaseButton.setText("Purchase");
							purchaseButton.setDisabled(false);
						}
						// If not yet purchased and cant be purchased at the moment
						else {
							purchaseButton.setText("Purchase");
							purchaseButton.setDisabled(true);
						}
					}
					else{
						// Consumables only have purchase states; they never show "Equip" or
						// "Equipped".
						if(currentPlayer.canPurchaseEquipment(selectedItem)){
							purchaseButton.setText("Purchase");
							purchaseButton.setDisabled(false);
						}
						else {
							purchaseButton.setText("Purchase");
							purchaseButton.setDisabled(true);
						}
					}
				}
				else{
					purchaseButton.setText("Closed");
					purchaseButton.setDisabled(true);
				}
				// When nothing of this type is equipped, the current name and image keep whatever
				// they showed before, at first the placeholder text.
				Item equipped = currentPlayer.getEquipmentManager().getEquipped(itemType);
				if(equipped != null){
					currentNameLabel.setText(equipped.getName());
					currentImage.setDrawable(equipped.getDrawable());
				}
			}
		}
		
		/** Refreshes the info table whenever an item of this tab's type is equipped.
		 * Removed again when this UI is destroyed */
		private EquipmentManager.EquipmentChangeListener purchaseListener = new EquipmentManager.EquipmentChangeListener() {
			@Override
			public void equipped(Item item) {
				// Re-evaluates the button state and the current-item section.
				updateInfoTable();
			}
		};
		
		/** Remove listeners if they exist */
		public void destroyUI(){
			// Removes the registration made in the constructor; without this call the listener
			// stays registered.
			currentPlayer.getEquipmentManager().removeChangeListener(itemType, purchaseListener);
		}
		
	}
}
