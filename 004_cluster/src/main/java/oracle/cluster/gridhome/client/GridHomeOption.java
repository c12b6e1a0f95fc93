/*
 * Maps option strings typed on the grid home client command line to enum constants. Each constant
 * stores its literal spelling, and toString returns that spelling. getEnumMember first looks for
 * an exact, case-sensitive match, walking the constants in declaration order. If none matches, it
 * tries anchored regular expressions that map numbered authorization plugin arguments and prompts,
 * in plain, src and tgt forms, onto their wildcard constants. Any other string ends in an
 * EnumConstNotFoundException carrying PrCgMsgID.INVALID_OPTION.
 */
package oracle.cluster.gridhome.client;

import oracle.cluster.resources.PrCgMsgID;
import oracle.cluster.util.EnumConstNotFoundException;

/**
 * Grid Home client options
 * This class contains a list of options that can be passed to the grid home client on the CLI.
 */
public enum GridHomeOption {
    /**
     * Lookup depends on each constant's literal and on where the constant sits in this list. When
     * two constants share a literal, the one declared first is the one getEnumMember returns.
     */
    DISKGROUP("diskgroup"),
    NAME("name"),
    ROLE("role"),
    HASROLES("hasRoles"),
    CLIENTUSER("clientuser"),
    GRANTEE("grantee"),
    MAPROLES("maproles"),
    IMAGE("image"),
    WORKINGCOPY("workingcopy"),
    ATTRFILE("attrfile"),
    PATH("path"),
    CLONECLIENT("cloneclient"),
    CLIENT("client"),
    STATE("state"),
    IDENTITY("identity"),
    SERIES("series"),
    BEFORE("before"),
    FAILOVER("failover"),
    FORCE("force"),
    ONERROR("onerror"),

    USER("user"),
    PATHOWNER("pathowner"),
    TOCLIENTDATA("toclientdata"),
    CLIENTDATA("clientdata"),
    INTCRED("internalcred"),
    ASMCLIENTDATA("asmclientdata"),
    GNSCLIENTDATA("gnsclientdata"),
    CLUSTERMANIFEST("clustermanifest"),
    ORACLEBASE("oraclebase"),

    DBNAME("dbname"),
    DBTYPE("dbtype"),
    PASSWORD("password"),

    VERBOSE("verbose"),
    LOCATION_ON_TARGET("location"),
    USELOCALMOUNT("localmount"),
    DBFILE("datafileDestination"),
    PDBFILE("pdbdatafiledestination"),
    PDBADMINUSERNAME("pdbadminasername"),
    PDBPARALLELPATCH("pdbparallel"),

    SERVERPOOL("serverpool"),
    NEWPOOL("newpool"),
    CARDINALITY("cardinality"),
    ROOHOME("readonly"),
    NODE("node"),
    ALL("all"),

    IMAGETYPE("imagetype"),
    ENABLED("enabled"),
    MOUNTPATH("mountpath"),
    PQPOOL("pqpool"),
    NEWPQPOOL("newpqpool"),
    PQCARDINALITY("pqcardinality"),
    DBTEMPLATE("dbtemplate"),
    OLDWORKINGCOPY("sourcewc"),
    NEWWORKINGCOPY("patchedwc"),
    DESTWORKINGCOPY("destwc"),
    SOURCEHOME_PATH("sourcehome"),
    CHECK_WC_PATCHES("checkwcpatches"),
    NONROLLING("nonrolling"),
    SKIPPREREQ("skipprereq"),
    FORCEROLLING("forcerolling"),
    GHUID("ghuid"),
    AUDIT_CLI("auditCli"),
    ISCANCEL("isCancel"),
    STORAGETYPE("storagetype"),
    IGNOREPREREQ("ignoreprereq"),
    IGNORECVUCHECK("ignorecvucheck"),
    IGNOREGROUPCHECK("ignoregroupcheck"),

    CONTAINERDB("cdb"),
    CDB_NAME("cdbname"),
    SOURCE_CDB("sourcecdb"),
    DEST_CDB("destcdb"),
    PDB_PREFIX("pdbName"),
    PDB_NAME("pdbname"),
    PDB_COUNT("numberOfPDBs"),

