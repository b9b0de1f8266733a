/** Stand-in for EmbersClaims' team Rank. */
package dev.tysontheember.embersclaims.team;

public enum Rank {
    OWNER,
    OFFICER,
    MEMBER
}
