/** Stand-in for Squaremap's SquaremapProvider: hands out the one in-memory Squaremap. */
package xyz.jpenilla.squaremap.api;

public final class SquaremapProvider {
    private static final Squaremap API = new Squaremap();

    public static Squaremap get() {
        return API;
    }
}
