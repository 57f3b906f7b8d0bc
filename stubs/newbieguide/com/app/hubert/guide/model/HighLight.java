/*
 * Stand-in for NewbieGuide's com.app.hubert.guide.model.HighLight: the shapes of a highlight.
 */
package com.app.hubert.guide.model;

public interface HighLight {
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
