package unnamed;

/** One recognised text line with its box on the picture (all 0 when the recogniser gave no box). */
public final class TextLine {
    public final String text;
    public final int top;
    public final int left;
    public final int bottom;
    public final int right;

    public TextLine(String text, int top, int left, int bottom, int right) {
        this.text = text;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public boolean hasBox() {
        return right > left && bottom > top;
    }
}
