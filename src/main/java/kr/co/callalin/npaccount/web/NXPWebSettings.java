package kr.co.callalin.npaccount.web;

import android.graphics.Rect;

import com.callalin.core.util.NXJsonUtil;

/**
 * How an NXPWeb lies over the game: its margins from the screen's edges, and the tag its close result names.
 * The game hands it over as JSON.
 */
public class NXPWebSettings {
    private Rect margins;
    private String tag;

    public Rect getMargins() {
        return margins == null ? new Rect() : margins;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
