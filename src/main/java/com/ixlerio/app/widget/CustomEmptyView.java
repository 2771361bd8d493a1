/*
 * Shows an empty-state placeholder by inflating one layout into this frame and exposing its image
 * and two text views, with setters for the image resource and both texts.
 */
package com.ixlerio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.app.R;

public class CustomEmptyView extends FrameLayout {
    public ImageView emptyImage;
    public TextView emptyText;
    public TextView emptyText2;

    public CustomEmptyView(Context context) {
        this(context, null);
    }

    public CustomEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // With this as root, the layout is attached to the frame and the frame is returned, so the
        // lookups below search its children.
        View layout = inflater.inflate(R.layout.layout_empty, this);

        emptyImage = layout.findViewById(R.id.empty_img);
        emptyText = layout.findViewById(R.id.empty_text);
        emptyText2 = layout.findViewById(R.id.empty_text2);
        emptyText2.setVisibility(View.GONE);

    }

    public void setEmptyImage(int drawable) {
        emptyImage.setImageResource(drawable);
    }

    public void setEmptyText(String txt) {
        emptyText.setText(txt);
    }

    /**
     * Only sets the text; the view hidden in the constructor stays GONE until a caller changes its
     * visibility.
     */
    public void setEmptyText2(String txt) {
        emptyText2.setText(txt);
    }
}