    PLATFORM("platform"),
    DBVERSION("dbversion"),
    VERSION("version"),
    SUPERUSER_PASSWORD("supassword"),
    FIXUP("fixup"),

    SETUPSSH("setupssh"),
    SCAN("scan"),
    ORACLEHOME("oraclehome"),
    IGNOREWARNING("ignorewarn"),
    GENERATEPATH("generatepath"),
    DISKDISCOVERYSTR("diskDiscoveryString"),
    /**
     * RESPONSEFILE shares the literal "responsefile" with DBRESPONSEFILE further down. Because
     * RESPONSEFILE is declared first, looking up "responsefile" always yields RESPONSEFILE.
     */
    RESPONSEFILE("responsefile"),
    DBCARESPONSEFILE("dbcaresponsefile"),
    GROUPS("groups"),
    CLUSTERNODES("clusternodes"),

    SUDOUSER("sudouser"),
    SUDOPATH("sudopath"),
    ROOT("root"),
    CRED("cred"),
    WALLET("wallet"),

    /**
     * The '*' in these literals is ordinary text, so an exact lookup of "arg*" returns AUTH_ARGS.
     * Numbered forms such as "arg3" are resolved by the regex fallbacks in getEnumMember.
     */
    AUTH_PLUGIN("auth"),
    AUTH_PACKAGE("auth_package"),
    AUTH_ARGS("arg*"),
    AUTH_PROMPT("prompt*"),
    AUTH_PROMPT_DEF("prompt*_default"),
    AUTH_PROMPT_LIFE("prompt*_life_cycle"),

    ENTITY("entity"),
    OPERATION("operation"),
    FROM("from"),
    TO("to"),
    SINCE("since"),
    UPTO("upto"),
    FIRST("first"),
    LAST("last"),
    RECORD("record"),
    MAXRECORD("maxrecord"),

    CONFIG("config"),
    NEWNODES("newnodes"),
    BATCHES("batches"),
    FIRSTNODE("firstnode"),
    KEEPPLACEMENT("keepplacement"),
    DISCONNECT("disconnect"),
    NOREPLAY("noreplay"),
    DRAINTIMEOUT("drain_timeout"),
    STOPOPTION("stopoption"),
    CONTINUE("continue"),
    SKIP("skip"),
    SMARTMOVE("smartmove"),
    SAF("saf"),

    SEPARATE("separate"),
    EVAL("eval"),
    PREUPG("preupg"),
    STAGGER("dbsinparallel"),
    RACONETIMEOUT("raconetimeout"),
    REVERT("revert"),
    ABORT("abort"),
    RESUME("resume"),
    AUTO("auto"),
    DBLIST("dblist"),
    EXCLUDEDBLIST("excludedblist"),
    EXCLUDEPDBLIST("excludepdblist"),
    DBHOMES("dbhomes"),
    NODATAPATCH("nodatapatch"),
    CLEAN_COPIES("clean"),
    DIRECT_ACCESS("direct"),
    NO_RHPC("norhpc"),

    OSC_COMPARE_ID1("id1"),
    OSC_COMPARE_ID2("id2"),
    OSC_COLLECT_FREQ("frequency"),
    LIST_PHASE("listphases"),

    RETAIN_COPIES("retaincopies"),
    COLLECT_NOW("collectnow"),
    BACKUP_TIME("start"),

    EMAIL_ADDRESS("email"),
    NOTIFY("notify"),
    CC("cc"),
    DETAIL("detail"),
    HTML_OUT("displayhtml"),

    USERACTION("useraction"),
    USERACTIONS("useractions"),
    ACTIONSCRIPT("actionscript"),
    ACTIONFILE("actionfile"),
    PRE("pre"),
    POST("post"),
    OPTYPE("optype"),
    /**
     * PHASE shares the literal "phase" with JOB_PHASE. Being declared earlier, PHASE is what
     * getEnumMember returns for "phase".
     */
    PHASE("phase"),
    RUNSCOPE("runscope"),
    BASETYPE("basetype"),
    LOCAL("local"),

