/*
 * Fixed set of capes, each carrying a display name used for lookup.
 */
package be.galribex.ntools.util;

public enum Cape {

    BUG("Bug"),
    MARIO("Mario"),
    LEGENDE("Legende"),
    SNOWMAN("SnowMan"),
    STAFF("Staff"),
    NATIONSWEEN2015("NationsWeen2015"),
    NATIONSWEEN2016("NationsWeen2016"),
    INEDITENDER("IneditEnder"),
    INEDITGRIS("IneditGris"),
    INEDITVIOLET("IneditViolet"),
    INEDITSKULL("IneditSkull"),
    INEDITBLOODY("IneditBloody"),
    SIDACTION("Sidaction"),
    STVALENTIN("StValentin"),
    WWF("WWF"),
    LUNEPOURTOUS("lunepourtous"),
    WONDERP("WonderP"),
    WONDERG("WonderG");

    private String name;

    private Cape(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear, case-insensitive scan. "snowman" matches SNOWMAN through its name "SnowMan". An
     * unknown name returns null, so callers must check for null.
     */
    public static Cape fromName(String name) {
        for (Cape cape : values()) {
            if (cape.getName().equalsIgnoreCase(name)) {
                return cape;
            }
        }
        return null;
    }
}
