package app.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private GlyphRenderer glyphRenderer;
    private Font scanSpaces;
    private int[] scanScript = null;
    private int textColor = 16777215;
    private int shadowColor = -1;
    private int clipTop;
    private int clipBottom;
    private boolean forceMultiline = false;
    private static int savedColorIndex;
    private int colorCount;
    private int canPlayCutscene;
    private static int measuredWidth;
    private static int measuredHeight;
    public int textHeight;
    private int lineSpacing;
    private int charSpacing;
    private int spaceWidth;
    private boolean underline = false;
    private boolean bold = false;
    private static short[] tableWidth;
    private static int rangeStart = -1;
    private static int rangeEnd = -1;
    private static int rangeLimit = -1;
    private int[] itemHeights;
    private static boolean leaderboard = false;

    public TextRenderer(String fontName, int[] colors) {
        if (FeatureFlags.nativeEnabled) {
            this.forceMultiline = true;
            this.glyphRenderer = new GlyphRenderer(fontName);
            this.initSpaceWidth();
            this.initLineHeight();
            this.initLineSpacing();
            this.initCharSpacing();
            this.initClip();
            if (FeatureFlags.nativeEnabled && this.forceMultiline) {
                this.itemHeights = colors;
                this.colorCount = this.itemHeights.length >> 1;
            }
        } else {
            this.scanSpaces = Font.getFont(0, 0, 8);
            this.initSpaceWidth();
            this.initLineHeight();
            this.initLineSpacing();
            this.initCharSpacing();
            this.initClip();
            if (colors != null) {
                this.scanScript = colors;
                this.colorCount = this.scanScript.length >> 1;
            }
        }
    }

    // Draws a character with the system font: optional shadow first, then the text colour.
    private void drawGlyph(final Graphics graphics, final char c, final int x, final int y) {
        graphics.setFont(this.scanSpaces);
        if (this.scanScript != null) {
            final int shadow = this.scanScript[(this.canPlayCutscene << 1) + 1];
            if (shadow >= 0) {
                graphics.setColor(shadow);
                graphics.drawChar(c, x, y - 1, 0);
            }
            graphics.setColor(this.scanScript[this.canPlayCutscene << 1]);
            graphics.drawChar(c, x - 1, y - 2, 0);
        } else {
            final int shadow;
            if ((shadow = this.shadowColor) >= 0) {
                graphics.setColor(shadow);
                graphics.drawChar(c, x, y - 1, 0);
            }
            graphics.setColor(this.textColor);
            graphics.drawChar(c, x - 1, y - 2, 0);
        }
    }

    private void initClip() {
        this.clipTop = 0;
        this.clipBottom = BaseCanvas.screenHeight;
    }

    public final void resetGlyphs() {
        if (this.glyphRenderer != null) {
            this.glyphRenderer.reset();
        }
    }

    public final void setColor(final int color) {
        if (this.glyphRenderer != null) {
            this.glyphRenderer.setColor(color);
        }
    }

    /** Picks the palette pair whose text colour is the given one; without a palette, sets it. */
    public final void setAlpha(final int color) {
        this.textColor = color;
        for (int i = 0; this.scanScript != null && i < this.colorCount; ++i) {
            if (this.scanScript[i << 1] == color) {
                this.canPlayCutscene = i;
                return;
            }
        }
    }

    private void initLineSpacing() {
        if (FeatureFlags.nativeEnabled) {
            final boolean forceMultiline = this.forceMultiline;
        }
        this.lineSpacing = this.textHeight >> 2;
    }

    private void initSpaceWidth() {
        if (FeatureFlags.nativeEnabled && this.forceMultiline) {
            this.spaceWidth = 6;
            this.glyphRenderer.spaceWidth = this.spaceWidth;
        } else {
            this.spaceWidth = 6;
        }
    }

    private void initCharSpacing() {
        if (FeatureFlags.nativeEnabled) {
            final boolean forceMultiline = this.forceMultiline;
        }
        this.charSpacing = 1;
    }

    private void initLineHeight() {
        if (FeatureFlags.nativeEnabled && this.forceMultiline) {
            this.textHeight = this.glyphRenderer.getLineHeight();
        } else {
            this.textHeight = 19;
        }
    }

    // Cuts the text to the characters that fit in maxWidth.
    public final String truncate(final String value, final int maxWidth) {
        int width = 0;
        for (int i = 0; i < value.length(); ++i) {
            if ((width += this.charWidth(value.charAt(i)) + this.charSpacing) > maxWidth) {
                return value.substring(0, i);
            }
        }
        return value;
    }

    // Inserts line breaks so that no line is wider than maxWidth.
    public final String wrapText(final String value, final int maxWidth) {
        String concat = "";
        short start = 0;
        final int length = value.length();
        if (TextRenderer.tableWidth == null) {
            TextRenderer.tableWidth = new short[300];
        }
        // tableWidth[0] holds the line count, then pairs of (break position, line width)
        short lineWidth = 0;
        short entry = 1;
        char char1;
        for (int i = 0; i < length; ++i) {
            if ((char1 = value.charAt(i)) == '\n') {
                TextRenderer.tableWidth[entry++] = (short)i;
                TextRenderer.tableWidth[entry++] = lineWidth;
                lineWidth = 0;
            }
            else if (char1 == '\\') {
                if (value.charAt(++i) == 'n') {
                    TextRenderer.tableWidth[entry++] = (short)(i + 1);
                    TextRenderer.tableWidth[entry++] = lineWidth;
                    lineWidth = 0;
                }
            }
            else if ((lineWidth += this.charWidth(char1) + this.charSpacing) > maxWidth) {
                TextRenderer.tableWidth[entry++] = (short)i;
                TextRenderer.tableWidth[entry++] = (short)(lineWidth - this.charWidth(char1) - this.charSpacing);
                lineWidth = 0;
                --i;
            }
        }
        TextRenderer.tableWidth[entry++] = (short)length;
        TextRenderer.tableWidth[entry++] = lineWidth;
        TextRenderer.tableWidth[0] = (short)(entry >> 1);
        for (int j = 0; j < TextRenderer.tableWidth[0]; ++j) {
            if (start != 0 && (start >= length || value.charAt(start) != '\n') && !value.startsWith("\\n", start - 2)) {
                concat = concat.concat("\n");
            }
            concat = concat.concat(value.substring(start, (int)TextRenderer.tableWidth[(j << 1) + 1]));
            start = TextRenderer.tableWidth[(j << 1) + 1];
        }
        return concat;
    }

    // Escapes: \_ toggles underline, \^ toggles bold, \n breaks the line, \0..\9 selects a colour pair.
    public final void drawString(final Graphics graphics, final String text, int x, int y, final int anchor, final boolean restoreColor) {
        BaseCanvas.beginProfile("DrawString");
        if (text != null) {
            TextRenderer.measuredWidth = 0;
            TextRenderer.measuredHeight = this.textHeight;
            int lineWidth = 0;
            final int measureStart = (TextRenderer.rangeStart >= 0) ? TextRenderer.rangeStart : 0;
            final int measureEnd = (TextRenderer.rangeEnd >= 0) ? TextRenderer.rangeEnd : text.length();
            boolean measureBold = this.bold;
            for (int i = measureStart; i < measureEnd; ++i) {
                final char ch;
                if ((ch = text.charAt(i)) == '\\') {
                    ++i;
                    if (text.charAt(i) == '^') {
                        measureBold = !measureBold;
                    }
                    if (text.charAt(i) == 'n') {
                        if (lineWidth > TextRenderer.measuredWidth) {
                            TextRenderer.measuredWidth = lineWidth;
                        }
                        lineWidth = 0;
                        TextRenderer.measuredHeight += this.lineSpacing + this.textHeight;
                    }
                }
                else {
                    if (ch <= ' ') {
                        if (ch == ' ' || (FeatureFlags.nativeEnabled && this.forceMultiline && ch == '|')) {
                            if (ch == ' ') {
                                lineWidth += this.spaceWidth;
                            }
                            continue;
                        }
                        if (ch == ' ') {
                            lineWidth += this.spaceWidth;
                            continue;
                        }
                        if (ch == '\n') {
                            if (lineWidth > TextRenderer.measuredWidth) {
                                TextRenderer.measuredWidth = lineWidth;
                            }
                            lineWidth = 0;
                            TextRenderer.measuredHeight += this.lineSpacing + this.textHeight;
                            continue;
                        }
                        if (ch == '\u0001') {
                            ++i;
                            continue;
                        }
                        if (ch != '\u0002') {
                            continue;
                        }
                        ++i;
                    }
                    lineWidth += this.charWidth(text.charAt(i)) + this.charSpacing;
                    if (measureBold) {
                        ++lineWidth;
                    }
                }
            }
            if (lineWidth > TextRenderer.measuredWidth) {
                TextRenderer.measuredWidth = lineWidth;
            }
            if (TextRenderer.measuredWidth > 0) {
                TextRenderer.measuredWidth -= this.charSpacing;
            }
            if ((anchor & 0x2B) != 0x0) {
                if ((anchor & 0x8) != 0x0) {
                    x -= TextRenderer.measuredWidth;
                }
                else if ((anchor & 0x1) != 0x0) {
                    x -= TextRenderer.measuredWidth >> 1;
                }
                if ((anchor & 0x20) != 0x0) {
                    y -= TextRenderer.measuredHeight;
                }
                else if ((anchor & 0x2) != 0x0) {
                    y -= TextRenderer.measuredHeight >> 1;
                }
            }
            int penX = x;
            int penY = y;
            if (restoreColor) {
                TextRenderer.savedColorIndex = this.canPlayCutscene;
            }
            final int drawStart = (TextRenderer.rangeStart >= 0) ? TextRenderer.rangeStart : 0;
            int drawEnd = (TextRenderer.rangeEnd >= 0) ? TextRenderer.rangeEnd : text.length();
            if (TextRenderer.rangeLimit >= 0 && drawEnd > TextRenderer.rangeLimit) {
                drawEnd = TextRenderer.rangeLimit;
            }
            final GlyphRenderer glyphs = this.glyphRenderer;
            final int bottom = this.clipBottom;
            boolean underlineOn = this.underline;
            boolean boldOn = this.bold;
            final boolean nativeFont = this.forceMultiline;
            for (int j = drawStart; j < drawEnd; ++j) {
                final char ch;
                if ((ch = text.charAt(j)) == '\\') {
                    final char code;
                    if ((code = text.charAt(++j)) == '_') {
                        underlineOn = this.underline = !underlineOn;
                    }
                    else if (code == '^') {
                        boldOn = this.bold = !boldOn;
                    }
                    else if (code == 'n') {
                        penX = x;
                        penY += this.lineSpacing + this.textHeight;
                    }
                    else {
                        final int index = (code & 0xff) - 48;
                        if (index < this.colorCount && index >= 0) {
                            this.canPlayCutscene = index;
                            final GlyphRenderer renderer = this.glyphRenderer;
                            final int[] colors = this.itemHeights;
                            if (FeatureFlags.nativeEnabled && this.forceMultiline && renderer != null && colors != null && (index << 1) + 1 < colors.length) {
                                renderer.setColor(colors[index << 1]);
                                renderer.setShadowColor(colors[(index << 1) + 1]);
                            }
                        }
                        else {
                            this.canPlayCutscene = 0;
                        }
                    }
                }
                else if (ch <= ' ') {
                    if (!FeatureFlags.nativeEnabled || !nativeFont || ch != '|') {
                        if (ch == ' ') {
                            if (underlineOn) {
                                if (FeatureFlags.nativeEnabled && nativeFont) {
                                    final int underlineX = penX + (this.spaceWidth - this.charWidth('_') >> 1);
                                    if (penY >= 0 && penY <= bottom) {
                                        glyphs.drawChar(graphics, '_', underlineX, penY);
                                    }
                                }
                                else {
                                    final int underlineX = penX + (this.spaceWidth - this.charWidth('_') >> 1);
                                    if (penY >= 0 && penY <= bottom) {
                                        this.drawGlyph(graphics, '_', underlineX, penY);
                                    }
                                }
                            }
                            penX += this.spaceWidth;
                        }
                        else if (ch == '\n') {
                            penX = x;
                            penY += this.lineSpacing + this.textHeight;
                        }
                    }
                }
                else {
                    if (FeatureFlags.nativeEnabled && nativeFont) {
                        if (penY >= 0 && penY <= bottom) {
                            glyphs.drawChar(graphics, ch, penX, penY);
                        }
                    }
                    else if (penY >= 0 && penY <= bottom) {
                        this.drawGlyph(graphics, ch, penX, penY);
                    }
                    if (underlineOn) {
                        if (FeatureFlags.nativeEnabled && nativeFont) {
                            final int underlineX = penX + (this.charWidth(ch) - this.charWidth('_') >> 1);
                            if (penY >= 0 && penY <= bottom) {
                                glyphs.drawChar(graphics, '_', underlineX, penY);
                            }
                        }
                        else {
                            final int underlineX = penX + (this.charWidth(ch) - this.charWidth('_') >> 1);
                            if (penY >= 0 && penY <= bottom) {
                                this.drawGlyph(graphics, '_', underlineX, penY);
                            }
                        }
                    }
                    if (boldOn) {
                        ++penX;
                        if (FeatureFlags.nativeEnabled && nativeFont) {
                            if (penY >= 0 && penY <= bottom) {
                                glyphs.drawChar(graphics, ch, penX, penY);
                            }
                        }
                        else if (penY >= 0 && penY <= bottom) {
                            this.drawGlyph(graphics, ch, penX, penY);
                        }
                    }
                    penX += this.charWidth(ch) + this.charSpacing;
                }
            }
            if (restoreColor) {
                this.canPlayCutscene = TextRenderer.savedColorIndex;
            }
            BaseCanvas.endProfile();
        }
    }

    // Draws each '\n'-separated line on its own row.
    public final void drawString(final Graphics graphics, final String str, final int x, final int y, final int anchor) {
        final int length = str.length();
        int breakCount = 2;
        for (int i = 0; i < length; ++i) {
            if (str.charAt(i) == '\n') {
                ++breakCount;
            }
        }
        final int[] breaks = new int[breakCount];
        int lines = 0;
        breaks[0] = -1;
        for (int i = 0; i < length; ++i) {
            if (str.charAt(i) == '\n') {
                breaks[++lines] = i;
            }
        }
        ++lines;
        breaks[lines] = length;
        final int rowHeight = this.lineSpacing + this.textHeight;
        int top = y;
        if ((anchor & 0x20) != 0x0) {
            top -= rowHeight * (lines - 1);
        }
        else if ((anchor & 0x2) != 0x0) {
            top -= rowHeight * (lines - 1) >> 1;
        }
        for (int i = 0; i < lines; ++i) {
            TextRenderer.rangeStart = breaks[i] + 1;
            TextRenderer.rangeEnd = breaks[i + 1];
            this.drawString(graphics, str, x, top + i * rowHeight, anchor, false);
        }
        TextRenderer.rangeStart = -1;
        TextRenderer.rangeEnd = -1;
    }

    private int charWidth(final int c) {
        if (FeatureFlags.nativeEnabled && this.forceMultiline) {
            return this.glyphRenderer.charWidth((char)c);
        }
        return this.scanSpaces.charWidth((char)c);
    }
}