    THIS_CLUSTER("thisCluster"),
    SOFTWARE_ONLY("softwareonly"),
    INVENTORY("inventory"),
    TARGETNODE("targetnode"),
    TARGET_CLUSTER_TYPE("target"),
    AUPATH("aupath"),
    AGPATH("agpath"),
    DESTHOME_PATH("desthome"),
    IGNORE_WC_PATCHES("ignorewcpatches"),

    INTERNAL("internal"),
    S("S"),
    JSON("json"),

    ROLLBACK("rollback"),
    CLEANPIDS("cleanpids"),
    USERACTIONDATA("useractiondata"),
    ZIP("zip"),
    TGIP("tgip"),
    NO_DRIVER_UPDATE("nodriverupdate"),
    SKIPCOPY("skipcopy"),

    /**
     * Lookup uses exact equality, so "id" resolves here while "id1" and "id2" resolve to the
     * OSC_COMPARE constants, with no prefix overlap.
     */
    OSCONFIG_ID("id"),
    SERVER("server"),
    SERVERDATA("serverdata"),
    SCHEDULE("schedule"),
    JOBID("jobid"),
    JOBIDS("jobids"),
    JOB_STATUS("status"),
    JOB_SUMMARY("summary"),
    JOB_BRIEF("brief"),
    JOB_PHASE("phase"),
    JOB_DELETE_RECURSE("recurse"),
    JOB_TYPE("jobtype"),
    JOB_PAUSE_AFTER("pauseafter"),

    CLONEDATADG("clonedatadg"),
    CLONEREDODG("cloneredodg"),
    CLONERECODG("clonerecodg"),
    CLONEDATAFS("clonedatafs"),
    CLONEREDOFS("cloneredofs"),
    CLONERECOFS("clonerecofs"),

    GGSRCWC("ggsrcwc"),
    GGDSTWC("ggdstwc"),
    GIAAS_HOST("host"),
    GIAAS_PORT("port"),
    GIAAS_PATCH("patches"),
    GIAAS_PSU("psu"),
    RHP_USER("rhpuser"),
    RHP_USERCLIENT("rhpuserclient"),
    REST_USER("restuser"),
    KICKSTART("kickstart"),
    DRIFT("drift"),
    GET_FROM_OSS("getfromOSS"),
    DBNODES("dbnodes"),
    CELLS("cells"),
    IBSWITCHES("ibswitches"),
    FROMNODE("fromnode"),
    TEMPLOC("temploc"),
    UNKEY("unkey"),
    SMTP_FROM("smtpfrom"),
    SMTP_TO("smtpto"),
    RESET_FORCE("resetforce"),
    MODIFY_AT_PREREQ("modifyatprereq"),

    PRECHECK_ONLY("precheckonly"),
    DETAILS("details"),

