package oracle.upgrade.commons.pojos;

/**
 * One text of a check result, such as its rule or its action.
 */
public class Result {

    private final String text;

    public Result() {
        this("");
    }

    public Result(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
