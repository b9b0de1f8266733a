/** Stand-in for OPAC's claiming actions. */
package xaero.pac.common.claims.action.api;

public enum ClaimingAction {
    CLAIM
}
