package com.fentania.miner.world.level;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Parallax {

    private OrthographicCamera camera;
    private TextureRegion[] layers;

    public Parallax(OrthographicCamera camera, TextureRegion[] layers) {
        this.camera = camera;
        this.layers = layers;
    }

    /**
     * Layers 0, 1 and 2 must exist. All three share the viewport width and layer 0's aspect ratio.
     */
    public void draw(Batch batch) {
        float viewWidth = camera.viewportWidth;
        float viewHeight = camera.viewportHeight;
        float camX = camera.position.x;
        // The level height shift cancels out for the background, so it stays fixed to the camera.
        float camY = camera.position.y - Level.LEVEL_HEIGHT;

        float layerWidth = viewWidth;
        // For example, a 200x100 region with an 800 viewport gives a height of 400.
        float layerHeight = (layerWidth / layers[0].getRegionWidth()) * layers[0].getRegionHeight();
        //Draw background
        batch.draw(layers[0], camX - viewWidth / 2, Level.LEVEL_HEIGHT + camY - viewHeight / 2, layerWidth, layerHeight);
        // The 0.9 and 0.4 factors make each layer scroll slower than the camera.
        drawParallaxLayer(batch, layers[1], -viewWidth/2 + (camX * 0.9f), Level.GROUND_HEIGHT - layerHeight / 5 + 1.1f * camY, layerWidth, layerHeight);
        drawParallaxLayer(batch, layers[2], -viewWidth/2 + (camX * 0.4f), Level.GROUND_HEIGHT - 0.005f * (camY), layerWidth, layerHeight);
    }

    private void drawParallaxLayer(Batch batch, TextureRegion layer, float x, float y, float width, float height) {
        // Tiles the layer at offsets -1, 0 and +1 widths, shifted by whole widths to within one
        // width left of the camera, so scrolling leaves no gap.
        x = camera.position.x - width + ((x - camera.position.x) % width + width) % width;
        for(int i = -1;i < 2;i++) {
            batch.draw(layer, x + i*width, y, width, height);
        }
    }
}