    // Zero downtime migration options
    SID("sid"),
    METADATA_ONLY("metadataonly"),
    DBUAARGS("dbuaargs"),
    SOURCE_DB("sourcedb"),
    SRCDB_SYS_PASSWD("srcdbpasswd"),
    SOURCE_NODE("sourcenode"),
    TARGET_HOME("targethome"),
    ZDM_RSP("rsp"),
    SOURCE_SID("sourcesid"),
    TARGET_SID("targetsid"),
    BKPUSER("backupuser"),
    BKPUSER_PASSWD("bkpuserpasswd"),
    SOURCE_ROOT("srcroot"),
    SOURCE_CRED("srccred"),
    SOURCE_USER("srcuser"),
    SOURCE_SUDOUSER("srcsudouser"),
    SOURCE_SUDOPATH("srcsudopath"),
    /**
     * These mirror the unprefixed AUTH_ constants for the source side. Their numbered forms, such
     * as "srcarg2", are caught by the src patterns in getEnumMember.
     */
    SRC_AUTH_PLUGIN("srcauth"),
    SRC_AUTH_ARGS("srcarg*"),
    SRC_AUTH_PACKAGE("srcauth_package"),
    SRC_AUTH_PROMPT("srcprompt*"),
    SRC_AUTH_PROMPT_DEF("srcprompt*_default"),
    SRC_AUTH_PROMPT_LIFE("srcprompt*_life_cycle"),
    SRC_SUPERUSER_PASSWORD("srcsupassword"),
    TARGET_ROOT("tgtroot"),
    TARGET_CRED("tgtcred"),
    TARGET_USER("tgtuser"),
    TARGET_SUDOUSER("tgtsudouser"),
    TARGET_SUDOPATH("tgtsudopath"),
    /**
     * These are the target-side counterparts. Numbered forms such as "tgtprompt1" are resolved by
     * the tgt patterns in getEnumMember.
     */
    TGT_AUTH_PLUGIN("tgtauth"),
    TGT_AUTH_ARGS("tgtarg*"),
    TGT_AUTH_PACKAGE("tgtauth_package"),
    TGT_AUTH_PROMPT("tgtprompt*"),
    TGT_AUTH_PROMPT_DEF("tgtprompt*_default"),
    TGT_AUTH_PROMPT_LIFE("tgtprompt*_life_cycle"),
    TGT_SUPERUSER_PASSWORD("tgtsupassword"),
    TDE_KEYSTORE_PASSWD("tdekeystorepasswd"),
    TDE_MASTERKEY("tdemasterkey"),
    IGNORE_START_DB_ERR("ignoredbstarterror"),
    AUDIT_DEFAULT("auditdefault"),
    SOURCE_DIR("sourcedir"),
    DEST_DIR("destdir"),
    PARENT_DIR("parentdir"),
    /**
     * These two literals begin with a hyphen, so the string passed to getEnumMember must include
     * that hyphen to match exactly.
     */
    TRANSFER_ACTION("-transferAction"),
    TRANSFER_PORTS("-transferPorts"),
    NUM_TRANSFER_PORTS("numTransferPorts"),
    COMMAND("command"),
    COMMAND_ARGS("commandargs"),
    IGNORE_MISSING_PATCHES("ignoremissingpatches"),
    UNLOCK_DB_USERS("unlockdbusers"),
    TRANSFER_CLIENT_DIR("transferClientDir"),
    /**
     * Ignore check and proceed
     */
    IGNORE("ignore"),

    /**
     * Several constants are packed onto these lines, and the list ends with the semicolon after
     * DBUA_PERFORM_FIXUP. A constant added after it must move that semicolon.
     */
    ODA_GRIDSETUP_ADDITIONAL_ARGS("oda_gridSetup_args"), ODA_CONFIG_ASSISTANT_ADDITIONAL_ARGS(
            "oda_config_assistant_args"), DBRESPONSEFILE("responsefile"), DBCA_INIT_PARAMS("initParams"),
    DBCA_ADDITIONAL_ARGS("dbca_additional_args"), DBUA_PERFORM_FIXUP("dbua_performfixup");

    /**
     * Holds the CLI spelling given to the constructor. It is private and assigned only there, and
     * both toString and the exact-match loop read it.
     */
    private String m_option;

    private GridHomeOption(String option) {
        m_option = option;
    }

    /**
     * Returns the CLI literal rather than the constant name, so ROOHOME prints as "readonly" while
     * name() still gives "ROOHOME".
     */
    @Override
    public String toString() {
        return m_option;
    }

