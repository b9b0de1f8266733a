/** Stand-in for NationsMod's member ranks. */
package com.nationsmod.nation;

public enum NationRank {
    LEADER,
    OFFICER,
    MEMBER
}
