package com.fentania.miner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.fentania.miner.world.level.Tile;

import java.util.Arrays;

/**
 * Every resource the game draws or plays, loaded once on the first call to getInstance. The art
 * and sounds are blank placeholders: plain single-colour images and one silent sound.
 */
public class Assets implements Disposable {

	public BitmapFont mFontFuture20, mFontFuture24, mFontFuture32, mFontFuture48, mFontFuture64;

	public Sound soundClick, soundChing, soundBuzzer, soundScore, soundExplosion;
	public Sound soundEngine0, soundEngine1, soundEngine2;
	/** Every sound above, for pausing, resuming and stopping them all. */
	public final Array<Sound> sounds = new Array<Sound>();

	public TextureRegion[][] mEntityPlayer, mEntityBoss, mEntityBird, mEntityRocket, mEntityExplosion;
	/** One row per ItemType index, one region per item index of that type. */
	public TextureRegion[][] mItems;
	/** Per tile id, the art variants, each with a region per connection index; null for air. */
	public TextureRegion[][][] mTiles = new TextureRegion[Byte.MAX_VALUE + 1][][];
	public TextureRegion[] mBackgrounds;
	public TextureRegion mShopGas, mShopUpgrades, mShopRepairs, mShopRefinery, mShopRelics;

	public Animation<TextureRegion> mAnimBird, mAnimExplosion;
	public ParticleEffect mParticleExhaust, mParticleDirt, mParticleLaser;
	public TextureAtlas assetAtlas;

	private final Array<Disposable> disposables = new Array<Disposable>();
	private Skin skin;
	private TextureRegion white;

	private Assets() {
		mFontFuture20 = font(20);
		mFontFuture24 = font(24);
		mFontFuture32 = font(32);
		mFontFuture48 = font(48);
		mFontFuture64 = font(64);

		soundClick = sound();
		soundChing = sound();
		soundBuzzer = sound();
		soundScore = sound();
		soundExplosion = sound();
		soundEngine0 = sound();
		soundEngine1 = sound();
		soundEngine2 = sound();

		// Loaded before the skin drawables and the particle atlas, which all tint or reuse this
		// one region.
		white = region("white");
		mEntityPlayer = sheet("player", 4, 6);
		mEntityBoss = sheet("boss", 3, 4);
		mEntityBird = sheet("bird", 1, 4);
		mEntityRocket = sheet("rocket", 1, 1);
		mEntityExplosion = sheet("explosion", 1, 8);
		// Four frames at 0.1 s each make a loop of 0.4 s.
		mAnimBird = new Animation<TextureRegion>(0.1f, mEntityBird[0]);
		mAnimBird.setPlayMode(Animation.PlayMode.LOOP);
		// Eight frames at 0.06 s each take 0.48 s, and the animation plays once because no play
		// mode is set.
		mAnimExplosion = new Animation<TextureRegion>(0.06f, mEntityExplosion[0]);

		// Row lengths follow the largest item index of each type: six equipment tiers and
		// consumables, nine artifacts, three gems, seven ores and nine artifact silhouettes.
		int[] itemRows = {6, 6, 6, 6, 6, 6, 6, 9, 3, 7, 9};
		mItems = new TextureRegion[itemRows.length][];
		TextureRegion item = region("item");
		TextureRegion silhouette = region("silhouette");
		for (int i = 0; i < itemRows.length; i++) {
			mItems[i] = new TextureRegion[itemRows[i]];
			// Only the last row gets the silhouette region. Every other slot shares the one item
			// region.
			Arrays.fill(mItems[i], i == itemRows.length - 1 ? silhouette : item);
		}

		// Runs from id 0 until the first id with no tile, so ids after a gap get no art. With all
		// 128 ids used, id++ wraps to -128 and getTile returns null, which ends the loop.
		for (byte id = 0; Tile.getTile(id) != null; id++) {
			FileHandle file = Gdx.files.internal("data/tiles/" + Tile.getTile(id).getName() + ".png");
			// A tile with no image, such as air, keeps a null entry. render then draws nothing for
			// it and getSelections counts one variant.
			if (file.exists()) {
				// 47 is the number of distinct connection indices that Tile.LOOKUP_TABLE produces.
				TextureRegion[] connections = new TextureRegion[47];
				Arrays.fill(connections, region(file));
				// A single variant, so getSelections returns 1 and every selection must be 0.
				mTiles[id] = new TextureRegion[][] {connections};
			}
		}

		mBackgrounds = new TextureRegion[] {region("sky"), region("hills"), region("mountains")};
		mShopGas = region("shop_gas");
		mShopUpgrades = region("shop_upgrades");
		mShopRepairs = region("shop_repairs");
		mShopRefinery = region("shop_refinery");
		mShopRelics = region("shop_relics");

		// Placeholder effects have no emitters, so they draw nothing and complete at once.
		mParticleExhaust = new ParticleEffect();
		mParticleDirt = new ParticleEffect();
		mParticleLaser = new ParticleEffect();
		assetAtlas = new TextureAtlas();
		// The atlas holds only the white region, under the name "particle".
		assetAtlas.addRegion("particle", white);

		skin = new Skin();
		drawable("back.square", Color.WHITE, 8, 8);
		drawable("back.light", Color.WHITE, 16, 16);
		drawable("back.light.large", Color.WHITE, 32, 32);
		drawable("back.dark", Color.DARK_GRAY, 16, 16);
		drawable("back.translucent", new Color(0, 0, 0, 0.6f), 8, 8);
		drawable("window.shop", new Color(0.12f, 0.16f, 0.24f, 1), 32, 32);
		drawable("button.up", new Color(0.58f, 0.63f, 0.7f, 1), 16, 16);
		drawable("button.down", new Color(0.42f, 0.47f, 0.55f, 1), 16, 16);
		drawable("button.dot.up", Color.LIGHT_GRAY, 24, 24);
		drawable("button.dot.down", Color.SKY, 24, 24);
		drawable("counter.rect", new Color(1, 1, 1, 0.15f), 8, 8);
		// Bar frames are drawn over the fill, so they are see-through.
		drawable("statbar.small", new Color(1, 1, 1, 0.2f), 40, 95);
		drawable("statbar.medium", new Color(1, 1, 1, 0.2f), 40, 140);
		drawable("statbar.large", new Color(1, 1, 1, 0.2f), 40, 200);
		drawable("bar.back.horizontal", Color.WHITE, 256, 64);
		drawable("bar.front.horizontal", new Color(1, 1, 1, 0.2f), 256, 64);
		drawable("touchpad", new Color(1, 1, 1, 0.25f), 512, 512);
		drawable("title", Color.GOLD, 312, 128);
		drawable("title_mineral", Color.GOLD, 896, 128);
		drawable("title_miner", Color.GOLDENROD, 640, 128);
		drawable("bars", Color.LIGHT_GRAY, 128, 128);
		drawable("icon.info", Color.SKY, 128, 128);
		drawable("icon.x", Color.FIREBRICK, 128, 128);
		drawable("icon.control.left", Color.TEAL, 128, 128);
		drawable("icon.control.right", Color.CYAN, 128, 128);
		drawable("volume.on", Color.LIME, 128, 128);
		drawable("volume.off", Color.SCARLET, 128, 128);
		drawable("star", Color.GOLD, 128, 128);
		drawable("skull", Color.LIGHT_GRAY, 256, 256);
		drawable("icon.drill", Color.ORANGE, 128, 128);
		drawable("icon.cargo", Color.BROWN, 128, 128);
		drawable("icon.fuel", Color.YELLOW, 128, 128);
		drawable("icon.engine", Color.SLATE, 128, 128);
		drawable("icon.hull", Color.SALMON, 128, 128);
		drawable("icon.radiator", Color.ROYAL, 128, 128);
	}

