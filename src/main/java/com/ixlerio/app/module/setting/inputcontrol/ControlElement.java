/*
 * Holds a control's shape, relative centre and ControlsSettings. It converts these to and from a
 * profile's JSON and turns the relative position into pixel bounds for a given view size and
 * density. draw() uses the same bounds, so what is drawn always matches what getBounds reports.
 */
package com.ixlerio.app.module.setting.inputcontrol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import controls.ControlType;

/**
 * One on-screen control of a profile: a circle or a rectangle centred at (x, y), given as
 * fractions of the width and height of the view it is drawn on, with its slots in settings. The
 * controls editor and the game's overlay both draw it with draw().
 */
public class ControlElement {
    /**
     * Shape codes as stored in JSON; the editor's shape list picks them by position.
     */
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_RECT = 1;

    public int shape;
    /**
     * x and y are fractions, with 0.5 the middle of the view's width or height.
     */
    public float x;
    public float y;
    /**
     * Its controlTypes and controlFlags arrays run side by side, one entry per slot.
     */
    public ControlsSettings settings;

    public ControlElement(int shape, float x, float y, ControlsSettings settings) {
        this.shape = shape;
        this.x = x;
        this.y = y;
        this.settings = settings;
    }

    // As a profile stores it: {"shape":0,"x":0.5,"y":0.5,"keys":["Z"],"toggles":[false]}.
    public JSONObject toJSON() throws JSONException {
        JSONArray keys = new JSONArray();
        JSONArray toggles = new JSONArray();
        // keys and toggles are written at the same indexes, so reading pairs them back slot by
        // slot.
        for (int i = 0; i < settings.controlTypes.length; i++) {
            // Keys are stored by enum name and read back by fromJSON through ControlType.of.
            keys.put(settings.controlTypes[i].name());
            toggles.put(settings.controlFlags[i]);
        }
        return new JSONObject().put("shape", shape).put("x", x).put("y", y)
                .put("keys", keys).put("toggles", toggles);
    }

    // A control without keys gets one empty slot.
    public static ControlElement fromJSON(JSONObject json) {
        JSONArray keys = json.optJSONArray("keys");
        JSONArray toggles = json.optJSONArray("toggles");
        // The slot count follows the keys array only; when the toggles array is shorter,
        // optBoolean gives false for the extra slots.
        ControlsSettings settings = new ControlsSettings(keys != null && keys.length() > 0 ? keys.length() : 1);
        for (int i = 0; keys != null && i < keys.length(); i++) {
            settings.controlTypes[i] = ControlType.of(keys.optString(i));
            settings.controlFlags[i] = toggles != null && toggles.optBoolean(i);
        }
        // A missing shape reads as 0, a circle; a missing x or y reads as 0.5, the middle.
        return new ControlElement(json.optInt("shape"), (float) json.optDouble("x", 0.5),
                (float) json.optDouble("y", 0.5), settings);
    }

    // The slots' key labels joined by "+", e.g. "Shift+Z".
    public String getLabel() {
        StringBuilder label = new StringBuilder();
        for (ControlType type : settings.controlTypes) {
            // The separator goes before every label except the first.
            label.append(label.length() > 0 ? "+" : "").append(type.label);
        }
        return label.toString();
    }

    // Where it lies on a view of width x height pixels: 64dp round, or 96dp by 56dp.
    public RectF getBounds(int width, int height, float density) {
        float halfWidth = (shape == SHAPE_RECT ? 48 : 32) * density;
        float halfHeight = (shape == SHAPE_RECT ? 28 : 32) * density;
        // Example: a rect at x 0.5 on a view 1080 pixels wide at density 3 has halfWidth 144, so
        // it spans 396 to 684.
        float centerX = x * width;
        float centerY = y * height;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    // Translucent body, white outline (yellow when highlighted) and the label in the middle.
    public void draw(Canvas canvas, Paint paint, int width, int height, float density, boolean highlighted) {
        RectF bounds = getBounds(width, height, density);
        // Pass 0 fills the body, then pass 1 strokes the outline over it within the same bounds.
        for (int pass = 0; pass < 2; pass++) {
            paint.setStyle(pass == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            // 0x80000000 is black at half opacity, so whatever lies beneath shows through the
            // body.
            paint.setColor(pass == 0 ? 0x80000000 : highlighted ? Color.YELLOW : Color.WHITE);
            if (shape == SHAPE_RECT) {
                canvas.drawRoundRect(bounds, 8 * density, 8 * density, paint);
            } else {
                canvas.drawOval(bounds, paint);
            }
        }
        // The paint is shared with the passes above, so style, colour and size are set again
        // before the text.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this moves the baseline down by half the text's height: an ascent
        // of -30 and a descent of 8 put it 11 pixels below the centre.
        canvas.drawText(getLabel(), bounds.centerX(), bounds.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
