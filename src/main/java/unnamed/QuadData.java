/*
 * Immutable value holding an icon, title, subtitle and integer accent, with equality, hashing and
 * a text form built from all four fields.
 */
package unnamed;

public final class QuadData {

    public final String icon, title, subtitle;

    public final int accent;

    public QuadData(String icon, String title, int accent, String subtitle) {
        this.icon     = icon;
        this.title    = title;
        this.subtitle = subtitle;
        this.accent   = accent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality calls equals on this object's strings, so a null icon, title or subtitle here
        // throws NullPointerException.
        return o instanceof QuadData && icon.equals(((QuadData) o).icon) && title.equals(((QuadData) o).title) && subtitle.equals(((QuadData) o).subtitle) && accent == ((QuadData) o).accent;
    }

    @Override
    public final int hashCode() {
        // Computes ((icon*31 + title)*31 + subtitle)*31 + accent, so objects that are equal by
        // equals hash alike.
        return Integer.hashCode(accent) + ((icon.hashCode() * 31 + title.hashCode()) * 31 + subtitle.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Quad(icon=").append(icon).append(", title=").append(title).append(", sub=").append(subtitle).append(", accent=").append(accent).append(")")
                          .toString();
    }
}
