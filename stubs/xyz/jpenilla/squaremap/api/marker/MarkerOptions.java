/** Stand-in for Squaremap's MarkerOptions: hover and click tooltips (HTML). */
package xyz.jpenilla.squaremap.api.marker;

public final class MarkerOptions {
    final String hoverTooltip;

    /**
     * The click tooltip is dropped here, unlike Squaremap, whose options keep it.
     */
    private MarkerOptions(String hoverTooltip, String clickTooltip) {
        this.hoverTooltip = hoverTooltip;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String hoverTooltip;
        private String clickTooltip;

        public Builder hoverTooltip(String html) {
            hoverTooltip = html;
            return this;
        }

        public Builder clickTooltip(String html) {
            clickTooltip = html;
            return this;
        }

        public MarkerOptions build() {
            return new MarkerOptions(hoverTooltip, clickTooltip);
        }
    }
}