	/** libGDX's bundled default font, scaled to the given pixel size. */
	private BitmapFont font(int size) {
		BitmapFont font = new BitmapFont();
		// Scales the font so its line height equals size. For example, a line height of 16 at size
		// 32 gives a scale of 2.
		font.getData().setScale(size / font.getLineHeight());
		// Linear filtering smooths the glyphs once they are scaled.
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		disposables.add(font);
		return font;
	}

	private Sound sound() {
		// Each call makes a separate Sound from the same file, so stopping one leaves the others
		// playing.
		Sound sound = Gdx.audio.newSound(Gdx.files.internal("data/sound/silence.wav"));
		sounds.add(sound);
		disposables.add(sound);
		return sound;
	}

	private TextureRegion region(String name) {
		return region(Gdx.files.internal("data/" + name + ".png"));
	}

	private TextureRegion region(FileHandle file) {
		Texture texture = new Texture(file);
		disposables.add(texture);
		return new TextureRegion(texture);
	}

	/** A sprite sheet of rows by frames; the placeholder image serves every frame. */
	private TextureRegion[][] sheet(String name, int rows, int frames) {
		TextureRegion[][] sheet = new TextureRegion[rows][frames];
		TextureRegion frame = region(name);
		for (TextureRegion[] row : sheet) {
			Arrays.fill(row, frame);
		}
		return sheet;
	}

	private void drawable(String name, Color color, float width, float height) {
		// Each drawable is a tinted copy over the same white region, with its own minimum size.
		Drawable drawable = new TextureRegionDrawable(white).tint(color);
		drawable.setMinWidth(width);
		drawable.setMinHeight(height);
		skin.add(name, drawable, Drawable.class);
	}

	public Skin getSkin() {
		return skin;
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
		disposables.clear();
		// Clearing the instance makes the next getInstance load everything again.
		instance = null;
	}

	private static Assets instance;

	/** Loads the assets on the first call, which must come from the render thread. */
	public static Assets getInstance() {
		if (instance == null) {
			instance = new Assets();
		}
		return instance;
	}
}
