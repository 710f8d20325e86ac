/*
 * Moves a game camera smoothly toward a target position, keeps its view inside set world bounds,
 * and drives a second parallax camera that follows at 80% of the main camera's movement. Callers
 * seed both cameras with setValues and set bounds with setScreenLimits, then move the goal with
 * setTarget and call update once per frame. update eases toward the target, clamps, and works out
 * the frame's movement, which feeds the parallax camera and getMove and moveRight.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class CamHandler {

    /**
     * pCam always has an 800 by 480 viewport, whatever the main camera's size.
     */
    private OrthographicCamera cam, pCam;

    private float camDeltaX, camDeltaY;
    private float maxX, maxY, minX, minY;
    private float prevCamX, prevCamY;
    /**
     * Fraction of a virtual pixel left over by the screen size; a 1280 px wide screen gives 1280 %
     * 800 = 480, so 0.6.
     */
    private float camOffsetX, camOffsetY;

    Vector2 lerp = new Vector2(),  lerpZoom= new Vector2(),  lerpTarget = new Vector2();
    Vector2 lerpZoomTarget = new Vector2(), pCamTarget = new Vector2();

    public CamHandler(OrthographicCamera cam) {
        this.cam = cam;

        pCam = new OrthographicCamera();
        pCam.setToOrtho(false, 800, 480);
        camOffsetX = (Gdx.graphics.getWidth() % 800) / 800f;
        camOffsetY = (Gdx.graphics.getHeight() % 480) / 480f;
    }

    public void setValues(float camX, float camY, float zoom) {

        // Jumps straight to the position without easing and zeroes the movement, so the parallax
        // camera does not jump on the next update.
        cam.position.x = prevCamX = camX;
        cam.position.y = prevCamY = camY;
        camDeltaY = camDeltaX = 0;
        pCam.position.set(cam.position.x, cam.position.y, 0);
        pCamTarget.set(pCam.position.x, pCam.position.y);
        lerp.x = lerpTarget.x= camX;
        lerp.y = lerpTarget.y = camY;
        lerpZoom.x = lerpZoomTarget.x = zoom;
    }

    public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public void setTarget(float camX, float camY, float zoom) {
        lerpTarget.x = camX;
        lerpTarget.y = camY;
        lerpZoomTarget.x = zoom;
    }

    public OrthographicCamera getCam() {
        return cam;
    }

    public OrthographicCamera getParallaxCam(){
        return pCam;
    }

    /**
     * Must run after limits so the movement reflects the final clamped position; a 10 unit move
     * shifts the parallax target by 8.
     */
    void updateParallax(){
        camDeltaX = cam.position.x - prevCamX;
        camDeltaY = cam.position.y - prevCamY;
        prevCamX = cam.position.x;
        prevCamY = cam.position.y;
        pCamTarget.x += camDeltaX * 0.8f;
        pCamTarget.y += camDeltaY * 0.8f;

        pCam.position.x = (int) pCamTarget.x - camOffsetX ;
        pCam.position.y = (int) pCamTarget.y - camOffsetY ;

        pCam.update();
    }
    public float getMove() {
        return camDeltaX;
    }
    public boolean moveRight() {
        return camDeltaX > 0;
    }

    public void update() {
        // Each call covers 6.5% of the remaining distance, so 100 units away becomes 93.5; the
        // rate depends on frame rate, not time.
        lerp.lerp(lerpTarget, 0.065f);
        lerpZoom.lerp(lerpZoomTarget, 0.065f);

        // Truncating to whole units before subtracting the offset keeps the camera on a fixed
        // pixel grid.
        cam.position.x = (int)  lerp.x  - camOffsetX;
        cam.position.y = (int)  lerp.y  - camOffsetY;

        limits();
        updateParallax();
        cam.update();
    }

    void limits(){

        // Half the visible area in world units; an 800 wide viewport at zoom 1 gives 400, so with
        // minX 0 the center stays at least 401 minus the offset.
        float camHalfWidth = cam.viewportWidth / 2f * cam.zoom;
        float camHalfHeight = cam.viewportHeight / 2f * cam.zoom;
        cam.position.x = MathUtils.clamp(cam.position.x, minX + camHalfWidth - camOffsetX + 1, maxX - camHalfWidth  - camOffsetX);
        cam.position.y = MathUtils.clamp(cam.position.y, minY + camHalfHeight - camOffsetY + 1, maxY - camHalfHeight - camOffsetY);

    }
}
