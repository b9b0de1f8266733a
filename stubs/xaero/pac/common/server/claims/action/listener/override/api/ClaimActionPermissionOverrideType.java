/** Stand-in for OPAC's claim action override types. */
package xaero.pac.common.server.claims.action.listener.override.api;

public enum ClaimActionPermissionOverrideType {
    PASS,
    FORBID
}
