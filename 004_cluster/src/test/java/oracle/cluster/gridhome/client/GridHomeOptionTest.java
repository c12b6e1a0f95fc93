/*
 * Tests GridHomeOption.getEnumMember, which maps a command-line option name to its enum constant.
 * Plain names such as diskgroup match the constant's toString. Auth options match numbered names
 * such as arg3 or prompt1, with suffixes and src or tgt prefixes. A name that fits no pattern must
 * throw EnumConstNotFoundException carrying the PRCG-1001 message.
 */
package oracle.cluster.gridhome.client;

import static org.junit.jupiter.api.Assertions.*;

import oracle.cluster.util.EnumConstNotFoundException;

import org.junit.jupiter.api.Test;

class GridHomeOptionTest
{
  @Test
  void looksUpOptionsByNameAndByAuthPattern() throws Exception
  {
    assertEquals(GridHomeOption.DISKGROUP, GridHomeOption.getEnumMember("diskgroup"));
    assertEquals("diskgroup", GridHomeOption.DISKGROUP.toString());
    assertEquals(GridHomeOption.AUTH_ARGS, GridHomeOption.getEnumMember("arg3"));
    assertEquals(GridHomeOption.AUTH_PROMPT, GridHomeOption.getEnumMember("prompt1"));
    // The suffix after the number picks the constant, so prompt2_default_value gives
    // AUTH_PROMPT_DEF rather than AUTH_PROMPT.
    assertEquals(GridHomeOption.AUTH_PROMPT_DEF, GridHomeOption.getEnumMember("prompt2_default_value"));
    assertEquals(GridHomeOption.SRC_AUTH_PROMPT_LIFE,
                 GridHomeOption.getEnumMember("srcprompt2_life_cycle"));
    assertEquals(GridHomeOption.TGT_AUTH_ARGS, GridHomeOption.getEnumMember("tgtarg1"));

    // A letter after the number breaks the arg pattern, so arg1x is rejected rather than read as
    // AUTH_ARGS.
    EnumConstNotFoundException e = assertThrows(EnumConstNotFoundException.class,
                                                () -> GridHomeOption.getEnumMember("arg1x"));
    assertEquals("PRCG-1001: Option \"arg1x\" is not valid.", e.getMessage());
  }
}
