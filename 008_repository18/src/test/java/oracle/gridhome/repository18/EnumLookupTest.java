/*
 * Checks string lookup of enum members: matching ignores case, toString gives a display form, and
 * a miss throws the package's exception.
 */
package oracle.gridhome.repository18;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EnumLookupTest
{
  @Test
  void siteTypesMatchTheirStringIgnoringCase() throws Exception
  {
    assertEquals(SiteType.NORHP, SiteType.getEnumMember("norhp"));
    assertEquals("NoRHP", SiteType.NORHP.toString());
    // The expected message lists display forms such as NoRHP, not constant names.
    SiteException e = assertThrows(SiteException.class, () -> SiteType.getEnumMember("cloud"));
    assertEquals("PRGR-1012: \"cloud\" is not a site type; the site types are "
                 + "[GHS, GHC, STANDALONE, NoRHP, OracleRestart, PeerRHPS].", e.getMessage());
  }

  @Test
  void userActionScopesAndErrorActions() throws Exception
  {
    assertEquals(UserAction.RunScope.FIRSTNODEONRHPS,
                 UserAction.RunScope.getEnumMember("firstnodeonrhps"));
    assertEquals(UserAction.OnError.CONTINUE, UserAction.OnError.getEnumMember("Continue"));
    // A null argument also throws rather than failing with a NullPointerException, and the message
    // renders it as the text null.
    UserActionException scope =
      assertThrows(UserActionException.class, () -> UserAction.RunScope.getEnumMember(null));
    assertEquals("PRGR-1013: \"null\" is not a run scope of a user action.", scope.getMessage());
    assertThrows(UserActionException.class, () -> UserAction.OnError.getEnumMember("retry"));
  }
}