    /**
     * This method returns the enumerated member whose name matches the value passed in here.  If there
     * is no match in this list, then there is an exception thrown.
     * <b>
     * The one exception to this is for authorization plugins.  There can be any number of arguments
     * passed by the authorization plugin.  The allowable arguments are identified by a root term
     * (optionally prefixed with "src" or "tgt"), followed by a wildcard that matches any run of digits
     * and, for prompts, an optional suffix.
     * For example, <i>arg*</i> matches {@code arg0} and {@code arg1}, both mapped to {@code AUTH_ARGS}.
     * @param option The name of an option, as entered on the CLI.
     * @return The GridHomeOption enum member matching (or inferred) from the string input
     * @throws EnumConstNotFoundException If there is not a match to a value.
     */
    public static GridHomeOption getEnumMember(String option) throws EnumConstNotFoundException {
        // The exact-match pass runs first, so a literal that happens to fit a regex below is still
        // resolved by equality. values() gives the constants in declaration order, which decides
        // the winner between shared literals. A null option passes this loop, because equals(null)
        // is false, and then throws NullPointerException at the first matches call.
        for (GridHomeOption o : values()) {
            if (o.m_option.equals(option)) {
                return o;
            }
        }

        // these are special cases for the authorization plugin arguments
        String ARG_OPTION = "arg\\d*";
        // String.matches needs the whole string to fit, and \d* allows zero digits. So "arg" and
        // "arg12" both give AUTH_ARGS, while "arg1x" falls through.
        if (option.matches(ARG_OPTION))
            return AUTH_ARGS;

        // "prompt5" gives AUTH_PROMPT. "prompt5_default_value" does not match here, because the
        // pattern is anchored, so it falls to the next check.
        String PROMPT_OPTION = "prompt\\d*";
        if (option.matches(PROMPT_OPTION))
            return AUTH_PROMPT;

        // Only strings ending in "_default_value" fit this pattern. For example,
        // "prompt2_default_value" gives AUTH_PROMPT_DEF.
        String DEFAULT_OPTION = "prompt\\d*_default_value";
        if (option.matches(DEFAULT_OPTION))
            return AUTH_PROMPT_DEF;

        // "prompt0_life_cycle" gives AUTH_PROMPT_LIFE. The digits between "prompt" and the suffix
        // are optional, so "prompt_life_cycle" also matches.
        String LIFEC_OPTION = "prompt\\d*_life_cycle";
        if (option.matches(LIFEC_OPTION))
            return AUTH_PROMPT_LIFE;

        // these are special cases for the source database plugin arguments if it exists
        String SRC_ARG_OPTION = "srcarg\\d*";
        // Order among these pattern groups does not matter, because every pattern is anchored at
        // the start. "srcarg1" cannot match "arg\d*" above, and "arg1" cannot match this pattern.
        if (option.matches(SRC_ARG_OPTION))
            return SRC_AUTH_ARGS;

        // "srcprompt4" gives SRC_AUTH_PROMPT. Strings with the default or life-cycle suffix fall
        // through to the next two checks.
        String SRC_PROMPT_OPTION = "srcprompt\\d*";
        if (option.matches(SRC_PROMPT_OPTION))
            return SRC_AUTH_PROMPT;

        String SRC_DEFAULT_OPTION = "srcprompt\\d*_default_value";
        // Like the unprefixed form, this pattern requires the "_default_value" ending. For
        // example, "srcprompt1_default_value" gives SRC_AUTH_PROMPT_DEF.
        if (option.matches(SRC_DEFAULT_OPTION))
            return SRC_AUTH_PROMPT_DEF;

        String SRC_LIFEC_OPTION = "srcprompt\\d*_life_cycle";
        // "srcprompt3_life_cycle" gives SRC_AUTH_PROMPT_LIFE.
        if (option.matches(SRC_LIFEC_OPTION))
            return SRC_AUTH_PROMPT_LIFE;

        // these are special cases for the target database plugin argument if it exists
        String TGT_ARG_OPTION = "tgtarg\\d*";
        // "tgtarg" and "tgtarg7" give TGT_AUTH_ARGS, while "tgtargx" falls through to the
        // exception.
        if (option.matches(TGT_ARG_OPTION))
            return TGT_AUTH_ARGS;

        // "tgtprompt2" gives TGT_AUTH_PROMPT.
        String TGT_PROMPT_OPTION = "tgtprompt\\d*";
        if (option.matches(TGT_PROMPT_OPTION))
            return TGT_AUTH_PROMPT;

        String TGT_DEFAULT_OPTION = "tgtprompt\\d*_default_value";
        // "tgtprompt2_default_value" gives TGT_AUTH_PROMPT_DEF.
        if (option.matches(TGT_DEFAULT_OPTION))
            return TGT_AUTH_PROMPT_DEF;

        String TGT_LIFEC_OPTION = "tgtprompt\\d*_life_cycle";
        // "tgtprompt2_life_cycle" gives TGT_AUTH_PROMPT_LIFE. This is the last pattern tried
        // before the lookup fails.
        if (option.matches(TGT_LIFEC_OPTION))
            return TGT_AUTH_PROMPT_LIFE;

        // This is reached only when neither exact equality nor any of the twelve patterns matched.
        // The unmatched string is passed as the message argument so the error can show what was
        // typed.
        throw new EnumConstNotFoundException(PrCgMsgID.INVALID_OPTION, new Object[] { option });
    }
}
