/*
 * Hands subclasses shared objects taken from a Main instance, so they need not reach through it
 * each time.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.talnetia.sonicadvance.Main;
import com.talnetia.sonicadvance.interfaces.Communicator;

public class BaseClass{

    protected Main m;
    protected SpriteBatch b;
    protected Assets a;
    protected Communicator com;
    protected Preferences prefs;

    /**
     * main must not be null, since its fields are read right away.
     */
    protected BaseClass(Main main) {
        this.m = main;
        // These are copied once, so later reassignment of Main's fields is not seen here.
        b = m.b;
        a = m.a;
        com = m.com;
        prefs = m.prefs;
    }
}
