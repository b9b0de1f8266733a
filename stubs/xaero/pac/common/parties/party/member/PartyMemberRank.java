/** Stand-in for OPAC's party member ranks. */
package xaero.pac.common.parties.party.member;

public enum PartyMemberRank {
    MEMBER,
    MODERATOR,
    ADMIN
}
