package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

/**
 * Helper class to apply fonts defined in the layout to the views
 */
@Deprecated
class FontLoader {
    private static final String TAG = "FontLoader";

    /**
     * Apply the defined font to the view. The fonts are defined in the layout file with a lookup
     * order in the styles.xml file, if it is not overridden in the layout
     */
    public static void applyFont(final TextView textView, final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        // don't apply fonts in the layout editor
        if(textView.isInEditMode()) {
            return;
        }

        // Attribute lookup order: layout attributes, then defStyleAttr, then DefaultViewFont.
        final TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ViewWithFont, defStyleAttr, R.style.DefaultViewFont);
        // Locale.toString() yields forms like "zh_TW". Only that exact string selects the Chinese
        // font.
        final String locale = Locale.getDefault().toString();
        final String fontAssetName;
        final String fontAssetNameChinese;
        try {
            fontAssetName = attributes.getString(R.styleable.ViewWithFont_fontAsset);
            fontAssetNameChinese = attributes.getString(R.styleable.ViewWithFont_chineseFontAsset);
        } finally {
            // release the typed array
            attributes.recycle();
        }

        Typeface typeface = null;
        try {
            Log.v(TAG, "Locale is: " + locale + ", Normal font: " + fontAssetName + ", chinese: " + fontAssetNameChinese);
            // If the Chinese font attribute is unset, zh_TW falls back to the normal font.
            if (fontAssetNameChinese != null && "zh_TW".equals(locale)) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontAssetNameChinese);
            } else if (fontAssetName != null) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            }
        } catch (final Exception e) {
            //ignore exception and log it to console.
            Log.e(TAG, "Unable to load font", e);
        }

        // A null typeface means no font was defined or loading failed.
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
}
